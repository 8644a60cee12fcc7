/*
 * Holds the state of one page render watch: timestamps, page identity, URL, error and success
 * info, view counts, heap readings, screen edge margins, CRN load progress and extra parameters.
 * Callers fill it through setters while a page loads, then read derived values such as elapsed
 * time, render start, success and a shortened URL. One delayed timeout task is held at a time and
 * posted through ThreadUtils; startTimeout and cancelTimeout work as a pair on that task. reset
 * puts most fields back to their starting values (-1, empty strings, defaults) so the same object
 * can be reused for the next watch.
 */
package com.ctrip.apm.uiwatch;

import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Map;

import org.json.JSONObject;

public class WatchEntry {
    /**
     * Callback that receives the check's numeric result together with the entry it belongs to.
     */
    public interface WatchEntryEvent {
        void onCheckFinish(double result, WatchEntry watchEntry);
    }

    /**
     * Values for setErrorType; once any non-empty error type is stored, isSuccess reports false
     * unless an explicit success flag was set.
     */
    public interface ErrorType {
        String h5LoadFailError = "h5-load-fail";
        String checkTimeOut = "check-time-out";
        String userStopWatch = "user-stop-watch";
        String userLeavePage = "user-leave-page";
        String crnLoadFailError = "crn-load-fail";
    }

    /**
     * Values for pageType, which starts as Native and goes back to Native on reset.
     */
    public interface PageType {
        String h5PageType = "H5";
        String nativePageType = "Native";
        String crnPageType = "CRN";
    }

    /**
     * Values for setCrnLoadStep; reset clears the step to an empty string.
     */
    public interface CRNLoadStep {
        String crnCreateView = "crn_create_view";
        String crnPackageExist = "crn_package_exist";
        String crnGetInstance = "crn_get_instance";
        String crnStartLoad = "crn_start_load";
        String crnRequireBuPage = "crn_require_bu_page";
        String crnLoadSuccess = "crn_load_success";
        String crnLoadFail = "crn_load_fail";
        String crnPageShow = "crn_page_show";
    }

    private long startTime;
    /**
     * -1 means no separate render start was recorded, so getStartRenderTime falls back to
     * startTime.
     */
    private long startRenderTime = -1L;
    private long resumedTime;
    private long finishTime;
    /**
     * Public and volatile so other code can read and write it directly across threads; reset puts
     * it back to 0.
     */
    public volatile int checkTimes;
    private String pageType = PageType.nativePageType;
    private String productName;
    private String pageId;
    private String className;
    private String pageName;
    private String url = "";
    private String formatUrl = "";
    private String exceptionPage;
    private String errorType;
    /**
     * Boxed so that null can mean "not decided", which lets isSuccess fall back to checking
     * errorType.
     */
    private Boolean success;
    private boolean background;
    private String initialPage = "defaultPage";
    private boolean active;
    /**
     * -1 in drawTime, postAndDrawTime and the two view counts marks a value that has not been
     * measured; reset restores -1.
     */
    private long drawTime = -1;
    private long postAndDrawTime = -1;
    private int textViewsCount = -1;
    private int directViewsCount = -1;
    private boolean firstPage = true;
    /**
     * The heap readings start at -1 but reset does not touch them, so they carry over when the
     * entry is reused.
     */
    private long currentUsedMemForJavaHeap = -1L;
    private long currentUsedMemForNativeHeap = -1L;

    private long preRenderDelayMs = -1L;
    private long realPreRenderDelayMs = -1L;
    private long timeOffset = 0;

    private WatchEntryEvent watchEvent;
    private Map<String, String> extParams;

    /**
     * Keeps the posted task so that cancelTimeout can remove the same instance later.
     */
    private Runnable timeoutRunnable = null;
    private CTUIWatch.LogRenderSender logRenderSender;
    private CTUIWatch.LogRenderMemCollector logRenderMemCollector;

    private JSONObject h5Options;

    private float edgeIgnoreTop =0.3F;//范围：0~1 默认为30%屏幕高度
    private float edgeIgnoreBottom =0.15F;//范围：0~1 默认为15%屏幕高度
    private boolean customWatch = false;//是否用户手动测试
    //package cycle
    private long pkgLoadTime;
    private String crnLoadStep = "";
    private String crnInstanceState = "";
    private String crnInstanceID = "";
    private boolean crnIsRequestNewPkg = false;
    private int crnFetchFailCount = 0;

    private String crnLoadBusinessType = "";

    /**
     * Removes any pending timeout and drops the reference, so the next startTimeout adopts the
     * runnable it is given.
     */
    void cancelTimeout(){
        ThreadUtils.removeCallback(timeoutRunnable);
        timeoutRunnable = null;
    }

