/*
 * Keeps a shared, static pool of script-engine contexts. Each context is made by asking
 * Hybridv3JSCoreWrapper for a new handle and running two base scripts in it, from app assets in
 * debug mode or from the hybrid work directory otherwise. JSCoreHelperInit fills the pool up to
 * three entries. Callers take one through getJSCoreInstance, which hands out the first Ready entry
 * and marks it Dirty, or look one up by its active flag or guid. releaseAllJSCore swaps every
 * active context for a fresh one, clearJSCoreList releases them all and empties the list, and
 * reCacheJSCoreHelperInit runs clear and then init.
 */
package ctrip.android.view.hybrid3.bridge;

import ctrip.android.basebusiness.utils.Tick;
import ctrip.android.view.hybrid3.Hybridv3JSCoreWrapper;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.common.InstanceState;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.plugin.JSCoreWorker;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;

import java.util.ArrayList;

/**
 * @Description:
 * 通过单例模式，返回一个JSCore初始化并且cache到内存中
 * JSCore是以列表的形式存在的，Hybrid本身通过循环列表的方式向业务层提供
 */
public class JSCoreHelper {
    private static final String tag = "CtripHybrid3-JSCoreHelper";

    /**
     * Target pool size; JSCoreHelperInit does nothing once the list holds at least this many.
     */
    private static int MAX_JSCORE_COUNT = 3;

    /**
     * Static, so every caller of the singleton shares the same contexts; additions and releases
     * lock on JSCoreHelper.class.
     */
    private static ArrayList<JSCore> cachedJSCoreInstanceList = new ArrayList<>();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM runs
     * that class initialisation only once.
     */
    private static class JSCoreHelperHolder {
        private static JSCoreHelper INSTANCE = new JSCoreHelper();
    }

    public static JSCoreHelper getInstance() {
        return JSCoreHelperHolder.INSTANCE;
    }


    /**
     * Each call makes a new native context that is not added to the pool; callers such as
     * JSCoreHelperInit and sleepAllJSCore put it in the list themselves.
     */
    public JSCore reCreateJSCoreContext() {
        Tick.start("reCreateJSCoreContext");
        // The handle is a long; runJSByJSCore skips scripts when it is -1, but a JSCore is still
        // wrapped around it below.
        long context = Hybridv3JSCoreWrapper.getInstance().createJSCoreContext();
        if (Hybridv3Manager.getInstance().isDebugMode()) {
            // clib.core.js runs before core.js, in the same context, in both branches.
            JSExecuterHelper.getInstance().runAssetsJSFileByJSCore(context, "hybrid/hybrid3/base/clib.core.js");
            JSExecuterHelper.getInstance().runAssetsJSFileByJSCore(context, "hybrid/hybrid3/base/core.js");
        } else {
            JSExecuterHelper.getInstance().runHybridWorkDirJSFileByJSCore(context, "hybrid3/base/clib.core.js");
            JSExecuterHelper.getInstance().runHybridWorkDirJSFileByJSCore(context, "hybrid3/base/core.js");
        }

        JSCore jsCore = new JSCore(context);
        Tick.end();
        return jsCore;
    }

