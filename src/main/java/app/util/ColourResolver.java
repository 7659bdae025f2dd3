package app.util;

import android.database.Cursor;
import android.graphics.Color;

import app.data.DatabaseHelper;
import app.model.SubmissionStatus;
import za.co.rallator.renvivo.R;

/**
 * Maps server status ids, networks and colour names to what the screens show.
 */
public final class ColourResolver {
    private ColourResolver() {
    }

    /**
     * The server's transaction statusId (transactionByRequestId_json) as the local status:
     * 1 received, 2 still pending (not final: callers query again), 3 performed, 4 failed,
     * 5 reversed, 6 expired, 7 cancelled; any other id (0 when the query failed) is UNKNOWN.
     */
    public static SubmissionStatus toSubmissionStatus(int statusId) {
        switch (statusId) {
            case 1:
                return SubmissionStatus.SUBMITTED_SUCCESSFUL;
            case 2:
                return SubmissionStatus.SUBMITTED_PENDING;
            case 3:
                return SubmissionStatus.PERFORM_SUCCESS;
            case 4:
                return SubmissionStatus.PERFORM_FAILURE;
            case 5:
                return SubmissionStatus.REVERSED;
            case 6:
                return SubmissionStatus.EXPIRE;
            case 7:
                return SubmissionStatus.CANCELLED;
            default:
                return SubmissionStatus.UNKNOWN;
        }
    }

    /**
     * The icon of a network (or cash-out channel) by its name, short or long, ignoring case:
     * "Vodacom", "MTN", "Cell C", "Telkom", "Virgin Mobile", "Electricity-Eskom", "DSTV",
     * "Hollywood Bets", "Checkers", "Transfer"/"renvivoCashout", "vodapay"; others get a plain one.
     */
    public static int getNetworkIcon(String network) {
        String name = network == null ? "" : network.toLowerCase().replace(" ", "");
        if (name.contains("vodapay")) {
            return R.mipmap.vodapay;
        } else if (name.contains("vodacom") || name.equals("vc") || name.equals("vod")) {
            return R.drawable.network_vodacom;
        } else if (name.contains("mtn")) {
            return R.drawable.network_mtn;
        } else if (name.contains("cellc")) {
            return R.drawable.network_cellc;
        } else if (name.contains("telkom")) {
            return R.drawable.network_telkom;
        } else if (name.contains("virgin")) {
            return R.drawable.network_virgin;
        } else if (name.contains("electricity") || name.contains("eskom")) {
            return R.drawable.network_electricity;
        } else if (name.contains("dstv")) {
            return R.drawable.network_dstv;
        } else if (name.contains("hollywood") || name.contains("betting")) {
            return R.drawable.network_hollywoodbets;
        } else if (name.contains("checkers")) {
            return R.drawable.network_checkers;
        } else if (name.contains("renvivo") || name.contains("transfer") || name.equals("unknown") || name.equals("")) {
            return R.drawable.network_renvivo;
        }
        return R.drawable.network_other;
    }

    /**
     * Where a network stands in the network lists (compared as text, so single digits): the cell
     * networks first, then electricity, then the rest.
     */
    public static String getDisplayOrder(String network) {
        String name = network == null ? "" : network.toLowerCase().replace(" ", "");
        if (name.contains("vodacom") || name.equals("vc") || name.equals("vod")) {
            return "1";
        } else if (name.contains("mtn")) {
            return "2";
        } else if (name.contains("cellc")) {
            return "3";
        } else if (name.contains("telkom")) {
            return "4";
        } else if (name.contains("virgin")) {
            return "5";
        } else if (name.contains("electricity") || name.contains("eskom")) {
            return "6";
        }
        return "9";
    }

    /**
     * The drawer icon of a menu entry or product by its text, ignoring case: products that are
     * networks (DSTV, Hollywood Bets, Checkers, betting) get the network's icon, menu entries
     * their own; anything else a plain one.
     */
    public static int getProductIcon(String product) {
        String name = product == null ? "" : product.toLowerCase().replace(" ", "");
        if (name.contains("dstv") || name.contains("hollywood") || name.contains("checkers") || name.contains("betting")) {
            return getNetworkIcon(product);
        } else if (name.contains("login") || name.contains("register")) {
            return R.drawable.nav_login;
        } else if (name.contains("logoff")) {
            return R.drawable.nav_logoff;
        } else if (name.contains("about") || name.contains("info") || name.contains("started") || name.contains("details") || name.contains("video")) {
            return R.drawable.nav_about;
        } else if (name.contains("home")) {
            return R.drawable.nav_home;
        } else if (name.contains("transfer")) {
            return R.drawable.nav_transfer;
        } else if (name.contains("recharge")) {
            return R.drawable.nav_recharge;
        } else if (name.contains("transactions")) {
            return R.drawable.nav_transactions;
        } else if (name.contains("cashout")) {
            return R.drawable.nav_cashout;
        } else if (name.contains("voucher") || name.contains("print") || name.contains("mystore")) {
            return R.drawable.nav_vouchers;
        } else if (name.contains("pay") || name.contains("account") || name.contains("licence") || name.contains("fine") || name.contains("mukuru")) {
            return R.drawable.nav_pay;
        } else if (name.contains("dealer")) {
            return R.drawable.nav_dealer;
        } else if (name.contains("smart")) {
            return R.drawable.nav_apps;
        } else if (name.contains("store")) {
            return R.drawable.nav_store;
        }
        return R.drawable.nav_item;
    }

    /** A colour given as "#RRGGBB" (or a colour name) as a colour int for setTextColor. */
    public static int resolve(String colour) {
        return Color.parseColor(colour);
    }

    /**
     * Whether an offering needs a device number, i.e. an electricity meter: its product is 5, the
     * electricity product DirectRechargeActivity asks a meter number for. An unknown offering
     * needs none. Read from the app's database, open from the application's start.
     */
    public static boolean isDeviceRequired(int offeringId) {
        Cursor cursor = DatabaseHelper.instance.database.rawQuery(
                "select product from offerings where _id = ?", new String[] { Integer.toString(offeringId) });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 5;
        } finally {
            cursor.close();
        }
    }
}
