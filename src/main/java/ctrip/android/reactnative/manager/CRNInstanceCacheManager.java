/*
 * Holds preloaded React instances in one static list, oldest first, guarded by the list's own
 * lock. cacheInstance adds an instance at the end and destroys instances from the front while the
 * list is over the configured limit. getInstanceIfExist scans for a match and either leaves it in
 * place or removes it for the caller, dropping destroyed or info-less entries along the way.
 */
package ctrip.android.reactnative.manager;

import com.facebook.react.ReactInstanceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.CRNURL;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.crn.instance.JSExecutorType;

/**
 * The React instances built ahead of their pages (preloaded), kept for the page that asks for
 * them: an instance is found by product and executor while it is ready and has rendered no page.
 */
public class CRNInstanceCacheManager {

    /** How many ready instances may be kept, as the app's CRNContextConfig sets it (null: the default). */
    public static class ReuseInstanceConfig {
        /**
         * This default also applies when there is no context config or no reuse config.
         */
        public int maxCacheCount = 2;
    }

    private static final List<ReactInstanceManager> sCachedInstances = new ArrayList<>();

    public static void cacheInstance(ReactInstanceManager instance) {
        if (instance == null) {
            return;
        }
        synchronized (sCachedInstances) {
            // Removing first keeps an instance from being listed twice and moves a re-cached one
            // to the newest end. For example, with limit 2, adding C to [A, B] gives [A, B, C],
            // then A is destroyed, leaving [B, C].
            sCachedInstances.remove(instance);
            sCachedInstances.add(instance);
            while (sCachedInstances.size() > maxCacheCount()) {
                sCachedInstances.remove(0).destroy();
            }
        }
    }

    /**
     * @param onlyCheck true leaves the found instance in the cache; false hands it over to the caller
     */
    public static ReactInstanceManager getInstanceIfExist(CRNURL crnurl, JSExecutorType executorType, boolean onlyCheck) {
        if (crnurl == null || crnurl.getProductName() == null) {
            return null;
        }
        synchronized (sCachedInstances) {
            Iterator<ReactInstanceManager> iterator = sCachedInstances.iterator();
            while (iterator.hasNext()) {
                ReactInstanceManager instance = iterator.next();
                if (instance.isReactInstanceDestroyed() || instance.getCRNInstanceInfo() == null) {
                    iterator.remove();
                    continue;
                }
                // Product names match ignoring case. An instance that is not Ready or has already
                // rendered is skipped but stays in the list.
                if (crnurl.getProductName().equalsIgnoreCase(instance.getCRNInstanceInfo().inUseProductName)
                        && instance.getCRNInstanceInfo().jsExecutorType == executorType
                        && instance.getCRNInstanceInfo().instanceState == CRNInstanceState.Ready
                        && !instance.getCRNInstanceInfo().isRendered) {
                    if (!onlyCheck) {
                        iterator.remove();
                    }
                    return instance;
                }
            }
        }
        return null;
    }

    private static int maxCacheCount() {
        ReuseInstanceConfig config = CRNConfig.getContextConfig() == null ? null : CRNConfig.getContextConfig().getReuseInstanceConfig();
        return config == null ? new ReuseInstanceConfig().maxCacheCount : config.maxCacheCount;
    }
}
