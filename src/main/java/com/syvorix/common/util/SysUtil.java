package com.syvorix.common.util;

import java.io.File;

public class SysUtil {
	/**
	 * Opens the folder and the files in it to every user for reading and writing, folders also for
	 * entering, as chmod 777 would, so the box's other processes can use them.
	 */
	public static void chmod(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.setReadable(true, false);
				f.setWritable(true, false);
				if (f.isDirectory()) {
					f.setExecutable(true, false);
				}
			}
		}
		dir.setReadable(true, false);
		dir.setWritable(true, false);
		dir.setExecutable(true, false);
	}
}
