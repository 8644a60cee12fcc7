/*
 * Gives every RecyclerView item a left gap of leftSpace pixels and adds the same gap to the right
 * of the last item, so the list has equal spacing between items and at both ends.
 */
package ctrip.business.pic.edit.filter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CTLeftSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int leftSpace;

    public CTLeftSpaceItemDecoration(int leftSpace) {
        this.leftSpace = leftSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // Reads the adapter's item count on each layout pass, so the RecyclerView must already
        // have an adapter set.
        int lastPosition = parent.getAdapter().getItemCount() - 1;

        outRect.left = leftSpace;

        if (position == lastPosition) {
             outRect.right = leftSpace;
        }

    }
}
