// Stand-in for the React-Native host (no JS engine, no layout engine): finds the drawable for a
// local image source; the fork's handler may map a source first.
package com.facebook.react.views.imagehelper;

public class ResourceDrawableIdHelper {
    private static CRNLocalSourceHandler crnLocalSourceHandler;

    public static void setCRNLocalSourceHandler(CRNLocalSourceHandler handler) {
        crnLocalSourceHandler = handler;
    }

    public interface CRNLocalSourceHandler {
        String handleLocalSource(String source);
    }
}
