/*
 * A Google-map marker that drives a page-based map by passing JavaScript calls to its bound
 * CGoogleMapView. The marker's look is rendered to a bitmap and base64-encoded into a PNG data
 * URL. That image is sent as JSON to addMarker or updateMarker together with its size, anchor,
 * coordinate and info-window text; every other page call sends only the marker key. MarkerBuilder
 * collects the view, model, callback, extra bundle and info text for the private constructor. Most
 * methods do nothing without a bound view, and the key-only calls also need a non-empty
 * mMapMarkerKey.
 */
package ctrip.android.map.google;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BitmapDescriptor;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.GeoUtils;
import ctrip.foundation.util.BitmapUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.Serializable;
import java.util.HashMap;

public class CGoogleMarker extends CMapMarker {
    private String mInfoContent;
    private CGoogleMapView mBindedView;
    /**
     * Opaque payload that callers set and read; the marker itself never inspects it.
     */
    private Object object;

    /**
     * Anchor offset in the same density-independent units as the sent size, measured from the
     * icon's top-left.
     */
    public static class Anchor implements Serializable {
        public int x;
        public int y;
    }

    /**
     * Serialized with fastjson as the argument of addMarker and updateMarker, so the field names
     * become the JSON keys sent to the page.
     */
    public static class MapMarkerParams implements Serializable {
        public Anchor anchor;
        public CGoogleMapView.MapLatLngParams coordinate;
        public String data;
        public String id;
        public String infoWindow;
        public CGoogleMapView.MapSizeParams size;
    }

    /**
     * build passes along whatever was set, so any unset field reaches the constructor as null.
     */
    public static class MarkerBuilder {
        private CGoogleMapView mBindedView;
        private CMapMarkerCallback<CGoogleMarker> mCallback;
        private Bundle mExtraInfo;
        private String mInfoWindowContent;
        private CtripMapMarkerModel mParamsModel;

        public CGoogleMarker build() {
            return new CGoogleMarker(this.mBindedView, this.mInfoWindowContent, this.mParamsModel, this.mCallback, this.mExtraInfo);
        }

        public MarkerBuilder setBindedMapView(CGoogleMapView bindedView) {
            this.mBindedView = bindedView;
            return this;
        }

        public MarkerBuilder setExtraInfo(Bundle extraInfo) {
            this.mExtraInfo = extraInfo;
            return this;
        }

        public MarkerBuilder setInfoWindowContent(String infoWindowContent) {
            this.mInfoWindowContent = infoWindowContent;
            return this;
        }

        public MarkerBuilder setMapMarkerModel(CtripMapMarkerModel paramsModel) {
            this.mParamsModel = paramsModel;
            return this;
        }

        public MarkerBuilder setMarkerCallback(CMapMarkerCallback<CGoogleMarker> callback) {
            this.mCallback = callback;
            return this;
        }
    }

