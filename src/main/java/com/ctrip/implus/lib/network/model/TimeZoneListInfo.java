/*
 * Holds one time zone entry as three strings (an offset, a location and a display name), with
 * plain getters and setters and no conversion or validation.
 */
package com.ctrip.implus.lib.network.model;

public class TimeZoneListInfo {
    /**
     * Kept as a string, so no numeric range or format is enforced here.
     */
    private String defaultOffset;
    private String location;
    private String timeZoneDisplayName;

    public String getDefaultOffset() {
        return defaultOffset;
    }

    public String getLocation() {
        return location;
    }

    public String getTimeZoneDisplayName() {
        return timeZoneDisplayName;
    }

    public void setDefaultOffset(String defaultOffset) {
        this.defaultOffset = defaultOffset;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTimeZoneDisplayName(String timeZoneDisplayName) {
        this.timeZoneDisplayName = timeZoneDisplayName;
    }
}
