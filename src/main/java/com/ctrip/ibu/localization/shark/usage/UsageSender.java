/*
 * Decides when to upload key-usage records and sends them. triggerDispatch runs sendTask on the
 * caller's thread, which asks UsageDataSet for the unsent count and the last send time in seconds.
 * Records go out when at least one is unsent and either MIN_UPLOAD_COUNT are waiting or a previous
 * send exists and is more than seven days old. uploadModels groups the batch through
 * UsageSenderConvert into a JSON body and posts it through the configured proxy; only a successful
 * reply marks the records sent and stores the new time.
 */
package com.ctrip.ibu.localization.shark.usage;

import android.net.Uri;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.network.NetworkCallBack;
import com.ctrip.ibu.localization.network.SharkHeadHelper;
import com.ctrip.ibu.localization.network.SharkUrls;
import com.ctrip.ibu.localization.shark.dao.usage.SharkUsage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageSender {

    private static final UsageSender sInstance = new UsageSender();

    public static UsageSender getInstance() {
        return sInstance;
    }


    /**
     * Seconds: 7 * 24 * 3600 = 604800, compared with epoch seconds.
     */
    private static final int MAX_SENDER_INTERVAL = 604800;   // 7天
    /**
     * Both the count that forces an upload and the database row limit for one batch.
     */
    private static final int MIN_UPLOAD_COUNT = 300;

    private UsageSender() {
    }


    private void sendTask() {
        // Blocks until the usage executor has processed the count task.
        long models = UsageDataSet.getInstance().count();
        long latestSendTimeStamp = UsageDataSet.getInstance().getLatestSendTimeStamp();

        // Nothing to send when no record is unsent. Example: 120 unsent and a last send 8 days ago
        // uploads; 120 unsent with a timestamp of 0, meaning no earlier send, waits until 300.
        if (models == 0) {
        } else if ((latestSendTimeStamp > 0 && System.currentTimeMillis() / 1000 - latestSendTimeStamp > MAX_SENDER_INTERVAL) || models >= MIN_UPLOAD_COUNT) {
            uploadModels(UsageDataSet.getInstance().modelsForCount(MIN_UPLOAD_COUNT));
        } else {
            String logTags = "Shark Key 当前使用数量 " + models + " 不足 " + MIN_UPLOAD_COUNT + " ， 中止上报";
        }
    }

    private void uploadModels(final Set<SharkUsage> usageQueue) {
        try {
            final Set<SharkUsage> models = usageQueue;
            JSONObject obj = new JSONObject();
            UsageSenderConvert convertHelper = new UsageSenderConvert(models);
            JSONArray keysArray = new JSONArray();
            for (UsageSenderConvert.UsageSenderRequestSerialization item : convertHelper.getUsageList()) {
                keysArray.put(item.toJson());
            }
            obj.put("keys", keysArray);
            obj.put("appID", Shark.getConfiguration().getDefaultAppid());
            obj.put("head", SharkHeadHelper.getJsonHead());
            // Sent in milliseconds, while the stored send time is kept in seconds.
            obj.put("eventTime", System.currentTimeMillis());
            Uri uri = Uri.parse(SharkUrls.getReportRecentUsedKeyUrl());
            final Map<String, String> header = new HashMap<>();
            header.put("serviceCode", SharkUrls.getTransAppId());
            header.put("businessKey", SharkUrls.getReportRecentUsedKeyService());
            Shark.getConfiguration().getProxy()
                .request(obj, uri, new NetworkCallBack() {
                    @Override
                    public void onResult(boolean success, @NotNull JSONObject json) {
                        // Only success marks the batch sent; after a failure the records stay
                        // unsent and are picked up again on the next dispatch.
                        if (success) {
                            UsageDataSet.getInstance().flush(models);
                            // Stored in seconds to match the MAX_SENDER_INTERVAL comparison in
                            // sendTask.
                            UsageDataSet.getInstance().refreshSendedTimestamp(System.currentTimeMillis() / 1000);
                        }
                        Map<String, Object> logTags = new HashMap<>();
                        logTags.put("result", success ? "success" : "failed");
                        Shark.getConfiguration().getLogIntercepter().logInfo("ibu.l10n.shark.usage.upload", logTags);
                        String logMsg = logTags.toString();
                    }
                }, header);
        } catch (JSONException e) {
            // A JSON error aborts before the request is made, so the records stay unsent.
            Shark.getConfiguration().getLogIntercepter().logError("ibu.l10n.shark.usage.upload.exception", e, null);
        }
    }

    public void triggerDispatch() {
        sendTask();
    }
}
