/*
 * Lets any item supply the text shown for it in a wheel view.
 */
package com.ctrip.implus.kit.view.widget.wheelview;

public interface IWheelEntity {
    String getWheelText();
}
