/*
 * Keeps one shared SQLite database for the app: it defines the CREATE statement for every table,
 * builds the whole schema on a fresh install, and steps an older stored schema forward one version
 * range at a time. getInstance creates the single helper, and its constructor opens the writable
 * database at once, so the schema work runs on the thread that first calls getInstance. The static
 * create helpers are used by both onCreate and onUpgrade, so a table made during an upgrade gets
 * the same layout as on a fresh install. deleteFromTable and insertRow both work through the
 * shared database field, so the helper must already be constructed.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import za.co.rallator.renvivo.RenvivoApplication;

/**
 * Opens renvivo.db at version 30. onCreate builds the schema on a fresh install, and onUpgrade
 * runs when the stored version is lower.
 */
public final class DatabaseHelper extends SQLiteOpenHelper implements DbColumns {

    /**
     * Short tag shared by every log line in this class, including the logs of the static create
     * helpers.
     */
    private static final String TAG = "b";

    private static final String DATABASE_NAME = "renvivo.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion. Each new step there must be guarded by oldVersion below the new number, and the
     * same change must go into the matching CREATE string so fresh and upgraded installs agree.
     */
    private static final int DATABASE_VERSION = 30;

    /**
     * Writable handle opened once in the constructor and then reused by deleteFromTable and
     * insertRow; it is public, so other classes can also use it directly.
     */
    public SQLiteDatabase database;

    /**
     * Set lazily by getInstance; it holds the one helper, and with it the one open database, for
     * the life of the process.
     */
    public static DatabaseHelper instance;

    // CashoutProviders
    private static final String CREATE_ONLINE_PROVIDERS_TABLE = "create table cashoutProviders ("
            + "providerId"
            + " integer primary key, providerDesc text, defaultFee text, minAmount text, maxAmount text, dailyLimit text)";

    // LastGraphDate
    private static final String CREATE_LAST_GRAPH_DATE_TABLE = "create table lastgraphdate (" + "date int" + ")";

    // Countries
    private static final String CREATE_COUNTRIES_TABLE = "create table countries ("
            + "id integer primary key, country_code text, country_name text, "
            + "date_inserted int, is_shortlist int)";

    // Starter deals
    private static final String CREATE_STARTER_DEALS_TABLE = "create table starterDeals ("
            + "id integer primary key, date_inserted int, deal_description text)";

    // RICA transactions
    private static final String CREATE_RICA_TRANSACTIONS_TABLE = "create table rica_transactions ("
            + "ricatransactionid integer primary key AUTOINCREMENT, ricatransactioncreated int, ricatransactiontype int, "
            + "ricareference int, subscriberidtype text, subscriberid text, iccidlastfourdigits text, firstname text,"
            + "surname text, storeName text,idnumber text, idtype text, businessregno text, idcountrycode text, "
            + "idcountryname text, address1 text, address2 text, address3 text, address4 text, postalcode text, "
            + "addresscountrycode text, addresscountryname text, gpslatitude text, gpslongitude text, "
            + "sysprocustomercode text, starterdeal text, previousidnumber text, previousidtype text, "
            + "providerid text, criminalrecord int, agentmsisdn text, ricatransactionstatus text, agentId int, "
            + "ricatransactionpreviousid int, ricatransactionpendingcheck int, ricatransactionerrormessage text)";

    // Latest App version
    private static final String CREATE_LATEST_APP_VERSION_TABLE = "create table latestappversion (" + "id text "
            + ")";

    // RICA display message
    private static final String CREATE_RICA_MESSAGE_TABLE = "create table rica_message ("
            + "displayed int default 0, date_displayed int default 0 " + ")";

    // Fica TABLE
    private static final String CREATE_FICA_DETAIL_TABLE = "create table fica_transactions ("
            + "transactionId integer primary key AUTOINCREMENT, transactionType text, customerName text, "
            + "customerMiddlename text, customerSurname text, customerMsisdn text,customerIdNumber text, "
            + "customerIdDocument text,isDocumentSighted int, accountTier text, accountType text, "
            + "transactionStatus text, ficatransactioncreated int, ficatransactionresponsedate int, "
            + "responseCode text, responseDescription text)";

