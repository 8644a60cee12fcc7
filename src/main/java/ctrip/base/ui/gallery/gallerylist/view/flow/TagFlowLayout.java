/*
 * Builds one child view per adapter position in setAdapter and wires each child to a click handler
 * that runs select and then the listener. The chosen positions are kept in mSelectedView in the
 * order they were chosen. A child's index equals its adapter position, because views are added in
 * order right after removeAllViews, and select relies on that through getChildAt.
 */
package ctrip.base.ui.gallery.gallerylist.view.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter; a tap selects a tag (at most maxSelectCount at once,
 * the oldest giving way when only one may be selected) and is passed to the click listener.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mTagAdapter;
    /**
     * Zero or a negative value means no limit; 1 makes a new tap replace the current selection.
     */
    private int mSelectedMax = -1;
    private final Set<Integer> mSelectedView = new LinkedHashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers cannot change the layout's selection through it.
        return new LinkedHashSet<>(mSelectedView);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        removeAllViews();
        mSelectedView.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            addView(tagView);
            // Runs after addView so that getChildAt(position) finds the view. Pre-checked
            // positions obey the same limit, lowest position first.
            if (adapter.getPreCheckedList().contains(i)) {
                select(position);
            }
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private void select(int position) {
        // Tapping a tag that is already selected leaves it selected; the only unselecting done
        // here is the single-choice swap below.
        if (mSelectedView.contains(position)) {
            return;
        }
        // With max 1, the older tag is unselected and replaced. With max 3 and three chosen, a
        // fourth tap is ignored, though the click listener still runs.
        if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            int old = mSelectedView.iterator().next();
            mSelectedView.remove(old);
            getChildAt(old).setSelected(false);
        } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
            return;
        }
        mSelectedView.add(position);
        getChildAt(position).setSelected(true);
    }
}
