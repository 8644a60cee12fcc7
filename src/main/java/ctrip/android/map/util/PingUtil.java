/*
 * Runs the system ping command as a child process, copies each output line to the debug log and,
 * if given, to a caller's buffer, and returns true only when the process exits with status zero.
 */
package ctrip.android.map.util;

import ctrip.foundation.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingUtil {

    /**
     * Adds the text plus a newline only when a buffer was passed, so callers may pass null to skip
     * collecting output.
     */
    private static void append(StringBuffer sb, String s) {
        if (sb != null) {
            sb.append(s + "\n");
        }
    }

    public static boolean ping(String ipAddress, int pingTimes, StringBuffer sbMsg) {
        String pingCommand = "ping -c " + pingTimes + " " + ipAddress;

        Runtime r = Runtime.getRuntime();
        Process proc = null;
        BufferedReader in = null;
        boolean success = false;
        try {
            proc = r.exec(pingCommand);
            if (proc == null) {
                String err = "ping fail:process is null.";
                LogUtil.e(err);
                append(sbMsg, err);
                return false;

            }

            in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            // Reads until the process closes its output, so all output is collected before waitFor
            // below.
            while ((line = in.readLine()) != null) {
                LogUtil.d(line);
                append(sbMsg, line);
            }

            // Blocks until the process exits; any non-zero status leaves success false.
            int status = proc.waitFor();
            if (status != 0) {
                LogUtil.e("exec cmd fail.");
                append(sbMsg, "exec cmd fail.");
            } else {
                String res = "exec cmd success:" + pingCommand;
                LogUtil.d(res);
                append(sbMsg, res);
                success = true;
            }

            LogUtil.d("exec finished.");
            append(sbMsg, "exec finished.");
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } finally {
            LogUtil.d("ping exit.");
            // Cleanup runs on every path, including the early return and caught exceptions, and
            // success stays false when an exception ends the run early.
            if (proc != null) {
                proc.destroy();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return success;
    }

}
