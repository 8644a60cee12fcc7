/*
 * Provides the JavaScript that is injected into a WebView to detect when text has rendered on an
 * H5 page, plus the bridge object that receives the script's result. addJsInterface registers a
 * WatchJSObject under "__CTUIWatch__", keyed by the activity's hash code. getInjectScript returns
 * a provider script (cached after the first non-empty result) or the built-in default, with the
 * $OPTION$ placeholder replaced by the caller's options. The script polls the page and calls
 * reportWatchEnd or reportWatchEndTimeout on the bridge, which update the WatchEntry and finish or
 * time out the watch through Watch. Both entry points do nothing below API 23.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过调用JS的方法，返回当前页面绘制出来的内容
 */
public class WebviewWatchExecutor {

    /**
     * Built-in script, run with the options object. It counts trimmed text nodes whose element
     * lies inside the viewport minus the ignored margins (0.2 of the height at top and bottom by
     * default). Once the count reaches textRenderedCount (default 2, though an explicit 0 is
     * kept), it reports the texts joined by "-,-", then "-@-", the end time, "-@-" and the gap
     * since the previous poll. It polls every 80 ms and calls the timeout after 300 polls (about
     * 24 s). Window flags stop an earlier loop or skip this one while a first check is still
     * running.
     */
    private static String defaultScript = "\"use strict\";try{!function(w){" +
            "var i=false;" +
            "var d=null;" +//定时检测类
            "if(window.__isFirstHybridRenderCheckLoaded&&window.__isHybridRenderCheckLoading){" +
            "console.log(\"停止上次循环\");" +
            "window.CtripPage&&typeof window.CtripPage.stopPageRenderCheck===\"function\"&&window.CtripPage.stopPageRenderCheck();" +
            "window.clearInterval(window.__hybridLastTimer)" +
            "}" +
            "if(!window.__isFirstHybridRenderCheckLoaded&&window.__isHybridRenderCheckLoading){" +
            "console.log(\"取消此次循环\");" +
            "return" +
            "}" +
            "if(!window.__isNotFirstStartRenderCheck){" +
            "window.__isNotFirstStartRenderCheck=true;" +
            "i=true" +
            "}" +
            "if(!window.__isHybridRenderCheckLoading){" +
            "window.__isHybridRenderCheckLoading=true" +
            "}" +
            "var e=function e(){var t=0;if(!document.body||!document.documentElement){return t}if(document.body.clientHeight&&document.documentElement.clientHeight){t=document.body.clientHeight<document.documentElement.clientHeight?document.documentElement.clientHeight:document.body.clientHeight}return t};" +
            "var t=function e(){var t=0;if(!document.body||!document.documentElement){return t}if(document.body.clientWidth&&document.documentElement.clientWidth){t=document.body.clientWidth<document.documentElement.clientWidth?document.documentElement.clientWidth:document.body.clientWidth}return t};" +

            "if(!w){w={clientWidth:0,clientHeight:0}}" +
            "var n=w.clientHeight||window.innerHeight||e();" +
            "var o=w.clientWidth||window.innerWidth||t();" +
            "var l={top:0,bottom:n,left:0,right:o,height:n,width:o};" +
            "var u={data:[],time:0,rendered:false,stop:false};" +

            "var r=0;var c=0;" +
            "var a=function e(t){" +
            "try{" +
            "if(window.__CTUIWatch__&&typeof window.__CTUIWatch__.reportWatchEnd===\"function\"){" +
            "window.__CTUIWatch__.reportWatchEnd(u.data.join(\"-,-\")+\"-@-\"+c+\"-@-\"+r)" +
            "}else if(window.webkit&&window.webkit.messageHandlers&&window.webkit.messageHandlers.kRenderHandler){" +
            "window.webkit.messageHandlers.kRenderHandler.postMessage({" +
            "content:u.data," +
            "time:u.time," +
            "pageId:t," +
            "endTime:c," +
            "lastTime:r," +
            "pathname:window.location.origin+window.location.pathname," +
            "query:window.location.search," +
            "url:window.location.href" +
            "})" +
            "}" +
            "}catch(e){}" +
            "};" +

