/*
 * Lists the lifecycle states of a payment transaction, each with a display text, and indexes the
 * constants by that text in a map built once at class load.
 */
package za.co.rallator.payments.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TransactionStatus
{

    /**
     * The display text is not always the name: SUBMITTED shows "Submitting" and EXPIRE shows
     * "Expired".
     */
    CAPTURED("Captured"),
    SUBMITTED("Submitting"),
    RESUBMITTED("Resubmitted"),
    SUBMITTED_SUCCESSFUL( "Successfully submitted"),
    SUBMITTED_ERROR( "Submission error"),
    SUBMITTED_PENDING( "Submitted pending"),
    REQUESTED( "Requested"),
    PERFORM_FAILURE("Perform failure"),
    PERFORM_SUCCESS("Perform success"),
    EXPIRE( "Expired"),
    UNKNOWN( "Unknown"),
    CANCELLED( "Cancelled"),
    REVERSED( "Reversed"),
    DECLINED("Declined"),
    REPLACED("Replaced");
    private static final Map<String, TransactionStatus> lookup = new HashMap<>();
    private String code;
    private int icon;
    private String colour;


    static {
        // Keys are the display texts, which are all distinct, so each constant has its own entry.
        for (TransactionStatus s : EnumSet.allOf(TransactionStatus.class))
            lookup.put(s.getCode(), s);
    }
    TransactionStatus(String code) {
        this.code = code;
    }


    public String getCode()
    {
        return code;
    }

}
