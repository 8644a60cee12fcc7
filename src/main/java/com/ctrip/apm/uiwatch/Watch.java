/*
 * Singleton that tracks how long each activity takes to show its first screen, keyed by
 * Activity.hashCode() in both the entry collector and the static watchingHashes set.
 * startWatchActivity marks the activity as watching, classifies it as H5, CRN or Native from the
 * configured class sets, and arms a 15 s TimeoutCheck. It then either waits for a global layout
 * and hands off to UIWatchExecutor's pixel sampling, or repeatedly scans the view tree for visible
 * TextViews and target views. Paths end in finishWatch or finishWatchAt, which apply the same
 * gates, clear the watching flag, deactivate the entry, stamp the finish time and invoke the
 * callback. The timeout, user-leave and load-failure hooks set an error type before finishing, and
 * the record methods add draw times and view counts only while an entry passes those gates.
 */
package com.ctrip.apm.uiwatch;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 首屏监控：通过解析层级页面的节点信息，根据节点类型和文本信息，判定指定页面是否加载完成
 */
public class Watch {
    public static final String logTag = "CTUIWatch";
    private static final int maxScanDepth = 5;
    /**
     * collectTexts stops collecting once 5 qualifying TextViews are held.
     */
    private static final int maxTextCount = 5;
    /**
     * A text scan that finds at least 2 qualifying TextViews counts the page as loaded.
     */
    private static final int minTextCount = 2;
    private static final Watch instance = new Watch();

    /**
     * Read by UIWatchExecutor.hasEnoughColors to choose its distinct-colour threshold.
     */
    public static boolean forceWatch = false;

    // 正在被Watch的Activity Hash值
    static Set<Integer> watchingHashes = new HashSet<>();
    /**
     * Per-activity entries keyed by Activity.hashCode(); every lookup in this class uses that key.
     */
    private WatchEntryCollector entries = new WatchEntryCollector();

    public static void setSkipTexts(List<String> skipTexts) {
        Watch.skipTexts = skipTexts;
    }

    public static void setReOrderProvider(ReOrderProvider reOrderProvider) {
        Watch.reOrderProvider = reOrderProvider;
    }

    private WatchCallback callback;

    /**
     * Substring keywords; an entry whose URL contains any of them is never finished or updated by
     * the gated methods.
     */
    private final HashSet<String> excludedUrlKeywords = new HashSet<>();
    /**
     * Matched by exact class equality in collectTexts; a visible instance ends the text scan
     * immediately.
     */
    public static List<Class> targetViewClasses = new ArrayList<>();
    /**
     * TextViews whose whole text equals one of these strings are not counted as content.
     */
    public static List<String> skipTexts = Arrays.asList("精彩即将呈现", "再试一次", "请检查网络设置后再试", "网络不给力_正在加载中");
    UIWatchExecutor uiWatchExecutor = new UIWatchExecutor();
    /**
     * getPageType classifies these activity classes, and their subclasses, as H5 or CRN; a null
     * set is skipped.
     */
    static Set<Class> h5Classes;
    static Set<Class> crnClasses;
    /**
     * Optional source of drawing order for sortChildren; when null, child index order is used.
     */
    private static ReOrderProvider reOrderProvider;

    private Watch() {
    }

    /**
     * sortChildren treats a null result as a reason to drop ordering for the whole group, and an
     * exception as a fallback to the child index.
     */
    public interface ReOrderProvider {
        Integer getChildOrder(ViewGroup vg, int childIndex);
    }

    private boolean isVisibleOnScreen(View view) {
        // Activity 不可见时
        if (!view.isShown()) {
            return false;
        }

        // 对于 Fragment 使用了 ShowAndHide 方式，调用 FragmentTransaction#show 和 hide 方法的控件
        // view.isShown() 和 view.getLocalVisibleRect(Rect) 方法都会返回 true
        Rect rect = new Rect();
        boolean hasGlobalRect = view.getGlobalVisibleRect(rect);
        return hasGlobalRect;
    }

    /**
     * 添加需要查找的指定 view 类型
     */
    public static void addTargetViewClass(Class targetViewClazz) {
        targetViewClasses.add(targetViewClazz);
    }

