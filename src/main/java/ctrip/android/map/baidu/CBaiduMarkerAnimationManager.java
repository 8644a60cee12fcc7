/*
 * Moves one marker along a list of points by building one animation task per consecutive pair. The
 * total duration is split by each segment's share of the path length, and start and end angles are
 * shifted from negative values into 0–360. Each task is linked to the next through `setNextTask`,
 * and only the first task is executed here. `startAnimation` runs `buildTasks` and then
 * `startTasks`, in that order.
 */
package ctrip.android.map.baidu;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class CBaiduMarkerAnimationManager {
    private List<LatLng> mLatLngList;
    private int mDuration;
    private CBaiduMapView mMapView;
    private CBaiduMarker mMarker;
    private List<Integer> mAngleList;
    private MarkerAnimationExecuteListener mAnimationListener;
    private List<CBaiduMarkerAnimationTask> mTasks;

    public CBaiduMarkerAnimationManager(CBaiduMapView mapView, CBaiduMarker marker, MarkerAnimationExecuteListener animationExecuteListener, List<LatLng> latLngs, List<Integer> angleList, int duration) {
        this.mTasks = new ArrayList<>();
        this.mMapView = mapView;
        this.mMarker = marker;
        this.mAnimationListener = animationExecuteListener;
        this.mLatLngList = latLngs;
        this.mAngleList = angleList;
        this.mDuration = duration;
    }

    /**
     * Builds nothing when the marker or either list is null or empty. The angle list must hold at
     * least as many entries as the point list, because angle i+1 is read for each segment.
     */
    private void buildTasks() {
        if (mMarker == null || mLatLngList == null || (mLatLngList.size() == 0) || mAngleList == null || mAngleList.size() == 0) {
            return;
        }
        // Total path length, in metres, as the sum of the distances between consecutive points.
        double distance = 0;
        for (int i = 0; i < mLatLngList.size() - 1; i++) {
            distance += DistanceUtil.getDistance(mLatLngList.get(i), mLatLngList.get(i + 1));
        }
        // each segment gets a share of the total duration proportional to its length
        for (int i = 0; i < mLatLngList.size() - 1; i++) {
            double itemD = DistanceUtil.getDistance(mLatLngList.get(i), mLatLngList.get(i + 1));
            // For example, 3000 ms over segments of 100 m and 200 m gives 1000 ms and 2000 ms. If
            // every point coincides, distance is 0, itemT is NaN and `intValue` turns it into 0.
            double itemT = mDuration * (itemD / distance);

            CBaiduMarkerAnimationTask task = new CBaiduMarkerAnimationTask.Builder()
                    .setTargetMarker(mMarker.getMarker())
                    .setStartCoordinate(mLatLngList.get(i))
                    .setEndCoordinate(mLatLngList.get(i + 1))
                    .setDuration(Double.valueOf(itemT).intValue())
                    .setStartAngle(mAngleList.get(i) < 0 ? mAngleList.get(i) + 360 : mAngleList.get(i))
                    .setEndAngle(mAngleList.get(i + 1) < 0 ? mAngleList.get(i + 1) + 360 : mAngleList.get(i + 1))
                    .setmListener(new MarkerAnimationExecuteListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationFinish() {
                            if (mAnimationListener != null) {
                                mAnimationListener.onAnimationFinish();
                            }
                        }
                    })
                    .build();

            // The task for segment i-1 was appended in the previous iteration, so it is linked to
            // point at this one.
            if (i > 0 && mTasks.get(i - 1) != null) {
                mTasks.get(i - 1).setNextTask(task);
            }
            mTasks.add(task);

        }

    }

    /**
     * Only the head task is executed; later segments rely on the `setNextTask` links.
     */
    private void startTasks() {
        if (mTasks != null && mTasks.size() > 0) {
            mTasks.get(0).execute();
        }
    }

    public void startAnimation() {
        buildTasks();
        startTasks();
    }

    /**
     * Gathers the same six values that the public constructor takes and passes them through
     * unchanged.
     */
    static class Builder {


        private CBaiduMapView mMapView;
        private CBaiduMarker mMarker;
        private List<Integer> mAngleList;
        private MarkerAnimationExecuteListener mAnimationListener;
        private List<LatLng> mLatLngList;
        private int mDuration;


        public Builder setMapView(CBaiduMapView baiduMapView) {
            this.mMapView = baiduMapView;
            return this;
        }

        public Builder setDuration(int duration) {
            this.mDuration = duration;
            return this;
        }

        public Builder setMarker(CBaiduMarker marker) {
            this.mMarker = marker;
            return this;
        }

        public Builder setLatLngList(List<LatLng> latLngList) {
            this.mLatLngList = latLngList;
            return this;
        }

        public Builder setAnimationListener(MarkerAnimationExecuteListener animationListener) {
            this.mAnimationListener = animationListener;
            return this;
        }

        public Builder setAngleList(List<Integer> angleList) {
            this.mAngleList = angleList;
            return this;
        }

        public CBaiduMarkerAnimationManager build() {
            return new CBaiduMarkerAnimationManager(mMapView, mMarker, mAnimationListener, mLatLngList, mAngleList, mDuration);
        }
    }

}