            "var h=function e(){" +
            "try{" +
            "if(window.__CTUIWatch__&&typeof window.__CTUIWatch__.reportWatchEndTimeout===\"function\"){" +
            "window.__CTUIWatch__.reportWatchEndTimeout()" +
            "}" +
            "}catch(e){}};" +

            "w.textRenderedCount=w.textRenderedCount!==0?w.textRenderedCount||2:0;" +
            "w.exclude=w.exclude||[];" +
            "w.ignoreRect=w.ignoreRect||{};" +
            "w.ignoreRect={" +
            "top:w.ignoreRect.top||.2," +
            "left:w.ignoreRect.left||0," +
            "bottom:w.ignoreRect.bottom||.2," +
            "right:w.ignoreRect.right||0" +
            "};" +

            "var f=0;" +
            "var m=function e(){" +
            "var t=document.querySelectorAll((w.selector?w.selector:\"body\")+\" *:not(empty):not(script):not(img):not(link)\");" +
            "var n=document.querySelectorAll(\".hybrid_page_render_check_sign *:not(empty):not(script):not(img):not(link)\");" +

            "if(n&&n.length>0){" +
            "t=n" +
            "}" +

            "w._textRenderedCount=0;" +
            "w.data=[];" +
            "u={data:[],rendered:false,time:0};" +
            "try{" +
            "if(t&&typeof t.forEach===\"function\"){" +
            "t.forEach(function(e){" +
            "_(e);" +
            "if(u.rendered){" +
            "throw\"rendered\"" +
            "}" +
            "})" +
            "}" +
            "}catch(e){}" +
            "};" +
            "var _=function e(t){if(u.rendered){return}" +
            "var n=t.getBoundingClientRect();var i=t.childNodes.length-1;var d=w.ignoreRect;" +
            "var o=n.top>d.top*l.height&&n.bottom<(1-d.bottom)*l.height&&n.left>d.left*l.width&&n.right<(1-d.right)*l.width;" +
            "for(var r=0,c;r<=i;r++){" +
            "c=t.childNodes[r];" +
            "var a=(c.nodeValue||\"\").trim();" +
            "if(a&&c.nodeName===\"#text\"){" +
            "if(o){" +
            "if(!w.exclude.includes(a)){" +
            "w._textRenderedCount++;" +
            "w.data.push(a)" +
            "}" +
            "if(w._textRenderedCount>=w.textRenderedCount){return u={data:w.data,time:0,rendered:true}}" +
            "}" +
            "return" +
            "}" +
            "}" +
            "};" +

            "var s=function e(t){" +
            "var n=(new Date).getTime();" +
            "f++;" +
            "m();" +
            "u.time=(new Date).getTime()-n;" +
            "r=c;c=(new Date).getTime();" +
            "if(f<=1){" +
            "r=0" +
            "}else{" +
            "r=c-r" +
            "}" +
            "if(t){t()}" +
            "if(u.rendered){" +
            "if(typeof window[\"__bfi\"]!==\"undefined\"){" +
            "__bfi.push([\"_getPageid\",function(e,t){" +
            "a(t)" +
            "}])" +
            "}else{" +
            "a()" +
            "}" +
            "window.clearInterval(d);" +
            "window.__isHybridRenderCheckLoading=false;" +
            "if(i){" +
            "window.__isFirstHybridRenderCheckLoaded=true" +
            "}" +
            "}" +
            "};" +

            "s(function(){" +
            "d=window.setInterval(function(){" +
            "if(f>=300){" +
            "window.clearInterval(d);" +
            "console.log(\"timeout\");" +
            "window.__isHybridRenderCheckLoading=false;" +
            "if(i){" +
            "window.__isFirstHybridRenderCheckLoaded=true" +
            "}" +
            "return h()" +
            "}" +
            "s()" +
            "},80)" +
            "});" +

            "window.__hybridLastTimer=d" +
            "}($OPTION$)" +
            "}catch(e){}\n";
    /**
     * Stays empty until the provider returns a non-empty script; an exception or an empty result
     * means the provider is asked again on the next call.
     */
    private String cachedScript;

    private UIWatchJSProvider jsProvider;

    /**
     * The instance is created when Holder is first loaded, through JVM class initialization.
     */
    public static WebviewWatchExecutor getInstance() {
        return Holder.instance;
    }