    /**
     * If a runnable is already held, the new one is ignored and the held one is passed to
     * postDelayed again; call cancelTimeout first to switch tasks.
     */
    void startTimeout(long delay, Runnable runnable){
        if (timeoutRunnable == null){
            timeoutRunnable = runnable;
        }
        ThreadUtils.postDelayed(timeoutRunnable,delay);
    }

    public String getCRNLoadBusinessType() {
        return crnLoadBusinessType;
    }

    public int getCheckTimes() {
        return checkTimes;
    }

    public String getClassName() {
        return className;
    }

    public int getCrnFetchFailCount() {
        return crnFetchFailCount;
    }

    public String getCrnInstanceID() {
        return crnInstanceID;
    }

    public String getCrnInstanceState() {
        return crnInstanceState;
    }

    public String getCrnLoadStep() {
        return crnLoadStep;
    }

    public long getCurrentUsedMemForJavaHeap(){
        return currentUsedMemForJavaHeap;
    }

    public long getCurrentUsedMemForNativeHeap(){
        return currentUsedMemForNativeHeap;
    }

    public int getDirectViewsCount() {
        return directViewsCount;
    }

    public long getDrawTime() {
        return drawTime;
    }

    public float getEdgeIgnoreBottom() {
        return edgeIgnoreBottom;
    }

