/*
 * Process-wide singleton that links the activity lifecycle to one ExposurePageBullet per activity
 * and sends their reports to the consumer and an optional app listener. init must be called with
 * the Application: it registers lifecycle callbacks and requests the EnableExposure and
 * SectionCorrelation flags from the config manager, which delivers them later through a callback.
 * While enabled, activity create attaches a bullet, start resumes paused exposures, stop pauses
 * them, and destroy ends open ones and detaches. addTargetView attaches on demand, so an activity
 * created before the flag arrived can still register views.
 */
package ctrip.android.service.exposure;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 集成的时候需要调用init方法
 */
public class ViewExposureWeapon {

    /**
     * startExposure sets IN_EXPOSURE, pauseExposure sets EXPOSURE_PAUSE and endExposure sets
     * EXPOSURE_END.
     */
    enum ExpusureStatus {
        NOT_EXPOSURE,//没曝光
        IN_EXPOSURE,//曝光中
        EXPOSURE_PAUSE,//暂停曝光
        EXPOSURE_END,//曝光结束
    }

    /**
     * onViewStartExposed fires on each start or restart, and onViewExposed fires on each pause or
     * end with the elapsed time.
     */
    public interface ViewExposureListener {

        public void onViewExposed(ExposureViewInfo exposureViewInfo);

        public void onViewStartExposed(ExposureViewInfo exposureViewInfo);
    }

    /**
     * Stays false until the config callback sets it; while false, the lifecycle callbacks only
     * detach on destroy.
     */
    private boolean enable = false;
    private boolean sectionCorrelation = false;

    private Map<Context, ExposurePageBullet> exposurePageDataMap = new ConcurrentHashMap<>();

    private ViewExposureConsumer exposureConsumer = new ViewExposureConsumer();

    private ViewExposureListener viewExposureListener;

    /**
     * The holder class is initialized on the first INSTANCE() call, which gives lazy, thread-safe
     * creation.
     */
    private static class InstanceHolder {
        public static final ViewExposureWeapon instance = new ViewExposureWeapon();
    }

    public static ViewExposureWeapon INSTANCE() {
        return InstanceHolder.instance;
    }

    private ViewExposureWeapon() {
    }

    private void attach(Context context) {
        attachIfNeed(context);
    }

    private void attachIfNeed(Context context) {
        // Only a non-finishing Activity gets a bullet; for any other Context the lookup in
        // addTargetView finds nothing and it returns.
        if (!exposurePageDataMap.containsKey(context) && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            ExposurePageBullet exposurePageBullet = new ExposurePageBullet(viewExposureListenerInner);
            exposurePageDataMap.put(context, exposurePageBullet);
        }
    }

    private void detach(Context context) {
        exposurePageDataMap.remove(context);
    }

    private void setExposureCorrelation() {
        // The flag is passed as 1 or 0.
        UBTLogPrivateUtil.setUBTDataCorrelation(sectionCorrelation ? 1 : 0);
    }

    /**
     * 设置页面下的目标View
     *
     * @param targetView 重点目标View
     */
    public void addTargetView(View targetView, Activity pageAttachedActivied, String pageId, Map<String, String> userData) {
        if(pageAttachedActivied == null){
            return;
        }
        attachIfNeed(pageAttachedActivied);
        ExposurePageBullet exposurePageBullet = exposurePageDataMap.get(pageAttachedActivied);
        if (exposurePageBullet == null) {
            return;
        }
        // Views added before any changeToPage land in the default-page map; pageId is used here
        // only to build the watch id.
        exposurePageBullet.initIfNeeded();
        exposurePageBullet.addTargetView(targetView,pageId,userData);
    }

