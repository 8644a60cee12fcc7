/*
 * Exposes one shared manager instance through instance(); its lifecycle hooks doOnStart and reset
 * have empty bodies and perform no work.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;

public class IMHeartBeatManager extends IMManager {
    private IMLogger logger = IMLogger.getLogger(IMHeartBeatManager.class);

    private static IMHeartBeatManager inst = new IMHeartBeatManager();

    public static IMHeartBeatManager instance() {
        return inst;
    }


    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }
}
