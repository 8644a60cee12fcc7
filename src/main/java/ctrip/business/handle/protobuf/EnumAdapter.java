/*
 * Builds a value-to-constant table once from the enum's constants and answers lookups from it;
 * toInt simply asks the constant for its value.
 */
package ctrip.business.handle.protobuf;

import ctrip.business.enumclass.IEnum;

import java.util.HashMap;
import java.util.Map;

/** Converts the constants of an IEnum to and from their wire values. */
final class EnumAdapter<E extends IEnum> {
    private final Class<E> type;
    private final Map<Integer, E> byValue = new HashMap<>();

    EnumAdapter(Class<E> type) {
        this.type = type;
        // null when E is not an enum class; the table then stays empty and every fromInt call
        // fails.
        E[] constants = type.getEnumConstants();
        if (constants != null) {
            for (E constant : constants) {
                // If two constants share a value, the one declared later replaces the earlier one
                // in the table.
                byValue.put(constant.getValue(), constant);
            }
        }
    }

    int toInt(IEnum value) {
        return value.getValue();
    }

    E fromInt(int value) {
        E constant = byValue.get(value);
        if (constant == null) {
            // An unknown wire value fails instead of mapping to null; for example, 7 fails when
            // only 1 and 2 are declared.
            throw new IllegalArgumentException("Unknown enum tag " + value + " for " + type.getCanonicalName());
        }
        return constant;
    }
}
