/*
 * Places a direction marker at the midpoint of an arc line once the arc has been drawn. onFinish
 * converts both endpoints to points, asks MapUtil for the curve point at 0.5, and converts that
 * point back to a coordinate. It then works out a heading from the two points and adds the marker
 * through the map view. Each step runs inside the previous conversion's listener, so nothing is
 * added and the wrapped listener is never called if any step gets null input or fewer than two
 * points.
 */
package ctrip.android.map.google;

import ctrip.android.map.CMapMarker;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.OnMapCoordinatesConvertedToPointsListener;
import ctrip.android.map.OnMapPointConvertedToCoordinateListener;
import ctrip.android.map.model.Point;
import ctrip.android.map.util.MapUtil;

import java.util.Arrays;
import java.util.List;

class ArcLineMarkerCallback implements OnDrawArclineResultListener {
    final CGoogleMapView mapView;
    final CtripMapLatLng startLatLng;
    final CtripMapLatLng endLatLng;
    final CtripMapMarkerModel markerModel;
    final boolean isStartForward;
    final OnDrawArclineResultListener listener;

    ArcLineMarkerCallback(CGoogleMapView mapView, CtripMapLatLng startLatLng, CtripMapLatLng endLatLng, CtripMapMarkerModel mapMarkerModel, boolean isStartForward, OnDrawArclineResultListener listener) {
        this.mapView = mapView;
        this.startLatLng = startLatLng;
        this.endLatLng = endLatLng;
        this.markerModel = mapMarkerModel;
        this.isStartForward = isStartForward;
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        // A missing endpoint or model ends the chain here, and the wrapped listener is not
        // notified.
        if (startLatLng == null || endLatLng == null || markerModel == null) {
            return;
        }
        mapView.convertLatLngsToPoints(Arrays.asList(startLatLng, endLatLng), new OnMapCoordinatesConvertedToPointsListener() {
            @Override
            public void onResult(final List<Point> points) {
                if (points == null || points.size() <= 1) {
                    return;
                }
                // 0.5 selects the middle of the curve between the two points; MapUtil decides the
                // curve's shape.
                Point latLngOnCurve = MapUtil.getLatLngOnCurve(points.get(0), points.get(1), 0.5d);
                mapView.convertPointToLatLng(latLngOnCurve, new OnMapPointConvertedToCoordinateListener() {
                    @Override
                    public void onResult(List<CtripMapLatLng> latLngs) {
                    }

                    @Override
                    public void onResult(CtripMapLatLng ctripMapLatLng) {
                        if (ctripMapLatLng != null) {
                            // Called on the caller's own endpoint objects; the heading below is
                            // computed only from the converted points, not from these coordinates.
                            startLatLng.convertWGS84LatLng();
                            endLatLng.convertWGS84LatLng();
                            Point point = points.get(0);
                            Point point2 = points.get(1);
                            // point3 forms a right-angle corner with the start and end, so abs is
                            // the x leg and abs2 the y leg.
                            Point point3 = new Point(point2.x, point.y);
                            double abs = Math.abs(point3.x - point.x);
                            double abs2 = Math.abs(point2.y - point3.y);
                            // Marker heading in degrees along the segment from the first point to the second
                            double angle = point2.x >= point.x ? point2.y <= point.y ? 90.0d - ((Math.atan2(abs2, abs) * 360.0d) / 6.283185307179586d) : 90.0d + ((Math.atan2(abs2, abs) * 360.0d) / 6.283185307179586d) : point2.y <= point.y ? 270.0d + ((Math.atan2(abs2, abs) * 360.0d) / 6.283185307179586d) : 270.0d - ((Math.atan2(abs2, abs) * 360.0d) / 6.283185307179586d);
                            // Worked heading: start (0,10) and end (10,0) give legs of 10 and 10
                            // and atan2 45°. The end has larger x and smaller y, so the heading is
                            // 90 − 45 = 45. A heading of 0 points toward smaller y, and 90 toward
                            // larger x.
                            CtripMapMarkerModel ctripMapMarkerModel = markerModel;
                            StringBuilder sb = new StringBuilder();
                            // isStartForward turns the heading by 180 so it points back toward the
                            // start; values can pass 360, for example 270 + 180 = 450.
                            sb.append(isStartForward ? angle + 180.0d : angle);
                            sb.append("");
                            // Narrows the double to a float by formatting it as a string and
                            // parsing it back.
                            ctripMapMarkerModel.angle = Float.parseFloat(sb.toString());
                            CtripMapMarkerModel ctripMapMarkerModel2 = markerModel;
                            ctripMapMarkerModel2.mCoordinate = ctripMapLatLng;
                            ctripMapMarkerModel2.mIconStyle = CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
                            ctripMapMarkerModel2.offsetDirection = CtripMapMarkerModel.MarkerOffsetDirection.CENTER;
                            ctripMapMarkerModel2.yOffset = -2;
                            CMapMarker addMarker = mapView.addMarker(ctripMapMarkerModel2);
                            // The flags are set only when a marker came back, but the wrapped
                            // listener is notified either way.
                            if (addMarker != null) {
                                addMarker.persisted = true;
                                addMarker.clearWithLine = true;
                            }
                            OnDrawArclineResultListener onDrawArclineResultListener = listener;
                            if (onDrawArclineResultListener != null) {
                                onDrawArclineResultListener.onFinish();
                            }
                        }
                    }
                });
            }
        });
    }
}
