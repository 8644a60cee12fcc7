/*
 * Called by ClusterManager.cluster() on every run, for each item left alone.
 */
package ctrip.android.map.baidu.clusterutil.clustering;

/** Told when an item stands alone after clustering, so its own marker is put on the map. */
public interface OnClusterMarkerAddedListener<T extends ClusterItem> {
    void onClusterMarkerAdded(T item);
}
