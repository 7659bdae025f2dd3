/*
 * Holds one msisdn together with a version string, each stored and returned unchanged.
 */
package za.co.rallator.renvivo.dto;

public class RicaFieldMarketers {

    /**
     * Reached through getFieldMarketerMsisdn/setFieldMarketerMsisdn, so the accessor name differs
     * from this underscored field name.
     */
    private String fieldmarketer_msisdn;
    private String version;

    public String getVersion() {
        return version;
    }

    public String getFieldMarketerMsisdn() {
        return fieldmarketer_msisdn;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFieldMarketerMsisdn(String fieldmarketer_msisdn) {
        this.fieldmarketer_msisdn = fieldmarketer_msisdn;
    }
}
