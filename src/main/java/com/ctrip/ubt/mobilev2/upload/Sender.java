/*
 * Runs an endless upload loop for one priority level, pulling queued messages and handing them to
 * SendDataUtils. Each pass first checks that this process should upload: the main process always
 * does, and otherwise only the process whose name sorts lowest among running processes containing
 * the package name. It then checks the network. When online, it sends either every queued message
 * (full database, REALTIME) or the stored messages for its priority. A successful send loops at
 * once, and anything else sleeps for the configured interval. The NORMAL sender also flushes
 * errors once thirty minutes have passed since construction.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.mobilev2.store.DBManagerHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class Sender implements Runnable{
    private final String LOG_TAG;
    private final UBTPriorityType mpriorityType;

    /**
     * 30*60*1000 = 1,800,000 ms. startTime is set only in the constructor, so once this has
     * elapsed, every NORMAL sleep cycle calls sendErrors.
     */
    private final long sendErrorPriodTime = 30*60*1000;
    private long startTime;
    private ActivityManager mActivityManager;

    public Sender(UBTPriorityType type)
    {
        mpriorityType = type;
        LOG_TAG = "UBTMobileAgent-"+mpriorityType.toString();
        startTime = System.currentTimeMillis();
        // The context must already be set in DispatcherContext before a Sender is built.
        mActivityManager = (ActivityManager)DispatcherContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The cmdline file holds the name followed by NUL bytes. trim() removes characters up to
     * U+0020, which strips them. The result is null on any throwable or when the file is empty.
     */
    private static String getProcessName()
    {
        BufferedReader cmdlineReader = null;
        String name = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
            name = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }
        }catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

    private boolean isUploadProcess(){
        //if in main process,we always take it as upload process
        if (UBTMobileAgent.getInstance().isRunInMainProcess()){
            return true;
        }

        if (UBTInitiator.getInstance().isBlockMainProcessCheck()){
            return false;
        }

        // Starting empty makes the first matching process name the initial minimum.
        String miniProcess = "";
        String currentPackageName = DispatcherContext.getInstance().getContext().getPackageName();
        try
        {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
            if (runningAppProcessInfos!=null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfos) {
                    // The check uses contains, not startsWith. For "com.app" and "com.app:push",
                    // "com.app" compares lower as a prefix, so the main process name wins.
                    if (processInfo.processName.contains(currentPackageName)) {
                        if(TextUtils.isEmpty(miniProcess)){
                            miniProcess = processInfo.processName;
                        } else {
                            if(miniProcess.compareTo(processInfo.processName)>0)
                            {
                                miniProcess = processInfo.processName;
                            }
                        }

                    }
                }
           }
        }
        catch(Throwable e){
            // If listing fails, miniProcess may stay empty or partial, and the comparison below
            // usually returns false.
            LogCatUtil.e(LOG_TAG,e.getMessage(),e);
        }

        // equals(null) is false, so an unreadable process name means no upload.
        return (miniProcess.equals(getProcessName()));
    }

    private SendDataUtils sendDataUtils = new SendDataUtils();
    /**
     * Closes the socket of the same sendDataUtils instance that run uses for every send.
     */
    public void reconnectSocket()
    {
        if (sendDataUtils != null){
            sendDataUtils.closeSocket();
        }
    }

    @Override
    public void run() {
        while (true){
            // Processes that are not uploaders re-check every 10 seconds, so another process can
            // take over later.
            if(!isUploadProcess()){
                TimeUtil.safeSleep(10000);
                continue;
            }
            try {
                // While offline, no messages are read. The sender only sleeps, and NORMAL may send
                // errors.
                if (!NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
                    int interval = ConfigManager.getInstance().getInterval(mpriorityType);
                    Debug.getInstance().addLog(mpriorityType.toString() + " to sleep, time is:" + interval+"ms");
                    TimeUtil.safeSleep(interval);
                    if (UBTPriorityType.NORMAL == mpriorityType){
                        if (System.currentTimeMillis() - startTime >= sendErrorPriodTime) {
                            ErrorHandler.getInstance().sendErrors();
                        }

                    }
                    continue;
                }


                List messageList ;
                //检验是否当前realtime库已经满了，满了会触发所有realtime数据立即发出去
                if (DBManagerHelper.getInstance().getDBIsFull() && mpriorityType == UBTPriorityType.REALTIME) {
                    messageList = Collector.getInstance().getAllQueueMessage();
                    sendDataUtils.directlySend(messageList);
                }else {
                    // For NORMAL with direct sending enabled, messages that failed to save go out
                    // first, then the same pass still reads the database.
                    if (DispatcherContext.getInstance().useDirectSendData() && mpriorityType == UBTPriorityType.NORMAL) {
                        messageList = Collector.getInstance().getAllSaveFailMessage();
                        sendDataUtils.directlySend(messageList);
                    }
                    messageList = DBManager.getMessages(mpriorityType);
                    if (messageList != null && !messageList.isEmpty()) {
                        Debug.getInstance().addLog(mpriorityType.toString() + " send count :" + messageList.size()+";process:"+getProcessName());
                        // On success the loop skips the sleep, so a backlog drains batch after
                        // batch. An empty list or a failed send falls through to the sleep.
                        if (sendDataUtils.send(messageList, mpriorityType)) {
                            continue;
                        }
                    }
                }

                int interval = ConfigManager.getInstance().getInterval(mpriorityType);
                Debug.getInstance().addLog(mpriorityType.toString() + " to sleep, time is:" + interval+"ms");
                TimeUtil.safeSleep(interval);
                if (UBTPriorityType.NORMAL == mpriorityType){
                    if (System.currentTimeMillis() - startTime >= sendErrorPriodTime) {
                        ErrorHandler.getInstance().sendErrors();
                    }

                }
            }catch (Throwable e){
                // Any throwable, including one from sleeping or sending errors, is logged and the
                // loop keeps running.
                LogCatUtil.e(LOG_TAG,e.getMessage(),e);
                // After an unexpected throwable the sender waits 10 seconds and then tries again.
                TimeUtil.safeSleep(10000);
            }

        }
    }
}
