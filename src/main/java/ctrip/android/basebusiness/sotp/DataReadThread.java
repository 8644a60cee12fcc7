/*
 * Waits on a background thread for the response to one network request identified by a token, then
 * delivers it. run polls the one-slot queue that ThreadPool keeps for the token, with a timeout,
 * and substitutes an error response on timeout or interruption. It stores the result with the
 * configured SOTP business and blocks while wait is set. It then sends the message to the handler
 * and calls the callback. At the end of run, for any non-empty token, the token's queue and thread
 * entries are removed from ThreadPool, which lets isExecutable accept the token again.
 */
package ctrip.android.basebusiness.sotp;

import android.os.Handler;
import android.os.Message;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DataReadThread extends Thread {
    /**
     * An empty or null token makes run return immediately, with no delivery and no cleanup.
     */
    private volatile String token = "";// 网络请求ID
    public volatile Handler handler; // 获取数据通过此处理器发消息
    private Message message; // 回调消息
    private DataReadThreadCallBack dataReadThreadCallBack;// 接口
    /**
     * Default wait in seconds; run raises it to 24 hours in the test environment and sets it to 50
     * or 40 for certain token patterns.
     */
    private static final int timeOutValueDefult = 30; // 最大超时时间，单位：秒
    private Object lock = new Object(); // 锁对象
    private volatile boolean wait = false; // 为true时，后台线程在发送结果前等待

    public DataReadThread(String token, Handler handler, Message message, DataReadThreadCallBack dataReadThreadCallBack) {
        this.token = token;
        this.handler = handler;
        this.message = message;
        this.dataReadThreadCallBack = dataReadThreadCallBack;
    }

    /**
     * Error response used when no real response arrived: not successful, not canceled, error code
     * 90003 and the message that ServerExceptionDefine returns for that code.
     */
    private ResponseModel createRespsonseModelForError() {
        ResponseModel model = new ResponseModel();
        model.setBusinessCode(token);
        model.setSuccess(false);
        model.setCanceled(false);
        model.setErrorCode(90003);
        model.setErrorInfo(ServerExceptionDefine.getExceptionMsg(90003));
        return model;
    }


    public Handler getHandler() {
        return handler;
    }

    public String getToken() {
        return token;
    }

    public boolean isWait() {
        return wait;
    }

    @Override
    public void run() {

        // if token is empty, return
        if (StringUtil.emptyOrNull(token))
            return;

        // Later checks override earlier ones: a token with the payment prefix gets 50 seconds even
        // in the test environment, and a token containing either check-in name gets 40, so a
        // test-environment token containing sendCheckInSubmit waits 40 seconds, not 24 hours.
        int timeOutValue = timeOutValueDefult;
        boolean isTestEnv = Env.isTestEnv();
        if (isTestEnv)
            timeOutValue = 24 * 3600;

        // 充值超时
        if (token.startsWith("CtripPaymentSender.sendGetVerfiyCode"))
            timeOutValue = 50;

        if (token.contains("sendCheckInSubmit") || token.contains("sendCheckInCraftMapSearch"))
            timeOutValue = 40;

        ResponseModel responseModel = null;
        Map<String, ArrayBlockingQueue<ResponseModel>> map = ThreadPool.getInstance().getNowExeNames();
        // Only tokens registered in ThreadPool's queue map are waited on; for any other token the
        // thread skips delivery entirely, calls neither handler nor callback, and just cleans up.
        if (map.containsKey(token)) {
            try {
                ResponseModel postResponse;
                if (isTestEnv) {
                    // test-code
                    LoginTraceInfoWriter loginTraceInfoWriter = LoginTraceInfoWriter.getInstence();
                    loginTraceInfoWriter.writeLoginTrace(token);
                }
                // poll returns null when the timeout passes with no response, which leads to the
                // error model below.
                postResponse = map.get(token).poll(timeOutValue, TimeUnit.SECONDS);
                responseModel = postResponse;

                if (isTestEnv) {
                    // test-code
                    LoginTraceInfoWriter loginTraceInfoWriter = LoginTraceInfoWriter.getInstence();
                    loginTraceInfoWriter.writeLoginTrace(responseModel == null, token);
                }
                if (responseModel != null) {
                    LogUtil.d(token + "**cancel**" + responseModel.isCanceled());
                }
            } catch (InterruptedException e) {
                // An interrupt is logged as type 1002 and leaves responseModel null, so it is
                // handled like a timeout below.
                HashMap<String, Object> extend = new HashMap<>();
                extend.put("type", "1002");
                extend.put("error", e.getMessage());
                extend.put("token", token);
                extend.put("stack", ExceptionUtil.getExceptionDetailInfor(e));
                UBTLogUtil.logDevTrace("dev_sender_task_fail_code", extend);
                LogUtil.d("Exception", e);
            }

            if (responseModel == null) {
                HashMap<String, Object> extend = new HashMap<>();
                extend.put("type", "1003");
                extend.put("token", token);
                UBTLogUtil.logDevTrace("dev_sender_task_fail_code", extend);
                // Timeout and interruption both set the token's thread state to cancel and are
                // logged as type 1003.
                ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
                responseModel = createRespsonseModelForError(); // 超时创建响应对象
            }

            // The response, real or error, is stored with the SOTP business before the handler is
            // notified.
            if (SOTPSenderConfig.instance().getSOTPBusiness() != null) {
                SOTPSenderConfig.instance().getSOTPBusiness().putResponseModel(token, responseModel);
            }

            // If wait is false when this block is reached, delivery goes ahead at once;
            // setWait(false) notifies the same lock to release a blocked wait.
            synchronized (lock) {
                // wait为true时暂停，直到setWait(false)唤醒
                if (wait) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (handler != null && message != null) {
                // message.obj carries only the token, not the response.
                message.obj = token; // 设置obj为唯一标识
                handler.sendMessage(message); // 发送
            }

            if (dataReadThreadCallBack != null)
                dataReadThreadCallBack.onBusinessFinish(responseModel);

            // handler is cleared after delivery so the finished thread no longer holds a reference
            // to it.
            if (handler != null) {
                handler = null;
            }
        }

        // Cleanup frees the token in both ThreadPool maps.
        map = ThreadPool.getInstance().getNowExeNames();
        map.remove(token);
        ThreadPool.getInstance().removeResponseModel(token);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * wait is written before the lock is taken; only setting it to false calls notify, which wakes
     * a run blocked in lock.wait.
     */
    public void setWait(boolean wait) {
        this.wait = wait;
        synchronized (lock) {

            // 当wait设置成false时，通过notify恢复后台线程
            if (!wait)
                try {
                    lock.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
