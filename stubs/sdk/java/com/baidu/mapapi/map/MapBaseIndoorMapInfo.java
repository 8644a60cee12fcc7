// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the indoor map of a focused building.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public final class MapBaseIndoorMapInfo {
    public enum SwitchFloorError {
        SWITCH_OK,
        FLOOR_INFO_ERROR,
        FLOOR_OVERLFLOW,
        FOCUSED_ID_ERROR,
        SWITCH_ERROR
    }

    private final String id;
    private final String curFloor;
    private final List<String> floors;

    public MapBaseIndoorMapInfo(String id, String curFloor, List<String> floors) {
        this.id = id;
        this.curFloor = curFloor;
        this.floors = floors == null ? new ArrayList<>() : floors;
    }

    public String getID() {
        return id;
    }

    public String getCurFloor() {
        return curFloor;
    }

    public List<String> getFloors() {
        return floors;
    }
}
