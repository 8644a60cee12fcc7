/*
 * Keeps a process-wide list of listeners and passes React Native page mount and unmount events to
 * each of them in registration order. The list is a CopyOnWriteArrayList, so a callback may
 * register or unregister during a notification; that change is not seen by the loop already
 * running.
 */
package ctrip.android.reactnative.manager;

import ctrip.foundation.ProguardKeep;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * react native页面生命周期事件管理器。
 * 监听页面加载和销毁
 */
public class CRNPageEventManager {
    private List<CRNPageLifecycleCallback> lifecycleCallbacks = new CopyOnWriteArrayList<>();

    public interface CRNPageLifecycleCallback {
        void onPageDidMount(CRNPageInfo crnPageInfo);
        void onPageWillUnmount(CRNPageInfo crnPageInfo);
    }

    @ProguardKeep
    public static class CRNPageInfo{
        public String pageContextId;

        public String pageId;

        public String pageName;

        /**
         * Page产品名称。
         */
        public String productName;
        /**
         * 首次render的时间。
         */
        public String firstRenderTime;

        @Override
        public boolean equals(Object other){
            if(this == other)
                return true;
            if(!(other instanceof CRNPageInfo))
                return false;
            CRNPageInfo that = (CRNPageInfo) other;
            return Objects.equals(pageContextId, that.pageContextId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pageContextId);
        }
    }

    private static class InstanceHolder {
        public static CRNPageEventManager INSTANCE = new CRNPageEventManager();
    }

    public static CRNPageEventManager INSTANCE() {
        return InstanceHolder.INSTANCE;
    }

    public void notifyCRNPageDidMount(CRNPageInfo crnPageInfo){
        for(CRNPageLifecycleCallback callback:lifecycleCallbacks){
            callback.onPageDidMount(crnPageInfo);
        }
    }


    public void notifyCRNPageWillUnmount(CRNPageInfo crnPageInfo){
        for(CRNPageLifecycleCallback callback:lifecycleCallbacks){
            callback.onPageWillUnmount(crnPageInfo);
        }
    }

    public void registerCRNPageLifecycleCallback(CRNPageLifecycleCallback callback){
        // Registering the same callback twice makes it receive each event twice; remove drops only
        // the first occurrence.
        lifecycleCallbacks.add(callback);
    }

    public void removeCRNPageLifecycleCallback(CRNPageLifecycleCallback callback){
        lifecycleCallbacks.remove(callback);
    }
    private CRNPageEventManager() {
    }

}
