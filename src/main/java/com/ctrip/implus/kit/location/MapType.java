/*
 * Map provider choice; LocationShowActivity only sets up Baidu.
 */
package com.ctrip.implus.kit.location;

public enum MapType {
    Baidu, Google
}
