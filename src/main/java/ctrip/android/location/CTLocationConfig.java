/*
 * A static registry: the app calls init with two providers, and location code reads them through
 * the getters. Until init runs, both getters return null; a later init replaces both providers,
 * even with null.
 */
package ctrip.android.location;

import java.util.HashSet;

/**
 * Settings and business callbacks the app hands to the location module at start.
 */
public class CTLocationConfig {
    private static LocationConfigProvider locationConfigProvider;
    private static LocationBusinessProvider locationBusinessProvider;

    public static void init(LocationConfigProvider configProvider, LocationBusinessProvider businessProvider) {
        locationConfigProvider = configProvider;
        locationBusinessProvider = businessProvider;
    }

    public static LocationConfigProvider getLocationConfigProvider() {
        return locationConfigProvider;
    }

    public static LocationBusinessProvider getLocationBusinesProvider() {
        return locationBusinessProvider;
    }

    /**
     * Read through the getter each time the module needs a value, so an implementation answers at
     * the moment of asking.
     */
    public interface LocationConfigProvider {
        HashSet<String> getBizTypeList(String key);

        boolean disableForceDefaultLocation();

        boolean isCompareToSystemLocationEnable();

        boolean needSystemLocationBackup();

        long getCityCacheEffectiveTime();

        long getCoordinateCacheEffectiveTime();

        long getLocationRateDuration();

        long getLocationConfigByKey(String key, long defaultValue);
    }

    /**
     * Carries the upload of one coordinate; the result comes back later through the given
     * listener.
     */
    public interface LocationBusinessProvider {
        void uploadLocation(CTCoordinate2D coordinate, LocationUpLoadListener listener);
    }

    /**
     * Exactly one of these ends an upload; onFail carries a message.
     */
    public interface LocationUpLoadListener {
        void onSuccess();

        void onFail(String message);
    }
}