    /**
     * Returns null, and the caller then sends nothing to the page, when the model or its
     * coordinate is missing, when no bitmap can be rendered, or when coordinate conversion yields
     * null.
     */
    private MapMarkerParams createGoogleMarkerParams(View view) {
        if (this.mParamsModel == null || this.mParamsModel.mCoordinate == null) {
            return null;
        }
        BitmapDescriptor bitmapDescriptor = createBitmapView(view);
        if (bitmapDescriptor == null) {
            LogUtil.d("CMapMarker", "BitmapDescriptor is null, return null");
            return null;
        }
        Bitmap bitmap = bitmapDescriptor.getBitmap();
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Size and encoding are taken before the descriptor is recycled; a recycle failure is only
        // logged, and the params are still built.
        String bitmapToBase64 = BitmapUtil.bitmapToBase64(bitmap);
        try {
            bitmapDescriptor.recycle();
        } catch (Exception e) {
            LogUtil.d("CMapMarker", "bitmapDescriptor recycle exception");
            e.printStackTrace();
        }
        MapMarkerParams mapMarkerParams = new MapMarkerParams();
        mapMarkerParams.id = this.mMapMarkerKey;
        mapMarkerParams.data = "data:image/png;base64," + bitmapToBase64;
        CGoogleMapView.MapSizeParams mapSizeParams = new CGoogleMapView.MapSizeParams();
        // Converts pixels to density-independent units; for example, a 90×60 bitmap at density 3
        // is sent as 30×20.
        mapSizeParams.width = Math.round(width / this.mDensity);
        mapSizeParams.height = Math.round(height / this.mDensity);
        mapMarkerParams.size = mapSizeParams;
        mapMarkerParams.infoWindow = this.mInfoContent;
        CGoogleMapView.MapLatLngParams mapLatLngParams = new CGoogleMapView.MapLatLngParams();
        // Writes the converted coordinate back into the model, so the model keeps the Google-type
        // value after this call.
        this.mParamsModel.mCoordinate = GeoUtils.convertGeoTypeV2(this.mParamsModel.mCoordinate, MapType.GOOGLE);
        CtripMapLatLng ctripMapLatLng = this.mParamsModel.mCoordinate;
        if (ctripMapLatLng == null) {
            return null;
        }
        mapLatLngParams.lat = ctripMapLatLng.getLatitude();
        mapLatLngParams.lng = this.mParamsModel.mCoordinate.getLongitude();
        mapMarkerParams.coordinate = mapLatLngParams;
        // Hands this marker's height to a bubble of this type as its mAnchorY, which the bubble
        // uses below when mNeedAnchor is set.
        if (getBubble() != null && (getBubble() instanceof CGoogleMarker)) {
            ((CGoogleMarker) getBubble()).mAnchorY = mapSizeParams.height;
        }
        // A selected marker uses selectedOffsetDirection; an unselected one uses offsetDirection.
        CtripMapMarkerModel.MarkerOffsetDirection markerOffsetDirection = !isSelected() ? this.mParamsModel.offsetDirection : this.mParamsModel.selectedOffsetDirection;
        int offset;
        // DOWN lifts the anchor by the full height and CENTER by half; any other direction adds
        // nothing. A 20-unit-tall icon with CENTER gives 10.
        switch (markerOffsetDirection) {
            case DOWN:
                offset = mapSizeParams.height;
                break;
            case CENTER:
                offset = mapSizeParams.height / 2;
                break;
            default:
                offset = 0;
                break;
        }
        int yOffset = this.mParamsModel.yOffset;
        // -19762 stands for "no y offset"
        if (yOffset != -19762) {
            // For example, CENTER on a 20-unit icon with yOffset -2 gives an offset of 8.
            offset += yOffset;
        }
        // Anchor x is the horizontal middle; anchor y is the height minus the offset minus 6, so
        // offset 8 on height 20 gives y 6.
        Anchor anchor = new Anchor();
        anchor.x = mapSizeParams.width / 2;
        anchor.y = mapSizeParams.height - (offset + 6);
        mapMarkerParams.anchor = anchor;
        // When mNeedAnchor is set, the anchor comes from mAnchorY instead. For mAnchorY 40 and
        // height 20 this gives round(40×0.65−5)+20 = 41, or round(40×0.75−3)+20 = 47 for IBU
        // models.
        if (this.mNeedAnchor) {
            Anchor anchor2 = new Anchor();
            anchor2.x = mapSizeParams.width / 2;
            anchor2.y = this.mParamsModel.isAppTypeIBU ? Math.round((this.mAnchorY * 0.75f) - 3.0f) + mapSizeParams.height : Math.round((this.mAnchorY * 0.65f) - 5.0f) + mapSizeParams.height;
            mapMarkerParams.anchor = anchor2;
            LogUtil.d("CMapMarker", "anchor y value:" + mapMarkerParams.anchor.y);
        }
        return mapMarkerParams;
    }

