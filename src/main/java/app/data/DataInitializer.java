package app.data;

import android.util.Log;

import za.co.rallator.renvivo.RenvivoApplication;

/**
 * Class for the initialization of the SQLite database.
 */
public final class DataInitializer implements DbColumns {

    private static final String TAG = "d";

    /**
     * Getting the helper here opens the database, so create or upgrade runs at startup rather than
     * on the first query.
     */
    public DataInitializer(final RenvivoApplication renvivoApplication) {
        DatabaseHelper.getInstance(renvivoApplication);
        Log.i(TAG, "Initialized data");
    }
}
