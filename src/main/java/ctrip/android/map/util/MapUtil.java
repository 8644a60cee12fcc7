package ctrip.android.map.util;

import androidx.annotation.NonNull;

import com.baidu.mapapi.animation.AlphaAnimation;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.map.Marker;

import ctrip.android.map.CMapMarker;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.model.Point;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * general Utility methods for map
 *
 */

public class MapUtil {

    /**
     * Get bezier value of ratio
     *
     * @param start origin Position
     * @param end end Position
     * @param ratio value between 0 and 1
     * @return Point value corresponding to the 'ratio'
     */
    public static Point getLatLngOnCurve(Point start, Point end, final double ratio) {
        // Both endpoints are required; a null either side yields null rather than a point.
        if (start == null || end == null) {
            return null;
        }
        Point fParentDot1 = new Point(0, 0);//first parent dot, start shifted to origin
        Point fParentDot2 = null;//second parent dot
        Point fMidDot = null;//middle dot of start and end point

        //end dot relative to start dot
        Point sEndShiftFirst = new Point(end.x - start.x, end.y - start.y);

        //coord of middle dot of start and end point
        fMidDot = new Point(sEndShiftFirst.x / 2, sEndShiftFirst.y / 2);

        //second parent dot: middle dot moved along the perpendicular of start-end
        Point normal = new Point(sEndShiftFirst.y, -sEndShiftFirst.x);
        // Control point sits at the midpoint pushed half the chord length along the perpendicular
        // (dy, -dx). Example: start (0,0), end (2,0) gives mid (1,0), normal (0,-2), control
        // (1,-1), so the curve bows toward negative y.
        fParentDot2 = new Point(fMidDot.x + normal.x * 0.5, fMidDot.y + normal.y * 0.5);

        // general calc of dot coord on Bezier curve
        double tmpX = coordOnBezierCurve(fParentDot1.x, fParentDot2.x, sEndShiftFirst.x, ratio);
        // Math runs with start at the origin, so the first control point is (0,0) and start is
        // added back afterwards.
        double tmpY = coordOnBezierCurve(fParentDot1.y, fParentDot2.y, sEndShiftFirst.y, ratio);

        // This lat/lng object is filled but not returned; the result is built from the same
        // offsets below.
        CtripMapLatLng tmpNodeCoord = new CtripMapLatLng();
        tmpNodeCoord.setLatitude(start.y + tmpY);
        tmpNodeCoord.setLongitude(start.x + tmpX);

        // Ratio 0 returns start and ratio 1 returns end; ratio is not clamped, so values outside
        // 0..1 extrapolate past the endpoints.
        return new Point(start.x + tmpX, start.y + tmpY);
    }

    /**
     * calc of dot coord on Bezier curve
     *
     * @param parentValue1 coord of first parent dot
     * @param parentValue2 coord of second parent dot
     * @param nodeValue coord of end dot
     * @param r ratio between 0 and 1
     * @return
     */
    private static double coordOnBezierCurve(double parentValue1, double parentValue2, double nodeValue,
                                             final double r) {
        // Weights (1-r)^2, 2r(1-r) and r^2 always sum to 1. Example: r=0.5 gives 0.25, 0.5, 0.25.
        double rElement = (1 - r);
        double parentApart1 = rElement * rElement;
        double parentApart2 = 2 * r * rElement;
        double parentApart3 = r * r;

        /**
         * quadratic Bezier formula
         */
        double coord1 = parentApart1 * parentValue1;
        double coord2 = parentApart2 * parentValue2;
        double coord3 = parentApart3 * nodeValue;

        return coord1 + coord2 + coord3;
    }

