/*
 * Column-name arrays that any implementing class, such as DatabaseHelper, can use by simple name.
 */
package app.data;

public interface DbColumns {
    String[] DESCRIPTION_KEYS = {"description"};
    String[] DESCRIPTION_ONLY_KEYS = {"description"};
    String[] ID_OFFERING_DESCRIPTION_KEYS = {"id", "offeringid", "description"};
    String[] NETWORK_OFFERING_KEYS = {"network", "offering"};
    /**
     * Every name here is a column of the offerings table.
     */
    String[] OFFERING_COLUMNS = {"description", "network_name", "retail", "network", "product", "discount", "_id", "name",
            "pinless", "smsed", "min", "max"};
}
