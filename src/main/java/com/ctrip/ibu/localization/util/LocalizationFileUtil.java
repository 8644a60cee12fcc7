/*
 * Copies an input stream, in 1 KB chunks, into the file at the app's database path for a given
 * name. writeStreamToDatabase opens the output and delegates the copy to copyStream. It rethrows
 * failures as IOException, wrapping any that are not already one, and closes both streams in its
 * finally block, including the input the caller passed in.
 */
package com.ctrip.ibu.localization.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalizationFileUtil {

    public static void writeStreamToDatabase(Context context, InputStream inputStream, String databasePathProps) throws IOException {
        OutputStream outputStream = null;
        try {
            // getDatabasePath resolves the name under the app's database directory, and
            // FileOutputStream creates the file or truncates existing contents.
            File databasePath = context.getDatabasePath(databasePathProps);
            outputStream = new FileOutputStream(databasePath);
            copyStream(inputStream, outputStream);
        } catch (Exception e) {
            // copy failures are rethrown; the streams are still closed below
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();

                if (outputStream != null)
                    outputStream.close();

            } catch (Exception closeError) {
                // errors while closing are ignored
            }
        }

    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws Exception {
        int size = 1024;
        byte[] bytes = new byte[size];

        while (true) {
            int length = inputStream.read(bytes);
            // read returns -1 at end of stream, which ends the loop.
            if (length <= 0) {
                break;
            }
            outputStream.write(bytes, 0, length);
        }
        // Flushing leaves the output open; closing is done by writeStreamToDatabase.
        outputStream.flush();
    }

}
