/*
 * Reads and rewrites Java .properties files on disk, logging failures instead of throwing them.
 * setPropertyKeyValue loads the whole file through getProperties and then overwrites the file with
 * the updated set. Both methods release their streams through close.
 */
package com.syvorix.util.tool;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public final class FCProperty {

	private static String TAG = FCProperty.class.getSimpleName();

	private FCProperty() {

	}

	/**
	 * Returns null when the path is missing, is a directory, or cannot be read or parsed; the
	 * error is logged in each case.
	 */
	public static Properties getProperties(String filePath) {

		InputStream in = null;
		Properties property = null;
		try {

			File file = new File(filePath);
			if (!file.exists() || file.isDirectory()) {

				Log.e(TAG, "FCProperty.getProperties(filePath ) error, filePath[ " + filePath + " ] not exits or directory");
				return null;
			}

			in = new FileInputStream(file);
			Properties prop = new Properties();
			prop.load(in);
			property = prop;

		} catch (Exception e) {
			Log.e(TAG, e.toString());

		} finally {
			close(in);
		}

		return property;
	}

	public static void setPropertyKeyValue(String filePath, String key, String value) {

		OutputStream ops = null;

		try {
			Properties property = getProperties(filePath);
			if (property == null) {

				Log.w(TAG, "FCProperty.setPropertyKeyValue(filePath,key,value) error");
				return;
			}

			// Opening this stream truncates the file, so its contents must already be loaded
			// above. If the file did not exist, getProperties returned null and no file is
			// created.
			ops = new FileOutputStream(new File(filePath));

			Enumeration<?> e = property.propertyNames();

			// Sets each key other than key back to its own current value, which leaves the set
			// unchanged.
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();

				if (!s.equals(key)) {
					property.setProperty(s, property.getProperty(s));

				}

			}
			property.setProperty(key, value);
			// store writes a timestamp comment followed by the entries, so the file's original
			// comments and line order are not kept.
			property.store(ops, null);

		} catch (Exception e) {
			Log.e(TAG, e.toString());

		} finally {
			close(ops);
		}
	}

	/**
	 * A null argument is ignored, and an IOException on close is logged rather than rethrown.
	 */
	public static void close(Closeable obj) {
		if (null != obj) {
			try {
				obj.close();
			} catch (IOException e) {
				Log.w(TAG, e);
			}
		}
	}
}
