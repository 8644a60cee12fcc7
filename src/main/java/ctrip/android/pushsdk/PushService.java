/*
 * Runs the push long connection inside an Android service and keeps it alive with periodic
 * heartbeats. onStartCommand branches on the intent action, and most branches call
 * VerifyLongConnection and then setAlarmHeartbeat. VerifyLongConnection creates the process-wide
 * static LongConnection once and asks it to check the network. On Android O and later a PushThread
 * HandlerThread reschedules heartbeats itself. Below O, exact AlarmManager alarms deliver
 * HEARTBEAT_ACTION and WAKEUP_ACTION intents back to this service. A wakeup also takes a partial
 * wake lock, which a helper thread releases once the connection has been quiet for five seconds,
 * and STOP_ACTION or onDestroy tears everything down.
 */
package ctrip.android.pushsdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import ctrip.android.pushsdk.connect.LongConnection;
import ctrip.android.pushsdk.connect.ServiceCallback;
import ctrip.android.pushsdk.daemon.DeviceTypeManager;

import java.util.List;

public class PushService extends Service implements ServiceCallback {

    /**
     * Separate request codes keep the heartbeat and wakeup PendingIntents distinct, so cancelling
     * one leaves the other. MINUTE is in milliseconds, so WAKEUP_INTERVAL is 1,200,000 ms and the
     * two-minute values are 120,000 ms.
     */
    private static final int WAKEUP_REQ_CODE = 9527, HEARTBEAT_REQ_CODE = 7259, MINUTE = 60 * 1000;
    private final static long WAKEUP_INTERVAL = 20 * MINUTE, KEEP_AWAKE_TIME = 2 * MINUTE, HEARTBEAT_INTERVAL = 2 * MINUTE;
    /**
     * Seconds without a response from the connection before the wake lock is released. It is also
     * the initial sleep of the release thread.
     */
    private static final long NO_MSG_RELEASE_SECOND = 5;
    public final static String START_ACTION = "ctrip.android.pushsdk.push.start",
            STOP_ACTION = "ctrip.android.pushsdk.push.stop",
            WEAKUP_FORM_APP_ACTION = "ctrip.android.view.pushsdk.PushService",
            WAKEUP_ACTION = "ctrip.android.pushsdk.wakeup",
            HEARTBEAT_ACTION = "ctrip.android.pushsdk.heartbeat";

    private PowerManager.WakeLock wakeLock;
    /**
     * The field is static, so the connection outlives any one service instance and is shared with
     * PushThread, which may create it on its own thread.
     */
    private static LongConnection longConnection;

    private Thread checkReleaseLockThread;

    /**
     * It is false only during the first onStartCommand in this process, and traceWakeUpForm
     * receives it to tell a first start from a later one.
     */
    private static boolean isInited = false;
    private static final int PUSH_THREAD_HEART_BEAT = 0x1;
    /**
     * Set only on Android O and later by setAlarmHeartbeat, and cleared by stopPushThread.
     */
    public static PushThread sPushThread;

    /**
     * Binder returned from onBind. Its setters store values through PushConfig with this service
     * as the Context, while registerNotification, reportApp and setEnv do nothing.
     */
    private final PushInterface.Stub serviceStub = new PushInterface.Stub() {

        @Override
        public void registerNotification(String notificationTitle, String notificationText, String notificationURL) {
            ///  don't support for now

        }

        @Override
        public void setServerConfig(String serverIp, int serverPort) throws RemoteException {
            PushConfig.setServerIP(PushService.this, serverIp);
            PushConfig.setServerPort(PushService.this, serverPort);
        }

        @Override
        public void reportApp(String report_id, String report_nick) throws RemoteException {

        }

        @Override
        public void enableLog(boolean logEnable) throws RemoteException {
            PushConfig.setEnableLog(PushService.this, logEnable);
        }

        @Override
        public void registerApp(String appID, String accid) throws RemoteException {
            PushConfig.setACID(PushService.this, accid);
            PushConfig.setAppID(PushService.this, appID);
        }

        @Override
        public void setEnv(int env, String clientid, String secretKey, String channelName) throws RemoteException {
        }
    };

    private void VerifyDaemonProcess() {
        if (!DeviceTypeManager.IsDeviceAllowedDaemonProccess()) {
        }

    }

