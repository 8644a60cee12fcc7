/*
 * Names the Single and Multiple modes that a swipe item manager can be set to.
 */
package com.ctrip.implus.kit.view.widget.swipe;

public class Attributes {

    public enum Mode {
        Single,
        Multiple
    }
}
