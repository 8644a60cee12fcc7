package com.ctrip.ubt.mobile.util;

import java.util.LinkedList;

/**
 * A queue that keeps only the last limit elements, dropping the oldest.
 */
public class LimitedQueue<E> extends LinkedList<E> {
    private final int limit;

    public LimitedQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public synchronized boolean add(E e) {
        super.add(e);
        while (size() > limit) {
            removeFirst();
        }
        return true;
    }

    /** The elements oldest first, joined by commas; "" when empty. */
    public synchronized String getQueueString() {
        StringBuilder builder = new StringBuilder();
        for (E e : this) {
            if (builder.length() > 0) builder.append(',');
            builder.append(e);
        }
        return builder.toString();
    }
}