    /**
     * Lazy creation means the first creator's callback is the one the connection keeps.
     * checkNetwork runs on every call, so each start, heartbeat or connectivity change triggers a
     * network check.
     */
    private void VerifyLongConnection() {
        if (null == longConnection) {
            longConnection = new LongConnection(getApplicationContext(), this);
            PushLog.d("PushService", "PushService，创建LongConnection对象。");
        }
        PushLog.d("PushService", "PushService，检测网络状态。");
        longConnection.checkNetwork();
    }

    /**
     * Returns null before the first start and after stopPushService.
     */
    public static LongConnection getLongConnection() {
        return longConnection;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarmHeartbeat() {
        // On O and later the first call starts PushThread, whose onLooperPrepared sends the first
        // beat. Later calls ask the running thread to beat at once, and no alarm is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (sPushThread == null) {
                sPushThread = new PushThread(this);
                sPushThread.start();
            } else {
                sPushThread.sendHeartBeat();
            }
            return;
        }
        try {
            PushLog.d("Alarm", "开始设置*心跳*闹钟");
            Intent myIntent = new Intent(this, PushService.class);
            myIntent.setAction(PushService.HEARTBEAT_ACTION);
            PendingIntent pi = PendingIntent.getService(this, HEARTBEAT_REQ_CODE, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Cancelling first, together with FLAG_CANCEL_CURRENT, leaves a single pending
            // heartbeat alarm after each call.
            alarmManager.cancel(pi);
            long heartbeatInterval;
            if (longConnection != null) {
                heartbeatInterval = longConnection.getHeartbeatInterval();
            } else {
                heartbeatInterval = 0;
            }
            // A positive interval from the connection wins. Zero, a negative value or no
            // connection falls back to HEARTBEAT_INTERVAL; for example, a server value of 0 gives
            // alarmTime = now + 120,000 ms.
            if (heartbeatInterval > 0) {
                PushLog.d("Alarm", "使用服务器心跳间隔：" + longConnection.getHeartbeatInterval() / MINUTE + "分钟");
            } else {
                heartbeatInterval = HEARTBEAT_INTERVAL;
            }
            long alarmTime = SystemClock.elapsedRealtime() + heartbeatInterval;
            // setExact is used from KitKat on, where plain set may be deferred and batched.
            // ELAPSED_REALTIME is not a wakeup alarm type, so the alarm is delivered when the
            // device is next awake.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, alarmTime, pi);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, alarmTime, pi);
            }
            PushLog.d("Alarm", "*心跳*闹钟已设置：" + (heartbeatInterval / MINUTE) + "分钟后启动！");
            PushLog.d("Alarm", "顺便推迟*唤醒*闹钟至：20分钟后启动！");
            PushLog.d("PushService", "设置*唤醒*闹钟，20分钟后启动一次。");
            // Each heartbeat pushes the wakeup alarm twenty minutes ahead, so the wakeup fires
            // only after twenty minutes with no heartbeat alarm set.
            setAlarmWakeup();
        } catch (Exception ex) {

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarmWakeup() {
        // Any exception from the alarm calls is caught and ignored, and no new wakeup alarm is
        // set.
        try {
            PushLog.d("Alarm", "开始设置*唤醒*闹钟");
            Intent myIntent = new Intent(this, PushService.class);
            myIntent.setAction(PushService.WAKEUP_ACTION);
            PendingIntent pi = PendingIntent.getService(this, WAKEUP_REQ_CODE, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            long alarmTime = SystemClock.elapsedRealtime() + WAKEUP_INTERVAL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, alarmTime, pi);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, alarmTime, pi);
            }
            PushLog.d("Alarm", "*唤醒*闹钟已设置：20分钟后启动！");
        } catch (Exception ex) {

        }
    }

    /**
     * The connection is destroyed and the static field cleared, so a later start builds a fresh
     * one. The wake lock is released so that a stop during a wakeup does not keep the CPU on. The
     * loop then kills each process of this package whose name ends in ":pushsdk.v1", which can
     * include the calling process.
     */
    private void stopPushService() {
        try {
            if (null != longConnection) {
                longConnection.destroyConnection();
            }
            longConnection = null;

            if (null != wakeLock && wakeLock.isHeld()) wakeLock.release();

            stopSelf();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> lst = am.getRunningAppProcesses();
            String pkgName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : lst) {
                if (info.processName.startsWith(pkgName)) {
                    if (info.processName.endsWith(":pushsdk.v1")) {
                        android.os.Process.killProcess(info.pid);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * This only sets the cancel flag; the thread quits at its next heartBeat run. Clearing the
     * static field makes setAlarmHeartbeat start a new thread next time.
     */
    public static void stopPushThread() {
        if (sPushThread != null) {
            sPushThread.cancel();
            sPushThread = null;
        }
    }

    public PushService() {
        /// do nothing actions
    }

    @Override
    public IBinder onBind(Intent intent) {
        PushLog.d("PushService", "PushService.onBind()");
        return serviceStub;
    }

    @Override
    public void onCreate() {
        // Registers this service as the SDK context and initialises tracking before any start
        // command arrives.
        PushSDK.setContext(this);
        PushConfig.getAppID(this);
        PushLog.d("PushService", "PushService.onCreate()");
        UBTHelper.initUBTFromParameters();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        PushLog.d("PushService", "PushService.onDestroy()");
        stopPushService();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.d("PushService", "PushService.onStartCommand()");
        if (null != intent && WAKEUP_ACTION.equals(intent.getAction())) {
            try {
                PushLog.d("Wakeup", "*唤醒*闹钟响起");
                PushLog.d("PushService", "Service被闹钟唤醒！持续2分钟！");

                // The lock is created once and is not reference counted, so repeated acquires
                // extend one lock and a single release frees it. The two-minute acquire timeout
                // frees it as well.
                if (null == wakeLock) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ctrip:wakelocktag");
                    wakeLock.setReferenceCounted(false);
                }
                wakeLock.acquire(KEEP_AWAKE_TIME);

                PushLog.d("connection", "*唤醒*闹钟响起，要求检测网络状态");

                PushLog.d("Alarm", "*唤醒*闹钟响起");
                VerifyLongConnection();
                // The helper waits five seconds, then polls every two seconds and releases the
                // lock once the last response is at least five seconds old. For example, a
                // response 3 s ago keeps it polling, while one 7 s ago releases the lock. If the
                // connection becomes null it exits without releasing, leaving the acquire timeout
                // to free the lock.
                checkReleaseLockThread =
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    PushLog.d("PushService", "唤醒锁先睡" + NO_MSG_RELEASE_SECOND + "秒");
                                    Thread.sleep(NO_MSG_RELEASE_SECOND * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                while (true) {
                                    // The static field is read once into a local because another
                                    // thread may set it to null between checks.
                                    LongConnection connection = longConnection;
                                    if (connection == null) {
                                        return;
                                    }
                                    // Integer division truncates to whole seconds: a gap of 4,999
                                    // ms gives 4, so the loop keeps the lock for another round.
                                    long unReceiveTime = (System.currentTimeMillis() - connection.getLastResponseTime()) / 1000;
                                    PushLog.d("PushService", "检查LongConnection最后回包时间:" + unReceiveTime + "秒前");
                                    if (unReceiveTime >= NO_MSG_RELEASE_SECOND) {
                                        PushLog.d("PushService", "释放CPU锁");
                                        if (null != wakeLock && wakeLock.isHeld()) {
                                            wakeLock.release();
                                            PushLog.d("PushService", "释放成功，进入休眠");
                                        }
                                        PushLog.d("PushService", "退出检查循环");
                                        return;
                                    }
                                    try {
                                        Thread.sleep(2 * 1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, "checkReleaseLock");
                checkReleaseLockThread.start();
                PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
                setAlarmHeartbeat();
                PushLog.d("Wakeup", "*唤醒*闹钟结束");
            } catch (Exception ex) {
            }
        }
        if (null != intent && START_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到启动命令，启动服务。");

            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
        }

        if (null != intent && STOP_ACTION.equals(intent.getAction())) {
            PushLog.d("PushService", "PushService，收到停止命令，终止服务。");
            stopPushService();
            return START_NOT_STICKY;
        }

        if (null != intent && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            PushLog.d("connection", "网络状态变更，要求检测网络状态");
            VerifyLongConnection();
        }

        if (null != intent && HEARTBEAT_ACTION.equals(intent.getAction())) {
            PushLog.d("Alarm", "PushService收到*心跳*命令，启动服务。");
            PushLog.d("PushService", "PushService收到*心跳*命令，启动服务。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
        }

        // An intent without an action is handled as a daemon start and is also traced.
        if (null != intent && null == intent.getAction()) {
            PushLog.d("Daemon", "PushService由守护进程启动。");
            PushLog.d("PushService", "PushService由守护进程启动。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();

            VerifyDaemonProcess();
            UBTHelper.traceDaemon();
        }

        // A null intent is what START_STICKY delivers when the system restarts the service.
        if (null == intent) {
            PushLog.d("PushService", "PushService，被系统启动。");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
        }

        if (null != intent && WEAKUP_FORM_APP_ACTION.equals(intent.getAction())) {
            String source = intent.getStringExtra("source");
            VerifyLongConnection();
            PushLog.d("PushService", "设置*心跳*闹钟，2分钟后唤醒一次。");
            setAlarmHeartbeat();
            VerifyDaemonProcess();
            // A missing "source" extra becomes "", so tracing never receives null.
            if (TextUtils.isEmpty(source)) {
                source = "";
                PushLog.d("PushService", "source is null");
            } else {
                PushLog.d("PushService", "PushService，被+" + source + "启动。");
            }
            UBTHelper.traceWakeUpForm(isInited, source);
        }

        // Set after all branches, so traceWakeUpForm above sees false only on the first start in
        // this process.
        isInited = true;
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PushLog.d("PushService", "PushService.onUnbind()");
        return super.onUnbind(intent);
    }

    /**
     * <p>
     * 重置心跳闹钟
     * </p>
     */
    @Override
    public void resetHeartBeatAlarm() {
        // Called through the ServiceCallback this service passes to LongConnection in
        // VerifyLongConnection.
        setAlarmHeartbeat();
    }

    /**
     * Heartbeat loop for Android O and later. Each beat posts the next PUSH_THREAD_HEART_BEAT
     * message to this thread's own handler, so handler-driven beats run one after another on one
     * thread.
     */
    public static class PushThread extends HandlerThread {

        private Handler mHandler;
        private volatile boolean mIsCancel = false;
        private Context mContext;

        PushThread(PushService service) {
            super("PushThread_" + System.currentTimeMillis());
            // Keeps the application context rather than the service itself.
            mContext = service.getApplicationContext();
        }

        /**
         * A pending cancel quits the looper, using quitSafely from API 18 on and quit before that,
         * and ends the chain. Otherwise it checks the connection, picks the interval, drops any
         * queued beat and posts the next one delayed by that interval. A thrown Throwable ends the
         * chain because no new message is posted.
         */
        private void heartBeat() {
            try {
                if (mIsCancel) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        quitSafely();
                    } else {
                        quit();
                    }
                    return;
                }
                PushLog.d("PushService", getName() + " : sendHeatBeat");
                verifyLongConnection(mContext);
                // As in the alarm path, a value above zero from the connection wins; otherwise
                // HEARTBEAT_INTERVAL is used.
                long heartbeatInterval = HEARTBEAT_INTERVAL;
                if (longConnection != null && longConnection.getHeartbeatInterval() > 0) {
                    heartbeatInterval = longConnection.getHeartbeatInterval();
                }
                PushLog.d("PushService", getName() + " : heart beat interval " + heartbeatInterval + " ms");
                // The handler is created lazily on the first beat, which onLooperPrepared
                // triggers, so getLooper() is already available here.
                if (mHandler == null) {
                    mHandler = new Handler(getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == PUSH_THREAD_HEART_BEAT) {
                                heartBeat();
                            }
                        }
                    };
                } else {
                    mHandler.removeMessages(PUSH_THREAD_HEART_BEAT);
                }
                mHandler.sendEmptyMessageDelayed(PUSH_THREAD_HEART_BEAT, heartbeatInterval);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Creates a connection only if the static field is null. A connection made here gets a
         * callback that runs heartBeat directly when the connection asks for a reset, while one
         * made by the service keeps the service's callback.
         */
        private void verifyLongConnection(Context context) {
            if (null == longConnection) {
                longConnection = new LongConnection(context, new ServiceCallback() {
                    @Override
                    public void resetHeartBeatAlarm() {
                        PushLog.d("PushService", getName() + " : resetHeartBeatAlarm");
                        heartBeat();
                    }
                });
                PushLog.d("PushService", "PushService，创建LongConnection对象。");
            }
            PushLog.d("PushService", "PushService，检测网络状态。");
            longConnection.checkNetwork();
        }

        void cancel() {
            // The field is volatile because another thread sets it and heartBeat reads it on the
            // looper thread.
            mIsCancel = true;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            PushLog.d("PushService", getName() + " : onLooperPrepared");
            heartBeat();
        }

        /**
         * Does nothing until the first beat has created mHandler. After that it replaces a delayed
         * beat with an immediate one.
         */
        void sendHeartBeat() {
            if (mHandler != null) {
                mHandler.removeMessages(PUSH_THREAD_HEART_BEAT);
                mHandler.sendEmptyMessage(PUSH_THREAD_HEART_BEAT);
            }
        }
    }
}
