/*
 * Keeps one list per key in memory, capped at five entries; each accepted entry is also written to
 * settings.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.service.ConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first steps of a launch (clicks, pages), saved per launch like the page flow, so that the
 * flow before a crash or a slow start can be read on the next launch.
 */
public class FlowInfo {
    private static final int MAX_ITEMS = 5;
    private static final FlowInfo INSTANCE = new FlowInfo();
    private final Map<String, List<String>> flows = new HashMap<String, List<String>>();

    public static FlowInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void saveFlowInfo(String key, String value) {
        List<String> flow = flows.get(key);
        if (flow == null) {
            flow = new ArrayList<String>(MAX_ITEMS);
            flows.put(key, flow);
        }
        // Once five entries exist, later ones are dropped and nothing is written, so only the
        // first five steps are kept.
        if (flow.size() >= MAX_ITEMS) {
            return;
        }
        flow.add(value);
        long bootTimes = DispatcherContext.getInstance().getCurrentBootCount();
        // Writes the whole list under key plus boot count mod 3, so three launches rotate through
        // three slots: boot 7 writes key1, boot 8 writes key2, and boot 9 writes key0.
        ConfigService.updateSettings(DispatcherContext.getInstance().getContext(), key + (bootTimes % 3), flow.toString());
    }
}
