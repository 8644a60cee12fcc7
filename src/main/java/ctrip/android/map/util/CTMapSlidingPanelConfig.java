/*
 * Holds the map views' panel height settings in two static slots that init fills together; the
 * getters only read them back.
 */
package ctrip.android.map.util;

/**
 * The heights of the map's sliding card panel, set once for the Baidu and the Google map views
 * (e.g. by the CRN popup view); null until init is called, and the views then keep their defaults.
 */
public class CTMapSlidingPanelConfig {

    public interface HeightConfig {
        /** The anchored position as a fraction (0..1) of the panel's sliding range. */
        float getAnchoredPoint();

        /** Height of the expanded panel in pixels. */
        int getExpandedHeight();

        /** Whether the panel skips the anchored position between collapsed and expanded. */
        boolean ignoreAnchored();
    }

    private static HeightConfig baiduMapHeightConfig;
    private static HeightConfig googleMapHeightConfig;

    /**
     * Replaces both slots in one call, so a later call overwrites both earlier settings rather
     * than merging with them; either argument may be null.
     */
    public static void init(HeightConfig baiduConfig, HeightConfig googleConfig) {
        baiduMapHeightConfig = baiduConfig;
        googleMapHeightConfig = googleConfig;
    }

    public static HeightConfig getBaiduMapHeightConfig() {
        return baiduMapHeightConfig;
    }

    public static HeightConfig getGoogleMapHeightConfig() {
        return googleMapHeightConfig;
    }
}
