/*
 * Read-only lookup of a message's field entries by tag number that keeps a fixed iteration order.
 */
package ctrip.business.handle.protobuf;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of a message by tag, in the order they were declared. */
final class TagMap<T> {
    private final Map<Integer, T> map;

    private TagMap(Map<Integer, T> map) {
        this.map = map;
    }

    static <T> TagMap<T> of(Map<Integer, T> map) {
        // Copies into a LinkedHashMap so that later changes to the caller's map have no effect and
        // values keep the source's iteration order; the wrapper makes the copy read-only.
        return new TagMap<>(Collections.unmodifiableMap(new LinkedHashMap<>(map)));
    }

    T get(int tag) {
        // Returns null when no field has this tag.
        return map.get(tag);
    }

    boolean containsKey(int tag) {
        return map.containsKey(tag);
    }

    Collection<T> values() {
        return map.values();
    }
}
