// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi); see PoiSearch.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's PoiResult, this is not a SearchResult, so it has no error field.
 */
public class PoiResult {
    private final List<PoiAddrInfo> allAddr = new ArrayList<>();

    public List<PoiAddrInfo> getAllAddr() {
        return allAddr;
    }
}
