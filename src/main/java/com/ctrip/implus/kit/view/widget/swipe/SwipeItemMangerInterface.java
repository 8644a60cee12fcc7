/*
 * Contract for tracking which swipe items are open, by position and by layout, with open, close
 * and close-all operations and a switch between Single and Multiple mode.
 */
package com.ctrip.implus.kit.view.widget.swipe;

import java.util.List;

public interface SwipeItemMangerInterface {
    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    void closeAllItems();

    List<Integer> getOpenItems();

    List<SwipeLayout> getOpenLayouts();

    void removeShownLayouts(SwipeLayout layout);

    boolean isOpen(int position);

    void setMode(Attributes.Mode mode);

    Attributes.Mode getMode();

}
