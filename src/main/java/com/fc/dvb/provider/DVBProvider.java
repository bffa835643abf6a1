/*
 * Serves five SQLite tables (prog, chdot, bouquet, book and const) from the file dvb_data.db
 * through the ContentProvider interface. The static uriMatcher turns each request URI into a match
 * code: the bare table path gives the table code, and "table/<number>" gives the id code. Every
 * CRUD method switches on that code to pick the table. For id codes it prepends an equality test
 * on the table's ID column to the caller's selection. onCreate must run first, because it opens
 * the single shared writable database mDB that all the other methods use. DataBaseHelper creates
 * the schema and rebuilds it when the version changes.
 */
package com.fc.dvb.provider;

import static com.fc.dvb.provider.DVBConstant.AUTHORITY;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fc.dvb.provider.DVBConstant.BookTable;
import com.fc.dvb.provider.DVBConstant.BouquetTable;
import com.fc.dvb.provider.DVBConstant.ChDotTable;
import com.fc.dvb.provider.DVBConstant.ConstTable;
import com.fc.dvb.provider.DVBConstant.ProgTable;

/**
 * Every CRUD method repeats the same five-table switch, so a new table needs a new pair of match
 * codes, a pair of addURI calls and one case in each of getType, insert, query, update and delete.
 */
public class DVBProvider extends ContentProvider {
    private static final String TAG = "DVBProvider";
    private static final String DATABASE_NAME = "dvb_data.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file. Raising
     * it makes onUpgrade run on existing installs, and onUpgrade discards every stored row.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Unmatched URIs return UriMatcher.NO_MATCH (-1), which lands in the default branch of each
     * switch. The paths are registered in the static block at the end of the class, which runs
     * after this initializer because static initializers run in textual order.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Under SQLite type affinity, VARCHAR columns get TEXT affinity and LONG columns get NUMERIC
     * affinity, so the declared types only guide how stored values are converted. IF NOT EXISTS
     * makes a repeated onCreate harmless.
     */
    private static final String CREATE_TABLE_PROG =
            "CREATE TABLE IF NOT EXISTS " + ProgTable.TABLE_NAME + "("
            + ProgTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ProgTable.FREQUENCY + " LONG, "
            + ProgTable.AUDIOCHANNEL + " INTEGER ,"
            + ProgTable.AUDIOEX + " VARCHAR ," 
            + ProgTable.AUDIOEXTNUM + " INTEGER, " 
            + ProgTable.AUDIOVOL + " INTEGER, " 
            + ProgTable.ISMUTE + " INTEGER, " 
            + ProgTable.ALLBOUQUETID + " VARCHAR,"
            + ProgTable.AUDIOTRACK + "  INTEGER, " 
            + ProgTable.FRONTENDID + " INTEGER, " 
            + ProgTable.FRONTENDTYPE + " INTEGER, " 
            + ProgTable.NETWORKID + " INTEGER, " 
            + ProgTable.PCRPID + " INTEGER, " 
            + ProgTable.PMTPID + " INTEGER, " 
            + ProgTable.PROGPROPERTY + " LONG, " 
            + ProgTable.LOGICNUM + " INTEGER, " 
            + ProgTable.PROGRAMNAME + " VARCHAR, " 
            + ProgTable.RESERVED + " INTEGER, " 
            + ProgTable.SERVICEID + " INTEGER, " 
            + ProgTable.SERVICETYPE + " INTEGER, " 
            + ProgTable.SUBTITLEEX + " VARCHAR, " 
            + ProgTable.SUBTITLEEXTNUM + " INTEGER, " 
            + ProgTable.TELETEXEXTNUM + " INTEGER, " 
            + ProgTable.TELETEXTEX + " VARCHAR, " 
            + ProgTable.TSID + " INTEGER, " 
            + ProgTable.PROVIDERNAME + " VARCHAR, "
            + ProgTable.VIDEOENCTYPE+" LONG, "
            + ProgTable.VIDEOPID+" INTEGER, "
	    + ProgTable.TABLEVERSION + " INTEGER, "
            + ProgTable.AUDIOENCTYPE+" VARCHAR, "
            + ProgTable.AUDIOLAN+" VARCHAR, "
            + ProgTable.AUDIOENCTYPE2+" VARCHAR, "
            + ProgTable.AUDIOPID+" VARCHAR, "
            + ProgTable.SERVICEINDEX+" INTEGER, "
            + ProgTable.VIDEOEX + " VARCHAR );";