    public float getEdgeIgnoreTop() {
        return edgeIgnoreTop;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getExceptionPage() {
        return exceptionPage;
    }

    public Map<String,String> getExtParams() {
        return extParams;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public String getFormatUrl() {
        // Builds a shortened, cacheable URL: it keeps only the initialPage query pair and strips
        // everything up to and including the segment after "/ctrip.android.view/".
        StringBuilder sb = new StringBuilder();
        if (url != null){
            sb.append(url);
        }
        // A cached result is returned once computed; setUrl and reset clear the cache, so it is
        // rebuilt only after the URL changes.
        if (!TextUtils.isEmpty(formatUrl)) return formatUrl;

        int indexForQuestion = sb.indexOf("?");
        // The check is > 0, so a "?" at position 0 leaves the query in place.
        if (indexForQuestion > 0){
            String initialPage = null;
            try {
                // The key is searched for anywhere in the string, not only in the query; the kept
                // text runs from the key up to the next "&" or the end, e.g. "initialPage=home".
                int indexForKey = sb.indexOf("initialPage");
                if (indexForKey > 0){
                    int indexForAnd = sb.indexOf("&",indexForKey);
                    if (indexForAnd < 0){
                        indexForAnd = sb.length();
                    }
                    initialPage = sb.substring(indexForKey,indexForAnd);
                }
            }catch (Exception e){
                if (Watch.forceWatch){
                    LogUtil.i("CTUIWatch","WatchEntry::====" + "未发现initialPage参数:" + e.getMessage());
                }
            }

            // Cuts the whole query, then re-appends only the initialPage pair if one was found.
            sb.delete(indexForQuestion,sb.length());

            if (!TextUtils.isEmpty(initialPage)){
                sb.append("?").append(initialPage);
            }
        }

        int indexForView = sb.indexOf("/ctrip.android.view/");
        if (indexForView > 0){
            try {
                sb.delete(0, indexForView + 20);

                int nextIndexForView = sb.indexOf("/");
                // Also drops the first path segment after the marker, and the slash that follows
                // it.
                if (nextIndexForView > 0) {
                    sb.delete(0, nextIndexForView + 1);
                }
            }catch (Exception e){
                if (Watch.forceWatch){
                    LogUtil.i("CTUIWatch","WatchEntry::====" + "url 解析异常:" + e.getMessage());
                }
            }
        }

        formatUrl = sb.toString();
        return formatUrl;
    }

    public JSONObject getH5Options() {
        return h5Options;
    }

    public String getInitialPage() {
        // read the initialPage query value from the url, else fall back to the default page
        if (!TextUtils.isEmpty(url)){
            // Reads the value from the URL on every call; the initialPage field is not used here.
            int startIndex = url.indexOf("initialPage=");
            if (startIndex > 0){
                int endIndex = url.indexOf("&",startIndex);
                if (endIndex < 0){
                    endIndex = url.length();
                }
                // 12 is the length of "initialPage=". For example, "x?a=1&initialPage=home&b=2"
                // yields "home". A key at index 0 fails the > 0 check, and the method then returns
                // "defaultPage".
                return url.substring(startIndex + 12,endIndex);
            }
        }
        return "defaultPage";
    }

    public CTUIWatch.LogRenderMemCollector getLogRenderMemCollector(){
        return logRenderMemCollector;
    }

    public CTUIWatch.LogRenderSender getLogRenderSender(){
        return logRenderSender;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public long getPkgLoadTime() {
        return pkgLoadTime;
    }

    public long getPostAndDrawTime() {
        return postAndDrawTime;
    }

    public long getPreRenderDelayMs() {
        return preRenderDelayMs;
    }

    public String getProductName() {
        return productName;
    }

    public long getRealPreRenderDelayMs() {
        return realPreRenderDelayMs;
    }

    public long getResumedTime() {
        return resumedTime;
    }

    public long getStartRenderTime(){
        if (startRenderTime == -1){
            return startTime;
        }else {
            return startRenderTime;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTextViewsCount() {
        return textViewsCount;
    }

    public long getTime() {
        // Elapsed milliseconds, e.g. start 1000 and finish 1850 give 850; right after reset both
        // are -1, so it returns 0.
        return finishTime - startTime;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public String getUrl() {
        return url;
    }

    public WatchEntryEvent getWatchEvent() {
        return watchEvent;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isCrnIsRequestNewPkg() {
        return crnIsRequestNewPkg;
    }

    public boolean isCustomWatch() {
        return customWatch;
    }

    public boolean isFirstPage(){
        return firstPage;
    }

    public boolean isSuccess() {
        // An explicit flag always wins; otherwise a null or empty errorType counts as success, so
        // a freshly reset entry reports true.
        if (success != null){
            return success;
        }
        return TextUtils.isEmpty(errorType);
    }

    public void reset(boolean isKeepPageInfo) {
        // Not touched here: firstPage, the heap readings, pkgLoadTime, the CRN instance id and
        // state, watchEvent and the log sender and collector, all of which carry over to the next
        // use.
        this.startTime = -1;
        this.startRenderTime = -1;
        this.resumedTime = -1;
        this.finishTime = -1;
        this.checkTimes = 0;
        this.pageType = PageType.nativePageType;
        this.productName = "";
        this.pageId = "";
        this.className = "";
        this.url = "";
        this.formatUrl = "";
        this.exceptionPage = "";
        this.errorType = "";
        this.success = null;
        this.background = false;
        this.initialPage = "defaultPage";

        this.active = false;
        this.drawTime = -1;
        this.postAndDrawTime = -1;
        this.textViewsCount = -1;
        this.directViewsCount = -1;
        this.preRenderDelayMs = -1L;
        this.realPreRenderDelayMs = -1L;
        this.timeOffset = 0;
        // Only the reference is dropped; use cancelTimeout to also remove the posted callback.
        timeoutRunnable = null;

        if (isKeepPageInfo){
            this.extParams = null;
            this.pageName = "";
        }

        this.edgeIgnoreTop = 0.3F;
        this.edgeIgnoreBottom =0.15F;
        this.h5Options = null;

        this.crnLoadStep = "";
        this.crnLoadBusinessType = "";
        this.crnIsRequestNewPkg = false;
        this.crnFetchFailCount = 0;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setCRNLoadBusinessType(String crnLoadBusinessType) {
        this.crnLoadBusinessType = crnLoadBusinessType;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCrnFetchFailCount(int crnFetchFailCount) {
        this.crnFetchFailCount = crnFetchFailCount;
    }

    public void setCrnInstanceID(String crnInstanceID) {
        this.crnInstanceID = crnInstanceID;
    }

    public void setCrnInstanceState(String crnInstanceState) {
        this.crnInstanceState = crnInstanceState;
    }

    public void setCrnIsRequestNewPkg(boolean crnIsRequestNewPkg) {
        this.crnIsRequestNewPkg = crnIsRequestNewPkg;
    }

    public void setCrnLoadStep(String crnLoadStep) {
        this.crnLoadStep = crnLoadStep;
    }

    public void setCurrentUsedMemForJavaHeap(long currentUsedMemForJavaHeap) {
        this.currentUsedMemForJavaHeap = currentUsedMemForJavaHeap;
        LogUtil.e("UIWatch-END",className + ":当前Java Heap Use:" + currentUsedMemForJavaHeap);
    }

    public void setCurrentUsedMemForNativeHeap(long currentUsedMemForNativeHeap) {
        this.currentUsedMemForNativeHeap = currentUsedMemForNativeHeap;
        LogUtil.e("UIWatch-END",className + ":当前Native Heap Use:" + currentUsedMemForNativeHeap);
    }

    public void setCustomWatch(boolean customWatch) {
        this.customWatch = customWatch;
    }

    public void setDrawTime(long drawTime) {
        this.drawTime = drawTime;
    }

    /**
     * 设置截屏边缘忽略比不的底部
     * @param edgeIgnore 范围：0~1
     */
    public void setEdgeIgnoreBottom(float edgeIgnore) {
        // Values outside 0 to 1 are silently ignored, so 1.2 leaves the previous value (0.15 by
        // default) in place.
        if (edgeIgnore > 1 || edgeIgnore < 0){
            return;
        }
        this.edgeIgnoreBottom = edgeIgnore;
    }

    /**
     * 设置截屏边缘忽略比不的顶部
     * @param edgeIgnore 范围：0~1
     */
    public void setEdgeIgnoreTop(float edgeIgnore) {
        // Same range rule as the bottom margin: out-of-range input keeps the previous value, 0.3
        // by default.
        if (edgeIgnore > 1 || edgeIgnore < 0){
            return;
        }
        this.edgeIgnoreTop = edgeIgnore;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setExceptionPage(String exceptionPage) {
        this.exceptionPage = exceptionPage;
    }

    public void setExtParams(Map<String, String> params) {
        // The first map is stored by reference, and later maps are merged into it, so the caller's
        // first map is changed. For example, setting {A=1} and then {B=2} leaves one map holding A
        // and B; null input is ignored once a map exists.
        if (extParams == null){
            extParams = params;
        }else if (params != null){
            extParams.putAll(params);
        }
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setFirstPage(boolean firstPage){
        this.firstPage = firstPage;
    }

    public void setH5Options(JSONObject options) {
        this.h5Options = options;
    }

    public void setInitialPage(String initialPage) {
        this.initialPage = initialPage;
    }

    public void setLogRenderMemCollector(CTUIWatch.LogRenderMemCollector logRenderMemCollector) {
        this.logRenderMemCollector = logRenderMemCollector;
    }

    public void setLogRenderSender(CTUIWatch.LogRenderSender logRenderSender) {
        if (this.logRenderSender != null){
            this.logRenderSender = null;
        }
        this.logRenderSender = logRenderSender;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setPkgLoadTime(long pkgLoadTime) {
        this.pkgLoadTime = pkgLoadTime;
    }

    public void setPostAndDrawTime(long postAndDrawTime) {
        this.postAndDrawTime = postAndDrawTime;
    }

    public void setPreRenderDelayMs(long preRenderDelayMs) {
        this.preRenderDelayMs = preRenderDelayMs;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRealPreRenderDelayMs(long realPreRenderDelayMs) {
        this.realPreRenderDelayMs = realPreRenderDelayMs;
    }

    public void setResumedTime(long resumedTime) {
        this.resumedTime = resumedTime;
    }

    public void setStartRenderTime(long startRenderTime){
        this.startRenderTime = startRenderTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSuccess(Boolean isSuccess) {
        this.success = isSuccess;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setUrl(String url) {
        // Clears the cached short form so that getFormatUrl rebuilds it from the new URL.
        this.formatUrl = "";
        this.url = url;
    }

    /**
     * The text count comes first in the argument list and the direct count second; each goes to
     * the matching field.
     */
    public void setViewsCount(int textViewsCount,int directViewsCount){
        this.directViewsCount = directViewsCount;
        this.textViewsCount = textViewsCount;
    }

    public void setWatchEvent(WatchEntryEvent watchEvent) {
        this.watchEvent = watchEvent;
    }

    @Override
    public String toString() {
        // Debug text covering most of the state; success, pageName, the heap readings, the edge
        // margins, h5Options and crnLoadStep are left out, and formatUrl shows only the cached
        // value, which is empty until getFormatUrl runs.
        return "WatchEntry{" +
                "startTime=" + startTime +
                ", startRenderTime=" + startRenderTime +
                ", resumedTime=" + resumedTime +
                ", finishTime=" + finishTime +
                ", checkTimes=" + checkTimes +
                ", pageType='" + pageType + '\'' +
                ", productName='" + productName + '\'' +
                ", pageId='" + pageId + '\'' +
                ", className='" + className + '\'' +
                ", url='" + url + '\'' +
                ", formatUrl='" + formatUrl + '\'' +
                ", exceptionPage='" + exceptionPage + '\'' +
                ", errorType='" + errorType + '\'' +
                ", isBackground=" + background +
                ", initialPage='" + initialPage + '\'' +
                ", isActive=" + active +
                ", drawTime=" + drawTime +
                ", postAndDrawTime=" + postAndDrawTime +
                ", textViewsCount=" + textViewsCount +
                ", directViewsCount=" + directViewsCount +
                ", timeoutRunnable=" + timeoutRunnable +
                ", pkgLoadTime=" + pkgLoadTime +
                ", crnInstanceState=" + crnInstanceState +
                ", crnInstanceID=" + crnInstanceID +
                ", extParams=" + extParams +
                '}';
    }
}
