/*
 * Adds a fixed spacing gap to the left and bottom of each item in a RecyclerView laid out by a
 * GridLayoutManager.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryV2ItemListDecoration extends RecyclerView.ItemDecoration{

	private int spacing;

	public GalleryV2ItemListDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		// Both casts need a GridLayoutManager and grid layout params, or a ClassCastException is
		// thrown.
		GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
		GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
		int count = layoutManager.getSpanCount();
		// Full-row and narrower items get the same offsets; top and right keep the superclass
		// value.
		if (params.getSpanSize() == count){
			outRect.left = outRect.bottom = spacing;
		}
		else {
			outRect.bottom = outRect.left = spacing;
		}

	}
}
