/*
 * Reads the external storage root once, at class load, and reports whether the storage state is
 * "mounted".
 */
package com.eltero.eltero.api;

import android.os.Environment;

import java.io.File;

public final class ExternalStorage {
	public static final File externalDir = Environment.getExternalStorageDirectory();

	public static boolean isExternalStorageMounted(){
		return "mounted".equals(Environment.getExternalStorageState());
	}
	
}
