package com.ctrip.implus.kit.view.widget.swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter whose rows hold a SwipeLayout. The item manager remembers which
 * positions are open, so a recycled row shows the state of the position it is bound to; in
 * Single mode opening one row closes the others.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements SwipeItemMangerInterface, SwipeAdapterInterface {

    protected final SwipeItemManger mItemManger = new SwipeItemManger(this);

    @Override
    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    @Override
    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    public static class SwipeItemManger implements SwipeItemMangerInterface {
        private final SwipeAdapterInterface adapter;
        private final Set<Integer> openPositions = new HashSet<>();
        private final Set<SwipeLayout> shownLayouts = new HashSet<>();
        private Attributes.Mode mode = Attributes.Mode.Single;

        SwipeItemManger(SwipeAdapterInterface adapter) {
            this.adapter = adapter;
        }

        /** Ties the row's swipe layout to position and shows that position's open state. */
        public void bind(View view, int position) {
            SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
            if (layout == null) {
                return;
            }
            Object old = layout.getTag(adapter.getSwipeLayoutResourceId(position));
            if (old instanceof PositionListener) {
                layout.removeSwipeListener((PositionListener) old);
            }
            PositionListener listener = new PositionListener(position);
            layout.addSwipeListener(listener);
            layout.setTag(adapter.getSwipeLayoutResourceId(position), listener);
            shownLayouts.add(layout);
            if (isOpen(position)) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        private class PositionListener implements SwipeLayout.SwipeListener {
            private final int position;

            PositionListener(int position) {
                this.position = position;
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                if (mode == Attributes.Mode.Single) {
                    closeAllExcept(layout);
                    openPositions.clear();
                }
                openPositions.add(position);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                openPositions.remove(position);
            }
        }

        @Override
        public void openItem(int position) {
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
            }
            openPositions.add(position);
            adapter.notifyDatasetChanged();
        }

        @Override
        public void closeItem(int position) {
            openPositions.remove(position);
            adapter.notifyDatasetChanged();
        }

        @Override
        public void closeAllExcept(SwipeLayout layout) {
            for (SwipeLayout shown : shownLayouts) {
                if (shown != layout) {
                    shown.close(false);
                }
            }
        }

        @Override
        public void closeAllItems() {
            openPositions.clear();
            for (SwipeLayout shown : shownLayouts) {
                shown.close(false);
            }
        }

        @Override
        public List<Integer> getOpenItems() {
            return new ArrayList<>(openPositions);
        }

        @Override
        public List<SwipeLayout> getOpenLayouts() {
            List<SwipeLayout> open = new ArrayList<>();
            for (SwipeLayout shown : shownLayouts) {
                if (shown.getOpenStatus() == SwipeLayout.Status.Open) {
                    open.add(shown);
                }
            }
            return open;
        }

        @Override
        public void removeShownLayouts(SwipeLayout layout) {
            shownLayouts.remove(layout);
        }

        @Override
        public boolean isOpen(int position) {
            return openPositions.contains(position);
        }

        @Override
        public void setMode(Attributes.Mode mode) {
            this.mode = mode;
            openPositions.clear();
            shownLayouts.clear();
            adapter.notifyDatasetChanged();
        }

        @Override
        public Attributes.Mode getMode() {
            return mode;
        }
    }
}