    /**
     * 首屏时间监控时，检测文本框，以便判断页面刷新是否完成
     *
     * @param brief     收集到的可见文本框，达到指定数量即停止遍历，避免卡ui
     * @param foundView 收集到的指定类型 view
     * @return 是否已经到了边界，可以不再接着遍历
     */
    private boolean collectTexts(Rect watchRect, View descendant, List<TextView> brief, List<View> foundView) {
        // A subtree that does not overlap the watch rect is pruned by returning false, which lets
        // the parent continue with siblings; a true return stops the whole traversal.
        if (!intersectsRect(watchRect, descendant)) {
            return false;
        }
        // Checked before visiting, so once 5 texts are held no further node is examined.
        if (brief.size() >= maxTextCount) {
            return true;
        }
        if (descendant instanceof TextView) {
            TextView tv = (TextView) descendant;
            String text = tv.getText().toString();
            // Single-character texts are ignored; a text must also be visible inside the watch
            // rect and must not be a skip text.
            if (isVisibleInRect(watchRect, descendant) && text.length() > 1 && !skipTexts.contains(text)) {
                brief.add(tv);
            }

            if (brief.size() >= maxTextCount) {
                return true;
            }
        } else if (descendant instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) descendant;
            // 已绘制且不透明的子节点区域，被其完全遮盖的子节点不再遍历
            List<Rect> hasDrawnRect = new ArrayList<Rect>();
            // Children come topmost first, so an opaque child recorded in hasDrawnRect can hide
            // the children drawn beneath it.
            Map<Integer, View> zSortedChildren = sortChildren(vg);
            // Null means the ReOrderProvider gave no order; this group is skipped, but other
            // branches are still scanned.
            if (null == zSortedChildren) return false;
            for (View child : zSortedChildren.values()) {
                Rect childRect = new Rect();
                child.getGlobalVisibleRect(childRect);
                boolean overShadowed = false;
                if (!hasDrawnRect.isEmpty()) {
                    for (Rect r : hasDrawnRect) {
                        // Only full containment counts as covered; a partly covered child is still
                        // scanned.
                        if (r.contains(childRect)) {
                            overShadowed = true;
                            break;
                        }
                    }
                }
                if (!overShadowed) {
                    if (collectTexts(watchRect, child, brief, foundView)) {
                        return true;
                    }
                    // A child's rect is added only after its own subtree was scanned, and only if
                    // the child is shown with a fully opaque background.
                    if (child.getBackground() != null && child.getBackground().getAlpha() == 255 && child.isShown()) {
                        hasDrawnRect.add(childRect);
                    }
                }
            }
        }

        // Target classes match by exact class, not by subclass; a match stops the traversal even
        // for a ViewGroup whose children were already scanned.
        if (targetViewClasses.contains(descendant.getClass()) && isVisibleInRect(watchRect, descendant)) {  //找到想找的view，停下
            foundView.add(descendant);
            return true;
        }