    // CASHOUT TRANSACTIONS TABLE
    private static final String CREATE_CASHOUT_DETAIL_TABLE = "create table cashout_transactions ("
            + "transactionId integer primary key AUTOINCREMENT, dealerTitle text, dealerName text, "
            + "dealerMiddlename text, dealerSurname text, dealerMsisdn text,dealerPin text, responseCode text, "
            + "cashoutRefNo text, responseDescription text, transactionStatus text, cashoutFee text, "
            + "cashoutAmount text, transactioncreateddate int, transactionresponsedate int, idNumber text, "
            + "genderCode text, passportCountryCode text, idTypeId int, lotto_tscs_viewed int, "
            + "ewallet_registered int, providerId int, is_lotto int, is_cashout int, is_ecocash int, dob text, "
            + "ped text, channelId int)";

    // VODAPAY CASHOUT TRANSACTIONS TABLE
    private static final String CREATE_VODAPAY_CASHOUT_DETAIL_TABLE =
            "create table vodapay_cashout_transactions ("
                    + "vodapayTransactionId integer primary key AUTOINCREMENT, voucherNumber text, "
                    + "transactioncreateddate int, voucherAmount int, voucherPin text, voucherRef text, "
                    + "voucherOrderRedeemRef text,voucherConfirmRef text, voucherReversalRef text, voucherStatus text, "
                    + "customerMsisdn text, errorType text, errorMessage text)";

    // DEALER DETAIL TABLE
    private static final String CREATE_DEALER_DETAIL_TABLE = "create table dealer_detail ("
            + "dealerTitle text, dealerName text, dealerMiddlename text, dealerSurname text, dealerMsisdn text,"
            + "dealerPin text, idNumber text, genderCode text, passportExpiryDate text, passportCountryCode text, "
            + "idTypeId int, lotto_tscs_viewed int, ewallet_registered int, is_idreceived int, "
            + "is_idfacereceived int, is_lotto int, is_cashout int, is_ecocash int, "
            + "document_validated_date text, cashout_status text, dob text)";

    // LOGIN TABLE: the dealer's login, served to the sibling apps by MyProvider
    private static final String CREATE_LOGIN_TABLE = "create table loginTable ("
            + "msisdn text, pin text, token text, udid text, password text, is_fsa text)";

    // TITLES TABLE
    private static final String CREATE_TITLES_TABLE = "create table titles (" + "title" + " text primary key)";

    /**
     * Synchronized so that two threads calling this at the same moment cannot each build a helper.
     * Only the context from the first call is used; any context passed later is ignored because
     * instance is already set.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Calling getWritableDatabase here makes SQLiteOpenHelper create the file and run onCreate, or
     * run onUpgrade when the stored version is lower than 30, before the constructor returns. Any
     * exception thrown by those schema steps therefore reaches the caller of getInstance.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (database == null) {
            database = getWritableDatabase();
        }
    }

    /**
     * Because the where clause and its arguments are null, every row in the named table is removed
     * and the table itself is kept.
     */
    public final void deleteFromTable(String tableName) {
        database.delete(tableName, null, null);
    }

