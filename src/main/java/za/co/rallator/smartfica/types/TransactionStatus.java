/*
 * Lists the states a transaction can be in, each with a display label and a hex colour string, and
 * maps labels back to constants. A static map, filled once at class load, keys every constant by
 * its label. returnStatus looks labels up there, getStatuss lists the labels sorted, and
 * returnExplanation gives a longer description for each constant.
 */
package za.co.rallator.smartfica.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TransactionStatus
{

    /**
     * The first argument is the label used as the lookup key, not the constant name; for example,
     * SUBMITTED's label is "Submitting". Several constants share a colour, so the colour cannot
     * identify a status.
     */
    CAPTURED("Captured", "#2E64FE"),
    SUBMITTED("Submitting", "#0040FF"),
    RESUBMITTED("Resubmitted", "#00BFFF"),
    SUBMITTED_SUCCESSFUL("Successfully submitted", "#0B0B61"),
    SUBMITTED_ERROR("Submission error", "#0101DF"),
    SUBMITTED_PENDING("Submitted pending", "#0101DF"),
    PERFORM_FAILURE("Perform failure", "#045FB4"),
    PERFORM_SUCCESS("Perform success","#5882FA"),
    EXPIRE("Expired", "#0B2161"),
    UNKNOWN("Unknown","#0B2161"),
    CANCELLED("Cancelled","#0B2161"),
    REPLACED("Replaced","#0B2161");

    /**
     * Filled in the static block below once all constants exist; the labels are distinct, so no
     * entry overwrites another.
     */
    private static final Map<String, TransactionStatus> lookup = new HashMap<String, TransactionStatus>();
    static
    {
        for (TransactionStatus s : EnumSet.allOf(TransactionStatus.class)) {
            lookup.put(s.getCode(), s);
        }
    }
    private String code;
    private String colour;

    TransactionStatus(String code, String colour) {
        this.code = code;
        this.colour = colour;
    }
    /**
     * Labels are sorted in case-sensitive String order; with the current labels, "Cancelled" comes
     * first and "Unknown" last.
     */
    public static String[] getStatuss() {
        ArrayList<String> valueList = new ArrayList<String>();
        TransactionStatus[] types = TransactionStatus.values();
        for (TransactionStatus type: types)
            valueList.add(type.getCode());
        Collections.sort(valueList);
        String[] values = new String[valueList.size()];
        valueList.toArray(values);
        return values;
    }

    public String getCode() {
        return code;
    }

    public String getColour() {
        return colour;
    }

    /**
     * Matches the exact, case-sensitive label: "Expired" gives EXPIRE, while "EXPIRE", "expired"
     * or a null argument give null.
     */
    public static TransactionStatus returnStatus(String responseCode) {
        return lookup.get(responseCode);
    }

    /**
     * A null status throws NullPointerException at the first check, because status.equals is
     * called on it. Every current constant has its own branch.
     */
    public static String returnExplanation(TransactionStatus status)
    {
        if (status.equals(TransactionStatus.CANCELLED))
            return "Item was cancelled before being submitted to contoso";

        if (status.equals(TransactionStatus.CAPTURED))
            return "Request sitting on the device but not submitted yet";

        if (status.equals(TransactionStatus.SUBMITTED))
            return "Request submitted to contoso but no response whatsoever has been received yet";

        if (status.equals(TransactionStatus.SUBMITTED_ERROR))
            return "Submitted to contoso but a error was returned indicating the request was unsuccessful";

        if (status.equals(TransactionStatus.SUBMITTED_SUCCESSFUL))
            return "Submitted successfully to contoso";

        if (status.equals(TransactionStatus.SUBMITTED_PENDING))
            return "Submitted successfully to contoso. However system is still busy passing the request on";

        if (status.equals(TransactionStatus.PERFORM_FAILURE))
            return "Submitted successfully however an error occured while submitting to the network";

        if (status.equals(TransactionStatus.REPLACED))
            return "A new request with a new transaction Id has been created in its place";

        if (status.equals(TransactionStatus.RESUBMITTED))
            return "The item has been resent and is waiting a response";

        if (status.equals(TransactionStatus.PERFORM_SUCCESS))
            return "Submitted and successful response has been received from the network concerned";

        if (status.equals(TransactionStatus.EXPIRE))
            return "The system was set to resubmit failures automatically. After a while it stops trying and expires the request";

        if (status.equals(TransactionStatus.UNKNOWN))
            return "No trace of this request has been found";

        return "Status as yet undefined";
    }



}