        return false;
    }

    public static Watch getInstance() {
        return instance;
    }

    /**
     * Builds a band in screen coordinates that drops the configured top and bottom fractions.
     * Example: height 1920, edgeIgnoreTop 0.1 and edgeIgnoreBottom 0.05 give top 192 and bottom
     * 1920 − 96 = 1824, across the full width.
     */
    public static Rect getWatchRect(WatchEntry entry) {
        DisplayMetrics dm = FoundationContextHolder.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // 首屏上下边界按配置的比例忽略
        int ignoreHeightTop = (int) (screenHeight * entry.getEdgeIgnoreTop());
        int ignoreHeightBottom = (int) (screenHeight * entry.getEdgeIgnoreBottom());
        Rect watchRect = new Rect();
        watchRect.top = ignoreHeightTop;
        watchRect.bottom = screenHeight - ignoreHeightBottom;
        watchRect.left = 0;
        watchRect.right = screenWidth;
        return watchRect;
    }

    private boolean intersectsRect(Rect watchRect, View descendant) {
        Rect rect = new Rect();
        // The global visible rect is in screen coordinates, the same space as getWatchRect.
        descendant.getGlobalVisibleRect(rect);
        return Rect.intersects(rect, watchRect);
    }

    private boolean isVisibleInRect(Rect watchRect, View descendant) {
        Rect rect = new Rect();
        descendant.getGlobalVisibleRect(rect);
        return Rect.intersects(rect, watchRect) && isVisibleOnScreen(descendant);
    }

    public static boolean isWatching(Activity activity) {
        if (watchingHashes.contains(activity.hashCode())) {
            LogUtil.i(logTag, activity.getClass().getName() + " is watching");
            return true;
        }
        return false;
    }

    /**
     * 按照子 view 的顺序（ReOrderProvider 给出的顺序，否则为子 view 下标）从高到低排列
     */
    private Map<Integer, View> sortChildren(ViewGroup vg) {
        long startTime = System.currentTimeMillis();
        // A descending comparator makes iteration run from the highest key to the lowest. Without
        // a provider, children 0, 1 and 2 get keys 0, 1 and 2 and come back as 2, 1, 0. Equal keys
        // from a provider overwrite each other; because the loop runs from the last index down,
        // the lower-index child is the one kept.
        Map<Integer, View> viewMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs.compareTo(lhs);
            }
        });

        for (int idx = vg.getChildCount() - 1; idx >= 0; idx--) {
            int z;
            if (null != reOrderProvider) {
                try {
                    Integer zz = reOrderProvider.getChildOrder(vg, idx);
                    if (zz == null) {
                        // One null order discards ordering for the whole group.
                        return null;
                    }
                    z = zz;
                } catch (Exception e) {
                    // A throwing provider falls back to the child index for that child only.
                    z = idx;
                }
            } else {
                z = idx;
            }

            View view = vg.getChildAt(idx);
            viewMap.put(z, view);
        }
        return viewMap;
    }

    void addExcludedUrlKeywords(Set<String> keywords) {
        if (keywords != null) {
            excludedUrlKeywords.addAll(keywords);
        }
    }

    void putEntry(int key, WatchEntry entity) {
        entries.put(key, entity);
    }

    void setCallback(WatchCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始监控页面加载
     *
     * @param skipCheck 是否忽略检查节点
     */
    void startWatchActivity(Activity activity, boolean skipCheck, boolean waitForView, boolean listenDraw, boolean isH5Ready, CTUIWatch.StartWatchCallback cb) {
        // Activity classes annotated with UIWatchIgnore are never watched.
        if (activity.getClass().isAnnotationPresent(UIWatchIgnore.class)) {
            LogUtil.i(logTag, activity.getClass().getName() + " is UIWatchIgnore");
            return;
        }
        if (isWatching(activity)) {
            LogUtil.i(logTag, activity.getClass().getName() + " is watching");
            return;
        }
        final int hashCode = activity.hashCode();
        // The hash is marked watching before the skipCheck exit, so a skipped check still blocks
        // another start until finishWatch clears it.
        setWatching(hashCode, true);
        String pageType = getPageType(activity.getClass());
        final WatchEntry watchEntry = entries.get(activity.hashCode());
        watchEntry.setPageType(pageType);
        watchEntry.setLogRenderSender(null);
        if ("CRN".equals(pageType)) {
            watchEntry.setCrnLoadStep("crn_create_view");
        }

        if (skipCheck) {
            return;
        }

        if (callback != null) {
            callback.startCheck();
        }
        // Any earlier timer is cancelled before a new 15 s TimeoutCheck is armed.
        watchEntry.cancelTimeout();
        watchEntry.startTimeout(UIWatchExecutor.timeoutMs, new TimeoutCheck(activity, uiWatchExecutor));

        final Activity finalActivity = activity;

        // Routing: H5 with isH5Ready goes to onWatchReady. Other H5 pages, and CRN pages without
        // waitForView, get pixel sampling after layout. CRN pages with waitForView, and Native
        // pages, get the text scan.
        boolean isNative = true;
        if (StringUtil.equalsIgnoreCase(pageType, "H5") || (StringUtil.equalsIgnoreCase(pageType, "CRN") && !waitForView)) {
            isNative = false;
        }
        final boolean finalIsNative = isNative;
        boolean finalIsH5Ready = false;
        if ((StringUtil.equalsIgnoreCase(pageType, "H5") && isH5Ready)) {
            finalIsH5Ready = true;
        }

        if (cb != null) {
            cb.startWatch();
        }

        if (finalIsH5Ready) { // h5业务层调用
            onWatchReady();
        } else if (!finalIsNative) { // H5 和 CRN 页面
            waitForLayout(activity);  // 使用onGlobalLayout监听后做像素采样
        } else { // Native 页面扫描文本节点
            scheduleTextCheck(watchEntry, finalActivity, listenDraw, waitForView);
        }
    }

    /**
     * 等待页面 layout 完成后开始像素采样检测
     */
    public void waitForLayout(final Activity activity) {
        // The listener removes itself on its first callback, so one global layout starts a single
        // pixel-sampling poll.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                uiWatchExecutor.startWatch(activity);
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    void onTimeout(int activityHashCode, String pageType) {
        // pageType comes from getPageTypeOfView and records what the decor view showed when time
        // ran out.
        WatchEntry entry = getEntry(activityHashCode);
        if (entry == null) {
            return;
        }

        entry.setErrorType("check-time-out");
        entry.setExceptionPage(pageType);
        finishWatch(activityHashCode);
        // The log sender is invoked even when finishWatch returned early through one of its gates.
        if (entry.getLogRenderSender() != null) {
            entry.getLogRenderSender().send(true);
        }
    }

    void incrementCheckTimes(int activityHashCode) {
        WatchEntry entry = getEntry(activityHashCode);
        entry.checkTimes++;
    }

    void onCrnLoadFail(Activity activity) {
        if (activity == null) {
            return;
        }
        WatchEntry entry = getInstance().getEntry(activity.hashCode());
        if (entry == null) {
            return;
        }

        entry.setErrorType("crn-load-fail");
        finishWatch(activity.hashCode());
        if (entry.getLogRenderSender() != null) {
            entry.getLogRenderSender().send(true);
        }
    }

    void setWatching(int hashCode, boolean isWatching) {
        if (isWatching) {
            watchingHashes.add(hashCode);
        } else {
            watchingHashes.remove(hashCode);
        }
    }

    public void onWatchReady() {
    }

    public String truncateText(String s) {
        if (s != null && s.length() > 10) {
            return s.substring(0, 10);
        }
        return s;
    }

    public WatchEntry getEntry(int activityHashCode) {
        return entries.get(activityHashCode);
    }

    /**
     * H5 classes are checked before CRN classes, so a class that matches both is H5;
     * isAssignableFrom also matches subclasses.
     */
    String getPageType(Class<?> clazz) {
        if (h5Classes != null) {
            for (Class activityClazz : h5Classes) {
                if(activityClazz == null) continue;
                if (activityClazz.isAssignableFrom(clazz)) {
                    return "H5";
                }
            }
        }
        if (crnClasses != null) {
            for (Class activityClazz : crnClasses) {
                if(activityClazz == null) continue;
                if (activityClazz.isAssignableFrom(clazz)) {
                    return "CRN";
                }
            }
        }
        return "Native";
    }

    void onH5LoadFail(Activity activity) {
        if (activity == null) {
            return;
        }
        WatchEntry entry = getInstance().getEntry(activity.hashCode());
        try {
            // The tag is cleared before the entry check, so it is cleared even when there is no
            // entry; setTag throws IllegalArgumentException for a key that is not an app resource
            // id, and that case is logged and ignored.
            activity.getWindow().getDecorView().setTag(8686975, null);
        } catch (IllegalArgumentException e) {
            LogUtil.e(logTag, "clear decor view tag failed");
        }
        if (entry == null) {
            return;
        }

        entry.setErrorType("h5-load-fail");
        finishWatch(activity.hashCode());
        if (entry.getLogRenderSender() != null) {
            entry.getLogRenderSender().send(true);
        }
    }

    /**
     * Uses substring matching; a null URL is never excluded, and null keywords are skipped.
     */
    public boolean isExcludedUrl(String url) {
        if (url == null) {
            return false;
        }
        for (String excludedUrlKeyword : excludedUrlKeywords) {
            if (excludedUrlKeyword != null && url.contains(excludedUrlKeyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized together with finishWatchAt, so finishes from the sampling worker, the text
     * scan and the timeout test and clear the active flag under one lock, and the callback runs at
     * most once per activation. Gates: the entry exists and is active, the class name is set, the
     * URL is not excluded and the start time is positive. A failed gate changes nothing, including
     * the watching flag.
     */
    synchronized void finishWatch(final int activityHashCode) {
        WatchEntry entity = getEntry(activityHashCode);
        if (entity == null) {
            return;
        }

        if (!entity.isActive()) {
            return;
        }

        if (TextUtils.isEmpty(entity.getClassName())) {
            return;
        }

        if (isExcludedUrl(entity.getUrl())) {
            return;
        }

        // 没有开始时间
        if (entity.getStartTime() <= 0) {
            return;
        }

        // Clearing the watching hash stops a pending text-scan loop, and deactivating the entry
        // stops the pixel poll.
        setWatching(activityHashCode, false);
        entity.setActive(false);
        entity.cancelTimeout();
        final WatchEntry finalEntity = entity;

        entity.setFinishTime(System.currentTimeMillis());
        //回调
        if (callback != null) {
            callback.callback(finalEntity);
        }

        LogUtil.i(logTag, finalEntity.toString());
    }

    /**
     * Same gates and effects as finishWatch, but stamps the caller-supplied finishedTime instead
     * of the current time.
     */
    public synchronized void finishWatchAt(final int activityHashCode, long finishedTime) {
        WatchEntry entity = getEntry(activityHashCode);
        if (entity == null) {
            return;
        }
        if (!entity.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(entity.getClassName())) {
            return;
        }
        if (isExcludedUrl(entity.getUrl())) {
            return;
        }
        // 没有开始时间
        if (entity.getStartTime() <= 0) {
            return;
        }
        setWatching(activityHashCode, false);
        entity.setActive(false);
        entity.cancelTimeout();
        final WatchEntry finalEntity = entity;
        entity.setFinishTime(finishedTime);
        //回调
        if (callback != null) {
            callback.callback(finalEntity);
        }
        LogUtil.i(logTag, finalEntity.toString());
    }

    void onUserLeave(Activity activity) {
        if (activity == null) {
            return;
        }
        int activityHashCode = activity.hashCode();
        WatchEntry entry = getEntry(activityHashCode);
        if (entry == null) {
            return;
        }

        entry.setErrorType("user-leave-page");
        finishWatch(activityHashCode);
        if (entry.getLogRenderSender() != null) {
            entry.getLogRenderSender().send(true);
        }
    }

    /**
     * Uses the same gates as finishWatch, so after a watch finishes this method and the other
     * record methods do nothing.
     */
    void recordDrawTime(int activityHashCode) {
        WatchEntry entity = getEntry(activityHashCode);
        if (entity == null) {
            return;
        }
        if (!entity.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(entity.getClassName())) {
            return;
        }
        if (isExcludedUrl(entity.getUrl())) {
            return;
        }
        // 没有开始时间
        if (entity.getStartTime() <= 0) {
            return;
        }

        entity.setDrawTime(System.currentTimeMillis());
    }

    void recordPostAndDrawTime(int activityHashCode) {
        WatchEntry entity = getEntry(activityHashCode);
        if (entity == null) {
            return;
        }
        if (!entity.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(entity.getClassName())) {
            return;
        }
        if (isExcludedUrl(entity.getUrl())) {
            return;
        }
        // 没有开始时间
        if (entity.getStartTime() <= 0) {
            return;
        }

        entity.setPostAndDrawTime(System.currentTimeMillis());
    }

    void recordViewsCount(int activityHashCode, int textCount, int viewCount) {
        WatchEntry entity = getEntry(activityHashCode);
        if (entity == null) {
            return;
        }
        if (!entity.isActive()) {
            return;
        }
        if (TextUtils.isEmpty(entity.getClassName())) {
            return;
        }
        if (isExcludedUrl(entity.getUrl())) {
            return;
        }
        // 没有开始时间
        if (entity.getStartTime() <= 0) {
            return;
        }
        entity.setViewsCount(textCount, viewCount);
    }

    void removeEntry(int activityHashCode) {
        entries.delete(activityHashCode);
    }

    /**
     * Holds the activity through a weak reference so a pending timeout does not keep it alive; if
     * the activity was collected, no timeout is reported.
     */
    private static class TimeoutCheck implements Runnable {
        private final WeakReference<Activity> activityRef;
        private UIWatchExecutor uiWatchExecutor;

        public TimeoutCheck(Activity activity, UIWatchExecutor executor) {
            this.activityRef = new WeakReference<>(activity);
            uiWatchExecutor = executor;
        }

        @Override
        public void run() {
            final Activity activity = activityRef.get();
            if (activity != null) {
                Watch.getInstance().onTimeout(activity.hashCode(), UIWatchExecutor.getPageTypeOfView(activity.getWindow().getDecorView()));
            }
        }
    }

    public void scheduleTextCheck(final WatchEntry watchEntry, final Activity activity, boolean listenDraw, final boolean waitForView) {
        final Rect watchRect = getWatchRect(watchEntry);
        // Re-posts itself every 60 ms, with no attempt cap, until 2 texts or a target view are
        // found. It stops once the hash leaves watchingHashes, which every successful finish does,
        // or when the entry is a custom watch.
        final Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                if (!watchingHashes.contains(activity.hashCode())) {
                    return;
                }
                if (watchEntry.isCustomWatch()) {
                    return;
                }

                List<TextView> brief = new ArrayList<>();
                List<View> foundView = new ArrayList<>();
                getInstance().incrementCheckTimes(activity.hashCode());
                boolean finded = collectTexts(watchRect, activity.getWindow().getDecorView(), brief, foundView);
                recordViewsCount(activity.hashCode(), brief.size(), foundView.size());

                if (brief.size() > 0) {
                    Map<String, String> extParams = new HashMap<>();
                    StringBuilder params = new StringBuilder();
                    for (TextView tv : brief) {
                        // Each text is cut to 10 chars and followed by _,_, e.g. "Hotel" and
                        // "Flight booking" give "Hotel_,_Flight boo_,_".
                        params.append(truncateText(tv.getText().toString())).append("_,_");
                    }
                    String scanTexts = params.toString();
                    LogUtil.i(logTag, "scanTextViews:" + scanTexts);
                    extParams.put("scanTexts", scanTexts);
                    watchEntry.setExtParams(extParams);
                }
                // finded is true only when a target view stopped the scan or 5 texts were reached;
                // otherwise 2 texts are enough.
                if (finded || brief.size() >= minTextCount) {
                    if (activity instanceof CTUIWatchInfoProvider) {
                        watchEntry.setExtParams(((CTUIWatchInfoProvider) activity).getWatchPageExtUserInfo());
                    }
                    getInstance().finishWatch(activity.hashCode());
                } else {
                    ThreadUtils.postDelayed(this, 60L);
                }
            }
        };

        if (listenDraw) {
            final ViewTreeObserver.OnDrawListener onDrawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    LogUtil.e("UIWatch", "onDrawListener");
                    getInstance().recordDrawTime(activity.hashCode());
                    final ViewTreeObserver.OnDrawListener self = this;
                    // Removal is posted because ViewTreeObserver throws if an OnDrawListener is
                    // removed while onDraw is being dispatched; until the post runs, further draws
                    // record the draw time again.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(self);
                        }
                    });
                }
            };
            activity.getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(onDrawListener);

            // The decor-view post leads through WatchDrawRunnable and then WatchPostRunnable; with
            // waitForView that chain runs the text check, otherwise it finishes the watch
            // directly.
            activity.getWindow().getDecorView().post(new WatchDrawRunnable(this, waitForView, activity, checkRunnable));
        } else {
            // Without draw listening, the text check starts at once through ThreadUtils.post.
            ThreadUtils.post(checkRunnable);
        }
    }
}
