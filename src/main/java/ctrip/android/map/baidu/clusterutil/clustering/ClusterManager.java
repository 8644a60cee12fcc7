/*
 * Keeps items in insertion order and regroups all of them on every cluster() call. Old cluster
 * markers are removed and clusters are rebuilt greedily. Each group of two or more gets a new
 * marker, recorded so that later taps can be resolved with isClusterMarker and getCluster, and
 * lone items go to the listener. Adding or removing items changes nothing on screen until
 * cluster() runs again.
 */
package ctrip.android.map.baidu.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.baidu.clusterutil.projection.Point;
import ctrip.android.map.baidu.clusterutil.projection.SphericalMercatorProjection;

/**
 * Groups the items of one cluster type by distance on the screen at the map's zoom (items within
 * MAX_DISTANCE_DP of a seed join its cluster). Groups of two or more are drawn as one round marker
 * with their count, in the type's colour; a lone item is handed to the listener, which puts the
 * item's own marker on the map.
 */
public class ClusterManager<T extends ClusterItem> {
    private static final int MAX_DISTANCE_DP = 100;
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    private final Context mContext;
    private final BaiduMap mBaiduMap;
    private final CtripMapMarkerModel.ClusterType mClusterType;
    /**
     * A LinkedHashSet: duplicates are ignored, and the order of adding decides which item seeds
     * each cluster.
     */
    private final Set<T> mItems = new LinkedHashSet<>();
    /**
     * Holds only the markers made by the last cluster() call, rebuilt from scratch each time.
     */
    private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();
    private OnClusterMarkerAddedListener<T> mListener;

    public ClusterManager(Context context, BaiduMap baiduMap, CtripMapMarkerModel.ClusterType clusterType) {
        mContext = context;
        mBaiduMap = baiduMap;
        mClusterType = clusterType;
    }

    public CtripMapMarkerModel.ClusterType getClusterType() {
        return mClusterType;
    }

    public void setOnClusterMarkerAddedLister(OnClusterMarkerAddedListener<T> listener) {
        mListener = listener;
    }

    public void addItem(T item) {
        if (item != null) {
            mItems.add(item);
        }
    }

    public void addItems(Collection<T> items) {
        if (items != null) {
            for (T item : items) {
                addItem(item);
            }
        }
    }

    public void removeItem(T item) {
        mItems.remove(item);
    }

    public boolean isClusterMarker(Marker marker) {
        return marker != null && mClusterMarkers.containsKey(marker);
    }

    public Cluster<T> getCluster(Marker marker) {
        return marker == null ? null : mClusterMarkers.get(marker);
    }

    /** Groups the items again at the current zoom and redraws the cluster markers. */
    public void cluster() {
        // Old cluster markers are removed before regrouping; markers the listener added for lone
        // items are not touched here.
        for (Marker marker : mClusterMarkers.keySet()) {
            marker.remove();
        }
        mClusterMarkers.clear();
        for (Cluster<T> cluster : getClusters()) {
            if (cluster.getSize() == 1) {
                if (mListener != null) {
                    // Lone items are handed over on every run, including those that were already
                    // alone before.
                    mListener.onClusterMarkerAdded(cluster.getItems().iterator().next());
                }
            } else if (mBaiduMap != null) {
                // Without a map, groups of two or more are dropped and get no marker.
                Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(drawClusterIcon(cluster.getSize()))));
                mClusterMarkers.put(marker, cluster);
            }
        }
    }

    private List<Cluster<T>> getClusters() {
        // Falls back to zoom 18, and to density 1, when the map status or the context is missing.
        double zoom = 18;
        if (mBaiduMap != null) {
            MapStatus status = mBaiduMap.getMapStatus();
            if (status != null) {
                zoom = status.zoom;
            }
        }
        float density = mContext != null ? mContext.getResources().getDisplayMetrics().density : 1f;
        // Span in projection units, taking a world width of 256 * 2^zoom pixels. Density 2 at zoom
        // 10: 200 / 1024 / 256 ≈ 0.000763.
        double span = MAX_DISTANCE_DP * density / Math.pow(2, zoom) / 256;
        List<T> items = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        for (T item : mItems) {
            // Items without a position are skipped entirely: they are neither clustered nor passed
            // to the listener.
            if (item.getPosition() != null) {
                items.add(item);
                points.add(PROJECTION.toPoint(item.getPosition()));
            }
        }
        boolean[] visited = new boolean[items.size()];
        List<Cluster<T>> clusters = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (visited[i]) {
                continue;
            }
            visited[i] = true;
            // The group sits at its seed's position, not at the average of its members.
            StaticCluster<T> cluster = new StaticCluster<>(items.get(i).getPosition());
            cluster.items.add(items.get(i));
            Point seed = points.get(i);
            // Only later, unvisited items are tested, and always against the seed, so each item
            // joins the first seed that reaches it and members are never chained through each
            // other.
            for (int j = i + 1; j < items.size(); j++) {
                Point point = points.get(j);
                // A square test: both axis offsets must be within half the span, i.e. 50 dp either
                // way of the seed.
                if (!visited[j] && Math.abs(point.x - seed.x) <= span / 2 && Math.abs(point.y - seed.y) <= span / 2) {
                    visited[j] = true;
                    cluster.items.add(items.get(j));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private Bitmap drawClusterIcon(int count) {
        float density = mContext != null ? mContext.getResources().getDisplayMetrics().density : 1f;
        int size = Math.round(36 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // ROUND_YELLOW gets its own colour; every other type shares the second one.
        paint.setColor(mClusterType == CtripMapMarkerModel.ClusterType.ROUND_YELLOW
                ? Color.parseColor("#FFB000") : Color.parseColor("#FF4A4A"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent moves the baseline so that the text's middle
        // lands on the circle's center.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
