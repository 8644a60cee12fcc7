/*
 * Sends one protobuf request body as an HTTP POST and records the response on the same
 * SendDataModel. The target URL comes from a debug override first, then the HTTP_SERVER config
 * value, then the initiator's default. The response code, body bytes and the X-Forwarded-For
 * header are copied back onto the model for the caller to inspect. The switchOpenHttpPost flag is
 * only stored and returned here. A single instance is created lazily through the holder class.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.SendDataModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  HTTP POST 发送数据
 */
public class HTTPPostSendData {

    private final static String LOG_TAG = "UBTMobileAgent-HTTPPostSendData";

    public static HTTPPostSendData getInstance() {
        return HTTPPostSendDataHolder.INSTANCE;
    }

    // HTTP Post体下的开关
    private boolean switchOpenHttpPost = false;

    /**
     * 返回HTTPPost的URL
     *
     * @return
     */
    private String getPostEndPoint() {
        // Returns an empty string when all three sources are empty. sendPostBytes then turns that
        // into a null result.
        String postUrl = DebugUtil.getHTTP_POST_DebugUrl();
        if (!TextUtils.isEmpty(postUrl)) { // debug使用自定义的URL
            return postUrl;
        }
        else {
            postUrl = DispatcherContext.getInstance().getConfigString(
                    "HTTP_SERVER", "");
            if (TextUtils.isEmpty(postUrl)) { // 首先取配置值，如果没有的话
                // 取初始化的默认值
                postUrl = UBTInitiator.getInstance()
                        .getDefaultDispatchURL_HttpPost();
            }
        }

        if (TextUtils.isEmpty(postUrl)) {
            LogCatUtil.e(
                    LOG_TAG,
                    "Cannot Got DISPATCH_URL, And Default DISPATCH_URL is Empty.");
            return "";
        }

        return postUrl;
    }


    /**
     * 发送请求包
     *
     * @param sendData
     * @return 填入响应结果的sendData / 地址或数据为空时返回null
     */
    public SendDataModel httpPostSend(SendDataModel sendData) {
        // Returns null when no URL resolves or the model carries no request bytes. Otherwise it
        // returns the same model, filled in.
        String url = getPostEndPoint();
        return sendPostBytes(url, sendData);
    }

    public boolean isSwitchOpenHttpPost() {
        return switchOpenHttpPost;
    }

    /**
     * All exceptions are logged and not thrown. After a failure the model still comes back, with
     * code -1 if no response code was read and null body bytes if the body was never read.
     */
    public SendDataModel sendPostBytes(String url, SendDataModel sendData) {
        if (TextUtils.isEmpty(url) || sendData == null || sendData.requsetData == null
                || sendData.requsetData.length < 1) {
            return null;
        }
        URL u;
        int code = -1;
        BufferedInputStream bis = null;
        byte[] bytes = null;
        String responseClientIp = "";
        try {
            u = new URL(url);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) u.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", SystemInfoMetric.createReqUserAgentString(DispatcherContext.getInstance().getContext()));
            conn.setRequestProperty("Content-Type", "application/x-protobuf");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(sendData.requsetData);
            out.flush();
            code = conn.getResponseCode();
            // getHeaderField returns null when the header is absent, so the stored IP can be null.
            responseClientIp = conn.getHeaderField("X-Forwarded-For");
            InputStream is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            // The buffer is sized from Content-Length; an unknown length of -1 is read to the end
            // of the stream instead.
            int len = conn.getContentLength();
            if (len < 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int b;
                while ((b = bis.read()) != -1) {
                    bos.write(b);
                }
                bytes = bos.toByteArray();
            } else {
                // read may return fewer bytes than asked for, so the loop below keeps reading
                // until len bytes arrive or the stream ends. If the stream ends early, the rest of
                // the array stays zero-filled.
                bytes = new byte[len];
            }
            int off = 0;
            while (off < len) {
                int read = bis.read(bytes, off, len - off);
                if (read == -1) {
                    break;
                }
                off += read;
            }
            bis.close(); // 关掉连接
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // These fields are written on both success and failure, so callers must check
        // httpResponseCode before they use responseData.
        sendData.httpResponseCode = code;
        sendData.responseData = bytes;
        sendData.httpResponseClientIp = responseClientIp;
        return sendData;
    }

    public void setSwitchOpenHttpPost(boolean switchOpenHttpPost) {
        this.switchOpenHttpPost = switchOpenHttpPost;
    }

    /**
     * The instance is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class HTTPPostSendDataHolder {
        private static final HTTPPostSendData INSTANCE = new HTTPPostSendData();
    }
}
