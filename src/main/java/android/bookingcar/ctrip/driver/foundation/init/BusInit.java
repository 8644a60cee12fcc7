/*
 * Resolves a host key from a jump protocol to a BusObject. It first checks a static cache of
 * registered objects; otherwise it builds an object by reflection from a fixed host-to-class table
 * and passes it to Bus.register. The two find methods follow the same lookup path, one returning
 * the result and the other handing it to a callback. register stores objects in the static cache
 * under their lower-cased host and fires the bundle-created hook only the first time a host
 * appears.
 */
package android.bookingcar.ctrip.driver.foundation.init;

import android.content.Context;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.bus.BusObject;
import ctrip.android.bus.BusObjectProvider;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * host和包名的映射注册类
 */
public class BusInit implements BusObjectProvider {
    //key 是跳转协议中的host，value 为BusObject
    private static final Map<String, BusObject> busObjects = new HashMap<>();

    //key 是跳转协议中的host，value 为BundleItem
    private static final Map<String, BundleItem> bundleItems = new HashMap<>();

    static {
        //添加跳转host和BundleItem的映射
        bundleItems.put("reactnative", new BundleItem("reactnative", "ctrip.android.reactnative.bus.CRNBusObject"));
        // Each key equals its bundleName. The className must name a BusObject class with a public
        // constructor taking one String, or the lookup ends in null.
        bundleItems.put("home", new BundleItem("home", "android.bookingcar.ctrip.driver.base.HomeBusObject"));
        bundleItems.put("qrcode", new BundleItem("qrcode", "ctrip.android.qrcode.QRCodeBusObject"));
    }


    /**
     * Pairs a bundle name with the fully qualified class name that is loaded on demand for that
     * host.
     */
    public static class BundleItem {
        public String bundleName;
        public String className;

        public BundleItem(String bundleName, String className) {
            this.bundleName = bundleName;
            this.className = className;
        }
    }

    @Override
    public void asyncFindBusObject(Context context, String busObjectKey, boolean useFragment, BusManager.AsyncBusObjectCallback callback) {

    }


    /**
     * A cached object is answered at once, and a host missing from the table is answered with null
     * without any reflection. Each path makes exactly one callback call.
     */
    @Override
    public void asyncFindBusObject(Context context, final String busObjectKey, BusManager.AsyncBusObjectCallback callback) {
        if (busObjects.containsKey(busObjectKey)) {
            callback.onFindBusObject(busObjects.get(busObjectKey));
        } else {
            BundleItem bundleItem = bundleItems.get(busObjectKey);
            if (bundleItem == null) {
                callback.onFindBusObject(null);
                return;
            }

            BusObject found = null;
            try {
                // For "qrcode" this loads the class listed in the table and constructs it with
                // "qrcode" as its only argument.
                Class<BusObject> clss = (Class<BusObject>) Class.forName(bundleItem.className);
                BusObject busObj = clss.getConstructor(String.class).newInstance(busObjectKey);
                // If registration fails or reflection throws, the callback answers with null, so a
                // caller waiting on it always gets an answer.
                if (Bus.register(busObj)) {
                    //注册完成后再次调回，查找busobject
                    found = busObj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onFindBusObject(found);
        }
    }

    /**
     * Follows the same steps as the async variant but returns the result. A cache hit returns the
     * stored object; a host absent from the table, a false result from Bus.register or any
     * reflection exception returns null.
     */
    @Override
    public BusObject findBusObject(String busObjectKey) {
        if (busObjects.containsKey(busObjectKey)) {
            return busObjects.get(busObjectKey);
        } else {
            BundleItem bundleItem = bundleItems.get(busObjectKey);
            if (bundleItem == null)
                return null;
            Class<BusObject> clss;
            try {
                clss = (Class<BusObject>) Class.forName(bundleItem.className);
                BusObject busObj = clss.getConstructor(String.class).newInstance(busObjectKey);
                if (Bus.register(busObj)) {
                    return busObj;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean register(BusObject busObject) {
        if (busObject == null) {
            LogUtil.d("Bus", "register BusObject error:" + busObject);
            return false;
        } else {
            // Keys are stored lower-cased, while both find methods look the key up exactly as
            // given, so "QRCode" would not match a cached "qrcode".
            String busObjHost = busObject.getHost().toLowerCase();

            // The created hook fires only for a host not yet cached. A repeat host still replaces
            // the stored object below and still returns true.
            if (!busObjects.containsKey(busObjHost)) {
                busObject.troogleBundleCreated();
                LogUtil.d("Bus", "troogleBundleCreated on register:" + busObject.getHost() + ", pid:" + android.os.Process.myPid());
            } else {
                LogUtil.d("Bus", busObjHost + " :已注册，不可重复注册");
            }
            busObjects.put(busObjHost, busObject);
            return true;
        }
    }
}
