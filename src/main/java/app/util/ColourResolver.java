package app.util;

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
    public static app.model.SubmissionStatus toSubmissionStatus(int statusId) {
        switch (statusId) {
            case 1:
                return app.model.SubmissionStatus.SUBMITTED_SUCCESSFUL;
            case 2:
                return app.model.SubmissionStatus.SUBMITTED_PENDING;
            case 3:
                return app.model.SubmissionStatus.PERFORM_SUCCESS;
            case 4:
                return app.model.SubmissionStatus.PERFORM_FAILURE;
            case 5:
                return app.model.SubmissionStatus.REVERSED;
            case 6:
                return app.model.SubmissionStatus.EXPIRE;
            case 7:
                return app.model.SubmissionStatus.CANCELLED;
            default:
                return app.model.SubmissionStatus.UNKNOWN;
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
            return za.co.rallator.renvivo.R.mipmap.vodapay;
        } else if (name.contains("vodacom") || name.equals("vc") || name.equals("vod")) {
            return za.co.rallator.renvivo.R.drawable.network_vodacom;
        } else if (name.contains("mtn")) {
            return za.co.rallator.renvivo.R.drawable.network_mtn;
        } else if (name.contains("cellc")) {
            return za.co.rallator.renvivo.R.drawable.network_cellc;
        } else if (name.contains("telkom")) {
            return za.co.rallator.renvivo.R.drawable.network_telkom;
        } else if (name.contains("virgin")) {
            return za.co.rallator.renvivo.R.drawable.network_virgin;
        } else if (name.contains("electricity") || name.contains("eskom")) {
            return za.co.rallator.renvivo.R.drawable.network_electricity;
        } else if (name.contains("dstv")) {
            return za.co.rallator.renvivo.R.drawable.network_dstv;
        } else if (name.contains("hollywood") || name.contains("betting")) {
            return za.co.rallator.renvivo.R.drawable.network_hollywoodbets;
        } else if (name.contains("checkers")) {
            return za.co.rallator.renvivo.R.drawable.network_checkers;
        } else if (name.contains("renvivo") || name.contains("transfer") || name.equals("unknown") || name.equals("")) {
            return za.co.rallator.renvivo.R.drawable.network_renvivo;
        }
        return za.co.rallator.renvivo.R.drawable.network_other;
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
            return za.co.rallator.renvivo.R.drawable.nav_login;
        } else if (name.contains("logoff")) {
            return za.co.rallator.renvivo.R.drawable.nav_logoff;
        } else if (name.contains("about") || name.contains("info") || name.contains("started") || name.contains("details") || name.contains("video")) {
            return za.co.rallator.renvivo.R.drawable.nav_about;
        } else if (name.contains("home")) {
            return za.co.rallator.renvivo.R.drawable.nav_home;
        } else if (name.contains("transfer")) {
            return za.co.rallator.renvivo.R.drawable.nav_transfer;
        } else if (name.contains("recharge")) {
            return za.co.rallator.renvivo.R.drawable.nav_recharge;
        } else if (name.contains("transactions")) {
            return za.co.rallator.renvivo.R.drawable.nav_transactions;
        } else if (name.contains("cashout")) {
            return za.co.rallator.renvivo.R.drawable.nav_cashout;
        } else if (name.contains("voucher") || name.contains("print") || name.contains("mystore")) {
            return za.co.rallator.renvivo.R.drawable.nav_vouchers;
        } else if (name.contains("pay") || name.contains("account") || name.contains("licence") || name.contains("fine") || name.contains("mukuru")) {
            return za.co.rallator.renvivo.R.drawable.nav_pay;
        } else if (name.contains("dealer")) {
            return za.co.rallator.renvivo.R.drawable.nav_dealer;
        } else if (name.contains("smart")) {
            return za.co.rallator.renvivo.R.drawable.nav_apps;
        } else if (name.contains("store")) {
            return za.co.rallator.renvivo.R.drawable.nav_store;
        }
        return za.co.rallator.renvivo.R.drawable.nav_item;
    }

    /** A colour given as "#RRGGBB" (or a colour name) as a colour int for setTextColor. */
    public static int resolve(String colour) {
        return android.graphics.Color.parseColor(colour);
    }

    /**
     * Whether an offering needs a device number, i.e. an electricity meter: its product is 5, the
     * electricity product DirectRechargeActivity asks a meter number for. An unknown offering
     * needs none. Read from the app's database, open from the application's start.
     */
    public static boolean isDeviceRequired(int offeringId) {
        android.database.Cursor cursor = app.data.DatabaseHelper.instance.database.rawQuery(
                "select product from offerings where _id = ?", new String[] { Integer.toString(offeringId) });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 5;
        } finally {
            cursor.close();
        }
    }
}
