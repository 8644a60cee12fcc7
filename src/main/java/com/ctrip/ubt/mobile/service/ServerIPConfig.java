/*
 * Periodically fetches a list of reporting server IPs in production and stores it in the shared
 * settings through ConfigService. loadServerIPConfig picks the primary or backup endpoint, and
 * innerRequestServerIP posts the app id and vid on a pool thread. parseResponseData stores the
 * result. The post-finished callback feeds retryConfig, which schedules the next
 * loadServerIPConfig on the main handler. Failure counters and the endpoint choice live in
 * instance fields between rounds, so the loop adapts to failures without outside state.
 */
package com.ctrip.ubt.mobile.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;

import java.util.HashMap;
import java.util.Map;

public class ServerIPConfig {
    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class ServerIPConfigHolder {
        private static final ServerIPConfig INSTANCE = new ServerIPConfig();
    } // end of holder

    private static final String LOG_TAG = "UBTMobileAgent-ServerIPConfig";

    /**
     * The current request retry count ;
     */
    private int requestFailCount = 0;
    /**
     * aliyun request failure count
     */
    private int aliYunRequestFailCount = 0;
    /**
     * primary request failure count
     */
    private int ctripRequestFailCount = 0;
    /**
     * Request retry time interval The unit is millisecond
     */
    private int requestFailRetryIntervalTime = 5000;

    /**
     * Regular request interval time when there is no problem in the request
     */
    private int defaultRequestIntervalTime = 5; //The unit is minute
    /**
     * Static guard that is set when a post starts and cleared in its finished callback, so a new
     * request is skipped while one is in flight.
     */
    private static boolean isSended = false;
    /**
     * Whether to use the aliyun backup configuration
     * after the primary configuration requests failed
     */
    private boolean requestFailUsingAliYun = false;

    /**
     * Port appended to every stored IP.
     */
    private static String port = "80";

    public static ServerIPConfig getInstance() {
        return ServerIPConfigHolder.INSTANCE;
    }

    /**
     * Converts the configured minutes to milliseconds; the default of 5 gives 300000 ms.
     */
    private int getConfigServerIPRequestIntervalTime() {
        return DispatcherContext.getInstance().getConfigInt("ServerIPRequestIntervalTime", defaultRequestIntervalTime) * 60 * 1000;
    } // end