    /**
     * Makes the same page call and flag resets as remove, but leaves the marker in the view's
     * marker set.
     */
    private void removeForDestroy() {
        if (this.mBindedView == null || TextUtils.isEmpty(this.mMapMarkerKey)) {
            return;
        }
        this.mBindedView.executeJS("removeMarker('" + this.mMapMarkerKey + "');");
        this.mBindedView.removeSelectedMarker(this);
        this.mShowingCallout = false;
        this.mIsShowing = false;
        this.mIsBubbleShowing = false;
    }

    public void add() {
        if (this.mBindedView == null) {
            return;
        }
        // Only the first marker added to a view can log the o_map_show metric, and only when it
        // has a coordinate and a bizType; in a test environment an empty bizType shows a toast
        // instead.
        if (this.mBindedView.isFirstAddMarker()) {
            if (this.mParamsModel != null && this.mParamsModel.mCoordinate != null) {
                if (StringUtil.isEmpty(CGoogleMapView.getBizType())) {
                    if (Env.isTestEnv()) {
                        Toast.makeText(this.mBindedView.getContext(), "bizType is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    HashMap hashMap = new HashMap();
                    hashMap.put("bizType", CGoogleMapView.getBizType());
                    // type is mainland or overseas depending on the model's coordinate; app is
                    // trip for IBU models and ctrip otherwise.
                    hashMap.put("type", CTLocationUtil.isMainlandLocation(new CTCoordinate2D(this.mParamsModel.mCoordinate.getLongitude(), this.mParamsModel.mCoordinate.getLatitude())) ? "mainland" : "overseas");
                    hashMap.put("mapprovider", "GoogleMap");
                    hashMap.put("app", this.mParamsModel.isAppTypeIBU ? "trip" : "ctrip");
                    UBTLogUtil.logMetric("o_map_show", 1, hashMap);
                }
            }
        }
        // The first-add flag is cleared even when no metric was logged, so a later marker will not
        // log it either.
        this.mBindedView.setFirstAddMarker(false);
        MapMarkerParams createGoogleMarkerParams = (this.mParamsModel == null || this.mParamsModel.markerView == null) ? createGoogleMarkerParams(null) : createGoogleMarkerParams(this.mParamsModel.markerView);
        // When no params can be built, the page is not told, yet the marker is still registered
        // with the view and marked as showing.
        if (createGoogleMarkerParams != null) {
            this.mBindedView.executeJS("addMarker(" + JSON.toJSONString(createGoogleMarkerParams) + ");");
            bringMarkerToFront();
        }
        this.mBindedView.addMarker(this);
        this.mIsShowing = true;
    }

    public void bringMarkerToFront() {
        if (this.mBindedView == null || TextUtils.isEmpty(this.mMapMarkerKey)) {
            return;
        }
        this.mBindedView.executeJS("bringMarkerToFront('" + this.mMapMarkerKey + "');");
    }

    /**
     * Removes the marker from the page, then drops the model and the view. Afterwards add, update
     * and the key-based calls do nothing, and getPosition returns null.
     */
    public void destory() {
        removeForDestroy();
        this.mShowingCallout = false;
        this.mParamsModel = null;
        if (this.mBindedView != null) {
            this.mBindedView = null;
        }
    }

    public CGoogleMapView getBindedView() {
        return this.mBindedView;
    }

    public String getInfoWindowContent() {
        return this.mInfoContent;
    }

    public Object getObject() {
        return this.object;
    }

    public CtripMapLatLng getPosition() {
        if (this.mParamsModel != null) {
            return this.mParamsModel.mCoordinate;
        }
        return null;
    }

    /**
     * After the base class has hidden the bubble, a bubble that is present is removed from the
     * page as a marker of its own.
     */
    @Override
    public void hideBubble() {
        super.hideBubble();
        if (getBubble() != null) {
            ((CGoogleMarker) getBubble()).remove();
        }
    }

    @Override
    public void hideCustaomCallout() {
        // Sends the current model again, which renders the model's markerView, or no view at all,
        // in place of a callout view drawn by updateMarkerWithCallout.
        update(this.mParamsModel);
    }

    public void hideInfoWindow() {
        if (this.mBindedView == null || TextUtils.isEmpty(this.mMapMarkerKey)) {
            return;
        }
        this.mBindedView.executeJS("hideInfoWindow('" + this.mMapMarkerKey + "');");
    }

    @Override
    public void remove() {
        if (this.mBindedView == null || TextUtils.isEmpty(this.mMapMarkerKey)) {
            return;
        }
        this.mBindedView.executeJS("removeMarker('" + this.mMapMarkerKey + "');");
        this.mBindedView.removeSelectedMarker(this);
        this.mBindedView.removeMarkerFromMarkerSet(this);
        this.mShowingCallout = false;
        this.mIsShowing = false;
        this.mIsBubbleShowing = false;
    }

    public void setBindedView(CGoogleMapView bindedView) {
        this.mBindedView = bindedView;
    }

    public void setInfoWindowContent(String infoContent) {
        this.mInfoContent = infoContent;
    }

    public void setObject(Object obj) {
        this.object = obj;
    }

    @Override
    public void setToTop() {
        bringMarkerToFront();
    }

    @Override
    public void showBubble() {
        // The bubble is added to the page as a separate marker only when it is a CGoogleMarker.
        super.showBubble();
        if (getBubble() instanceof CGoogleMarker) {
            ((CGoogleMarker) getBubble()).add();
        }
    }

    public void showInfowWindow() {
        if (this.mBindedView == null || TextUtils.isEmpty(this.mMapMarkerKey)) {
            return;
        }
        this.mBindedView.executeJS("showInfoWindow('" + this.mMapMarkerKey + "');");
    }

    /**
     * Replaces the model and sends updateMarker. It then calls the view's removeMarker with the
     * key, puts this marker back into mMapMarkerSet and raises it. The view's updateMarker runs
     * even when no params were built.
     */
    public void update(CtripMapMarkerModel ctripMapMarkerModel) {
        if (this.mBindedView == null || ctripMapMarkerModel == null) {
            return;
        }
        this.mParamsModel = ctripMapMarkerModel;
        MapMarkerParams createGoogleMarkerParams = ctripMapMarkerModel.markerView != null ? createGoogleMarkerParams(this.mParamsModel.markerView) : createGoogleMarkerParams(null);
        if (createGoogleMarkerParams != null) {
            this.mBindedView.executeJS("updateMarker(" + JSON.toJSONString(createGoogleMarkerParams) + ");");
            this.mBindedView.removeMarker(this.mMapMarkerKey);
            this.mBindedView.mMapMarkerSet.add(this);
            bringMarkerToFront();
        }
        this.mBindedView.updateMarker(this);
    }

    @Override
    protected void updateMarkerWithCallout(View view) {
        if (view == null) {
            return;
        }
        MapMarkerParams createGoogleMarkerParams = createGoogleMarkerParams(view);
        if (createGoogleMarkerParams != null) {
            this.mBindedView.executeJS("updateMarker(" + JSON.toJSONString(createGoogleMarkerParams) + ");");
        }
        this.mBindedView.updateMarker(this);
    }

    @Override
    public void updateSelectedStatus(boolean isSelected) {
        if (this.mParamsModel == null || this.mBindedView == null) {
            return;
        }
        this.mParamsModel.isSelected = isSelected;
        update(this.mParamsModel);
    }

    /**
     * Reachable only through MarkerBuilder.build, since the constructor is private.
     */
    private CGoogleMarker(CGoogleMapView bindedView, String infoContent, CtripMapMarkerModel ctripMapMarkerModel, CMapMarkerCallback<CGoogleMarker> callback, Bundle bundle) {
        super(ctripMapMarkerModel, callback, bundle);
        this.mInfoContent = infoContent;
        this.mBindedView = bindedView;
    }

    /**
     * Creates a marker with no view and no model; add does nothing until setBindedView is called,
     * and without a model no params are built.
     */
    public CGoogleMarker() {
    }
}
