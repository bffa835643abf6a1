/*
 * Owns the SQLite file that holds the cache_conf name/value table, and creates and seeds it on
 * first use. One instance is shared through from(). Each openDatabase() call runs initCheck(),
 * which makes the directory and, if the database file is missing, creates the table and fills it
 * from a properties file through initDB(). openDatabase() then hands back one cached read-write
 * connection until closeDatabase() drops it, and CacheConfDbHelper pairs every open with a close.
 */
package com.syvorix.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class CacheConfDB {
    private final static String TAG = "CacheConfDB";

    private final static String PROPERTY_DB_PATH = "ro.sys.cachedb.path";
    private final static String DEFAULT_DB_PATH="/fc/config/";
    // path of database
    private final static String DB_ROOT_DIR = SystemProperties.get(PROPERTY_DB_PATH, DEFAULT_DB_PATH);
    private final static String DB_NAME = "cache.db";
    private final static String DB_PATH = DB_ROOT_DIR + DB_NAME;

    // create database and table cache_conf.
    private final static String DB_CREATE = "CREATE TABLE IF NOT EXISTS cache_conf(_id INTEGER PRIMARY KEY AUTOINCREMENT, _name VARCHAR,_value VARCHAR)";

    /**
     * Only the Context given on the first call to from() is kept; Contexts passed later are
     * ignored.
     */
    private static CacheConfDB sInstance;
    /**
     * Passing null for _id lets AUTOINCREMENT assign the key.
     */
    private static final String INSERT_SQL = "INSERT INTO cache_conf VALUES(null, ?,?)";

    private Context mContext;
    private SQLiteDatabase mSqLiteDatabase;

    public static CacheConfDB from(Context context){
        if(sInstance == null){
            synchronized (CacheConfDB.class){
                if(sInstance == null){
                    sInstance = new CacheConfDB(context);
                }
            }
        }
        return sInstance;
    }

    private CacheConfDB(Context context) {
        mContext = context;
        initCheck();
    }

    /**
     * Runs on construction and on every openDatabase(), so if the file is deleted it is recreated
     * and reseeded on the next open.
     */
    private void initCheck(){
        File conf_dir = new File(DB_ROOT_DIR);
        if (!conf_dir.exists()) {
            Log.d(TAG, DB_ROOT_DIR + " not exist, create the ca dir");
            conf_dir.mkdirs();
        }

        Log.d(TAG, "DB_ROOT_DIR:" + DB_ROOT_DIR + " DB_PATH:" + DB_PATH);

        File dbF = new File(DB_PATH);
        // An existing file is never reseeded; the only repair done here is to chmod the directory
        // when this process cannot write the file.
        if (dbF.exists()) {
            if(!dbF.canWrite()){
                // Process has no permission to write
                Log.d(TAG,"this process has no permission to write, chmod is running.");
                SysUtil.chmod(DB_ROOT_DIR);
            }
            return;
        }
        // Reached only when the file is absent, so table creation and seeding happen once per
        // database file.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbF, null);
        if (db == null) {
            return;
        }

        try {
            db.execSQL(DB_CREATE);
            // The permission change comes after the table is created, so the new file already
            // exists when the directory's mode is changed.
            SysUtil.chmod(DB_ROOT_DIR);
            initDB(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * Reads a second system property plus "cache.properties" and inserts one row per entry. If the
     * file is missing or unreadable, the exception is printed and the table stays empty.
     */
    private void initDB(SQLiteDatabase db) {
        String path = SystemProperties.get("fc.config.prop_path", "/fc/config/") + "cache.properties";
        InputStream in = null;

        try {
            in = new FileInputStream(path);

            Properties properties = new Properties();
            properties.load(in);
            Set<Map.Entry<Object, Object>> set = properties.entrySet();
            // With no entries there is nothing to insert, so the transaction is never started.
            if (set == null || set.isEmpty()) {
                return;
            }

            // All inserts share one transaction, so the seed rows are committed together.
            db.beginTransaction();
            for (Map.Entry<Object, Object> entry : set) {
                String key = entry.getKey().toString();
                // A null value is stored as SQL NULL rather than the text "null".
                String value = (entry.getValue() != null) ? entry.getValue().toString() : null;
                db.execSQL(INSERT_SQL, new Object[] { key, value });
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e2) {
            }
        }
    }

    /**
     * Returns the cached connection while it is open. Otherwise it opens the file read-write; on
     * failure it logs the error and returns the field unchanged, so callers must handle null.
     */
    public SQLiteDatabase openDatabase(){
        initCheck();

        if(mSqLiteDatabase!=null && mSqLiteDatabase.isOpen()){
            return mSqLiteDatabase;
        }
        try{
            mSqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }catch (Exception ex){
            Log.e(TAG,"openDatabase ex",ex);
        }
        return mSqLiteDatabase;
    }

    public void closeDatabase(){
        if(mSqLiteDatabase==null){
            return;
        }
        mSqLiteDatabase.close();
        // Clearing the field makes the next openDatabase() open a fresh connection instead of
        // returning a closed one.
        mSqLiteDatabase = null;
    }
}
