/*
 * A named HandlerThread; it must be started before its looper can run posted timers.
 */
package ctrip.android.http;

import android.os.HandlerThread;

/** The looper thread that runs the request timeout timers. */
public class CtripHTTPThread extends HandlerThread {
    public CtripHTTPThread(String name) {
        super(name);
    }
}