    /**
     * Passed to every bullet: the consumer sees each report first, then the listener given to
     * init, if any.
     */
    private ViewExposureListener viewExposureListenerInner = new ViewExposureListener() {
        @Override
        public void onViewExposed(ExposureViewInfo exposureViewInfo) {
            exposureConsumer.consumerExposureInfo(exposureViewInfo);
            if(viewExposureListener != null){
                viewExposureListener.onViewExposed(exposureViewInfo);
            }
        }

        @Override
        public void onViewStartExposed(ExposureViewInfo exposureViewInfo) {
            exposureConsumer.consumerStartExposureInfo(exposureViewInfo);
            if(viewExposureListener != null){
                viewExposureListener.onViewStartExposed(exposureViewInfo);
            }
        }
    };

    /**
     * 切换页面，会影响attach到context上的监控项
     *
     * @param context
     * @param pageId
     */
    public void changeToPage(Context context, String pageId) {
        // Does nothing for a context without a bullet.
        ExposurePageBullet exposurePageBullet = exposurePageDataMap.get(context);
        if(exposurePageBullet != null){
            exposurePageBullet.changeToPage(pageId);
        }
    }

    /**
     * 使能页面下的view曝光监控
     *
     * @param enabled
     */
    public void enablePageExposure(Activity activity, boolean enabled) {
        if (activity == null) {
            return;
        }
        // Passing true adds nothing here; a bullet is created later by the create callback or
        // addTargetView.
        if (!enabled) {
            exposurePageDataMap.remove(activity);
        }
    }

    /**
     * 初始化，必须提供
     *
     * @param application
     * @param viewExposureListener
     */
    public void init(Application application, final ViewExposureListener viewExposureListener) {
        this.viewExposureListener = viewExposureListener;
        // Sends the current value (false at first) right away, then again once the config arrives.
        setExposureCorrelation();
        CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("TrackConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
            @Override
            public void getCtripMobileConfigModel(ctrip.android.service.mobileconfig.CtripMobileConfigManager.CtripMobileConfigModel model) {
                if (model == null || model.configJSON() == null) {
                    return;
                }
                // EnableExposure keeps the current value when absent, while SectionCorrelation
                // falls back to false.
                enable = model.configJSON().optBoolean("EnableExposure", enable);
                sectionCorrelation = model.configJSON().optBoolean("SectionCorrelation", false);
                setExposureCorrelation();
            }
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!enable) {
                    return;
                }
                attach(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!enable) {
                    return;
                }
                final long statTime = System.currentTimeMillis();
                ExposurePageBullet exposurePageBullet = exposurePageDataMap.get(activity);
                if(exposurePageBullet != null){
                    exposurePageBullet.restartPageExposures();
                }
                ExposureUtils.log(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("ViewExposure-检测耗时onActivityStarted", (System.currentTimeMillis() - statTime) +"");
                    }
                });
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Runs whether or not exposure is enabled; activities implementing
                // DisableAutoEndPageView are skipped.
                if (!(activity instanceof DisableAutoEndPageView)) {
                    LogUtil.endPageView();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if(!enable){
                    return;
                }
                final long statTime = System.currentTimeMillis();
                ExposurePageBullet exposurePageBullet = exposurePageDataMap.get(activity);
                if(exposurePageBullet != null){
                    exposurePageBullet.pausePageExposures();
                }
                ExposureUtils.log(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("ViewExposure-检测耗时onActivityStopped", (System.currentTimeMillis() - statTime) +"");
                    }
                });
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (!enable) {
                    // Detaching while disabled still removes any bullet that addTargetView
                    // created.
                    detach(activity);
                    return;
                }
                final long statTime = System.currentTimeMillis();
                ExposurePageBullet exposurePageBullet = exposurePageDataMap.get(activity);
                if(exposurePageBullet != null){
                    // Open exposures are ended before detach, so their final reports go out while
                    // the bullet is still reachable.
                    exposurePageBullet.sweepPageExposures();
                }
                ExposureUtils.log(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("ViewExposure-检测耗时onActivityDestroyed", (System.currentTimeMillis() - statTime) +"");
                    }
                });
                detach(activity);
            }
        });
    }
}
