/*
 * Distinct integer codes, one for each kind of location, picture, file or camera pick, so each
 * kind can be told apart.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

public class RequestCode {
    public static final int CHOOSE_LOCATION = 0x1;
    public static final int CHOOSE_LOCAL_PIC = 0x2;
    public static final int CHOOSE_LOCAL_FILE = 0x3;
    public static final int CHOOSE_CAMERA_PIC = 0x4;
    public static final int CHOOSE_NEW_CAMERA = 0x5;
}
