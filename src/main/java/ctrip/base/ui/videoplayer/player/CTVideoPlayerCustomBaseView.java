/*
 * Base class of optional factory hooks: every method returns null unless overridden, so a subclass
 * fills only the areas it needs, and the entry icon is the one hook that yields a Drawable rather
 * than a View.
 */
package ctrip.base.ui.videoplayer.player;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Supplies a host's own views for the player's top, center, right and bottom areas and the
 * function entry icon; a null leaves that area empty.
 */
public abstract class CTVideoPlayerCustomBaseView {

    public View createCustomTopView() {
        return null;
    }

    public View createCustomCenterView() {
        return null;
    }

    public View createCustomRightView() {
        return null;
    }

    public Drawable createCustomEntryDrawable() {
        return null;
    }

    public View createCustomBottomContentView() {
        return null;
    }

    public View createBottomTitleCustomView() {
        return null;
    }
}
