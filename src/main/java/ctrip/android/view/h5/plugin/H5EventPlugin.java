/*
 * Bridges JavaScript calls to the app's event center. Each call parses its argument string as a
 * command and reads tagName from the command's argument object. addEventListener registers this
 * plugin under that tag and relays every message to the page's callback on the handler thread.
 * removeEventListener unregisters one tag, and sendEvent broadcasts a JSON value under a tag.
 * clear drops every registration this plugin made before the base cleanup runs.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;

import org.json.JSONObject;

/**
 * The page's side of the app's event center: a page listens for a named event (such as the
 * "locationInfo" and "unReadCount" events that native plugins send) and gets each message through
 * its callback, stops listening, or sends an event itself.
 */
public class H5EventPlugin extends H5Plugin {

    public String TAG = "Event_a";

    public H5EventPlugin() {
    }

    @JavascriptInterface
    public void addEventListener(String params) {
        final H5URLCommand cmd = new H5URLCommand(params);
        JSONObject args = cmd.getArgumentsDict();
        // A missing argument object and a missing key both give an empty tag, which is rejected
        // next.
        String tagName = args == null ? "" : args.optString("tagName", "");
        if (tagName.length() == 0) {
            // The -201 in the message tells the page the tag was empty; nothing is registered.
            callBackToH5(cmd.getCallbackTagName(), "(-201)tagName is empty", null);
            return;
        }
        // Registered with this plugin as the owner, so removeEventListener and clear can find it
        // by owner and tag.
        CtripEventCenter.getInstance().register(this, tagName, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String tagName, final JSONObject responseValue) {
                // Posting to mHandler runs the page callback on the handler's thread rather than
                // on the sender's thread. Every message goes to the callback tag captured from
                // this add call, so one page callback fires once per event.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBackToH5(cmd.getCallbackTagName(), responseValue);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void removeEventListener(String params) {
        H5URLCommand cmd = new H5URLCommand(params);
        JSONObject args = cmd.getArgumentsDict();
        if (args != null) {
            // A missing tagName key unregisters the empty tag.
            CtripEventCenter.getInstance().unregister(this, args.optString("tagName", ""));
        }
        // The page is answered with success even when the arguments were missing and nothing was
        // unregistered.
        callBackToH5(cmd.getCallbackTagName(), null);
    }

    @JavascriptInterface
    public void sendEvent(String params) {
        H5URLCommand cmd = new H5URLCommand(params);
        JSONObject args = cmd.getArgumentsDict();
        String tagName = args == null ? "" : args.optString("tagName", "");
        // value is optional: a missing or non-object value is sent as an empty object, so
        // listeners always get a JSONObject.
        JSONObject value = args == null ? null : args.optJSONObject("value");
        if (tagName.length() == 0) {
            callBackToH5(cmd.getCallbackTagName(), "(-201)tagName is empty", null);
            return;
        }
        CtripEventCenter.getInstance().sendMessage(tagName, value == null ? new JSONObject() : value);
        // Success goes back to the sender right after sending, without waiting for any listener.
        callBackToH5(cmd.getCallbackTagName(), null);
    }

    @Override
    public void clear() {
        // Removes every tag this plugin registered, then runs the base cleanup.
        CtripEventCenter.getInstance().unregisterAll(this);
        super.clear();
    }
}
