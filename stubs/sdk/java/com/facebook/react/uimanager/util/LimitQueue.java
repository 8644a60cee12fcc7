// Stand-in for the React-Native host (no JS engine, no layout engine): a queue that keeps only its
// last few entries.
package com.facebook.react.uimanager.util;

import java.util.ArrayDeque;

public class LimitQueue<E> {
    private final int limit;
    private final ArrayDeque<E> queue = new ArrayDeque<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public synchronized void offer(E e) {
        if (queue.size() == limit) queue.poll();
        queue.offer(e);
    }

    public synchronized E poll() {
        return queue.poll();
    }
}