    /**
     * hide marker with animation of Alpha
     *
     * @param marker object of marker
     * @param animationListener listener of animation
     */
    public static void disappearWithAnimation(@NonNull Marker marker,
                                               @NonNull final SimpleAnimationListener animationListener) {
        // Fades from fully opaque to fully transparent over 200 ms; only start and end are
        // forwarded to the caller's listener.
        final AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
                animationListener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd() {
                animationListener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationRepeat() {
            }
        });
        // Setting an animation before starting replaces any animation already set on the marker.
        marker.setAnimation(animation);
        marker.startAnimation();
    }

    /**
     * display marker with animation of Alpha
     *
     * @param marker
     */
    public static void showWithAnimation(@NonNull Marker marker) {
        // Same 200 ms duration as the fade-out, so show and hide match.
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        marker.setAnimation(animation);
        marker.startAnimation();
    }

    /**
     * Empty default hooks so callers override only the events they need.
     */
    public static class SimpleAnimationListener {
        public void onAnimationStart() {
        };

        public void onAnimationEnd() {
        };

    }

    /**
     * generate ordered marker list by LayerLevel
     *
     * @param markerList
     * @return
     */
    public static List<CMapMarker> getOrderedMarkerListByLayerLevel(List<CMapMarker> markerList) {
        // Null or empty input returns null, not an empty list, so callers must null-check.
        if (markerList == null || markerList.isEmpty()) {
            return null;
        }

        List<CMapMarker> orderedMarkerList = new ArrayList<CMapMarker>();
        List<CMapMarker> defaultLevelMarkerList = new ArrayList<CMapMarker>();
        List<CMapMarker> lowLevelMarkerList = new ArrayList<CMapMarker>();
        List<CMapMarker> highLevelMarkerList = new ArrayList<CMapMarker>();
        List<CMapMarker> topLevelMarkerList = new ArrayList<CMapMarker>();

        for (CMapMarker marker : markerList) {
            CtripMapMarkerModel paramsModel = marker.mParamsModel;
            if (paramsModel == null) {
                // Markers with no params model are dropped from the result entirely.
                continue;
            }
            switch (paramsModel.mLayerLevel) {
                case TOP:
                    topLevelMarkerList.add(marker);
                    break;
                case HIGH:
                    highLevelMarkerList.add(marker);
                    break;
                case DEFAULT:
                    defaultLevelMarkerList.add(marker);
                    break;
                case LOW:
                    lowLevelMarkerList.add(marker);
                    break;
                // Any other level is treated like DEFAULT.
                default:
                    defaultLevelMarkerList.add(marker);
                    break;
            }
        }

        // Order is LOW, DEFAULT, HIGH, TOP; within a level the input order is kept. Later entries
        // are drawn on top.
        orderedMarkerList.addAll(lowLevelMarkerList);
        orderedMarkerList.addAll(defaultLevelMarkerList);
        orderedMarkerList.addAll(highLevelMarkerList);
        orderedMarkerList.addAll(topLevelMarkerList);
        return orderedMarkerList;
    }

    /**
     * judge whether all marker layer level is default
     *
     * @param markerList
     * @return
     */
    public static boolean isMarkersLayerLevelAllDefault(List<CMapMarker> markerList) {
        // Null or empty lists count as all default, and markers without a params model are
        // ignored.
        if (markerList != null && !markerList.isEmpty()) {
            for (CMapMarker marker : markerList) {
                CtripMapMarkerModel paramsModel = marker.mParamsModel;
                if (paramsModel == null) {
                    continue;
                }
                if (paramsModel.mLayerLevel != CtripMapMarkerModel.LayerLevel.DEFAULT) {
                    return false;
                }
            }
        }
        return true;
    }

    public static double getScaledDoubleValue(double value, int scale) {
        // A negative scale returns the value unchanged.
        if (scale < 0) {
            return value;
        }
        // Building from Double.toString avoids the binary expansion of the double, so 2.675 rounds
        // from "2.675" and not 2.67499.... HALF_EVEN: 0.125 at scale 2 gives 0.12.
        BigDecimal b = new BigDecimal(Double.toString(value));
        return b.setScale(scale, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Keeps only the mantissa of scientific notation and drops the exponent: 1.5E-7 returns 1.5,
     * while 123.4 is returned as is.
     */
    public static double getLiteDoubleValue(double value) {
        String str = Double.toString(value).toLowerCase();
        int index = str.indexOf("e");
        if (index == -1) {
            return value;
        }
        return Double.parseDouble(str.substring(0, index));
    }

    /**
     * The middle of the given points (BD09): the mean of their latitudes and longitudes, or null
     * for no points.
     */
    public static CtripMapLatLng getMedianPointFromLatLngList(List<CtripMapLatLng> latLngList) {
        if (latLngList == null || latLngList.isEmpty()) {
            return null;
        }
        double latitude = 0, longitude = 0;
        int count = 0;
        for (CtripMapLatLng latLng : latLngList) {
            com.baidu.mapapi.model.LatLng bd = latLng != null ? latLng.convertBD02LatLng() : null;
            if (bd != null) {
                latitude += bd.latitude;
                longitude += bd.longitude;
                count++;
            }
        }
        return count == 0 ? null : new CtripMapLatLng(ctrip.geo.convert.GeoType.BD09, latitude / count, longitude / count);
    }
}
