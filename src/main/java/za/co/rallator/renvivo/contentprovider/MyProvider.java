/*
 * Exposes the app's loginTable through Android's content provider interface, answering inserts,
 * queries and updates against one SQLite database. onCreate gets a writable database from
 * DatabaseHelper and stores it, with the provider's Context, in static fields. insert, query and
 * update all read those fields, so they depend on onCreate having run first. uriMatcher decides
 * which URIs are accepted, and insert and update notify observers of the URI after writing.
 */
package za.co.rallator.renvivo.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

import app.data.DatabaseHelper;

public class MyProvider extends ContentProvider {
    /**
     * Static, so every instance of this class, and any other code in the process, shares the one
     * handle that the latest onCreate assigned.
     */
    public static SQLiteDatabase database;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // 1: all rows of loginTable, 2: a single row selected by msisdn
    static {
        uriMatcher.addURI("za.co.rallator.renvivo.contentprovider.MyProvider",
                "loginTable",
                1);

        uriMatcher.addURI("za.co.rallator.renvivo.contentprovider.MyProvider",
                "loginTable/#",
                2);
    }

    /**
     * The table URI that uriMatcher maps to code 1; appending a numeric id gives the code-2 form.
     */
    public static final Uri contentUri = Uri.parse("content://za.co.rallator.renvivo.contentprovider.MyProvider/loginTable");
    public static Context context;
    public MyProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Implement this to handle requests to delete one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        if (uriType != 1) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written, so the returned Uri
        // then ends in loginTable/-1.
        long insertId = database.insert("loginTable", null,values );
        context.getContentResolver().notifyChange(uri, null);
        // The result is relative, without scheme or authority: row id 7 gives loginTable/7.
        return Uri.parse("loginTable/" + insertId);
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        DatabaseHelper dbhelper = DatabaseHelper.getInstance(context);
        database = dbhelper.getWritableDatabase();

        // Returning false tells the system the provider failed to start.
        return (database==null)? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setStrict(true);
        queryBuilder.setTables("loginTable");

        // Maps each exposed column to itself. In strict mode, a requested column outside this map
        // makes the query throw, and the catch below turns that into null.
        HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put("msisdn", "msisdn");
        projectionMap.put("pin", "pin");
        projectionMap.put("token", "token");
        projectionMap.put("udid", "udid");
        projectionMap.put("password", "password");
        projectionMap.put("is_fsa", "is_fsa");
        queryBuilder.setProjectionMap(projectionMap);

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 1:
                // No filter
                break;
            case 2:
                // The '#' pattern guarantees a numeric last segment, so loginTable/42 becomes the
                // filter msisdn=42, joined with any caller selection.
                queryBuilder.appendWhere("msisdn" + "="
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        try {
            Cursor c = queryBuilder.query(database, projection, selection,
                    selectionArgs, null, null, sortOrder);
            c.setNotificationUri(context.getContentResolver(), uri);
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteQueryBuilder queryBuilder2 = new SQLiteQueryBuilder();
        queryBuilder2.setTables("loginTable");
        queryBuilder2.setStrict(true);
        int uriType = uriMatcher.match(uri);
        int LoginsUpdate = 0;
        switch (uriType) {
            case 1:
                // The selection is taken as a single column name with =? appended, so selection
                // "msisdn" with selectionArgs {"42"} updates the rows where msisdn is 42.
                LoginsUpdate = database.update("loginTable",
                        values, selection + "=?",
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        context.getContentResolver().notifyChange(uri, null);
        return LoginsUpdate;
    }
}
