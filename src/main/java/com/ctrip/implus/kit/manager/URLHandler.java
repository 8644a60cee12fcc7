/*
 * Opens H5 pages for the chat kit, handing them to an externally registered H5UrlExecutor when one
 * is set and otherwise starting ChatH5Activity with the URL and title as extras. It also keeps an
 * optional chat activity class name with a built-in default. The single instance is created lazily
 * under a class lock with a second null check, and both settings live on it.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ctrip.implus.kit.listener.H5UrlExecutor;
import com.ctrip.implus.kit.view.activity.ChatH5Activity;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;

public class URLHandler {

    private H5UrlExecutor h5UrlExecutor;
    private String chatActivityClassName;

    private static URLHandler instance;

    private URLHandler() {
    }

    public static URLHandler getInstance() {
        if (instance == null) {
            synchronized (URLHandler.class) {
                if (instance == null) {
                    instance = new URLHandler();
                }
            }
        }
        return instance;
    }

    public void setH5UrlExecutor(H5UrlExecutor h5UrlExecutor) {
        this.h5UrlExecutor = h5UrlExecutor;
    }

    /**
     * A null or empty stored name falls back to the default vendor chat activity class.
     */
    public String getChatActivityClassName() {
        if (!TextUtils.isEmpty(chatActivityClassName)) {
            return chatActivityClassName;
        }
        return "com.ctrip.implus.vendor.view.activity.VendorChatActivity";
    }

    public void setChatActivityClassName(String className) {
        this.chatActivityClassName = className;
    }

    public void openH5Url(Context context, String url, String title) {
        L.d("enter openH5Url method, context = " + context + ", url = " + url + ", title = " + title);
        // A null context or an empty URL makes this a no-op, logged only by the entry message.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (h5UrlExecutor != null) {
            h5UrlExecutor.openH5Url(context, url, title);
            L.d("open url external");

            // for log trace
            LogTraceUtils.logUrlExecutor(url, title, "external");
        } else {
            if (context != null) {
                Intent intent = new Intent(context, ChatH5Activity.class);
                intent.putExtra("h5_ext_url", url);
                intent.putExtra("h5_ext_title", title);
                // NEW_TASK is needed because callers may pass a non-Activity context, such as the
                // application context from ContextHolder.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                L.d("open url internal");
                
                // for log trace
                LogTraceUtils.logUrlExecutor(url, title, "internal");
            }
        }
    }
}
