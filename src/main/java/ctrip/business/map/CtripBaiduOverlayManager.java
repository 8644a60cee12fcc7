/*
 * Base class for map overlays that draw themselves on a BaiduMap from options that a subclass
 * builds. addToMap removes what was drawn before, asks getOverlayOptions for a fresh set, adds
 * each option to the map, and keeps the returned Overlay objects in mOverlayList. Removal, focus
 * and click handling later walk that list. Style flags such as direction, dash, traffic and
 * destination direction are read while options are built, so their setters only take effect on the
 * next addToMap. The zoom methods fit the camera either to the markers drawn or to the route
 * points a subclass returns from getOverlayStepsLatLng.
 */
package ctrip.business.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class CtripBaiduOverlayManager implements BaiduMap.OnMarkerClickListener,
        BaiduMap.OnPolylineClickListener {
    BaiduMap mBaiduMap = null;
    /**
     * Options of the current drawing, in the same order as the overlays in mOverlayList that were
     * created from them.
     */
    private List<OverlayOptions> mOverlayOptionList = null;
    /**
     * Package-visible, so subclasses in this package can match clicked overlays against it.
     */
    List<Overlay> mOverlayList = null;

    protected boolean isShowDirection;
    protected boolean isFromCRN;
    protected int displayPriority;
    protected boolean isDestinationForward;
    protected boolean isDash;
    protected boolean supportTraffic;
    protected BaiduMap.OnPolylineClickListener mPolineClick = null;

    public CtripBaiduOverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        mOverlayOptionList = new ArrayList<OverlayOptions>();
        if (mOverlayList == null) {
            mOverlayList = new ArrayList<Overlay>();
        }
    }

    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }

        // Clearing first keeps repeated calls from stacking copies of the same overlays on the
        // map.
        removeFromMap();
        List<OverlayOptions> optionList = getOverlayOptions();
        if (optionList != null) {
            mOverlayOptionList.addAll(optionList);
        }

        for (OverlayOptions option : mOverlayOptionList) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public final void removeFromMap() {
        if (mBaiduMap == null) {
            return;
        }
        // An exception while removing overlays is caught, so both lists are still cleared.
        try {
            for (Overlay marker : mOverlayList) {
                marker.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mOverlayOptionList.clear();
        mOverlayList.clear();
    }

    /**
     * 可以将地图缩放至合适级别
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        try {
            if (mOverlayList.size() > 0) {
                // Only Marker positions enter the bounds, and polylines are ignored.
                // packMarkerOnly stays true when no Marker is found, and then the camera does not
                // move.
                boolean packMarkerOnly = true;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Overlay overlay : mOverlayList) {
                    if (overlay instanceof Marker) {
                        packMarkerOnly = false;
                        builder.include(((Marker) overlay).getPosition());
                    }
                }
                if (!packMarkerOnly) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                    mBaiduMap.setMapStatus(u);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CRN项目缩放至路线所有点的范围
     */
    public void zoomToSpanForCRN() {
        if (mBaiduMap == null) {
            return;
        }
        // The base getOverlayStepsLatLng returns null, so this does nothing unless a subclass
        // overrides it.
        List<LatLng> points = getOverlayStepsLatLng();
        if (points == null) {
            return;
        }
        try {
            if (points.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng p : points) {
                    builder.include(p);
                }
                MapStatusUpdate u =
                        MapStatusUpdateFactory.newLatLngBounds(builder.build());
                mBaiduMap.setMapStatus(u);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses override this to give their route points to the zoom methods.
     */
    public List<LatLng> getOverlayStepsLatLng() {
        return null;
    }

    /**
     * 可以将地图缩放至合适级别(可设置间距)
     */
    public void zoomToSpanWithPadding(int left, int top, int right, int bottom) {
        if (mBaiduMap == null) {
            return;
        }
        List<LatLng> points = getOverlayStepsLatLng();
        if (points == null) {
            return;
        }
        try {
            if (points.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng p : points) {
                    builder.include(p);
                }
                // Works like zoomToSpanForCRN, but the four padding values are passed to
                // newLatLngBounds to leave room at each edge.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(), left, top, right, bottom);
                mBaiduMap.setMapStatus(u);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 可以将地图缩放至合适级别，自定义时间
     *
     * @param duration 缩放时间
     */
    public void zoomToSpan(int duration) {
        if (mBaiduMap == null) {
            return;
        }
        // A duration of zero or less falls back to the immediate zoomToSpan. Otherwise the same
        // marker bounds are animated over the given duration. Unlike zoomToSpan, this path does
        // not catch exceptions.
        if (duration <= 0) {
            zoomToSpan();
            return;
        }
        if (mOverlayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasMarker = false;
            for (Overlay overlay : mOverlayList) {
                if (overlay instanceof Marker) {
                    hasMarker = true;
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            if (hasMarker) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()), duration);
            }
        }
    }

    /*
     * 百度地图路径纹理图片
     */
    BitmapDescriptor getCustomTexture() {
        // The arrow asset follows isDestinationForward: route_arrow.png when true,
        // route_arrow_reverse.png otherwise.
        String textureName = "route_arrow.png";
        if (!isDestinationForward()) {
            textureName = "route_arrow_reverse.png";
        }
        BitmapDescriptor customTexture = BitmapDescriptorFactory.fromAsset(textureName);
        return customTexture;
    }

    List<BitmapDescriptor> getCustomTextureList() {
        // The order matters: traffic values used as texture indices select entries by position.
        // Index 0 is the arrow, and 1 to 3 are smooth, slow and congestion.
        List<BitmapDescriptor> customTextureList = new ArrayList<BitmapDescriptor>();
        customTextureList.add(BitmapDescriptorFactory.fromAsset(isDestinationForward() ? "route_arrow.png"
                : "route_arrow_reverse.png"));
        customTextureList.add(BitmapDescriptorFactory.fromAsset("route_smooth.png"));
        customTextureList.add(BitmapDescriptorFactory.fromAsset("route_slow.png"));
        customTextureList.add(BitmapDescriptorFactory.fromAsset("route_congestion.png"));
        return customTextureList;
    }

    public int getDisplayPriority() {
        return displayPriority;
    }

    public boolean isDash() {
        return isDash;
    }

    public boolean isDestinationForward() {
        return isDestinationForward;
    }

    public boolean isShowDirection() {
        return isShowDirection;
    }

    public boolean isSupportTraffic() {
        return supportTraffic;
    }

    public void setDash(boolean isDash) {
        this.isDash = isDash;
    }

    public void setDestinationForward(boolean isDestinationForward) {
        this.isDestinationForward = isDestinationForward;
    }

    public void setDisplayPriority(int displayPriority) {
        this.displayPriority = displayPriority;
    }

    public void setFromCRN(boolean isFromCRN) {
        this.isFromCRN = isFromCRN;
    }

    public void setPolineClick(BaiduMap.OnPolylineClickListener mPolineClick) {
        this.mPolineClick = mPolineClick;
    }

    public void setShowDirection(boolean isShowDirection) {
        this.isShowDirection = isShowDirection;
    }

    public void setSupportTraffic(boolean support) {
        // The driving overlay reads this only inside its direction branch, so it has an effect
        // only when direction display is also on.
        supportTraffic = support;
    }
}
