/*
 * Reads and writes single cache_conf entries by name through the connection CacheConfDB hands out.
 * getConf returns the stored text or the caller's default. setConf replaces any rows for a name
 * with one new row inside a transaction. Both methods lock on the class, and each ends by calling
 * closeDatabase().
 */
package com.syvorix.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Every call opens the shared connection and closes it again before returning, so no connection
 * stays open between calls. Calls run one at a time, so none closes the connection under another.
 */
class CacheConfDbHelper {
    private static final String TAG = "CacheConfDbHelper";
    private final static String QUERY_SQL = "SELECT * FROM cache_conf WHERE   _name=?";
    private final static String DELETE_SQL = "DELETE FROM cache_conf where _name=?";
    private final static String INSERT_SQL = "INSERT INTO cache_conf VALUES(null, ?,?)";
    private static final Object object = new Object();

    /**
     * Only the first matching row is read. With no row, or when the database cannot be opened,
     * deValue is returned; a row whose _value is NULL yields null. String.valueOf turns a null key
     * into the text "null".
     */
    public static synchronized String getConf(Context context, String key, String deValue) {
        SQLiteDatabase database = CacheConfDB.from(context).openDatabase();
        if(database==null){
            return deValue;
        }

        String value = deValue;
        Cursor c = null;
        try {
            c = database.rawQuery(QUERY_SQL, new String[] { String.valueOf(key) });
            if (c.moveToNext()) {
                value = c.getString(c.getColumnIndex("_value"));
            }
        } catch (Exception ex) {
            Log.e(TAG,"CacheConfDbHelper.getConf...",ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        CacheConfDB.from(context).closeDatabase();
        return value;
    }

    /**
     * The delete and insert run in one transaction. If either throws, endTransaction rolls both
     * back and the old row survives. A null database means nothing is written and no error is
     * reported.
     */
    public static synchronized void setConf(Context context, String key,String value){
        SQLiteDatabase database = CacheConfDB.from(context).openDatabase();
        if(database==null){
            return;
        }

        try {
            synchronized (object) {
                database.beginTransaction();
                try {
                    database.execSQL(DELETE_SQL, new Object[] { String.valueOf(key) });
                    database.execSQL(INSERT_SQL, new Object[] { key, value });
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        CacheConfDB.from(context).closeDatabase();
    }
}
