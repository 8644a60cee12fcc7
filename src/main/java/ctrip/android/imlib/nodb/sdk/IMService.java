/*
 * Android Service that hosts the XMPP manager singleton and lets bound clients reach the service
 * object through a local Binder. Binding and each start command both start the manager with the
 * application context. Destroying the service resets the manager and unregisters this service from
 * the default EventBus.
 */
package ctrip.android.imlib.nodb.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import ctrip.android.imlib.nodb.sdk.communication.xmpp.IMXMPPManager;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;

import org.greenrobot.eventbus.EventBus;

public class IMService extends Service {
    private IMLogger logger = IMLogger.getLogger(IMService.class);
    /**
     * Local binder whose getService returns this same object, so it only works for clients in the
     * same process.
     */
    private IMServiceBinder binder=new IMServiceBinder();
    private IMXMPPManager imxmppManager = IMXMPPManager.instance();

    public IMXMPPManager getImxmppManager() {
        return imxmppManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.i("IMService onBind");
        Context applicationContext = getApplicationContext();
        // Runs on every bind as well as in onStartCommand, so the manager can receive repeated
        // start calls.
        imxmppManager.onStartIMManager(applicationContext);
        imxmppManager.doOnStart();
        return binder;
    }

    @Override
    public void onCreate() {
        logger.i("IMService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        logger.i("IMService onDestroy");
        EventBus.getDefault().unregister(this);
        imxmppManager.reset();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.i("IMService onStartCommand");
        Context applicationContext = getApplicationContext();
        imxmppManager.onStartIMManager(applicationContext);
        imxmppManager.doOnStart();

        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then starts the manager again.
        return START_STICKY;
    }

    public void onTaskRemoved(Intent rootIntent) {
        logger.d("imservice#onTaskRemoved");
        // Stops the service when the app's task is removed.
        stopSelf();
    }


    public class IMServiceBinder extends Binder {
        public IMService getService(){
            return IMService.this;
        }
    }
}
