/*
 * Pairs a default id with a settable current one, plus a flag for whether the id attribute is
 * used.
 */
package com.ctrip.ibu.localization.shark.appid;

/**
 * Something that looks its texts up under a Shark application id.
 */
public interface SharkApplicationContract {
    String defaultSharkApplicationId();

    String getSharkApplicationId();

    void setSharkApplicationId(String id);

    boolean sharkApplicationIdAttrEnable();
}
