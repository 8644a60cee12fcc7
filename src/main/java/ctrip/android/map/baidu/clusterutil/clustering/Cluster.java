/*
 * StaticCluster in ClusterManager implements this, placing the group at its first item and
 * counting its items as the size.
 */
package ctrip.android.map.baidu.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

/** Items close together on the screen at the current zoom, shown as one marker. */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
