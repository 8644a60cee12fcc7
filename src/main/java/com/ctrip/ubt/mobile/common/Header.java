/*
 * Immutable type and version, plus a common list that callers add to in place through the returned
 * reference.
 */
package com.ctrip.ubt.mobile.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of a UBTData: the event type, its version and the common values.
 */
public class Header {
    private final String type;
    private final String version;
    private final List<Object> common = new ArrayList<Object>();

    public Header(String type, String version) {
        this.type = type;
        this.version = version;
    }

    public String getType() { return type; }

    public String getVersion() { return version; }

    /**
     * The live list, not a copy; UBTData.addCommon appends through it.
     */
    public List<Object> getCommon() { return common; }
}