    private void innerRequestServerIP(final String url) {
        // Also returns without rescheduling while a request is in flight, because that request's
        // callback schedules the next round.
        if(TextUtils.isEmpty(url) || isSended){
            return;
        }
        if (!NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
            this.scheduleServerIPConfigRequestLoop(60000); //网络不可用，60秒以后重新触发请求
            return;
        }
        UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                String appId = UBTInitiator.getInstance().getMcdConfigAPPID();
                jsonObject.put("appID", appId);
                jsonObject.put("vid", UBTMobileAgent.getInstance().getVid());

                isSended = true;
                String responseData = HttpDownUtil.sendPost(url, jsonObject.toJSONString(), new HttpDownUtil.HttpPostFinishedListener() {
                    @Override
                    public void onPostFinished(String responseData, int responseCode, String message) {
                        isSended = false;

                        //处理请求失败后的重试逻辑
                        retryConfig(responseCode, message);
                    }
                });

                // Parsing uses the returned body, while retry scheduling depends only on the code
                // and message passed to the callback.
                parseResponseData(responseData);

                LogCatUtil.d(LOG_TAG, "UbtServerIP Config MainProcess: " + android.os.Process.myPid() + " loadRemoteConfig from:" + url + ";responseData:" + responseData);
            }
        });
    }

    /**
     * Collects the ip of each valideIPList entry from items whose buName is "common", appends the
     * port and joins the results with commas, so ip1 and ip2 become "ip1:80,ip2:80". ForbidLocalIp
     * is always written as "1" or "0". SERVER_IP_List is written when the list is non-empty or
     * local IPs are forbidden, so forbidding can store an empty list. When an exception is thrown,
     * it is logged and nothing is stored.
     */
    private void parseResponseData(String responseData) {
        if (TextUtils.isEmpty(responseData)) {
            return;
        }

        String serverIPList = "";
        Map<String, String> configMap = new HashMap<>();
        try {
            JSONObject responseObject = JSON.parseObject(responseData);
            boolean isForbidLocalIp = false;
            if(responseObject != null){

                isForbidLocalIp = responseObject.getBoolean("isForbidLocalIp");
                JSONArray buIPInfoList = responseObject.getJSONArray("buIPInfoList");
                if(buIPInfoList != null && buIPInfoList.size() > 0){
                    for(int i=0; i<buIPInfoList.size();i++){

                        JSONObject buIPInfoModel = (JSONObject) buIPInfoList.get(i);
                        if(buIPInfoModel != null && "common".equals(buIPInfoModel.getString("buName"))){
                            JSONArray IPList = buIPInfoModel.getJSONArray("valideIPList");
                            if(IPList != null && IPList.size() > 0){
                                for(int j=0;j<IPList.size(); j++){
                                    JSONObject IPObj = (JSONObject)IPList.get(j);
                                    if(IPObj != null){
                                        String ip = IPObj.getString("ip");
                                        if(!TextUtils.isEmpty(ip)){
                                            String serverIP = ip + ":" + port;
                                            serverIPList += serverIP + ",";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if(serverIPList.endsWith(",")){
                    serverIPList = serverIPList.substring(0,serverIPList.length()-1);
                }
            }

            configMap.put("ForbidLocalIp",isForbidLocalIp == true?"1":"0");
            if(!TextUtils.isEmpty(serverIPList) || isForbidLocalIp){
                configMap.put("SERVER_IP_List",serverIPList);
            }

            if(!configMap.isEmpty()){
                ConfigService.addInfoToSettings(DispatcherContext.getInstance().getContext(),configMap);

            }

        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "UBT serverIP parseResponseData exception", e);
        }
    }

    private void retryConfig(int status, String message) {
        // Any 2xx code or a non-empty message counts as success. Success resets every counter and
        // waits the regular interval.
        if ((status >= 200 && status < 300) || !TextUtils.isEmpty(message)) {
            requestFailCount = 0;
            ctripRequestFailCount = 0;
            aliYunRequestFailCount = 0;
            this.scheduleServerIPConfigRequestLoop(getConfigServerIPRequestIntervalTime());
        } else {
            // The retry delay is 5000 ms times the count, which is capped at 3. The first primary
            // failure waits 5 s, and the second switches to the backup and waits 10 s. A backup
            // failure waits 15 s, and a second one switches back, still waiting 15 s until a
            // success resets the count.
            requestFailCount++;
            if (requestFailUsingAliYun) {
                aliYunRequestFailCount++;
            } else {
                ctripRequestFailCount++;
            }

            if (requestFailCount >= 3) {
                requestFailCount = 3;
            }

            //主配置接口两次请求失败后，切换使用阿里云上的备用配置
            if (ctripRequestFailCount >= 2) {
                requestFailUsingAliYun = true;
                ctripRequestFailCount = 0;
            } else if (aliYunRequestFailCount >= 2) {
                requestFailUsingAliYun = false;
                aliYunRequestFailCount = 0;
            }
            this.scheduleServerIPConfigRequestLoop(requestFailRetryIntervalTime * requestFailCount);
        }
    }

    private void scheduleServerIPConfigRequestLoop(int intervalTime) {
        try {
            // Removing the pending callback first keeps at most one loop queued on the main
            // handler, so overlapping schedules don't multiply requests.
            UBTThreadPool.getMainHandler().removeCallbacks(delayTaskRunnable);
            UBTThreadPool.getMainHandler().postDelayed(delayTaskRunnable, intervalTime);
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "error when scheduleServerIPConfigRequestLoop", e);
        }
    }

    private Runnable delayTaskRunnable = new Runnable() {
        @Override
        public void run() {
            loadServerIPConfig();
        }
    };

    /**
     * Outside production nothing is requested and no loop is scheduled.
     */
    public void loadServerIPConfig() {
        Environment projectEnv = UBTInitiator.getInstance().getEnvironment();
        if (projectEnv != Environment.PRD) {
            return;
        }
        String config_update_url = "https://m.travel-main.example/restapi/soa2/23196/json/getUbtServerIP";

        if (requestFailUsingAliYun) {
            config_update_url = "https://backup.travel-mirror.example/api/json/getUbtServerIP";
        } else {
            boolean isOverseaUrlTranform = UBTInitiator.getInstance().isOverseaUrlTranform();
            config_update_url = isOverseaUrlTranform ? config_update_url.replaceFirst("https://m.travel-main.example/", "https://m.travel-intl.example/") : config_update_url;
        }
        innerRequestServerIP(config_update_url);
    } // end of loadServerIPConfig
} // end of class
