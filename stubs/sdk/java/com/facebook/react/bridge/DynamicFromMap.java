// Stand-in for the React-Native host (no JS engine, no layout engine): the value under one key of a
// bridge map.
package com.facebook.react.bridge;

public class DynamicFromMap implements Dynamic {
    private final ReadableMap map;
    private final String name;

    private DynamicFromMap(ReadableMap map, String name) {
        this.map = map;
        this.name = name;
    }

    public static DynamicFromMap create(ReadableMap map, String name) {
        return new DynamicFromMap(map, name);
    }

    @Override
    public boolean isNull() {
        return map.isNull(name);
    }

    @Override
    public double asDouble() {
        return map.getDouble(name);
    }

    @Override
    public ReadableType getType() {
        return map.getType(name);
    }
}
