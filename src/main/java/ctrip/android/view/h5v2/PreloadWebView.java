/*
 * Keeps up to two H5WebView instances built ahead of time while the looper is idle, so a page can
 * take a ready view instead of constructing one. preload registers an idle handler on the calling
 * thread's queue. Because that handler returns true, it stays registered and tops the stack up on
 * each idle pass. acquireWebViewInternal pops the most recently built view, or builds a fresh one
 * when the stack is empty.
 */
package ctrip.android.view.h5v2;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.Keep;

import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;

import java.util.Stack;

@Keep
@ProguardKeep
public class PreloadWebView {

    private static final int CACHED_WEBVIEW_MAX_NUM = 2;
    private static final Stack<H5WebView> mCachedWebViewStack = new Stack<>();

    private PreloadWebView() {
    }

    public static PreloadWebView getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final PreloadWebView INSTANCE = new PreloadWebView();
    }

    private H5WebView createWebView() {
        // Preloaded views wrap the application in a MutableContextWrapper, so their context can
        // later be switched to the caller's.
        Context context = new MutableContextWrapper(FoundationContextHolder.getApplication());
        return new H5WebView(context, true);
    }

    public synchronized H5WebView acquireWebViewInternal(Context context) {
        if (mCachedWebViewStack != null && !mCachedWebViewStack.isEmpty()) {
            // The cast below relies on every stacked view coming from createWebView. Its wrapper's
            // base context is then pointed at the caller's context.
            H5WebView webView = mCachedWebViewStack.pop();
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            return webView;
        } else {
            // On an empty stack the view is built directly on the caller's context, without a
            // wrapper.
            H5WebView webView = new H5WebView(context, false);
            return webView;
        }
    }


    public void preload() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 空闲的时候预加载
                if (mCachedWebViewStack.size() < CACHED_WEBVIEW_MAX_NUM) {
                    mCachedWebViewStack.push(createWebView());
                }
                // 返回false只执行一次，返回true，下次空闲的时候还会执行
                return true;
            }
        });
    }
}
