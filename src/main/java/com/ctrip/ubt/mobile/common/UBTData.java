/*
 * Builds one JSON-shaped event. The constructor fixes type and version in the header, while
 * addCommon and putBody append, in call order, to the header's common list and the body's data
 * list.
 */
package com.ctrip.ubt.mobile.common;

import java.util.ArrayList;
import java.util.List;

/**
 * An event in the JSON form of the HTTP sender: a header with type, version and common values,
 * and a body of data rows.
 */
public class UBTData {
    private final Header header;
    private final Body body = new Body();

    public UBTData(String type, String version) {
        this.header = new Header(type, version);
    }

    public Header getHeader() { return header; }

    public Body getBody() { return body; }

    public void addCommon(Object value) {
        header.getCommon().add(value);
    }

    public void putBody(Object row) {
        body.getData().add(row);
    }

    /**
     * Static nested, so a Body needs no UBTData; its list starts empty.
     */
    public static class Body {
        private final List<Object> data = new ArrayList<Object>();

        public List<Object> getData() { return data; }
    }
}
