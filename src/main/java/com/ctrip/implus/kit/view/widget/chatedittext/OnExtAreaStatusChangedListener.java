/*
 * A single callback that receives true when the input bar's extra area opens and false when it
 * closes.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

/**
 * Hears the input bar's extra area (emoji, more panel, keyboard) open or close.
 */
public interface OnExtAreaStatusChangedListener {

    void onAreaStatusChanged(boolean isOpen);
}
