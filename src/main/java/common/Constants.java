package common;

import app.util.PhoneNumberFormatter;

/**
 * Values the fault logger records when it is set up (util.AtomicHelper.setupFaultLogging) and
 * RenvivoApplication.logUnhandledException writes into each trace file: the file-name prefix,
 * the folder, and the two header lines.
 */
public final class Constants {

    /**
     * Prefix of the trace file names: the date and time the fault logger was set up.
     */
    public static String DATE_FORMAT = "unknown";

    /**
     * Folder the trace files are written to (the app's files folder).
     */
    public static String EXCEPTION_DIR = null;

    /**
     * First line of a trace file: the dealer's registered cell number.
     */
    public static String MSISDN = "unknown";

    /**
     * Second line of a trace file: the Android release, e.g. "Android 13".
     */
    public static String OS_VERSION = "unknown";

    private Constants() {
    }

    /**
     * The cell number in the international form kept in loginTable: "0821234567" becomes
     * "27821234567".
     */
    public static String formatMsisdn(String msisdn) {
        return PhoneNumberFormatter.format(msisdn);
    }
}
