package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

/**
 * The root view of a window with a panel switch: it tells the last height spec it was measured
 * with, so the switch can see how much room the keyboard leaves.
 */
public interface IKPSRootViewGroup {
    int getLatestHeightMeasureSpec();
}
