/*
 * Static slots shared by every caller in the process. The setters just replace the stored
 * descriptor and do not recycle the previous one. destroy() recycles whichever icons are set and
 * then clears both, so the getters return null until the icons are set again.
 */
package ctrip.android.map;

import com.baidu.mapapi.map.BitmapDescriptor;

/**
 * Keeps the two drawn icons of the small hotel marker (normal and selected) so that many markers
 * share them; destroy() drops them with the map.
 */
public class HotelSmallIconMarkerHolder {
    private static BitmapDescriptor iconBitmapNormal;
    private static BitmapDescriptor iconBitmapSelected;

    public static BitmapDescriptor getIconBitmapNormal() {
        return iconBitmapNormal;
    }

    public static void setIconBitmapNormal(BitmapDescriptor bitmap) {
        iconBitmapNormal = bitmap;
    }

    public static BitmapDescriptor getIconBitmapSelected() {
        return iconBitmapSelected;
    }

    public static void setIconBitmapSelected(BitmapDescriptor bitmap) {
        iconBitmapSelected = bitmap;
    }

    /**
     * The null checks let this run twice, or before any icon was set.
     */
    public static void destroy() {
        if (iconBitmapNormal != null) {
            iconBitmapNormal.recycle();
        }
        if (iconBitmapSelected != null) {
            iconBitmapSelected.recycle();
        }
        iconBitmapNormal = null;
        iconBitmapSelected = null;
    }
}
