/*
 * Hosts a recycler view that fills the whole layout and, once setAlphabetList is called, a
 * vertical column of tappable section titles pinned to the right edge. A tap on a title resolves a
 * section index, either from the given map or from the title's own position. scrollToSection then
 * asks the updater's data source for that section's header position. It scrolls the list's
 * LinearLayoutManager there, with the offset that the wrapper adapter's two leading rows require.
 */
package ctrip.android.reactnative.views.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.views.recyclerview.xrecycler.recyclerview.LRecyclerView;

/**
 * The view of a "CRNListView": its recycler view, and on its right edge an index of section
 * titles (when JS sets sectionTitles); tapping a title scrolls to its section's header.
 */
public class CRNRecyclerViewLayout extends RelativeLayout {
    /**
     * Created once in the constructor and never replaced, so callers may keep the reference.
     */
    private final LRecyclerView recyclerView;
    /**
     * Stays null until the first setAlphabetList call; hasAlphabetList and the lazy set-up below
     * both depend on that.
     */
    private LinearLayout alphabetView;

    public CRNRecyclerViewLayout(Context context) {
        super(context);
        recyclerView = new LRecyclerView(context);
        // Added before the index column, so the column, added later, is drawn on top of the list
        // at the right edge.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean hasAlphabetList() {
        // False both before any call and after a call with an empty or null titles array.
        return alphabetView != null && alphabetView.getChildCount() > 0;
    }

    /**
     * Shows titles as the index. mapForSectionIndex gives, for a title, the index of its section
     * (a title without an entry scrolls to the section of its own position).
     */
    public void setAlphabetList(final RecyclerViewUpdater viewUpdater, ReadableArray titles, final ReadableMap mapForSectionIndex) {
        // The column is built only once; later calls reuse it and just replace its titles.
        if (alphabetView == null) {
            alphabetView = new LinearLayout(getContext());
            alphabetView.setOrientation(LinearLayout.VERTICAL);
            alphabetView.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(ALIGN_PARENT_RIGHT);
            addView(alphabetView, lp);
        }
        // Clearing first keeps titles from piling up when JS sends a new array.
        alphabetView.removeAllViews();
        for (int i = 0; titles != null && i < titles.size(); i++) {
            final String title = titles.getString(i);
            final int position = i;
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: titles ["A","B"] with map {"B":3}: a tap on B scrolls to section 3,
                    // while a tap on A, which has no entry, uses its own index 0.
                    int section = mapForSectionIndex != null && mapForSectionIndex.hasKey(title) ? mapForSectionIndex.getInt(title) : position;
                    scrollToSection(viewUpdater, section);
                }
            });
            // Zero height with weight 1 gives every title an equal share of the column, e.g. 26
            // titles in a 520-pixel column get 20 pixels each.
            alphabetView.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        }
    }

    private void scrollToSection(RecyclerViewUpdater viewUpdater, int section) {
        // The tap does nothing when there is no data source yet or when the layout manager can't
        // scroll to an offset.
        if (viewUpdater == null || viewUpdater.dataSource == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int headerPosition = viewUpdater.dataSource.getHeaderPosition(section);
        // A negative header position is ignored; e.g. a header at 5 is scrolled to adapter
        // position 7, flush with the top.
        if (headerPosition >= 0) {
            // the refresh header and the list's header view come before the rows
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(headerPosition + 2, 0);
        }
    }
}
