/*
 * Adapts a CMapMarker to ClusterItem and converts its position with convertBD02LatLng on every
 * call. A null wrapper or position yields null, which keeps the item out of ClusterManager's
 * grouping.
 */
package ctrip.android.map.baidu;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.map.CMapMarker;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.baidu.clusterutil.clustering.ClusterItem;

/** A map marker as an item of the Baidu map's clustering, grouped by its cluster type. */
public class TripClusterItem implements ClusterItem {
    private final CMapMarker mMarkerWrapper;

    public TripClusterItem(CMapMarker markerWrapper) {
        mMarkerWrapper = markerWrapper;
    }

    public CMapMarker getMarkerWrapper() {
        return mMarkerWrapper;
    }

    /**
     * Null when there is no wrapper, so callers comparing types must allow for it.
     */
    public CtripMapMarkerModel.ClusterType getClusterType() {
        return mMarkerWrapper != null ? mMarkerWrapper.getClusterType() : null;
    }

    @Override
    public LatLng getPosition() {
        CtripMapLatLng position = mMarkerWrapper != null ? mMarkerWrapper.getMarkerPosition() : null;
        return position != null ? position.convertBD02LatLng() : null;
    }
}
