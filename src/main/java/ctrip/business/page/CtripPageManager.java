/*
 * A single shared registry maps page names to callback tags. popPageWithCallback looks up the tag
 * and calls it on the web view of the given container, for either of two H5 container types. Both
 * methods are synchronized on the one instance, so registering and popping never interleave.
 */
package ctrip.business.page;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.basebusiness.activity.ActivityStack;

import org.json.JSONObject;

/**
 * The named H5 pages of the page stack: a page that registers a name leaves its callback here, and
 * when another page pops back to that name, the registered page gets the data through that
 * callback.
 */
public class CtripPageManager {

    private static final CtripPageManager INSTANCE = new CtripPageManager();

    private final Map<String, String> hybridPageCallbacks = new HashMap<>();

    public static CtripPageManager instance() {
        return INSTANCE;
    }

    public synchronized void addHybridPageCallback(String pageName, String callbackTagName) {
        // Registering again under the same page name replaces the earlier tag. Nothing here ever
        // removes an entry, so a name stays bound after its page is gone.
        hybridPageCallbacks.put(pageName, callbackTagName);
    }

    public synchronized void popPageWithCallback(ActivityStack.ActivityProxy activityProxy, String pageName, JSONObject info) {
        String callbackTagName = hybridPageCallbacks.get(pageName);
        // Nothing happens when the name was never registered or there is no target page.
        if (callbackTagName == null || activityProxy == null) {
            return;
        }
        // The older h5 container calls its web view directly, while the h5v2 container goes
        // through its load-JS holder. Any other page type, or a container whose fragment or web
        // view is not yet set, gets no callback.
        if (activityProxy instanceof ctrip.android.view.h5.view.H5Container) {
            ctrip.android.view.h5.view.H5Fragment fragment = ((ctrip.android.view.h5.view.H5Container) activityProxy).h5Fragment;
            if (fragment != null && fragment.mWebView != null) {
                fragment.mWebView.callBackToH5(callbackTagName, info);
            }
        } else if (activityProxy instanceof ctrip.android.view.h5v2.view.H5Container) {
            ctrip.android.view.h5v2.view.H5Fragment fragment = ((ctrip.android.view.h5v2.view.H5Container) activityProxy).h5Fragment;
            if (fragment != null && fragment.mWebView != null) {
                fragment.mWebView.getLoadJsHolder().callBackToH5(callbackTagName, info);
            }
        }
    }
}
