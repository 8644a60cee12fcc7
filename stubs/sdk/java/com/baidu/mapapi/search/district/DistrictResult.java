// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.district): a district's outline.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DistrictResult extends SearchResult {
    public LatLng centerPt;
    public int cityCode;
    public String cityName;
    private final List<List<LatLng>> polylines = new ArrayList<>();

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }
}
