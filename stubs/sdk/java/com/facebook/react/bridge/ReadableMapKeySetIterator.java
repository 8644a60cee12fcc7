// Stand-in for the React-Native host (no JS engine, no layout engine): iterates the keys of a
// bridge map.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
