/*
 * A serializable value holder describing a route: its endpoints, optional pass-by points, distance
 * and duration figures, drawing parameters and flags, and a RouterType.
 */
package ctrip.android.map;

import java.io.Serializable;
import java.util.List;

public class CtripMapRouterModel implements Serializable {
    public int color;
    public double mDistance;
    public CtripMapLatLng mEndLatLng;
    public RouterType mRouterType;
    public CtripMapLatLng mStartLatLng;
    public double mDuration;
    public double mExtraDistance;
    public double mExtraDuration;
    public int width;
    /**
     * These flags default as shown; isDestinationForward is the only one that starts true.
     */
    public boolean needSpan = false;
    public boolean clearPreRoute = false;
    public boolean isFromCRN = false;
    public boolean isShowDirection = false;
    public boolean isDestinationForward = true;
    public int mAnimateDuration;
    public List<CtripMapLatLng> mPassByPoints;
    public boolean supportTraffic;

    public enum RouterType {
        DRIVING("DRIVING"),
        WALKING("WALKING");

        /**
         * Holds the same text as the constant's name; the nav bar passes it to RN listeners.
         */
        public String mName;

        RouterType(String name) {
            mName = name;
        }
    }
}
