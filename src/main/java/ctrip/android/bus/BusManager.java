/*
 * Routes bus lookups and registration to one static provider that init sets. Until init runs,
 * every lookup yields null and register returns false. The two parse helpers derive a lowercase
 * host from a business name or a URL.
 */
package ctrip.android.bus;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/**
 * 把查找和登记交给应用初始化时设置的BusObjectProvider
 */
public class BusManager {

    /**
     * Receives the found object, or null when nothing is found or no provider is set.
     */
    public interface AsyncBusObjectCallback {
        void onFindBusObject(BusObject busObject);
    }

    private static BusObjectProvider provider;

    public static void init(BusObjectProvider busObjectProvider) {
        provider = busObjectProvider;
    }

    public static BusObject findBusObject(String key) {
        return provider == null || key == null ? null : provider.findBusObject(key);
    }

    /**
     * 没有provider时回调null
     */
    public static void asyncFindBusObject(Context context, String key, AsyncBusObjectCallback callback) {
        if (provider == null || key == null) {
            // With no provider or no key, the callback runs at once on the calling thread.
            callback.onFindBusObject(null);
        } else {
            provider.asyncFindBusObject(context, key, callback);
        }
    }

    public static void asyncFindBusObject(Context context, String key, boolean asyncFindBus, AsyncBusObjectCallback callback) {
        if (provider == null || key == null) {
            callback.onFindBusObject(null);
        } else {
            provider.asyncFindBusObject(context, key, asyncFindBus, callback);
        }
    }

    public static boolean register(BusObject busObject) {
        return provider != null && provider.register(busObject);
    }

    /**
     * "host/action"中的host，小写
     */
    public static String parseBizNameHost(String bizName) {
        if (bizName == null) {
            return null;
        }
        // Example: "Hotel/Detail" gives "hotel", a name with no slash is lowercased whole, and
        // "/x" gives an empty string.
        int index = bizName.indexOf('/');
        // Locale.ENGLISH keeps the lowercasing the same under every device locale, including
        // Turkish.
        return (index < 0 ? bizName : bizName.substring(0, index)).toLowerCase(Locale.ENGLISH);
    }

    /**
     * bus地址的host，小写
     */
    public static String parseUrlHost(String url) {
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return host == null ? null : host.toLowerCase(Locale.ENGLISH);
    }
}
