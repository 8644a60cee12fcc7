/*
 * Holds the item list and its own copy of the initially selected positions.
 * TagFlowLayout.setAdapter asks getView for one view per position and selects every position found
 * in getPreCheckedList.
 */
package ctrip.base.ui.gallery.gallerylist.view.flow;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tags a TagFlowLayout shows, with the positions selected at the start.
 */
public abstract class TagAdapter<T> {
    private final List<T> datas;
    /**
     * Filled with addAll from the constructor argument, so later changes to the caller's set have
     * no effect here.
     */
    private final Set<Integer> preCheckedList = new HashSet<>();

    public TagAdapter(List<T> datas, Set<Integer> selectedPositions) {
        this.datas = datas;
        if (selectedPositions != null) {
            preCheckedList.addAll(selectedPositions);
        }
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    Set<Integer> getPreCheckedList() {
        return preCheckedList;
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
