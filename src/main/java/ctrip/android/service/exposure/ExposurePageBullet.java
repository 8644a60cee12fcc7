/*
 * Tracks which registered views of one activity are on screen, and moves each view's exposure
 * record through start, pause, restart and end. Records are kept in maps keyed by watch id, with
 * one map per page id. currentExposure is the active page's map, and initIfNeeded must run before
 * addTargetView or changeToPage so the maps exist. Per-view state lives in View tags: the
 * registration records, the newest record, the scroll listener, and a flag set once a pre-draw saw
 * the view. A pre-draw listener starts the first exposure, a scroll listener then toggles exposure
 * as visibility changes, and a detach listener ends an open exposure.
 */
package ctrip.android.service.exposure;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ExposurePageBullet {

    /**
     * Key of the map that collects views before any page id is set; the first changeToPage removes
     * this key and files the same map under the real page id.
     */
    private static final String defaultPagePageId = "_default_page_";

    /**
     * Keys for View.setTag(int, Object), so the per-view state travels with the view itself.
     */
    private final static int DELEGATE_TAG_ID = 86862393;
    /**
     * Set to true once the pre-draw listener has seen the view visible; until then the scroll
     * listener ignores events.
     */
    private final static int DELEGATE_TAG_OLD_VISIBILITY = 86862392;
    /**
     * Holds the scroll listener; addTargetView uses its presence to avoid installing listeners
     * twice on the same view.
     */
    private final static int DELEGATE_TAG_PRE_DRAW = 86862394;
    /**
     * Set of ExposureVisibleInfo records, one added per addTargetView call for this view.
     */
    private final static int DELEGATE_TAG_VIEW_INFO = 86862395;
    /**
     * The newest record; only this one starts or ends exposure on scroll, and older ones are
     * closed and removed.
     */
    private final static int DELEGATE_TAG_VIEW_INFO_LASTEDT = 86862396;

    private boolean initialized;
    /**
     * Page id to (watch id to record); created by initIfNeeded.
     */
    private Map<String, Map<String, ExposureViewInfo>> targetExposureWithPageId;
    /**
     * The same map instance that is stored in targetExposureWithPageId under the active page id,
     * so changes through either reference are shared.
     */
    private Map<String, ExposureViewInfo> currentExposure;
    /**
     * Stays empty until the first changeToPage; that first call adopts the existing map instead of
     * pausing and switching.
     */
    private String currentPageId;
    private ViewExposureWeapon.ViewExposureListener viewExposureListener;

    public ExposurePageBullet(ViewExposureWeapon.ViewExposureListener viewExposureListener){
        this.viewExposureListener = viewExposureListener;
    }

    /**
     * Builds the watch id from the view hash code and page id, e.g. hash 12345 and page "home"
     * give "12345_home"; a null view gives just the page id. ExposureViewInfo.parseWatchId splits
     * it back at the first underscore.
     */
    private String generateWatchId(View v,String pageId){
        String watchId = pageId;
        if(v!=null){
            int idCode = v.hashCode();
            watchId = idCode + "_" + pageId;
        }
        return watchId;
    }

    /**
     * A view counts as visible only when it is VISIBLE, has a parent, and getGlobalVisibleRect
     * reports part of it on screen.
     */
    private boolean visible(View target) {
        if (target.getVisibility() != View.VISIBLE) {
            return false;
        } else if (target.getParent() == null) {
            return false;
        }
        return target.getGlobalVisibleRect(new Rect());
    }

    /**
     * 设置页面下的目标View
     *
     * @param targetView   重点目标View
     */
    void addTargetView(final View targetView, String pagePageId, Map<String, String> userData) {
        // Re-adding a view with the same watch id reuses its existing ExposureViewInfo, so its
        // count and timing carry on.
        final String watchId = generateWatchId(targetView,pagePageId);
        targetView.setTag(DELEGATE_TAG_ID, watchId);
        if (!currentExposure.containsKey(watchId)) {
            ExposureViewInfo exposureViewInfo = new ExposureViewInfo(watchId,targetView,userData,viewExposureListener);
            currentExposure.put(watchId, exposureViewInfo);
        }

        final ExposureViewInfo exposureViewInfo = currentExposure.get(watchId);

        // Each call adds a fresh record with oldVisible false and makes it the newest.
        // Remove-then-add makes the set hold this instance rather than an earlier one that equals
        // it.
        Set<ExposureVisibleInfo> vieInfos = (Set<ExposureVisibleInfo>) targetView.getTag(DELEGATE_TAG_VIEW_INFO);
        if(vieInfos == null){
            // A copy-on-write set lets the scroll listener remove entries while it iterates over
            // the set.
            vieInfos = new CopyOnWriteArraySet<>();
            targetView.setTag(DELEGATE_TAG_VIEW_INFO,vieInfos);
        }

        ExposureVisibleInfo exposureVisibleInfo = new ExposureVisibleInfo(false, exposureViewInfo);
        vieInfos.remove(exposureVisibleInfo);
        vieInfos.add(exposureVisibleInfo);
        targetView.setTag(DELEGATE_TAG_VIEW_INFO_LASTEDT,exposureVisibleInfo);

        // Listeners are attached only on the first registration; later calls only swap the records
        // read from the tags.
        if(targetView.getTag(DELEGATE_TAG_PRE_DRAW) != null){
            return;
        }
        ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scroll events are ignored until onPreDraw has started the first exposure, so
                // that start is never reported twice.
                if(targetView.getTag(DELEGATE_TAG_OLD_VISIBILITY) == null){
                    return;
                }
                Set<ExposureVisibleInfo> viewInfos = (Set<ExposureVisibleInfo>) targetView.getTag(DELEGATE_TAG_VIEW_INFO);
                ExposureVisibleInfo last = (ExposureVisibleInfo) targetView.getTag(DELEGATE_TAG_VIEW_INFO_LASTEDT);
                // Visibility is recomputed and stored on every record. Only the newest record
                // changes exposure: for example, oldVisible true and the view scrolled off calls
                // endExposure once, and the next scroll (false to false) does nothing.
                for(final ExposureVisibleInfo viewInfo: viewInfos){
                    final boolean oldVisible = viewInfo.oldVisible;
                    final boolean newVisible = visible(targetView);
                    viewInfo.oldVisible = newVisible;
                    if(last == viewInfo) {
                        if (oldVisible && !newVisible) {
                            ExposureUtils.log(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("VISIABLE_CHAGE-用户看不见了", viewInfo.exposureViewInfo.watchId + "  OLD:" + oldVisible + ", NEW:" + newVisible);
                                }
                            });
                            viewInfo.exposureViewInfo.endExposure();
                        } else if (!oldVisible && newVisible) {
                            ExposureUtils.log(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("VISIABLE_CHAGE-用户曝光了", viewInfo.exposureViewInfo.watchId + "  OLD:" + oldVisible + ", NEW:" + newVisible);
                                }
                            });
                            viewInfo.exposureViewInfo.startExposure();
                        }
                    }else {
                        // stale entries from earlier registrations are closed and dropped
                        if(viewInfo.exposureViewInfo.isInExposure()) {
                            ExposureUtils.log(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e("VISIABLE_CHAGE-用户看不见了 old", viewInfo.exposureViewInfo.watchId + "  OLD:" + oldVisible + ", NEW:" + newVisible);
                                }
                            });
                            viewInfo.exposureViewInfo.endExposure();
                        }
                        // Removing during the loop is allowed because the set iterates over a
                        // snapshot.
                        viewInfos.remove(viewInfo);
                    }
                }

            }
        };
        // The tag is set before the listener is added, so the check above sees it on any later
        // registration.
        targetView.setTag(DELEGATE_TAG_PRE_DRAW,scrollListener);
        targetView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        addVisibilityListeners(targetView);
    }

    /**
     * The pre-draw listener runs on each frame until the view is first visible. It then starts
     * exposure, removes itself and sets the flag that enables the scroll listener.
     */
    private void addVisibilityListeners(final View view){
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw() {
                final ExposureVisibleInfo lastVisibleInfo = (ExposureVisibleInfo) view.getTag(DELEGATE_TAG_VIEW_INFO_LASTEDT);
                final boolean newVisible = visible(view);
                // Stores the state on the newest record, so the scroll listener compares against
                // the right baseline.
                lastVisibleInfo.oldVisible = newVisible;
                if (newVisible) {
                    ExposureUtils.log(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("VISIABLE_CHAGE-用户曝光了", lastVisibleInfo.exposureViewInfo.watchId + "  OLD:" + false + ", NEW:" + newVisible);
                        }
                    });
                    lastVisibleInfo.exposureViewInfo.startExposure();
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    view.setTag(DELEGATE_TAG_OLD_VISIBILITY,true);
                }

                // Returning true lets the frame draw.
                return true;
            }
        });

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ExposureVisibleInfo lastVisibleInfo = (ExposureVisibleInfo) view.getTag(DELEGATE_TAG_VIEW_INFO_LASTEDT);
                // Only an exposure in progress is ended; a paused one is left paused.
                if(lastVisibleInfo != null && lastVisibleInfo.exposureViewInfo != null && lastVisibleInfo.exposureViewInfo.isInExposure()){
                    final ExposureVisibleInfo lastedVisibleInfo = lastVisibleInfo;
                    ExposureUtils.log(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("VISIABLE_CHAGE-用户看不见了 onViewDetachedFromWindow:", lastedVisibleInfo.exposureViewInfo.watchId);
                        }
                    });
                    lastVisibleInfo.exposureViewInfo.endExposure();
                    // Resetting oldVisible lets a later scroll back into view start a new
                    // exposure.
                    lastVisibleInfo.oldVisible = false;
                }

                // The listener removes itself, so only the first detach after registration is
                // handled.
                view.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * 切换页面
     * @param currentPageId
     */
    void changeToPage(String currentPageId){
        // The first call moves the default-page map under the given id without pausing anything.
        // Later calls pause the active page, then switch to the target page's map (new if unseen)
        // and resume its paused records. Example: with view X exposed on page A, changeToPage("B")
        // pauses X, and changeToPage("A") restarts it.
        initIfNeeded();
        if(TextUtils.isEmpty(this.currentPageId)){
            this.currentPageId = currentPageId;
            targetExposureWithPageId.remove(defaultPagePageId);
            targetExposureWithPageId.put(this.currentPageId,currentExposure);
            return;
        }else{
            pausePageExposures();
            this.currentPageId = currentPageId;
            // An unseen page id gets an empty map that is stored in targetExposureWithPageId.
            currentExposure = targetExposureWithPageId.get(currentPageId);
            if(currentExposure == null){
                currentExposure = new HashMap<>();
                targetExposureWithPageId.put(currentPageId,currentExposure);
            }
            restartPageExposures();
        }
    }

    /**
     * Idempotent; the first call creates both maps and files the current one under the default
     * page key.
     */
    void initIfNeeded(){
        if(initialized){
            return;
        }
        initialized = true;
        targetExposureWithPageId = new HashMap<>();
        currentExposure = new HashMap<>();
        targetExposureWithPageId.put(defaultPagePageId,currentExposure);
    }

    /**
     * 页面不可见了，暂停统计
     */
    void pausePageExposures(){
        // This is null when views were never added, as when lifecycle callbacks reach an activity
        // with no targets.
        if(currentExposure == null){
            return;
        }
        // Only records in exposure are paused; pausing records the time elapsed since their last
        // start.
        for(Map.Entry<String, ExposureViewInfo> viewInfo : currentExposure.entrySet()){
            if(viewInfo.getValue().isInExposure()){
                LogUtil.e("VISIABLE_CHAGE_E-暂停曝光",viewInfo.getKey());
                viewInfo.getValue().pauseExposure();
            }
        }
    }

    /**
     * 暂停的统计可以重启
     */
    void restartPageExposures(){
        if(currentExposure == null){
            return;
        }
        // Only paused records restart; startExposure increments the count, so each resume is
        // reported as a new exposure start.
        for(Map.Entry<String, ExposureViewInfo> viewInfo : currentExposure.entrySet()){
            if(viewInfo.getValue().isInPauseExposure()){
                LogUtil.e("VISIABLE_CHAGE_E-恢复曝光",viewInfo.getKey());
                viewInfo.getValue().startExposure();
            }
        }
    }

    /**
     * 页面销毁结束所有的统计
     */
    void sweepPageExposures(){
        if(currentExposure == null){
            return;
        }
        // Only the active page's map is swept, and paused records are left in the paused state.
        for(Map.Entry<String, ExposureViewInfo> viewInfo : currentExposure.entrySet()){
            if(viewInfo.getValue().isInExposure()){
                LogUtil.e("VISIABLE_CHAGE_E-结束曝光",viewInfo.getKey());
                viewInfo.getValue().endExposure();
            }
        }
    }

}
