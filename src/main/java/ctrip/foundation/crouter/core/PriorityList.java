/*
 * Keeps the priorities in a parallel list, index for index with the items added through addItem.
 */
package ctrip.foundation.crouter.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 按优先级从高到低排列的列表，同优先级按加入顺序
 */
public class PriorityList<T> extends ArrayList<T> {

    private final List<Integer> priorities = new ArrayList<>();

    public void addItem(T item, int priority) {
        int index = 0;
        // Moving past every priority ≥ the new one puts ties after earlier items: [5,3] plus 3
        // inserts at index 2.
        while (index < priorities.size() && priorities.get(index) >= priority) {
            index++;
        }
        priorities.add(index, priority);
        add(index, item);
    }
}