    /**
     * Schema for the chdot table. Every column apart from the autoincrement key is declared
     * INTEGER.
     */
    private static final String CREATE_TABLE_CHDOT = 
            "CREATE TABLE IF NOT EXISTS " + ChDotTable.TABLE_NAME + "(" 
            + ChDotTable.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " 
            + ChDotTable.BAND+" INTEGER, "
            + ChDotTable.FREQUENCY+" INTEGER, "
            + ChDotTable.IQFLAG+" INTEGER, "
            + ChDotTable.MODULATION+" INTEGER, "
            + ChDotTable.OFFSETFREQUENCY+" INTEGER, "
            + ChDotTable.OFFSETSYMBOLRATE+" INTEGER, "
            + ChDotTable.RESERVED+" INTEGER, "
            + ChDotTable.NETWORKID+" INTEGER, "
            + ChDotTable.TSID+" INTEGER, "
            + ChDotTable.SYMBOLRATE+" INTEGER );";

    /**
     * Schema for the bouquet table: an autoincrement key, two integer columns and a name.
     */
    private static final String CREATE_TABLE_BOUQUET = 
            "CREATE TABLE IF NOT EXISTS " + BouquetTable.TABLE_NAME + "(" 
            + BouquetTable.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " 
            + BouquetTable.BOUQUETID+" INTEGER, "
	    + BouquetTable.INDEX+" INTEGER, "
            + BouquetTable.NAME+" VARCHAR );";

    /**
     * Schema for the book table. BOOKDATE and FREQUENCY are LONG columns, so they get NUMERIC
     * affinity.
     */
    private static final String CREATE_TABLE_BOOK = 
            "CREATE TABLE IF NOT EXISTS " + BookTable.TABLE_NAME + "(" 
            + BookTable.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " 
            + BookTable.BOOKDATE+" LONG, "
            + BookTable.EPGNAME+" VARCHAR, "
            + BookTable.TSID+" INTEGER, "
            + BookTable.SERVICEID+" INTEGER, "
            + BookTable.NETWORKID+" INTEGER, "
            + BookTable.FREQUENCY+" LONG, "
            + BookTable.PROGNAME+" VARCHAR );";

    /**
     * Schema for a plain key/value table that stores both sides as text.
     */
    private static final String CREATE_TABLE_CONST = 
            "CREATE TABLE IF NOT EXISTS " + ConstTable.TABLE_NAME + "(" 
            + ConstTable.ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " 
            + ConstTable.KEY+" VARCHAR, "
            + ConstTable.VALUE+" VARCHAR);";

