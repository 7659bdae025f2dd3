/*
 * Shared constants giving the SQLite database file name, its schema version, the single table and
 * its column names. DbHelper and GeneralData implement this interface so they can use the names
 * unqualified when they build SQL.
 */
package za.co.rallator.smartfica.db;

public interface DataInterface {

    //database
    public static final String DATABASE = "smartfica.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. Version 2
     * adds the lob_system_id column.
     */
    public static final int VERSION = 2;

    //table
    public static final String DOCUMENT_TABLE = "document";

    //fields - document
    public static final String DOCUMENT = "document_image";
    public static final String DOCUMENT_TYPE_ID = "doc_type_id";
    public static final String DOCUMENT_ID = "doc_id";
    public static final String DOCUMENT_AGENT_ID = "agent_id";
    public static final String DOCUMENT_ID_NUMBER = "agent_id_number";
    public static final String DOCUMENT_CREATING_MSISDN = "agent_msisdn";
    public static final String DOCUMENT_LOB_SYSTEM_ID = "lob_system_id";
    public static final String DOCUMENT_CAPTURED = "is_captured";
    public static final String DOCUMENT_UPLOADED = "is_uploaded";

}
