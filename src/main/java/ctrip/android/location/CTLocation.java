/*
 * Only a holder for the failure reasons passed to onLocationFail, with no state or methods.
 */
package ctrip.android.location;

/**
 * Location results shared by the location clients and their listeners.
 */
public class CTLocation {

    /**
     * CTMockLocationClient reports CTLocationFailTypeCoordinate when its set coordinate is
     * invalid.
     */
    public enum CTLocationFailType {
        CTLocationFailTypeNotEnabled,
        CTLocationFailTypeAuthorizationNotStart,
        CTLocationFailTypeTimeout,
        CTLocationFailTypeCoordinate,
        CTLocationFailTypeGeoAddress,
        CTLocationFailTypeCtripCity,
        CTLocationFailTypeKeyError,
        CTLocationFailTypeCacheExpire,
        CTLocationFailTypeManualTypeNotAllow,
        CTLocationFailTypePrivacyRestrictedMode
    }
}
