/*
 * TripClusterItem implements this; a null position keeps an item out of clustering.
 */
package ctrip.android.map.baidu.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

/** An item that a ClusterManager groups by where it stands (BD09). */
public interface ClusterItem {
    LatLng getPosition();
}