    /**
     * With CONFLICT_IGNORE, a row that breaks a primary key or unique constraint is skipped
     * without an exception, and SQLite then returns -1. An exception from any other cause is
     * logged and swallowed, and 0 is returned. The caller can therefore get a row id, -1, or 0.
     */
    public final long insertRow(ContentValues values, String table) {
        long test = 0;
        try {
            test = database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return test;
    }

    /**
     * _id is AUTOINCREMENT, so each inserted purchase gets a new id that is never reused, and
     * insertRow with CONFLICT_IGNORE never skips a row here unless the caller supplies an _id that
     * already exists.
     */
    private static final String CREATE_TRANSACTION_TABLE = "create table transactions ("
            + "_id integer primary key AUTOINCREMENT, transaction_at int, description text, recipient text, "
            + "amount text, discount text,schedule int, offering int, offering_text text, status text, "
            + "network int, network_text text, ref text, product int, previous_id int, product_text text, "
            + "is_pinned text, error_mess text, sms_msisdn text, is_bulk_voucher text, cost float, sendsms text, "
            + "electricity_pin text, electricity_kcpin1 text, electricity_kcpin2 text, electricity_freepin text, "
            + "is_transfer_request text, pending_check int, user int, electricity_receipt text, "
            + "balance_after_purchase text, is_print_receipt text)";

    /**
     * This table has no primary key or unique column, so insertRow's CONFLICT_IGNORE never drops a
     * repeated _id; refreshing the offerings needs a deleteFromTable first, or the rows will be
     * stored twice.
     */
    private static final String CREATE_OFFERING_TABLE = "create table offerings ("
            + "_id int, transaction_at int, description text, type int, network int, product int, version int, "
            + "retail float, name text,min float, max float, discount float, network_name text, smsed text, "
            + "barcode text, pinless text )";

    /**
     * id is the primary key, so inserting a network whose id is already stored through insertRow
     * keeps the old row and returns -1.
     */
    private static final String CREATE_NETWORK_TABLE = "create table networks (" + "id int primary key, "
            + "updated int, " + "version int, " + "description text, " + "description_s text)";

    /**
     * Columns added by upgrade steps (smsMsisdn, runStatus) are also listed here so that a fresh
     * install matches an upgraded one.
     */
    private static final String CREATE_SCHEDULE_TABLE = "create table schedules ("
            + "_id integer primary key AUTOINCREMENT, created_at int, offering int, product int, recipient text,"
            + "smsMsisdn text,amount text,network int,lastrun text,status text,period int,hour int,interval int,"
            + "runStatus text, int,user int,total text)";

    /**
     * Like offerings, this table has no key, so repeated inserts are all kept.
     */
    private static final String CREATE_NETWORKS_TABLE = "create table rechargetypes (" + "id int, "
            + "updated int, " + "network int, " + "version int, " + "name text, " + "description text, "
            + "variable int" + ")";

    /**
     * paymentBalance, cashoutBalance and availableFunds are also added by the version 17 upgrade
     * step, so both paths end with the same five columns.
     */
    private static final String CREATE_OFFERING_BALANCE_TABLE = "create table balance (" + "amount real, "
            + "paymentBalance real, cashoutBalance real, availableFunds real, " + "lastset int" + ")";

    private static final String CREATE_VOUCHER_TABLE = "create table vouchers ("
            + "_id integer primary key AUTOINCREMENT, bought_at int, direct_topup_order_item_id int, "
            + "request_id int, voucher_network text, voucher_type text, is_printed text, receipt_text text, "
            + "sold_date int, reprint_retries int, voucher_serial text, voucher_pin text)";

    /**
     * The AUTOINCREMENT id gives every stored upload its own row rather than replacing an earlier
     * one.
     */
    private static final String CREATE_OFFERING_VERSIONS_TABLE = "create table offering_versions ("
            + "id integer primary key AUTOINCREMENT, " + "uploaded_date int, " + "version text)";

    /**
     * id is an integer primary key, so a row inserted without an id gets the next rowid from
     * SQLite.
     */
    private static final String CREATE_REGISTRATION_TABLE =
            "create table registration (" + "id integer primary key, registered_date int, msisdn text, "
                    + "password text, role text, pin text, uuid text, verified text, token text, name text, "
                    + "registered text)";

    // FIELD MARKETER
    private static final String CREATE_FIELD_MARKETER_TABLE =
            "create table field_marketer ("
                    + "msisdn text primary key, version text, date_created int )";

    // HOTKEY TABLE
    private static final String CREATE_HOTKEY_TABLE = "create table HOTKEY (" + "id integer primary key, "
            + "description text, offeringid int)";

    /**
     * Run only when upgrading from version 1.
     */
    private static final String DROP_ERROR_TABLE = "drop table errors";

    /**
     * Runs only when the database file does not exist yet, and builds every table directly in its
     * version 30 layout. No upgrade step runs after it, so a column that is missing from one of
     * these CREATE strings will never be added on a fresh install.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Creating table: " + CREATE_TRANSACTION_TABLE);
        db.execSQL(CREATE_TRANSACTION_TABLE);
        Log.i(TAG, "Creating table: " + CREATE_OFFERING_TABLE);
        db.execSQL(CREATE_OFFERING_TABLE);
        Log.i(TAG, "Creating table: " + CREATE_NETWORK_TABLE);
        db.execSQL(CREATE_NETWORK_TABLE);
        Log.i(TAG, "Created table: networks");
        Log.i(TAG, "Creating table: " + CREATE_SCHEDULE_TABLE);
        db.execSQL(CREATE_SCHEDULE_TABLE);
        Log.i(TAG, "Created table: schedules");
        Log.i(TAG, "Creating table: " + CREATE_NETWORKS_TABLE);
        db.execSQL(CREATE_NETWORKS_TABLE);
        Log.i(TAG, "Created table: rechargetypes");
        Log.i(TAG, "Creating table: " + CREATE_OFFERING_BALANCE_TABLE);
        db.execSQL(CREATE_OFFERING_BALANCE_TABLE);
        Log.i(TAG, "Created table: balance");
        Log.i(TAG, "Creating table: " + CREATE_VOUCHER_TABLE);
        db.execSQL(CREATE_VOUCHER_TABLE);
        Log.i(TAG, "Created table: vouchers");
        Log.i(TAG, "Creating table: " + CREATE_OFFERING_VERSIONS_TABLE);
        db.execSQL(CREATE_OFFERING_VERSIONS_TABLE);
        Log.i(TAG, "Created table: offering_versions");
        Log.i(TAG, "Creating table: " + CREATE_REGISTRATION_TABLE);
        db.execSQL(CREATE_REGISTRATION_TABLE);
        Log.i(TAG, "Created table: registration");
        Log.i(TAG, "Creating table: " + CREATE_FIELD_MARKETER_TABLE);
        db.execSQL(CREATE_FIELD_MARKETER_TABLE);
        Log.i(TAG, "Created table: field_marketer");
        Log.i(TAG, "Creating table: " + CREATE_HOTKEY_TABLE);
        db.execSQL(CREATE_HOTKEY_TABLE);
        Log.i(TAG, "Created table: HOTKEY");

        // Also inserts the current time as the single lastgraphdate row.
        createLastGraphDateTable(db);

        // Creates countries, starterDeals, rica_transactions and rica_message. latestappversion is
        // then seeded with the running app version.
        createRicaTables(db);
        createLatestAppVersionTable(db);

        Log.i(TAG, "Creating table: " + CREATE_FICA_DETAIL_TABLE);
        db.execSQL(CREATE_FICA_DETAIL_TABLE);
        // Creates cashout_transactions and vodapay_cashout_transactions together, in their current
        // layout.
        createCashoutTables(db);

        // Dealer details table
        createDealerTables(db);

        Log.i(TAG, "Creating table: " + CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_LOGIN_TABLE);
    }

    /**
     * The CREATE statements have no "if not exists", so calling this when any of these tables is
     * already present throws. onUpgrade therefore calls it only for oldVersion 3 or below, and
     * guards its later rica steps with oldVersion greater than 3.
     */
    public static void createRicaTables(SQLiteDatabase db) {
        db.execSQL(CREATE_COUNTRIES_TABLE);
        Log.i(TAG, "Created table: " + CREATE_COUNTRIES_TABLE);
        db.execSQL(CREATE_STARTER_DEALS_TABLE);
        Log.i(TAG, "Created table: " + CREATE_STARTER_DEALS_TABLE);
        Log.i(TAG, "Creating table: " + CREATE_RICA_TRANSACTIONS_TABLE);
        db.execSQL(CREATE_RICA_TRANSACTIONS_TABLE);
        Log.i(TAG, "Creating table: " + CREATE_RICA_MESSAGE_TABLE);
        db.execSQL(CREATE_RICA_MESSAGE_TABLE);

        Log.i(TAG, "Created table: rica_message");
    }

    /**
     * latestappversion has no key, so CONFLICT_IGNORE never applies and each call adds one row
     * holding RenvivoApplication.appVersion.
     */
    public static void createLatestAppVersionTable(SQLiteDatabase db) {
        db.execSQL(CREATE_LATEST_APP_VERSION_TABLE);
        Log.i(TAG, "Created table: " + CREATE_LATEST_APP_VERSION_TABLE);

        ContentValues insertValuesLoad = new ContentValues();
        insertValuesLoad.put("id", RenvivoApplication.appVersion);
        db.insertWithOnConflict("latestappversion", null, insertValuesLoad, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The value is milliseconds since the epoch. The column type is int, and SQLite stores
     * integers in up to 8 bytes, so the full long fits.
     */
    public static void createLastGraphDateTable(SQLiteDatabase db) {
        Log.i(TAG, "Creating table: " + CREATE_LAST_GRAPH_DATE_TABLE);
        db.execSQL(CREATE_LAST_GRAPH_DATE_TABLE);
        Log.i(TAG, "Created table: lastgraphdate");

        ContentValues insertValuesLoad = new ContentValues();
        insertValuesLoad.put("date", System.currentTimeMillis());
        db.insertWithOnConflict("lastgraphdate", null, insertValuesLoad, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Shared by onCreate and the version 18 upgrade step. On that path dealer_detail and
     * cashoutProviders are created with all their columns, which is why the later dealer_detail
     * and cashoutProviders steps in onUpgrade require oldVersion 18 or above.
     */
    public static void createDealerTables(SQLiteDatabase db) {
        Log.i(TAG, "Creating table: dealer_detail");
        db.execSQL(CREATE_DEALER_DETAIL_TABLE);

        Log.i(TAG, "Creating table: " + CREATE_TITLES_TABLE);
        db.execSQL(CREATE_TITLES_TABLE);
        Log.i(TAG, "Created table: titles");

        // Online cashout providers
        Log.i(TAG, "Creating table: " + CREATE_ONLINE_PROVIDERS_TABLE);
        db.execSQL(CREATE_ONLINE_PROVIDERS_TABLE);
    }

    /**
     * Used by onCreate and by the version 18 rebuild, which drops cashout_transactions first;
     * calling it while either table exists throws.
     */
    public static void createCashoutTables(SQLiteDatabase db) {
        Log.i(TAG, "Creating table: cashout_transactions");
        db.execSQL(CREATE_CASHOUT_DETAIL_TABLE);

        Log.i(TAG, "Creating table: vodapay_cashout_transactions");
        db.execSQL(CREATE_VODAPAY_CASHOUT_DETAIL_TABLE);
    }

    /**
     * The steps are cumulative: each one tests oldVersion, so a database several versions behind
     * runs every step from its version onward, in this order. For example, oldVersion 16 runs the
     * steps for below 17, below 18, below 19, below 23 and below 30. It skips every step limited
     * to 18 or above, because the version 18 rebuild already creates those tables and columns in
     * full.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 had an errors table to drop; the step runs for that exact version.
        if (oldVersion == 1) {
            db.execSQL(DROP_ERROR_TABLE);
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE offerings ADD COLUMN barcode TEXT");
        }
        // For version 3 and below the rica tables do not exist yet, so they are created here
        // directly in their full layout.
        if (oldVersion <= 3) {
            createRicaTables(db);
        }
        if (oldVersion <= 4) {
            createLatestAppVersionTable(db);
        }
        // The column order that results from these ALTER steps does not matter to the rest of the
        // code: SQLite appends each added column at the end, and the inserts and copies name their
        // columns.
        if (oldVersion <= 7) {
            db.execSQL("ALTER TABLE transactions ADD COLUMN electricity_receipt TEXT");
        }
        if (oldVersion <= 6) {
            db.execSQL("ALTER TABLE transactions ADD COLUMN electricity_pin TEXT");
        }
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE vouchers ADD COLUMN voucher_serial TEXT");
        }
        // Version 7 and below lack lastgraphdate. The helper creates it and seeds it with the
        // current time.
        if (oldVersion <= 7) {
            createLastGraphDateTable(db);
        }

        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE transactions ADD COLUMN balance_after_purchase TEXT");
        }

        // The lower bound skips databases from version 3 and below, whose rica_transactions was
        // just created with these columns; adding them again would fail with a duplicate column
        // error. Versions 4 to 9 also lack starterDeals, so it is created here.
        if (oldVersion > 3 && oldVersion < 10) {
            String newColRicAddress4 = "ALTER TABLE rica_transactions ADD COLUMN address4 TEXT";

            String newColRicaSysProCustomerCode = "ALTER TABLE rica_transactions ADD COLUMN sysprocustomercode TEXT";

            String newColRicaStarterDeal = "ALTER TABLE rica_transactions ADD COLUMN starterdeal TEXT";

            db.execSQL(newColRicAddress4);
            db.execSQL(newColRicaSysProCustomerCode);
            db.execSQL(newColRicaStarterDeal);
            Log.d(TAG, "Alter Rica Table String:" + newColRicAddress4 + " " + newColRicaSysProCustomerCode
                    + " " + newColRicaStarterDeal);

            db.execSQL(CREATE_STARTER_DEALS_TABLE);
            Log.i(TAG, "Created table: " + CREATE_STARTER_DEALS_TABLE);

            String newColRicAgentId = "ALTER TABLE rica_transactions ADD COLUMN agentId int";

            db.execSQL(newColRicAgentId);
            Log.d(TAG, "Alter Rica Table String:" + newColRicAgentId);
        }

        // field_marketer is missing below version 11. storeName is only added when the rica table
        // predates this upgrade, that is, for oldVersion above 3.
        if (oldVersion < 11) {
            Log.i(TAG, "Creating table: " + CREATE_FIELD_MARKETER_TABLE);
            db.execSQL(CREATE_FIELD_MARKETER_TABLE);
            Log.i(TAG, "Created table: field_marketer");

            String addStoreName = "ALTER TABLE rica_transactions ADD COLUMN storeName TEXT";
            if (oldVersion > 3) {
                db.execSQL(addStoreName);
            }
        }

        // For version 3 and below, rica_message was already created by createRicaTables, so only
        // versions 4 to 11 create it here.
        if (oldVersion > 3 && oldVersion < 12) {
            Log.i(TAG, "Creating table: " + CREATE_RICA_MESSAGE_TABLE);
            db.execSQL(CREATE_RICA_MESSAGE_TABLE);
            Log.i(TAG, "Created table: rica_message");
        }

        // Below version 13 the table is created in its full layout, including transactionStatus;
        // version 13 itself had the table without that column, so the next step adds it for
        // exactly that version.
        if (oldVersion < 13) {
            Log.i(TAG, "Creating table: " + CREATE_FICA_DETAIL_TABLE);
            db.execSQL(CREATE_FICA_DETAIL_TABLE);
        }

        if (oldVersion == 13) {
            String sqlAddMessageStatus = "ALTER TABLE fica_transactions ADD COLUMN transactionStatus text";
            db.execSQL(sqlAddMessageStatus);
            Log.d(TAG, "Alter Fica Table String:" + sqlAddMessageStatus);
        }

        // Creates cashout_transactions from its full current CREATE string; the version 18 step
        // rebuilds it and adds vodapay_cashout_transactions.
        if (oldVersion < 15) {
            Log.i(TAG, "Creating table: cashout_transactions");
            db.execSQL(CREATE_CASHOUT_DETAIL_TABLE);
        }

        // Example: oldVersion 15 adds smsMsisdn here, while oldVersion 16 already has the column
        // and skips this step.
        if (oldVersion < 16) {
            String sqlAddCashoutMsisdn = "ALTER TABLE schedules ADD COLUMN smsMsisdn text";

            db.execSQL(sqlAddCashoutMsisdn);
            Log.d(TAG, "Alter schedules table:" + sqlAddCashoutMsisdn);
        }

        // The cashout columns are only added when oldVersion is 15 or 16; below 15 the table was
        // created just above with these columns already in place. The balance columns are added
        // for every version below 17.
        if (oldVersion < 17) {
            String sqlAddMessageStatus = "ALTER TABLE cashout_transactions ADD COLUMN idNumber text";

            String sqlGender = "ALTER TABLE cashout_transactions ADD COLUMN genderCode text";
            String sqlPassportCountry = "ALTER TABLE cashout_transactions ADD COLUMN passportCountryCode text";

            String sqlDob = "ALTER TABLE cashout_transactions ADD COLUMN dob text";

            String sqlIdType = "ALTER TABLE cashout_transactions ADD COLUMN idTypeId int";
            if (oldVersion >= 15) {
                db.execSQL(sqlAddMessageStatus);
                db.execSQL(sqlGender);
                db.execSQL(sqlPassportCountry);
                db.execSQL(sqlDob);
                db.execSQL(sqlIdType);
            }
            Log.d(TAG, "Alter cashout_transactions table:" + sqlAddMessageStatus + sqlGender + sqlPassportCountry
                    + sqlDob + sqlIdType);
            // Balance extra balances
            String sqlBalPaymentBalance = "ALTER TABLE balance ADD COLUMN paymentBalance real";
            String sqlBalCashoutBalance = "ALTER TABLE balance ADD COLUMN cashoutBalance real";
            String sqlBalAvailableFunds = "ALTER TABLE balance ADD COLUMN availableFunds real";
            db.execSQL(sqlBalPaymentBalance);
            db.execSQL(sqlBalCashoutBalance);
            db.execSQL(sqlBalAvailableFunds);
            Log.d(TAG, "Alter balance table:" + sqlBalPaymentBalance + sqlBalCashoutBalance + sqlBalAvailableFunds);
        }

        // As in the version 17 step, these cashout columns are only added when the table existed
        // before this upgrade, that is, for oldVersion 15 or higher.
        if (oldVersion < 18) {// Add new columns (lotto_tscs_viewed/ewallet_registered)
            String sqlIsLottoTscs = "ALTER TABLE cashout_transactions ADD COLUMN lotto_tscs_viewed int";
            String sqlIsEwalletRegistered = "ALTER TABLE cashout_transactions ADD COLUMN ewallet_registered int";
            String sqlIsLotto = "ALTER TABLE cashout_transactions ADD COLUMN is_lotto int";
            String sqlIsCashout = "ALTER TABLE cashout_transactions ADD COLUMN is_cashout int";
            String sqlIsEcocash = "ALTER TABLE cashout_transactions ADD COLUMN is_ecocash int";
            if (oldVersion >= 15) {
                db.execSQL(sqlIsLottoTscs);
                db.execSQL(sqlIsEwalletRegistered);
                db.execSQL(sqlIsLotto);
                db.execSQL(sqlIsCashout);
                db.execSQL(sqlIsEcocash);
            }

            // Dealer detail, titles and cashout provider tables
            createDealerTables(db);

            // Creating backup cashout transactions...
            db.execSQL("begin transaction");

            Log.i(TAG, "Creating table: cashout_transactions_temp");
            // Same layout as CREATE_CASHOUT_DETAIL_TABLE except that it has no providerId column;
            // it holds the rows only while the real table is dropped and rebuilt.
            String CREATE_CASHOUT_DETAIL_TABLE_TEST =
                    "create table cashout_transactions_temp ("
                            + "transactionId integer primary key AUTOINCREMENT, dealerTitle text, dealerName text, "
                            + "dealerMiddlename text, dealerSurname text, dealerMsisdn text,dealerPin text, "
                            + "responseCode text, cashoutRefNo text, responseDescription text, "
                            + "transactionStatus text, cashoutFee text, cashoutAmount text, "
                            + "transactioncreateddate int, transactionresponsedate int, idNumber text, "
                            + "genderCode text, passportCountryCode text, idTypeId int, lotto_tscs_viewed int, "
                            + "ewallet_registered int, is_lotto int, is_cashout int, is_ecocash int, dob text, "
                            + "ped text, channelId int)";
            db.execSQL(CREATE_CASHOUT_DETAIL_TABLE_TEST);

            // Both copies name the columns that versions 15 to 17 hold after the steps above;
            // "select *" matches by position and fails on the differing column counts.
            String copiedColumns = "transactionId, dealerTitle, dealerName, dealerMiddlename, dealerSurname, "
                    + "dealerMsisdn, dealerPin, responseCode, cashoutRefNo, responseDescription, transactionStatus, "
                    + "cashoutFee, cashoutAmount, transactioncreateddate, transactionresponsedate, idNumber, genderCode, "
                    + "passportCountryCode, idTypeId, lotto_tscs_viewed, ewallet_registered, is_lotto, is_cashout, "
                    + "is_ecocash, dob";
            // Example: a database upgraded from version 16 has gained idNumber through dob at the
            // step for below 17 and lotto_tscs_viewed through is_ecocash at the step for below 18,
            // so all 25 named columns exist and every row copies across.
            String backUpTableSql = "insert into cashout_transactions_temp (" + copiedColumns + ") select "
                    + copiedColumns + " from cashout_transactions";
            db.execSQL(backUpTableSql);
            // Dropping the old table lets createCashoutTables rebuild it in the current layout and
            // also create vodapay_cashout_transactions.
            db.execSQL("drop table cashout_transactions");
            // Create the new table...
            createCashoutTables(db);
            // Only the listed columns are copied back, so providerId, ped and channelId are null
            // in every carried-over row, while transactionId values, and with them the
            // AUTOINCREMENT sequence, are kept.
            String insertTableSql = "insert into cashout_transactions (" + copiedColumns + ") select "
                    + copiedColumns + " from cashout_transactions_temp";
            db.execSQL(insertTableSql);
            // Removing the temp table lets a later run of this step create it again without an
            // "already exists" error.
            db.execSQL("drop table cashout_transactions_temp");
            db.execSQL("commit");
        }

        // Every database below version 19 lacks runStatus, because its schedules table predates
        // the column and no earlier step adds it.
        if (oldVersion < 19) {
            String addRunStatus = "ALTER TABLE schedules ADD COLUMN runStatus text";

            db.execSQL(addRunStatus);
            Log.d(TAG, "Alter schedules table:" + addRunStatus);
        }

        // Adds the vodapay cashout table for databases from versions 18 to 21.
        if (oldVersion >= 18 && oldVersion < 22) {
            // Vodapay Cashout transactions table
            Log.i(TAG, "Creating table: vodapay_cashout_transactions");
            db.execSQL(CREATE_VODAPAY_CASHOUT_DETAIL_TABLE);
        }

        // All three electricity pin columns are added together for every database older than
        // version 23.
        if (oldVersion < 23) {
            String newColElectricityKCPin1 = "ALTER TABLE transactions ADD COLUMN electricity_kcpin1 text";

            String newColElectricityKCPin2 = "ALTER TABLE transactions ADD COLUMN electricity_kcpin2 text";

            String newColElectricityFreePin = "ALTER TABLE transactions ADD COLUMN electricity_freepin text";

            db.execSQL(newColElectricityKCPin1);
            db.execSQL(newColElectricityKCPin2);
            db.execSQL(newColElectricityFreePin);
        }

        // Databases below 18 got cashoutProviders from createDealerTables in the version 18 step,
        // so only versions 18 to 23 create it here.
        if (oldVersion >= 18 && oldVersion < 24) {
            Log.i(TAG, "Creating table: " + CREATE_ONLINE_PROVIDERS_TABLE);
            db.execSQL(CREATE_ONLINE_PROVIDERS_TABLE);
        }

        // Adds providerId to cashout_transactions for databases from versions 18 to 24.
        if (oldVersion >= 18 && oldVersion < 25) {
            // Databases below 18 already get providerId from the rebuilt cashout table.
            String newColProviderId = "ALTER TABLE cashout_transactions ADD COLUMN providerId int";
            db.execSQL(newColProviderId);
        }

        // Both columns are already part of the tables that the version 18 step builds, so only
        // databases from 18 to 25 add them here.
        if (oldVersion >= 18 && oldVersion < 26) {
            String newColPassportExpiryDate = "ALTER TABLE dealer_detail ADD COLUMN passportExpiryDate text";
            db.execSQL(newColPassportExpiryDate);

            // Add ped to transactions table
            String newColPed = "ALTER TABLE cashout_transactions ADD COLUMN ped text";
            db.execSQL(newColPed);
        }

        // Example: oldVersion 26 adds both flags here, while oldVersion 27 already has them and
        // skips the step.
        if (oldVersion >= 18 && oldVersion < 27) {
            // Actual ID and ID Photo received
            String newColIsIdReceived = "ALTER TABLE dealer_detail ADD COLUMN is_idreceived int";
            String newColIsIdFaceReceived = "ALTER TABLE dealer_detail ADD COLUMN is_idfacereceived int";
            db.execSQL(newColIsIdReceived);
            db.execSQL(newColIsIdFaceReceived);
        }

        // Databases from version 18 to 28 add both dealer_detail columns here; those below 18 got
        // them from createDealerTables.
        if (oldVersion >= 18 && oldVersion < 29) {
            // Dealer cashout status
            String newColDealerCashoutStatus = "ALTER TABLE dealer_detail ADD COLUMN cashout_status text";
            db.execSQL(newColDealerCashoutStatus);

            // Validated date
            String newColDealerValidatedDate = "ALTER TABLE dealer_detail ADD COLUMN document_validated_date text";
            db.execSQL(newColDealerValidatedDate);
        }

        // Every database below version 30 lacks loginTable, so each upgrade to 30 creates it,
        // whatever its starting version.
        if (oldVersion < 30) {
            Log.i(TAG, "Creating table: " + CREATE_LOGIN_TABLE);
            db.execSQL(CREATE_LOGIN_TABLE);
        }
    }
}
