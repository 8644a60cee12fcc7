/*
 * One shared instance comes from getLogger(). setFilePath may be called from any thread, and later
 * writes pick up the new folder. File writes are serialized on the instance, so lines from several
 * threads don't mix.
 */
package ctrip.android.jivesoftware.smackx.debugger.android;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The chat connection's log: each line goes to logcat and, once a folder is set, is appended with
 * its time (and the stack of the error, if any) to xmpp.log in that folder.
 */
public final class Logger {

    private static final String TAG = "IMXmpp";
    private static final Logger instance = new Logger();

    private volatile String filePath;

    private Logger() {
    }

    public static Logger getLogger() {
        return instance;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void wirteLog(String message, Throwable error) {
        Log.d(TAG, message, error);
        // Reads the volatile field once, so the null check and the folder used below agree even if
        // setFilePath runs meanwhile.
        String folder = filePath;
        if (folder == null) {
            return;
        }
        synchronized (this) {
            File dir = new File(folder);
            // Creates the folder on the first write; if it can't be made, the line stays in logcat
            // only.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            // Opens in append mode and closes after every line, so earlier lines are kept and
            // nothing stays open between calls.
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "xmpp.log"), true))) {
                out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()) + " " + message);
                if (error != null) {
                    error.printStackTrace(out);
                }
            } catch (IOException e) {
                // A write failure goes to logcat only and never reaches the caller.
                Log.w(TAG, "cannot write the log file", e);
            }
        }
    }
}
