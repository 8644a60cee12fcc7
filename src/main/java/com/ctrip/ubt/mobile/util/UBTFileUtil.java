/*
 * Resolves the app's storage folders through the context held by DispatcherContext, and reads or
 * writes whole text files by path. getPersistentDirPath reassigns the shared static
 * PERSISTENT_FOLDER on every call. The read and write helpers log or swallow their errors instead
 * of throwing.
 */
package com.ctrip.ubt.mobile.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.DispatcherContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.CharBuffer;

public class UBTFileUtil {

	/**
	 * Holds the folder last chosen by getPersistentDirPath; it is empty until that method runs.
	 */
	public static String PERSISTENT_FOLDER = "";

	public static File getExternalDir() {
            Context context = DispatcherContext.getInstance().getContext();
            if(null == context){
                return null;
            }

            // When external app storage is unavailable, the internal files folder is used. Without
            // a context the result is null, and getExternalDirPath then gives "".
            File extPath = context.getExternalFilesDir(null);
            if(null == extPath){
                extPath = context.getFilesDir();
            }

            return extPath;
        }

	public static String getExternalDirPath() {
            File externalDir = getExternalDir();
            return externalDir == null ? "" : externalDir.getAbsolutePath();
        }

	public static String getPersistentDirPath() {
            // With write permission the folder is a fixed subfolder of the shared external storage
            // root. Otherwise it is the app folder from getExternalDirPath. In both cases the
            // folder is created when missing.
            if (SystemUtil.checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    	        PERSISTENT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FSaCdeR2e/";
    	    else
    	    	PERSISTENT_FOLDER = getExternalDirPath();
    	    File rootFile = new File(PERSISTENT_FOLDER);
    	    if (!rootFile.exists())
    	        rootFile.mkdirs();
    
    	    return rootFile.getAbsolutePath();
        }

    
    public static boolean isFileExist(String filePath) {
    	if (TextUtils.isEmpty(filePath)) {
    		return false;
    	}

    	File file = new File(filePath);
    	return file.exists();
    }

    public static String readFile(String filePath) {
    	return readFile(filePath, "utf-8");
    }
    
	public static void writeToFile(String data, String filePath) {
		writeToFile(data, filePath, true);
	}

	public static String readFile(String filePath, String charsetName) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		String result = "";
		FileInputStream fileInputStream = null;
		File file = null;
		try {
			file = new File(filePath);
			if (file.exists()) {
				fileInputStream = new FileInputStream(file);
				// The buffer is sized by available() and filled by one read. A missing file or any
				// exception gives "".
				CharBuffer cb = CharBuffer.allocate(fileInputStream.available());
				InputStreamReader in = new InputStreamReader(fileInputStream, charsetName);
				if (null != cb) {
					in.read(cb);
					result = new String(cb.array());
				}
			}
		} catch (Exception e) {
			LogCatUtil.d("UBTFileUtil", "readFile exception");
		}
		return result;
	}

	public static void writeToFile(String data, String filePath, boolean append) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		// Creation failures are ignored and parent folders are not created; if the open below then
		// fails, the write is dropped silently.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append)));
			// A newline follows every write, so appended records come out one per line.
			out.write(data + "\n");
		} catch (Exception e) {
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