    /**
     * Owns the file name and version passed to SQLiteOpenHelper. It holds no state of its own, and
     * the provider keeps one instance in mDBHelper.
     */
    private static class DataBaseHelper extends SQLiteOpenHelper {
        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file has no tables yet. It also runs again from onUpgrade
         * after the drops. None of the statements reference another table, so their order does not
         * matter.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "#### DataBaseHelper::onCreate()  ####");
            db.execSQL(CREATE_TABLE_PROG);
            db.execSQL(CREATE_TABLE_CHDOT);
            db.execSQL(CREATE_TABLE_BOUQUET);
            db.execSQL(CREATE_TABLE_BOOK);
            db.execSQL(CREATE_TABLE_CONST);
        }

        /**
         * Ignores oldVersion and newVersion. Every upgrade drops all five tables by literal name
         * and recreates them empty, so any data migration has to be added here before onCreate is
         * called.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS prog");
            db.execSQL("DROP TABLE IF EXISTS chdot");
            db.execSQL("DROP TABLE IF EXISTS bouquet");
            db.execSQL("DROP TABLE IF EXISTS book");
            db.execSQL("DROP TABLE IF EXISTS const");
            onCreate(db);
        }   
    }

    /**
     * Returns the number of rows removed, or -1 when the URI matches no registered path. Table
     * codes pass the caller's selection through unchanged. A null selection therefore deletes
     * every row of that table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = -1;
        switch (uriMatcher.match(uri)) {
            case PROG_ITEM:
                count = mDB.delete(ProgTable.TABLE_NAME, selection, selectionArgs);
                break;
            case PROG_ITEM_ID:
                // For a URI ending in "prog/5" with selection "x=?", the clause becomes ID=5
                // AND(x=?). The id is placed in the SQL text, so selectionArgs only fill
                // placeholders in the caller's selection.
                count = mDB.delete(ProgTable.TABLE_NAME, ProgTable.ID + "=" 
                                + uri.getPathSegments().get(1)
                                + (!TextUtils.isEmpty(selection) ? " AND(" 
                                                + selection + ')' : ""), selectionArgs);
                break;
            case CHDOT_ITEM:
                count = mDB.delete(ChDotTable.TABLE_NAME, selection, selectionArgs);
                break;
            case CHDOT_ITEM_ID:
                count = mDB.delete(ChDotTable.TABLE_NAME, ChDotTable.ID + "=" 
                                + uri.getPathSegments().get(1)
                                + (!TextUtils.isEmpty(selection) ? " AND(" 
                                                + selection + ')' : ""), selectionArgs);
                break;
            case BOUQUET_ITEM:
                count = mDB.delete(BouquetTable.TABLE_NAME, selection, selectionArgs);
                break;
            case BOUQUET_ITEM_ID:
                count = mDB.delete(BouquetTable.TABLE_NAME, BouquetTable.ID + "=" 
                                + uri.getPathSegments().get(1)
                                + (!TextUtils.isEmpty(selection) ? " AND(" 
                                                + selection + ')' : ""), selectionArgs);
                break;
            case BOOK_ITEM:
                count = mDB.delete(BookTable.TABLE_NAME, selection, selectionArgs);
                break;
            case BOOK_ITEM_ID:
                count = mDB.delete(BookTable.TABLE_NAME, BookTable.ID + "=" 
                                + uri.getPathSegments().get(1)
                                + (!TextUtils.isEmpty(selection) ? " AND(" 
                                                + selection + ')' : ""), selectionArgs);
                break;
            case CONST_ITEM:
                count = mDB.delete(ConstTable.TABLE_NAME, selection, selectionArgs);
                break;
            case CONST_ITEM_ID:
                count = mDB.delete(ConstTable.TABLE_NAME, ConstTable.ID + "=" 
                                + uri.getPathSegments().get(1)
                                + (!TextUtils.isEmpty(selection) ? " AND(" 
                                                + selection + ')' : ""), selectionArgs);
                break;
            default:
                // No table is touched in this case, and count keeps its initial -1.
                Log.e(TAG, "UNKNOW URI : " + uri);
                break;
        }

        return count;
    }

    /**
     * Maps table codes to each table's CONTENT_TYPE and id codes to its CONTENT_ITEM_TYPE. Unknown
     * URIs yield null.
     */
    @Override
    public String getType(Uri uri) {
        String mimeType = null;
        switch (uriMatcher.match(uri)) {
            case PROG_ITEM:
                mimeType = ProgTable.CONTENT_TYPE;
                break;
            case PROG_ITEM_ID:
                mimeType = ProgTable.CONTENT_ITEM_TYPE;
                break;
            case CHDOT_ITEM:
                mimeType = ChDotTable.CONTENT_TYPE;
                break;
            case CHDOT_ITEM_ID:
                mimeType = ChDotTable.CONTENT_ITEM_TYPE;
                break;
            case BOUQUET_ITEM:
                mimeType = BouquetTable.CONTENT_TYPE;
                break;
            case BOUQUET_ITEM_ID:
                mimeType = BouquetTable.CONTENT_ITEM_TYPE;
                break;
            case BOOK_ITEM:
                mimeType = BookTable.CONTENT_TYPE;
                break;
            case BOOK_ITEM_ID:
                mimeType = BookTable.CONTENT_ITEM_TYPE;
                break;
            case CONST_ITEM:
                mimeType = ConstTable.CONTENT_TYPE;
                break;
            case CONST_ITEM_ID:
                mimeType = ConstTable.CONTENT_ITEM_TYPE;
                break;
            default:
                Log.e(TAG, "UNKNOW URI : " + uri);
                break;
        }
        
        return mimeType;
    }

    /**
     * Returns the URI of the new row (table CONTENT_URI plus the row id) or null. Table and id
     * codes behave the same way here.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = 0;
        Uri noteUri = null;
        switch (uriMatcher.match(uri)) {
            case PROG_ITEM:
            // For an id URI, the number in the path is ignored. SQLite assigns the new key unless
            // values contains the ID column.
            case PROG_ITEM_ID:
                rowId = mDB.insert(ProgTable.TABLE_NAME, "", values);
                // SQLiteDatabase.insert returns -1 on failure. AUTOINCREMENT ids start at 1, so
                // this test separates success from failure, and noteUri stays null when the insert
                // fails.
                if (rowId > 0) {
                    noteUri = ContentUris.appendId(
                            ProgTable.CONTENT_URI.buildUpon(), rowId).build();
                }
                break;
            case CHDOT_ITEM:
            case CHDOT_ITEM_ID:
                rowId = mDB.insert(ChDotTable.TABLE_NAME, "", values);
                if (rowId > 0) {
                    noteUri = ContentUris.appendId(
                            ChDotTable.CONTENT_URI.buildUpon(), rowId).build();
                }
                break;
            case BOUQUET_ITEM:
            case BOUQUET_ITEM_ID:
                rowId = mDB.insert(BouquetTable.TABLE_NAME, "", values);
                if (rowId > 0) {
                    noteUri = ContentUris.appendId(
                            BouquetTable.CONTENT_URI.buildUpon(), rowId).build();
                }
                break;
            case BOOK_ITEM:
            case BOOK_ITEM_ID:
                rowId = mDB.insert(BookTable.TABLE_NAME, "", values);
                if (rowId > 0) {
                    noteUri = ContentUris.appendId(
                            BookTable.CONTENT_URI.buildUpon(), rowId).build();
                }
                break;
            case CONST_ITEM:
            case CONST_ITEM_ID:
                rowId = mDB.insert(ConstTable.TABLE_NAME, "", values);
                if (rowId > 0) {
                    noteUri = ContentUris.appendId(
                            ConstTable.CONTENT_URI.buildUpon(), rowId).build();
                }
                break;
            default:
                Log.e(TAG, "UNKNOW URI : " + uri);
                // Returns at once for an unknown URI, so the failure log below covers only inserts
                // into a known table that did not produce a row.
                return null;
        }
        
        if (noteUri != null) {
            // Only insert sends a change notification. Observers of the new row's URI, such as
            // cursors returned by query, learn of it here.
            getContext().getContentResolver().notifyChange(noteUri, null);
        } else {
            Log.e(TAG, "insert fail. uri = " + uri);
        }
        
        return noteUri;
    }

    /**
     * Opening the writable database here creates or upgrades the file before the first request.
     * The other methods use mDB without a null check, so they rely on this having run.
     */
    @Override
    public boolean onCreate() {
        Log.i(TAG, "#### DVBProvider::onCreate()  ####");
        mDBHelper = new DataBaseHelper(getContext());
        mDB = mDBHelper.getWritableDatabase();
        return true;
    }

    /**
     * Returns a cursor over the selected rows, or null for an unknown URI. Table codes pass
     * projection, selection, arguments and sort order straight to SQLiteDatabase.query, with no
     * GROUP BY or HAVING.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case PROG_ITEM:
                cursor = mDB.query(ProgTable.TABLE_NAME, projection, selection,
                                selectionArgs, null, null, sortOrder);
                break;
            case PROG_ITEM_ID:
                // getPathSegments().get(1) is the numeric part of "prog/<n>". The "#" pattern
                // guarantees it is digits, so the text can be concatenated into the clause. A
                // caller's selection is wrapped in parentheses, so any OR inside it stays bound
                // under the id test.
                cursor = mDB.query(ProgTable.TABLE_NAME, projection, ProgTable.ID
                                + "=" + uri.getPathSegments().get(1) + (!TextUtils
                                                .isEmpty(selection) ? " AND(" + selection
                                                                + ')' : ""), selectionArgs, null, null, sortOrder);
                break;
            case CHDOT_ITEM:
                cursor = mDB.query(ChDotTable.TABLE_NAME, projection, selection,
                                selectionArgs, null, null, sortOrder);
                break;
            case CHDOT_ITEM_ID:
                cursor = mDB.query(ChDotTable.TABLE_NAME, projection, ChDotTable.ID
                                + "=" + uri.getPathSegments().get(1) + (!TextUtils
                                                .isEmpty(selection) ? " AND(" + selection
                                                                + ')' : ""), selectionArgs, null, null, sortOrder);
                break;
            case BOUQUET_ITEM:
                cursor = mDB.query(BouquetTable.TABLE_NAME, projection, selection,
                                selectionArgs, null, null, sortOrder);
                break;
            case BOUQUET_ITEM_ID:
                cursor = mDB.query(BouquetTable.TABLE_NAME, projection, BouquetTable.ID
                                + "=" + uri.getPathSegments().get(1) + (!TextUtils
                                                .isEmpty(selection) ? " AND(" + selection
                                                                + ')' : ""), selectionArgs, null, null, sortOrder);
                break;
            case BOOK_ITEM:
                cursor = mDB.query(BookTable.TABLE_NAME, projection, selection,
                                selectionArgs, null, null, sortOrder);
                break;
            case BOOK_ITEM_ID:
                cursor = mDB.query(BookTable.TABLE_NAME, projection, BookTable.ID
                                + "=" + uri.getPathSegments().get(1) + (!TextUtils
                                                .isEmpty(selection) ? " AND(" + selection
                                                                + ')' : ""), selectionArgs, null, null, sortOrder);
                break;
            case CONST_ITEM:
                cursor = mDB.query(ConstTable.TABLE_NAME, projection, selection,
                                selectionArgs, null, null, sortOrder);
                break;
            case CONST_ITEM_ID:
                cursor = mDB.query(ConstTable.TABLE_NAME, projection, ConstTable.ID
                                + "=" + uri.getPathSegments().get(1) + (!TextUtils
                                                .isEmpty(selection) ? " AND(" + selection
                                                                + ')' : ""), selectionArgs, null, null, sortOrder);
                break;
            default:
                Log.e(TAG, "UNKNOW URI : " + uri);
                // This returns before setNotificationUri, which would otherwise be called on a
                // null cursor.
                return null;
        }
        
        // Ties the cursor to the request URI through the context's resolver, so a notifyChange on
        // that URI prompts the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
        return cursor;
    }

    /**
     * Returns the number of rows changed, or -1 for an unknown URI. Like delete, it sends no
     * change notification.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
        int count = -1;
        long id = -1;
        switch (uriMatcher.match(uri)) {
            case PROG_ITEM:
                count = mDB.update(ProgTable.TABLE_NAME, values, selection,
                                selectionArgs);
                break;
            case PROG_ITEM_ID:
                // parseId reads the last path segment as a long. For "prog/#" that is the same
                // number delete and query take from segment 1. The update clause therefore has the
                // form ID=<id> AND (selection).
                id = ContentUris.parseId(uri);
                count = mDB.update(ProgTable.TABLE_NAME, values, ProgTable.ID
                                + "=" + id + (TextUtils.isEmpty(selection) ? "" : " AND ("
                                                + selection + ')'), selectionArgs);
                break;
            case CHDOT_ITEM:
                count = mDB.update(ChDotTable.TABLE_NAME, values, selection,
                                selectionArgs);
                break;
            case CHDOT_ITEM_ID:
                id = ContentUris.parseId(uri);
                count = mDB.update(ChDotTable.TABLE_NAME, values, ChDotTable.ID
                                + "=" + id + (TextUtils.isEmpty(selection) ? "" : " AND ("
                                                + selection + ')'), selectionArgs);
                break;
            case BOUQUET_ITEM:
                count = mDB.update(BouquetTable.TABLE_NAME, values, selection,
                                selectionArgs);
                break;
            case BOUQUET_ITEM_ID:
                id = ContentUris.parseId(uri);
                count = mDB.update(BouquetTable.TABLE_NAME, values, BouquetTable.ID
                                + "=" + id + (TextUtils.isEmpty(selection) ? "" : " AND ("
                                                + selection + ')'), selectionArgs);
                break;
            case BOOK_ITEM:
                count = mDB.update(BookTable.TABLE_NAME, values, selection,
                                selectionArgs);
                break;
            case BOOK_ITEM_ID:
                id = ContentUris.parseId(uri);
                count = mDB.update(BookTable.TABLE_NAME, values, BookTable.ID
                                + "=" + id + (TextUtils.isEmpty(selection) ? "" : " AND ("
                                                + selection + ')'), selectionArgs);
                break;
            case CONST_ITEM:
                count = mDB.update(ConstTable.TABLE_NAME, values, selection,
                                selectionArgs);
                break;
            case CONST_ITEM_ID:
                id = ContentUris.parseId(uri);
                count = mDB.update(ConstTable.TABLE_NAME, values, ConstTable.ID
                                + "=" + id + (TextUtils.isEmpty(selection) ? "" : " AND ("
                                                + selection + ')'), selectionArgs);
                break;
            default:
                Log.e(TAG, "UNKNOW URI : " + uri);
                break;
        }
        
        return count;
    }

    /**
     * Created once in onCreate and kept for the provider's lifetime. Its only use in the shown
     * code is to open mDB.
     */
    private DataBaseHelper mDBHelper;
    /**
     * The single writable connection shared by every request. Nothing in the shown code closes it.
     */
    private SQLiteDatabase mDB;

    /**
     * Match codes returned by uriMatcher. Each table uses an odd code for its table URI and the
     * next even code for its id URI.
     */
    public static final int PROG_ITEM = 1;
    public static final int PROG_ITEM_ID = 2;
    public static final int CHDOT_ITEM = 3;
    public static final int CHDOT_ITEM_ID = 4;
    public static final int BOUQUET_ITEM = 5;
    public static final int BOUQUET_ITEM_ID = 6;
    public static final int BOOK_ITEM = 7;
    public static final int BOOK_ITEM_ID = 8;
    public static final int CONST_ITEM = 9;
    public static final int CONST_ITEM_ID = 10;

    static {
        uriMatcher.addURI(AUTHORITY, "prog", PROG_ITEM);
        // "#" accepts only digits, so a path such as "prog/abc" falls to NO_MATCH rather than
        // reaching the id branches, where it would be parsed or inlined.
        uriMatcher.addURI(AUTHORITY, "prog/#", PROG_ITEM_ID);
        uriMatcher.addURI(AUTHORITY, "chdot", CHDOT_ITEM);
        uriMatcher.addURI(AUTHORITY, "chdot/#", CHDOT_ITEM_ID);
        uriMatcher.addURI(AUTHORITY, "bouquet", BOUQUET_ITEM);
        uriMatcher.addURI(AUTHORITY, "bouquet/#", BOUQUET_ITEM_ID);
        uriMatcher.addURI(AUTHORITY, "book", BOOK_ITEM);
        // Registers the numeric id path for the book table; a book path followed by one more
        // non-numeric segment is not matched.
        uriMatcher.addURI(AUTHORITY,"book/#", BOOK_ITEM_ID);
        uriMatcher.addURI(AUTHORITY, "const", CONST_ITEM);
        // The last id mapping. A new table would add its pair of addURI calls after this one,
        // using the next odd and even codes.
        uriMatcher.addURI(AUTHORITY,"const/#", CONST_ITEM_ID);
    }
}
