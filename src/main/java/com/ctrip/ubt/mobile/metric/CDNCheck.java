/*
 * Resolves a host name with the system resolver, joins every returned address and times the
 * lookup; every failure becomes null.
 */
package com.ctrip.ubt.mobile.metric;

import android.text.TextUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a CDN host for a web page's check, with the addresses found and the time it took.
 */
public class CDNCheck {
    private static final CDNCheck INSTANCE = new CDNCheck();

    public static CDNCheck getInstance() {
        return INSTANCE;
    }

    /** host, ips (comma separated) and cost in ms; null when the host is empty or unresolved. */
    public Map<String, String> domainLookup(String host) {
        if (TextUtils.isEmpty(host)) return null;
        // Timing starts before resolution, so cost is the wall-clock lookup time in whole
        // milliseconds, including any cache hit.
        long start = System.currentTimeMillis();
        try {
            // Blocks the calling thread until the lookup ends; an unresolved host throws and is
            // turned into null below.
            InetAddress[] addresses = InetAddress.getAllByName(host);
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : addresses) {
                // The comma goes only between addresses, so two addresses a and b give a,b.
                if (ips.length() > 0) ips.append(',');
                ips.append(address.getHostAddress());
            }
            Map<String, String> result = new HashMap<String, String>();
            result.put("host", host);
            result.put("ips", ips.toString());
            result.put("cost", String.valueOf(System.currentTimeMillis() - start));
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