    public void addJsInterface(Activity activity, WebView webView) {
        if(Build.VERSION.SDK_INT <23)return;
        // The activity hash code becomes the entry id, the same key the bridge later passes to
        // Watch.getEntry, finishWatch and onTimeout.
        webView.addJavascriptInterface(new WatchJSObject(activity.hashCode()), "__CTUIWatch__");
    }

    public String getInjectScript(String para){
        // Below API 23 an empty script is returned, so nothing is injected, matching
        // addJsInterface, which registers no bridge there.
        if(Build.VERSION.SDK_INT <23)return "";
        if (TextUtils.isEmpty(cachedScript)){
            if (jsProvider != null){
                try {
                    cachedScript = jsProvider.getWatchJs();
                }catch (Exception e){
                    LogUtil.e("error when getUiwatchJS ",e.getMessage());
                }
            }
        }

        String script = TextUtils.isEmpty(cachedScript) ? defaultScript : cachedScript;

        // para is used as a regex replacement string, so a "$" or "\" inside it is interpreted
        // instead of copied.
        return script.replaceFirst("\\$OPTION\\$",para);
    }

    public void setJsProvider(UIWatchJSProvider jsProvider) {
        this.jsProvider = jsProvider;
    }

    public static class WatchJSObject{

        /**
         * Key into Watch for the entry this bridge reports to.
         */
        int entryId;
        long startTime;

        public WatchJSObject(int entryId){
            this.entryId = entryId;
            WatchEntry watchEntry = Watch.getInstance().getEntry(entryId);
            // The start time is captured once, when the bridge is created, and is used only to
            // compute the elapsed time that gets logged.
            startTime = watchEntry.getStartTime();
        }

        @JavascriptInterface
        public void reportWatchEnd(String json){
            // Called from page script on a thread other than the main thread; the payload format
            // is texts "-@-" endTime "-@-" gap.
            WatchEntry watchEntry = Watch.getInstance().getEntry(entryId);
            Map<String,String> h5Options = new HashMap<>();

            h5Options.put("scanTextsForH5",json);

            // For example, "Hi-,-Go-@-5000-@-80" splits into ["Hi-,-Go", "5000", "80"], giving
            // deviation "80" and finishTime "5000".
            String temp[] = json.split("-@-");

            if(temp!=null && temp.length>1){
                h5Options.put("deviation", temp[2]);
                // A non-zero JS end time is recorded; the watch is finished at that time only when
                // extParams already contains "FCP", and otherwise the values are only stored.
                if(Long.parseLong(temp[1])!=0){
                    h5Options.put("finishTime", temp[1]);

                    if(watchEntry.getExtParams()!=null && watchEntry.getExtParams().containsKey("FCP")){
                        watchEntry.getExtParams().putAll(h5Options);
                        Watch.getInstance().finishWatchAt(entryId,Long.parseLong(temp[1]));
                    }else{
                        watchEntry.setExtParams(h5Options);
                    }
                    LogUtil.e("CTUIWatch","H5 JS检测："+json+","+(Long.parseLong(temp[1])- startTime));
                }else {
                    // An end time of 0 means the script gave no usable time, so the watch is
                    // finished at the current moment instead.
                    watchEntry.setExtParams(h5Options);
                    Watch.getInstance().finishWatch(entryId);
                    LogUtil.e("CTUIWatch","H5 JS检测："+json+","+(System.currentTimeMillis()- startTime));
                }
            }else {
                // A payload without separators keeps only the raw text and finishes the watch
                // immediately.
                watchEntry.setExtParams(h5Options);
                Watch.getInstance().finishWatch(entryId);
                LogUtil.e("CTUIWatch","H5 JS检测："+json+","+(System.currentTimeMillis()- startTime));
            }
        }

        @JavascriptInterface
        public void reportWatchEndTimeout(){
            // Reached when the script gives up after its poll limit; the timeout is reported with
            // an empty string argument.
            Watch.getInstance().onTimeout(entryId,"");
        }
    }

    private static class Holder{
        private static final WebviewWatchExecutor instance = new WebviewWatchExecutor();
    }

    private WebviewWatchExecutor(){}

    /**
     * Supplies a replacement for the built-in script; the result is cached by getInjectScript and
     * must contain $OPTION$ for the options to be inserted.
     */
    public interface UIWatchJSProvider{
        String getWatchJs();
    }
}