    public void JSCoreHelperInit() {
        try {
            // A full list returns at once, so calling init on a full list makes no new contexts.
            if (cachedJSCoreInstanceList.size() >= MAX_JSCORE_COUNT) //如果已经达到了最大值，直接返回。
                return;

            for (int i = 0; i < MAX_JSCORE_COUNT; i++) {
                cacheJSCoreList(reCreateJSCoreContext());
            }

        } catch (Exception e) {
            // An exception while creating a context ends the loop; the contexts already appended
            // stay in the list.
            Hybridv3LogUtils.log(tag, "JSCoreHelperInit exception." + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True once at least one context is cached, not only when all three are.
     */
    public boolean isJSCoreInitSucceed() {
        return cachedJSCoreInstanceList != null && cachedJSCoreInstanceList.size() > 0;
    }


    public void reCacheJSCoreHelperInit() {
        // Releasing and emptying first means init starts from size zero and always builds a full
        // set of three.
        clearJSCoreList();
        JSCoreHelperInit();
        Hybridv3LogUtils.log(tag, "reCacheJSCoreHelperInit");
    }


    /**
     * clear defaultJSCore list
     */
    public void clearJSCoreList() {
        try {
            if (cachedJSCoreInstanceList != null && cachedJSCoreInstanceList.size() > 0) {

                // Each non-null entry's native context is released under the class lock before the
                // list is emptied.
                synchronized (JSCoreHelper.class) {
                    int size = cachedJSCoreInstanceList.size();
                    for (int i = 0; i < size; i++) {
                        JSCore jsCore = cachedJSCoreInstanceList.get(i);
                        if (jsCore != null)
                            Hybridv3JSCoreWrapper.getInstance().releaseJSCoreContext(jsCore.getmJscore());//release jscore
                    }
                }
                // Emptying after the release loop drops every entry whose native context was just
                // freed.
                cachedJSCoreInstanceList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cacheJSCoreList(JSCore jsCore) {
        try {
            // Null is ignored, and an entry already in the list (by equals) is not added twice.
            if (jsCore == null || cachedJSCoreInstanceList.contains(jsCore)) {
                return;
            }

            synchronized (JSCoreHelper.class) {
                cachedJSCoreInstanceList.add(jsCore);
            }
        } catch (Exception e) {
            Hybridv3LogUtils.log(tag, "cacheJSCoreList exception." + e.getMessage());
            e.printStackTrace();
        }
    }

    public void releaseAllJSCore() {
        Hybridv3LogUtils.log(tag,"releaseAllJSCore.");
        // With the worker enabled, the swap runs later on JSCoreWorker and this call returns
        // first; otherwise it runs on the caller's thread.
        if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
            JSCoreWorker.getInstance().work(new Runnable() {
                @Override
                public void run() {
                    sleepAllJSCore();
                }
            });
        } else {
            sleepAllJSCore();
        }
    }

    //sleep
    private void sleepAllJSCore() {
        try {
            if (cachedJSCoreInstanceList != null && cachedJSCoreInstanceList.size() > 0) {
                for (int i = 0; i < cachedJSCoreInstanceList.size(); i++) {
                    JSCore jsCore = cachedJSCoreInstanceList.get(i);
                    // Only active entries are swapped. Example: [A active, B, C] becomes [B, C,
                    // A'] with i back to 0, and B, C and the new A' are then checked and skipped.
                    if (jsCore != null && jsCore.getmActive()) {
                        synchronized (JSCoreHelper.class) {
                            // The flag is cleared before the native release, so the old object no
                            // longer reads as active.
                            jsCore.setmActive(false);
                            Hybridv3JSCoreWrapper.getInstance().releaseJSCoreContext(jsCore.getmJscore());//release jscore
                            // Removing at i and then appending the replacement shifts the next
                            // item into slot i, so i is stepped back to check it. The new context
                            // ends up at the tail, where the same pass reaches it again but skips
                            // it because it is not active.
                            cachedJSCoreInstanceList.remove(i);
                            cachedJSCoreInstanceList.add(reCreateJSCoreContext());
                            i--;
                        }
                        Hybridv3LogUtils.log(tag,"sleep all JSCore.....");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //是否有状态为Active的JSCore。
    public boolean hasActiveJSCore() {
        try {
            if (cachedJSCoreInstanceList != null && cachedJSCoreInstanceList.size() > 0) {
                for (int i = 0; i < cachedJSCoreInstanceList.size(); i++) {
                    JSCore jSCore = cachedJSCoreInstanceList.get(i);
                    if (jSCore != null) {
                        if (jSCore.getmActive()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception aE) {
            aE.printStackTrace();
            Hybridv3LogUtils.log(tag, "hasActiveJSCore exception.....");
        }
        return false;
    }

    //get the active JSCore
    public JSCore getActiveJSCore() {
        try {
            if (cachedJSCoreInstanceList != null && cachedJSCoreInstanceList.size() > 0) {
                for (int i = 0; i < cachedJSCoreInstanceList.size(); i++) {
                    JSCore jSCore = cachedJSCoreInstanceList.get(i);
                    if (jSCore != null) {
                        if (jSCore.getmActive()) {
                            return jSCore;
                        }
                    }
                }
            }
        } catch (Exception aE) {
            aE.printStackTrace();
        }
        return null;
    }

    /**
     * The first Ready entry is marked Dirty before it is returned, so the next call hands out a
     * different one. Null when none is Ready; the pool is not refilled here.
     */
    public JSCore getJSCoreInstance() {
        try {
            if (cachedJSCoreInstanceList != null && cachedJSCoreInstanceList.size() > 0) {
                for (int i = 0; i < cachedJSCoreInstanceList.size(); i++) {//循环获取JSCoreList.
                    JSCore jSCore = cachedJSCoreInstanceList.get(i);
                    if (jSCore != null) {
                        if (jSCore.getmStatus() == InstanceState.Ready) {
                            jSCore.setmStatus(InstanceState.Dirty);
                            return jSCore;
                        }
                    } else {
                        Hybridv3LogUtils.log(tag, "JSCore is null.");
                    }

                }
            }

        } catch (Exception aE) {
            aE.printStackTrace();
        }
        return null;
    }

    //根据GUID获取JSCore.
    public JSCore getJSCoreFromGuid(String guid) {
        try {
            if (cachedJSCoreInstanceList != null && cachedJSCoreInstanceList.size() > 0) {
                for (JSCore jscore : cachedJSCoreInstanceList) {
                    if (guid.equals(jscore.getmGuid())) {
                        return jscore;
                    }
                }
            }

        } catch (Exception aE) {
            aE.printStackTrace();
        }
        return null;
    }


}
