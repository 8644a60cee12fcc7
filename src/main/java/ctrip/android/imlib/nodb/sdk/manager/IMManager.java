/*
 * Base for IM managers: holds a non-null Android context, set through onStartIMManager or
 * setContext, and declares start and reset hooks.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import android.content.Context;

public abstract class IMManager {
    protected Context ctx;

    abstract public void doOnStart();

    public void onStartIMManager(Context ctx) {
        setContext(ctx);
    }

    abstract public void reset();

    public void setContext(Context ctx) {
        if (ctx == null) {
            throw new RuntimeException("context is null");
        }
        this.ctx = ctx;
    }
}
