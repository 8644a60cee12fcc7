/*
 * Wraps one Baidu map `Marker` overlay that is drawn from a `CtripMapMarkerModel` and placed on a
 * `CBaiduMapView`. `add()` runs at most one show-metric step, then picks a bitmap. That bitmap is
 * either rendered fresh or, with `canCacheBitmap`, taken from one shared selected or normal
 * bitmap. `add(BitmapDescriptor, boolean)` then places the overlay, tags it with the marker key,
 * registers it with the view and sets its z-order. `update` redraws by removing the overlay and
 * adding a new one, either at once or after a shrink animation, and re-creates any bubble shadow
 * marker. Instances come only from `MarkerBuilder`, because both constructors are private.
 */
package ctrip.android.map.baidu;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CMapMarkerUnSelectedCallback;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapNavBarView;
import ctrip.android.map.HotelSmallIconMarkerHolder;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.GeoUtils;
import ctrip.android.map.util.MapUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class CBaiduMarker extends CMapMarker {

    /**
     * The view this marker is drawn on. `add()`, `update` and `showBubbleForCRNMap` do nothing
     * when it is null, while `remove`, `removeInner` and `doUpdate` expect it to be set.
     */
    private CBaiduMapView mCMapView;
    /**
     * When true, every marker built with it shares the first bitmap created for each selected
     * state, held in `HotelSmallIconMarkerHolder`.
     */
    private boolean canCacheBitmap;

    /**
     * Returns false only when no view is bound; otherwise it returns the result of `add(false)`,
     * which is false only when no bitmap could be made.
     */
    public boolean add() {
        if (mCMapView == null) {
            return false;
        }
        if (mCMapView.isFirstAddMarker()) {//为下面shown 做准备
            if (mParamsModel != null
                    && mParamsModel.mCoordinate != null) {
                // With an empty bizType no metric is logged, and test builds show a toast instead.
                if (StringUtil.isEmpty(mCMapView.getBizType())) {
                    if (Env.isTestEnv()) {
                        Toast.makeText(mCMapView.getContext(), "bizType is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Map<String, String> tags = new HashMap<>();
                    tags.put("bizType", mCMapView.getBizType());
                    // `CTCoordinate2D` is built longitude first here; the tag is "mainland" or
                    // "overseas" for the model's coordinate.
                    tags.put("type", CTLocationUtil.isMainlandLocation(new CTCoordinate2D(mParamsModel.mCoordinate.getLongitude(), mParamsModel.mCoordinate.getLatitude())) ? "mainland" : "overseas");
                    tags.put("mapprovider", "BaiduMap");
                    tags.put("app", mParamsModel.isAppTypeIBU ? "trip" : "ctrip");
                    UBTLogUtil.logMetric("o_map_show", 1, tags);
                }
            }
        }
        // Cleared even when the metric was skipped for a missing model, coordinate or bizType.
        mCMapView.setFirstAddMarker(false);
        // isUpdate false makes the lower `add` also call the view's `addMarker` for this marker.
        return add(false);
    }

    /**
     * `remove` may finish later, after a disappear animation, but the model is dropped right away.
     */
    public void destory() {
        remove();
        mShowingCallout = false;
        mParamsModel = null;

    }

    public Marker getMarker() {
        return mMapMarker;
    }

    public LatLng getPosition() {
        if (mMapMarker != null) {
            return mMapMarker.getPosition();
        }
        return null;
    }

    @Override
    public void hideBubble() {
        super.hideBubble();
        if (mCMapView != null) {
            mCMapView.getBaiduMap().hideInfoWindow();

        }
        // The shadow is the bubble overlay placed by `showBubbleForCRNMap`.
        if (mCMapMarkerShadow != null && mCMapMarkerShadow instanceof CBaiduMarker) {
            ((CBaiduMarker) mCMapMarkerShadow).remove();
        }
    }

    @Override
    public void hideBubbleV2() {
        super.hideBubbleV2();
        if (mCMapView != null && mCMapView.getBaiduMap() != null && getBubble() != null && getBubble().mInfoWindow != null) {
            mCMapView.getBaiduMap().hideInfoWindow(getBubble().mInfoWindow);
        }
    }

    /**
     * Redraws from the current model, which replaces any callout bitmap drawn by
     * `updateMarkerWithCallout`.
     */
    @Override
    public void hideCustaomCallout() {
        update(mParamsModel);
    }

    @Override
    public void remove() {
        if (mMapMarker != null) {
            // With add-animation on, the overlay and all showing flags stay in place until the
            // disappear animation ends.
            if (mCMapView.isAddAnnotationWithAnimation()) {
                MapUtil.disappearWithAnimation(mMapMarker, new MapUtil.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        removeInner();
                    }
                });
            } else {
                removeInner();
            }
        }
    }

    /**
     * Removes the overlay and its shadow, resets every showing flag and takes this marker out of
     * the view's selection.
     */
    void removeInner() {
        if (mMapMarker != null) {
            mMapMarker.remove();
        }
        if (mCMapMarkerShadow != null && mCMapMarkerShadow instanceof CBaiduMarker) {
            mCMapMarkerShadow.remove();
        }
        mMapMarker = null;
        mShowingCallout = false;
        mIsShowing = false;
        mIsBubbleShowing = false;
        mCMapView.removeSelectedMarker(this);
    }

    public void setMarker(Marker mMarker) {
        this.mMapMarker = mMarker;
    }

    @Override
    public void setToTop() {
        if (mMapMarker != null) {
            mMapMarker.setToTop();
        }
    }

    @Override
    public void showBubble() {
        showBubble(false);
    }

    /**
     * Shows the bubble as a separate shadow marker overlay on top of this marker.
     * @param shadowMarker
     */
    public void showBubbleForCRNMap(CMapMarker shadowMarker) {
        if (shadowMarker == null) {
            return;
        }
        BitmapDescriptor marker = shadowMarker.createBitmapView();
        if (marker == null) {
            return;
        }
        if (mCMapView != null && mCMapView.getBaiduMap() != null) {
            MarkerOptions options = new MarkerOptions();
            shadowMarker.mAnchorY = markerHeight;

            // A model yOffset of exactly -19762 adds nothing; any other value is taken as dp and
            // converted to pixels.
            int extraYOffset = shadowMarker.mParamsModel.yOffset != -19762 ? DeviceUtil.getPixelFromDip(shadowMarker.mParamsModel.yOffset) : 0;
            if(shadowMarker.mParamsModel.mCardType == CtripMapMarkerModel.MarkerCardType.MULTI_POI_HEAT)
            {
                //做特殊处理，能在热点气泡的左侧出框
                int maxImgWidth = DeviceUtil.getPixelFromDip(7f);
                // For example, at 2 px per dp, 7 dp is 14 px; with a 200 px wide bitmap the x
                // anchor is 0.5 - 0.07 + 0.035 = 0.465. Other card types keep the `MarkerOptions`
                // default anchor.
                options.anchor(0.5f - maxImgWidth / ((float) marker.getBitmap().getWidth()) + 0.035f, 1.0f);
            }

            // If the coordinate cannot be converted to Baidu coordinates, nothing is added and the
            // bubble flag stays unchanged.
            CtripMapLatLng latLng = GeoUtils.convertGeoTypeV2(mParamsModel.mCoordinate, MapType.BAIDU);
            if (latLng == null) {
                return;
            }
            LatLng latLngTemp = new LatLng(latLng.getLatitude(), latLng.getLongitude());
            options.icon(marker).position(latLngTemp).extraInfo(mExtraInfo).yOffset(Math.round((isSelected() ? (-shadowMarker.mAnchorY * 0.58f) : (-shadowMarker.mAnchorY * 0.33f)) + extraYOffset));
            // Start and destination icons always use the selected lift and drop the extra offset.
            if (mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.START_POS || mParamsModel.mIconType == CtripMapMarkerModel.MarkerIconType.DEST_POS) {
                options.yOffset(Math.round(-shadowMarker.mAnchorY * 0.58f));
            }
            Marker shadowMapMarker = (Marker) mCMapView.getBaiduMap().addOverlay(options);
            if (shadowMapMarker == null) {
                return;
            }
            // The shadow is raised above other overlays and tagged with its own key under the same
            // extra-info key that regular markers use.
            shadowMapMarker.setToTop();
            shadowMarker.mIsShowing = true;
            shadowMarker.setMapMarker(shadowMapMarker);
            mCMapMarkerShadow = shadowMarker;
            Bundle extraInfo = new Bundle();
            extraInfo.putString("extar_marker_key", shadowMarker.mMapMarkerKey);
            mCMapMarkerShadow.getMapMarker().setExtraInfo(extraInfo);
            // The cast requires the shadow to be a `CBaiduMarker`; any other `CMapMarker` throws
            // `ClassCastException` here.
            mCMapView.addMarker(((CBaiduMarker) mCMapMarkerShadow));
            mIsBubbleShowing = true;
        }
    }

    @Override
    public void showBubbleV2(boolean moveMap) {
        super.showBubbleV2(moveMap);
        // The bubble is added only after the base class has set it up, and only when it is a
        // `CBaiduMarker`.
        if (getBubble() instanceof CBaiduMarker) {
            ((CBaiduMarker) getBubble()).add();
        }
    }

    /**
     * The argument is only checked for null; redrawing always reads `mParamsModel`. A marker not
     * yet on the map is simply added.
     */
    public void update(CtripMapMarkerModel paramsModel) {
        if (paramsModel == null || mCMapView == null) {
            return;
        }
        if (mMapMarker == null) {
            doUpdate();
            return;
        }

        if (this.updateWithAnimation) {
            // A selected marker is swapped at once; any other marker first shrinks for 250 ms and
            // is swapped in the animation's end callback.
            if (isSelected()) {
                if (mMapMarker != null) {
                    mMapMarker.remove();
                }
                // Set to false for an immediate swap and to true for a swap that follows the
                // shrink animation.
                updateFromSelect = false;
                doUpdate();
            } else {
                // Scales from full size to zero, played once because the repeat count is 0.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0f);
                scaleAnimation.setDuration(250);
                scaleAnimation.setRepeatMode(Animation.RepeatMode.RESTART);
                scaleAnimation.setRepeatCount(0);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mMapMarker != null) {
                            mMapMarker.remove();
                        }
                        updateFromSelect = true;
                        doUpdate();

                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                mMapMarker.setAnimation(scaleAnimation);
                mMapMarker.startAnimation();
            }
        } else {
            mMapMarker.remove();
            // The shadow bubble is rebuilt before the marker itself is re-added.
            if (mCMapMarkerShadow != null && mIsBubbleShowing) {
                if (mCMapMarkerShadow.getMapMarker() != null) {
                    mCMapMarkerShadow.getMapMarker().remove();
                }
                showBubbleForCRNMap(mCMapMarkerShadow);
            }
            doUpdate();
            if (getBubble() != null && mIsBubbleShowing) {
                // The info window bubble is shown again only when
                // `disableResetBubbleWhileMarkerUpdate` is true.
                if (disableResetBubbleWhileMarkerUpdate) {
                    mCMapView.getBaiduMap().hideInfoWindow(getBubble().mInfoWindow);
                    showBubble();
                }
            }
        }


    }

    /**
     * isUpdate true skips the view's `addMarker`, since the marker is already registered;
     * `updateMarker` then reports the redraw to the view.
     */
    private void doUpdate() {
        add(true);
        mCMapView.updateMarker(this);
    }

    @Override
    protected void updateMarkerWithCallout(View calloutView) {
        // Returns early when there is no view or bitmap, leaving the current overlay on the map.
        if (calloutView == null) {
            return;
        }
        BitmapDescriptor calloutBitmap = createBitmapView(calloutView);
        if (calloutBitmap == null) {
            return;
        }
        if (mMapMarker != null) {
            mMapMarker.remove();
        }
        //创建以bitmapdescriptor为层级的marker
        add(calloutBitmap, true);
        mCMapView.updateMarker(this);
    }

    @Override
    public void updateSelectedStatus(boolean isSelected) {
        // Takes effect only for a marker already on the map; it writes the flag into the model and
        // then redraws.
        if (mParamsModel != null && mMapMarker != null) {
            mParamsModel.isSelected = isSelected;
            update(mParamsModel);
        }
    }

    @Override
    public void showBubble(final boolean moveMap) {
        super.showBubble();
        if (getBubble() instanceof CBaiduMarker) {
            ((CBaiduMarker) getBubble()).add();
            // The map pans only when asked and only after the map has loaded.
            if (!moveMap) {
                return;
            }
            if (!mCMapView.hasMapLoaded()) {
                return;
            }
            // The pan runs as a posted runnable, so it reads the nav bar and panel sizes at that
            // later point.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (mCMapView != null) {
                        int mapNavbarBottom = 0;
                        int paddingBottom = 0;
                        if (mCMapView.getMapNavBarView() != null && mCMapView.getMapNavBarView().isShown()) {
                            mapNavbarBottom = mCMapView.getMapNavBarView().getBottom();
                        }
                        if (mCMapView.getSlidingUpPanelLayout() != null && mCMapView.getSlidingUpPanelLayout().isShown()) {
                            // When the panel is shown, bottom padding is the anchor fraction of
                            // the screen height; for example, 0.4 × 2000 px gives 800 px.
                            paddingBottom = Math.round(mCMapView.getAnchorPoint() == 1.0f ? 0.5f : mCMapView.getAnchorPoint() * DeviceUtil.getScreenHeight());
                        }
                        LogUtil.d("CMapMarker", "mCMapView.getMapNavBarView().getBottom()=" + mapNavbarBottom + "paddingBottom =" + paddingBottom);
                        moveMapIfNeed(mCMapView.getBaiduMap(), mMapMarker, mapNavbarBottom, paddingBottom);
                    }

                }
            });
        }
    }

    /**
     * Chooses the bitmap. With caching, a null shared bitmap is created once and stored for later
     * markers in the same selected state.
     */
    private boolean add(boolean isUpdate) {
        BitmapDescriptor marker;
        if (canCacheBitmap) {
            if (mParamsModel.isSelected) {
                marker = HotelSmallIconMarkerHolder.getIconBitmapSelected();
                if (marker == null) {
                    marker = createBitmapView();
                    HotelSmallIconMarkerHolder.setIconBitmapSelected(marker);
                }
            } else {
                marker = HotelSmallIconMarkerHolder.getIconBitmapNormal();
                if (marker == null) {
                    marker = createBitmapView();
                    HotelSmallIconMarkerHolder.setIconBitmapNormal(marker);
                }
            }
        } else {
            marker = createBitmapView();
        }
        return add(marker, isUpdate);
    }

    /**
     * Returns false only for a null bitmap; it still returns true when the view or map is missing
     * or `addToMap` adds nothing.
     */
    private boolean add(BitmapDescriptor marker, boolean isUpdate) {
        if (marker == null) {
            return false;
        }
        if (mCMapView != null && mCMapView.getBaiduMap() != null) {

            // The field is overwritten, so callers remove the old overlay first, as every update
            // path does.
            if ((mMapMarker = addToMap(mCMapView.getBaiduMap(), marker)) != null) {
                Bundle extraInfo = new Bundle();
                extraInfo.putString("extar_marker_key", mMapMarkerKey);
                mMapMarker.setExtraInfo(extraInfo);
                if (!isUpdate) {
                    mCMapView.addMarker(this);
                }
                // The view drops any entry under this key before this marker is added to
                // `mMapMarkerSet`.
                mCMapView.removeMarker(mMapMarkerKey);
                mCMapView.mMapMarkerSet.add(this);
                // Force-bottom markers keep the default z-index. Otherwise a displayLevel other
                // than -1 wins over the layer level, and DEFAULT-layer or selected markers are
                // also raised to the top.
                if (!isForceBottom()) {
                    if (mParamsModel.displayLevel != -1) {
                        mMapMarker.setZIndex(mParamsModel.displayLevel);
                    } else {
                        mMapMarker.setZIndex(mParamsModel.mLayerLevel.getLevel());
                        if (mParamsModel.mLayerLevel == CtripMapMarkerModel.LayerLevel.DEFAULT) {
                            setToTop();
                        }
                    }
                    if (mParamsModel.isSelected) {
                        setToTop();
                    }
                }

            }
        }
        return true;
    }

    /**
     * `build` and `buildV2` differ only in that `buildV2` also passes the unselected callback.
     */
    public static class MarkerBuilder {
        private CBaiduMapView mBindedView;
        private CtripMapMarkerModel mParamsModel;
        private CMapMarkerCallback<CBaiduMarker> mCallback;
        private Bundle mExtraInfo;
        private CMapMarkerUnSelectedCallback<CBaiduMarker> mUnSelectedCallback;
        private boolean canCacheBitmap;
        private boolean addWithAnimation;
        private boolean updateWithAnimation;

        private void setExtParams() {
            if (mParamsModel != null && mBindedView != null) {
                // Writes the view's product name into the model object that was passed in, before
                // the marker is built.
                mParamsModel.productName = mBindedView.getProductName();
            }
        }

        public MarkerBuilder setBindedMapView(CBaiduMapView mBindedView) {
            this.mBindedView = mBindedView;
            return this;
        }

        public MarkerBuilder setExtraInfo(Bundle mExtraInfo) {
            this.mExtraInfo = mExtraInfo;
            return this;
        }

        public MarkerBuilder setMapMarkerModel(CtripMapMarkerModel model) {
            this.mParamsModel = model;
            return this;
        }

        public MarkerBuilder setMarkerCallback(CMapMarkerCallback<CBaiduMarker> callback) {
            this.mCallback = callback;
            return this;
        }

        public MarkerBuilder setUnSelectedCallback(CMapMarkerUnSelectedCallback<CBaiduMarker> unSelectedCallback) {
            this.mUnSelectedCallback = unSelectedCallback;
            return this;
        }

        public MarkerBuilder canCacheBitmap(boolean canCache) {
            this.canCacheBitmap = canCache;
            return this;
        }

        public MarkerBuilder addWithAnimation(boolean addAnimation) {
            this.addWithAnimation = addAnimation;
            return this;
        }

        public MarkerBuilder updateWithAnimation(boolean addAnimation) {
            this.updateWithAnimation = addAnimation;
            return this;
        }

        public CBaiduMarker build() {
            setExtParams();
            return new CBaiduMarker(mBindedView, mParamsModel, mCallback, mExtraInfo, canCacheBitmap, addWithAnimation, updateWithAnimation);
        }

        public CBaiduMarker buildV2() {
            setExtParams();
            return new CBaiduMarker(mBindedView, mParamsModel, mCallback, mUnSelectedCallback, mExtraInfo, canCacheBitmap, addWithAnimation, updateWithAnimation);
        }
    }

    /**
     * `addWithAnimation` and `updateWithAnimation` are inherited fields that `remove`, `update`
     * and the view's setting read.
     */
    private CBaiduMarker(CBaiduMapView mapView, CtripMapMarkerModel paramsModel,
                         CMapMarkerCallback<CBaiduMarker> markerCallback, Bundle extraInfo, boolean canCacheBitmap, boolean addWithAnimation, boolean updateWithAnimation) {
        super(paramsModel, markerCallback, extraInfo);
        mCMapView = mapView;
        this.canCacheBitmap = canCacheBitmap;
        this.addWithAnimation = addWithAnimation;
        this.updateWithAnimation = updateWithAnimation;
    }

    private CBaiduMarker(CBaiduMapView mapView, CtripMapMarkerModel paramsModel,
                         CMapMarkerCallback<CBaiduMarker> markerCallback, CMapMarkerUnSelectedCallback<CBaiduMarker> selectedCallback, Bundle extraInfo, boolean canCacheBitmap, boolean addWithAnimation, boolean updateWithAnimation) {
        this(mapView, paramsModel, markerCallback, extraInfo, canCacheBitmap, addWithAnimation, updateWithAnimation);
        mMapMarkerUnSelectedCallback = selectedCallback;
    }

}
