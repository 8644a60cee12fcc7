// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi): no POI service; searches answer empty.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Starts a nearby search; with no POI data the listener gets an empty result. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.location == null || listener == null) {
            return false;
        }
        listener.onGetPoiResult(new PoiResult());
        return true;
    }
}
