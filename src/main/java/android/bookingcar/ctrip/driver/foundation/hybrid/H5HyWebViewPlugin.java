/*
 * Bridges JavaScript calls from hybrid H5 pages to native page navigation and page state. Each
 * @JavascriptInterface method parses its command string with H5URLCommand and posts the work to
 * the inherited mHandler. It then ends by sending a JSON reply with ret, data, errmsg and errcode
 * to the callback tag named in the command. pop and push change the page list kept by
 * H5PageManager and finish or open activities. setName, enableBackGuesture and showLoading change
 * the current h5Fragment or h5Activity, and missing arguments mostly fall back to defaults rather
 * than raising errors.
 */
package android.bookingcar.ctrip.driver.foundation.hybrid;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import ctrip.android.view.h5.plugin.H5PageManager;
import ctrip.android.view.h5.plugin.H5PageObject;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5Global;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin whose public methods are callable from page JavaScript; the handler, context, fragment
 * and activity fields it uses come from H5Plugin.
 */
public class H5HyWebViewPlugin extends H5Plugin
{
    public String TAG = "HyWebView_a";
    /**
     * native推出指定的页面,若果没有指定参数,默认pop到上一个页面
     * // 若PageName 未找到,则不回退
     */
    @JavascriptInterface
    public void pop(final  String command){
        // The command is parsed on the calling thread, and missing arguments become an empty
        // object so the posted task can read keys without null checks.
        final H5URLCommand h5UrlCommand = new H5URLCommand(command);
        final JSONObject args = h5UrlCommand.getArgumentsDict() != null ? h5UrlCommand.getArgumentsDict() : new JSONObject();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // optString never returns null, so the null check below always passes and the
                // callback data is set even when the data key is absent.
                String name = args.optString("name");
                String data = args.optString("data");
                ArrayList<H5PageObject> h5Pages = H5PageManager.getH5PageList();
                if (data != null) {
                    H5Global.setH5CallbackOnReceiveData(data);
                }
                Fragment targetFragment = null;
                int targetPosition = -1;
                // With no name only the top page is popped: its activity is finished with
                // overridePendingTransition(0, 0) so no exit animation plays, and its entry is
                // removed. This branch returns early, so no reply is sent to the page.
                if (StringUtil.emptyOrNull(name)) {
                    try {
                        targetPosition = h5Pages.size() - 1;
                        targetFragment = h5Pages.get(targetPosition).h5Container;
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                    if (targetFragment != null) {
                        Activity activity = targetFragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                    // The bounds check skips removal when targetPosition stayed at -1 because no
                    // top entry was read.
                    if (targetPosition >= 0 && targetPosition < h5Pages.size()) {
                        h5Pages.remove(targetPosition);
                    }
                    return;
                } else {
                    // The first page whose name matches case-insensitively wins; for pages A, B,
                    // C, D and name "b", targetPosition is 1.
                    for (int i = 0; i < h5Pages.size(); i++) {
                        H5PageObject item = h5Pages.get(i);
                        if (!StringUtil.emptyOrNull(item.pageName) && item.pageName.equalsIgnoreCase(name)) {
                            targetPosition = i;//找到相同的pageName
                            break;
                        }
                    }
                    if (targetPosition >= 0) {
                        // Walking from the top down finishes and removes every page above the
                        // match, so removing by index never shifts an entry still to be visited;
                        // in the example D then C are closed and A, B remain. A match on the top
                        // page closes nothing but still counts as success.
                        for (int i = h5Pages.size() - 1; i > targetPosition; i--) {
                            targetFragment = h5Pages.get(i).h5Container;
                            if (targetFragment != null) {
                                Activity activity1 = targetFragment.getActivity();
                                if (activity1 != null) {
                                    activity1.finish();
                                    activity1.overridePendingTransition(0, 0);
                                }
                            }
                            h5Pages.remove(i);
                        }
                    }
                }
                JSONObject jsonObject = new JSONObject();
                // Only an unmatched name reaches here with -1; the reply then has ret false and an
                // error message, though errcode stays 0. Android's JSONObject drops a key put with
                // a null value, so these replies carry no data key.
                if (targetPosition == -1){
                    try {
                        jsonObject.put("ret", false);
                        jsonObject.put("data", null);
                        jsonObject.put("errmsg", "(-201)指定的PageName未找到");
                        jsonObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(h5UrlCommand.getCallbackTagName(),jsonObject);
                }else{
                    try {
                        jsonObject.put("ret", true);
                        jsonObject.put("data", null);
                        jsonObject.put("errmsg", "");
                        jsonObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBackToH5(h5UrlCommand.getCallbackTagName(),jsonObject);
                }
            }
        });
    }

    /**
     * h5进入native 新的h5页面
     */
    @JavascriptInterface
    public void push(final String command){
        final H5URLCommand h5URLCommand = new H5URLCommand(command);

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // If the command has no arguments, nothing is opened and no reply is sent.
                JSONObject args = h5URLCommand.getArgumentsDict();
                if (args != null) {
                    String url = args.optString("url", "");
                    String pageName = args.optString("name", "");
                    args.optString("animate","");
                    String naviType = "";
                    String title = "";
                    JSONObject naviObj = null;
                    try {
                        // getJSONObject throws when naviBar is missing or not an object; the catch
                        // leaves naviObj null, so the type and title stay empty.
                        naviObj = args.getJSONObject("naviBar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (naviObj != null) {
                        naviType = naviObj.optString("type");
                        title = naviObj.optString("title");
                    }

                    JSONObject optObj = args.optJSONObject("options");
                    boolean showLoading = false;
                    if (optObj != null) {
                        showLoading = optObj.optBoolean("showLoading");
                    }
                    boolean hideNavBar;
                    // Type none hides the native bar. Every other type, including an empty one,
                    // keeps the bar and adds a navBarStyle query parameter unless the URL already
                    // has one in any letter case. For example, type classical-gray and url /a?x=1
                    // give /a?x=1&navBarStyle=gray, while an unknown type gives blue.
                    if (naviType.equals("none")) {
                        hideNavBar = true;
                    } else {
                        hideNavBar = false;
                        if (!url.toLowerCase().contains("navbarstyle")) {
                            String navBarStyle;
                            if (naviType.equals("classical-white")) {
                                navBarStyle = "white";
                            } else if (naviType.equals("classical-gray")) {
                                navBarStyle = "gray";
                            } else {
                                navBarStyle = "blue";
                            }
                            if (url.contains("?")) {
                                url = url + "&navBarStyle=" + navBarStyle;
                            } else {
                                url = url + "?navBarStyle=" + navBarStyle;
                            }
                        }
                    }
                    // A leading slash marks a path relative to the hybrid module URL, which is
                    // prefixed to it; URLs starting with http, including https, open as they are.
                    // Any other URL opens nothing, yet the reply below still reports ret true.
                    if (url.toLowerCase().startsWith("/")) {
                        String m;
                        m = H5URL.getHybridModuleURL(null) + url;
                        CtripH5Manager.openH5PageWithFlags(mContext, m, title, pageName, hideNavBar, showLoading);
                    } else if (url.toLowerCase().startsWith("http")) {
                        CtripH5Manager.openH5PageWithFlags(mContext, url, title, pageName, hideNavBar, showLoading);
                    }
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("ret", true);
                        jsonObject.put("data", "");
                        jsonObject.put("errmsg", "");
                        jsonObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callBackToH5(h5URLCommand.getCallbackTagName(), jsonObject);
                }
            }
        });
    }

    /**
     * 设置当前页面的name
     */
    @JavascriptInterface
    public void setName(String command){
        // Without a fragment the call returns at once and sends no reply. The name is read here,
        // before posting, and applied inside the posted task.
        if (h5Fragment==null)return;
        final H5URLCommand h5URLCommand = new H5URLCommand(command);
        JSONObject args = h5URLCommand.getArgumentsDict();

        if (args != null) {
            final String name = args.optString("name", "");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    h5Fragment.setPageName(name);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ret", true);
                        jsonObject.put("data", null);
                        jsonObject.put("errmsg", "");
                        jsonObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callBackToH5(h5URLCommand.getCallbackTagName(), jsonObject);
                }
            });
        }
    }

    /**
     * 禁用启用右滑后退功能
     */
    @JavascriptInterface
    public void enableBackGuesture(String command){
        final H5URLCommand h5UrlCommand = new H5URLCommand(command);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject args = h5UrlCommand.getArgumentsDict();
                if (args != null) {
                    // Any value other than the exact string false, including a missing key, turns
                    // the slide-back switch on.
                    String enable = args.optString("enable");

                    h5Activity.isSlideSwitch = !enable.equals("false");

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("ret", true);
                        jsonObject.put("data", "");
                        jsonObject.put("errmsg", "");
                        jsonObject.put("errcode", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callBackToH5(h5UrlCommand.getCallbackTagName(), jsonObject);
                }
            }
        });
    }

    /**
     * 显示隐藏loading浮层
     */
    @JavascriptInterface
    public void showLoading(String command){
        // The command is logged before the fragment check, so calls are logged even when they do
        // nothing.
        writeLog(command);
        if (h5Fragment==null)return;
        final H5URLCommand h5UrlCommand = new H5URLCommand(command);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject args = h5UrlCommand.getArgumentsDict();
                if (args != null) {
                    // optBoolean yields false for a missing key, so a command without show hides
                    // the loading view.
                    Boolean show = args.optBoolean("show");
                    if (show) {
                        h5Fragment.showLoadingView();
                    } else {
                        h5Fragment.hideLoadingView();
                    }
                }

                // Unlike push and enableBackGuesture, this reply is sent even when the command has
                // no arguments.
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("ret", true);
                    jsonObject.put("data", null);
                    jsonObject.put("errmsg", "");
                    jsonObject.put("errcode", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callBackToH5(h5UrlCommand.getCallbackTagName(), jsonObject);
            }
        });
    }
}
