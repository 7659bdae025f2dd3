/*
 * Catalogues the outcomes of a cash-out voucher redemption, pairing each numeric result code with
 * a message and an HTTP status class. A map built at class load lets a numeric code be turned into
 * its message through getMessageForCode.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@ActivityListener
public enum VodapayCOResponseCodes
{

    /**
     * Codes 0 to 7, 22 and 32 cover voucher and dealer checks and carry 400; codes 20, 21, 30, 31,
     * 90 and 99 cover reversals and API or internal failures and carry 500.
     */
    SC_SUCCESSFUL(0,"Success",200),
    SC_DEALER_NOT_FOUND(1,"Dealer not found",400),
    SC_INSUFFICIENT_DEALER_FUNDS(2,"Insufficient dealer funds to process Cash-Out transaction",400),
    SC_VOUCHER_NOT_REDEEMABLE(3,"Cash-Out Voucher not in a redeemable state",400),
    SC_VOUCHER_AMOUNT_ERROR(4,"Error processing Cash-Out voucher amount",400),
    SC_VOUCHER_LOOKUP_ERROR(5,"An error occurred performing Cash-Out voucher lookup",400),
    SC_VOUCHER_NOT_FOUND(6,"Invalid voucher reference number",400),
    SC_CASHOUT_TRANSACTION_ERROR(7,"An error occurred creating the Cash-Out transaction",400),
    SC_CASHIN_REVERSAL(20,"A Cash-In error occurred and a reversal was sent",500),
    SC_CASHOUT_REVERSAL(21,"A Cash-Out error occurred and a reversal was sent",500),
    SC_VOUCHER_REDEEM_ERROR(22,"An error occurred performing Cash-Out redemption",400),
    SC_CASHIN_REVERSAL_ERROR(30,"A Cash-In reversal failed",500),
    SC_CASHOUT_REVERSAL_ERROR(31,"A Cash-Out reversal failed",500),
    SC_CASHOUT_CONFIRM_ERROR(32,"A Cash-Out confirmation failed",400),
    SC_VODAPAY_API_ERROR(90,"An error occurred calling the VodaPay API",500),
    SC_INTERNAL_ERROR(99,"An internal error occurred",500),
    /**
     * The negative codes sit apart from the numbered range; REDEEMED repeats the message of
     * SC_VOUCHER_NOT_REDEEMABLE, so a message alone does not identify a single code.
     */
    INCORRECT_PIN(-2,"Incorrect PIN - unable to redeem",400),
    REDEEMED(-3,"Cash-Out Voucher not in a redeemable state",400);

    private static final Map<Integer, String> lookup = new HashMap<>();
    private int code;
    private String message;
    private int httpError;


    static {
        // All codes are distinct, so no entry is overwritten.
        for (VodapayCOResponseCodes s : EnumSet.allOf(VodapayCOResponseCodes.class))
            lookup.put(s.getCode(), s.getMessage());
    }
    VodapayCOResponseCodes(int code, String message,int httpError) {
        this.code = code;
        this.message = message;
        this.httpError=httpError;
    }

    /**
     * getMessageForCode(21) returns "A Cash-Out error occurred and a reversal was sent"; a code
     * not listed returns null, and since the result is a String nothing is unboxed.
     */
    public static String getMessageForCode(int code)
    {
        return lookup.get(code);
    }


    public int getCode()
    {
        return code;
    }
    public String getMessage() {return message;}
}
