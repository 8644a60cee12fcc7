/*
 * Adds nothing to GridLayoutManager: its one constructor passes the context, span count,
 * orientation and reverse flag straight through.
 */
package ctrip.business.pic.album.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** The album's grid of pictures or videos. */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
