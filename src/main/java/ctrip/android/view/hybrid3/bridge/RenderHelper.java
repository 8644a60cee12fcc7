/*
 * Keeps a shared, static pool of preloaded web views, each a Hybridv3WebView wrapped in a
 * RenderView, with two as the target count. getRenderViewInstance hands out the first Ready view,
 * marks it Dirty, and posts the creation of a replacement to the main thread two seconds later.
 * resetAllRenderView frees and removes every Dirty view, then tops the pool back up to two.
 * resetRendViewFromGuid frees one view found by guid. Views are built with the application context
 * captured in the constructor.
 */
package ctrip.android.view.hybrid3.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.view.hybrid3.common.InstanceState;
import ctrip.android.view.hybrid3.common.RenderView;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.android.view.hybrid3.view.Hybridv3WebView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description:
 * 返回预加载的RenderView
 */
public class RenderHelper {
    private static final String tag = "CtripHybrid3-RenderHelper";
    /**
     * renderHelperInit creates only enough views to bring the list up to this count.
     */
    private static final int MAX_RENDERVIEW_COUNT = 2;
    private static Boolean isInit = false;

    /**
     * Bound to the main looper, so the delayed replacement in getRenderViewInstance is created on
     * the main thread.
     */
    private Handler mHandler;

    private static ArrayList<RenderView> cachedRenderViewInstanceList = new ArrayList<>();

    /**
     * Every web view created here uses this application context.
     */
    private static Context context;


    private static class RenderHelperHolder {
        private static RenderHelper INSTANCE = new RenderHelper();
    }

    public static RenderHelper getInstance() {
        return RenderHelperHolder.INSTANCE;
    }

    /**
     * Runs once, through the holder, and reads FoundationContextHolder.context, so that must be
     * set before the first getInstance call.
     */
    private RenderHelper() {
        mHandler = new Handler(Looper.getMainLooper());
        context = FoundationContextHolder.context.getApplicationContext();
    }

    /**
     * The new view is returned without being cached; callers pass it to cacheRenderViewList.
     */
    public RenderView createRenderView() {
        Tick.start(tag+"-createRenderView");
        final Hybridv3WebView hybridv3WebView = new Hybridv3WebView(context);
        hybridv3WebView.initHybridv3Webview();
        RenderView renderView = new RenderView(hybridv3WebView);
        Tick.end();
        return renderView;
    }

    public void renderHelperInit() {
        try {
            // Example: a list of one gives diff 1 and one new view; a list of two or more gives
            // diff 0 or less and creates none.
            int diff = MAX_RENDERVIEW_COUNT - cachedRenderViewInstanceList.size();
            if (diff > 0) {
                for (int i = 0; i < diff; i++) {
                    cacheRenderViewList(createRenderView());
                }
            }
            // Set only when every creation succeeded; an exception skips it.
            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            Hybridv3LogUtils.log(tag, "renderHelperInit exception...");
        }
    }

    /**
     * Entries are dropped without calling freeWebView, unlike the reset methods.
     */
    public void clearCacheRenderViewList() {
        if (cachedRenderViewInstanceList != null)
            cachedRenderViewInstanceList.clear();
    }

    public Boolean getRederHelperIsInit() {
        // This local shadows the static isInit, so the result reflects only whether the list is
        // non-empty.
        boolean isInit = cachedRenderViewInstanceList != null && cachedRenderViewInstanceList.size() > 0;
        LogUtil.d(tag, "RederHelperIsInit:" + isInit);
        return isInit;
    }

    //循环Webview列表，如果status是ready，则直接返回
    public RenderView getRenderViewInstance() {
        if(cachedRenderViewInstanceList.isEmpty()){
            return null;
        }
        try {
            for (RenderView renderView : cachedRenderViewInstanceList) {
                if (renderView != null && renderView.getmStatus() == InstanceState.Ready) {
                    renderView.setmStatus(InstanceState.Dirty);
                    // The replacement is appended after two seconds, so the list grows by one per
                    // handout. Example: [A, B] with A taken becomes [A Dirty, B], then [A Dirty,
                    // B, C].
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cacheRenderViewList(createRenderView());
                        }
                    }, 2000);
                    return renderView;
                }
            }
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "getRenderViewInstance exception.....", e);
            e.printStackTrace();
        }
        return null;
    }

    //获取状态为active的webview
    public RenderView getActiveRenderView() {
        if(cachedRenderViewInstanceList.isEmpty()){
            return null;
        }
        // Returns the first active view; null entries are logged and skipped.
        for (int i = 0; i < cachedRenderViewInstanceList.size(); i++) {
            RenderView renderView = cachedRenderViewInstanceList.get(i);
            if (renderView != null) {
                if (renderView.getmActive()) {
                    return renderView;
                }
            } else {
                Hybridv3LogUtils.log(tag, "renderView is null....");
            }
        }
        return null;
    }

    //根据GUID获取RenderView
    public RenderView getRenderViewFromGuid(String guid) {
        if(cachedRenderViewInstanceList.isEmpty()){
            return null;
        }
        for (int i = 0; i < cachedRenderViewInstanceList.size(); i++) {
            RenderView renderView = cachedRenderViewInstanceList.get(i);
            // guid must be non-null, since it is the receiver of equals.
            if (renderView != null && guid.equals(renderView.getmGuid())) {
                return renderView;
            }
        }
        return null;
    }

    //根据GUID释放一个已经用过的Webview实例.
    public boolean resetRendViewFromGuid(String guid) {
        if(cachedRenderViewInstanceList.isEmpty()){
            return false;
        }
        try {
            // Removing through the iterator avoids a ConcurrentModificationException. Only the
            // first match is freed and removed, and no replacement is created.
            Iterator<RenderView> it = cachedRenderViewInstanceList.iterator();
            while (it.hasNext()){
                RenderView hybridRender = it.next();
                if (hybridRender != null && guid.equals(hybridRender.getmGuid())) {
                    hybridRender.freeWebView();
                    it.remove();
                    return true;
                }
            }
        } catch (Exception aE) {
            aE.printStackTrace();
        }
        return false;
    }

    //释放全部Dirty状态的RenderView.
    public void resetAllRenderView() {
        if(cachedRenderViewInstanceList.isEmpty()){
            return;
        }
        try {

            Iterator<RenderView> it = cachedRenderViewInstanceList.iterator();
            while (it.hasNext()){
                RenderView hybridRender = it.next();
                // Ready views stay, and every Dirty view is freed and removed before the refill
                // below.
                if (hybridRender != null && hybridRender.getmStatus() == InstanceState.Dirty) {
                    hybridRender.freeWebView();
                    it.remove();
                }
            }

            //重新预加载webview。
            renderHelperInit();
        } catch (Exception aE) {
            aE.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change the pool.
     */
    public ArrayList<RenderView> getCachedRenderViewInstanceListList() {
        return cachedRenderViewInstanceList;
    }

    /**
     * 将新创建的RenderView缓存到列表中
     *
     * @param aRenderView
     */
    public void cacheRenderViewList(RenderView aRenderView) {
        if (aRenderView == null)
            return;

        // Duplicates are judged by equals, so the same view is never listed twice through this
        // method.
        if (cachedRenderViewInstanceList.contains(aRenderView)) {
            return;
        }

        // Adds lock on RenderHelper.class.
        synchronized (RenderHelper.class) {
            cachedRenderViewInstanceList.add(aRenderView);
        }
    }
}
