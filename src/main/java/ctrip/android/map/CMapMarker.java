/*
 * Builds a Baidu map marker from a CtripMapMarkerModel and manages an optional linked bubble
 * marker that shows as an info window over it. addToMap and createMarkerOptions render the model
 * into a bitmap, convert its coordinate to Baidu coordinates and derive the anchor and pixel y
 * offset from direction, card type and model overrides. A bubble is attached with setBubble; the
 * parent's addToMap writes the bubble's mAnchorY from its own bitmap height, and the bubble's own
 * addToMap then shows an info window instead of adding an overlay. moveMapIfNeed uses the bubble's
 * measured size to pan the map so the bubble stays on screen. Clicks and drags are forwarded to
 * the registered callbacks.
 */
package ctrip.android.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.android.map.CtripMapMarkerModel.ClusterType;
import ctrip.android.map.CtripMapMarkerModel.MarkerCardType;
import ctrip.android.map.CtripMapMarkerModel.MarkerIconType;
import ctrip.android.map.CtripMapMarkerModel.MarkerOffsetDirection;
import ctrip.android.map.CtripMapMarkerModel.MarkerType;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.GeoUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.UUID;

public class CMapMarker {

    public static final String TAG = "CMapMarker";
    public String identifyForCRN;
    /**
     * Vertical pixel distance used to lift this marker's info window and to test the top edge in
     * moveMapIfNeed; the parent marker writes it onto its bubble when the parent is laid out.
     */
    public int     mAnchorY;
    protected Marker  mMapMarker;
    /**
     * Display density taken from the app context in the two model constructors, falling back to 2
     * when the reported value is zero or negative; stays 0 after the no-argument constructor.
     */
    public float   mDensity = 0.f;
    /**
     * Passed to BaiduMap.showInfoWindow when this marker is shown as a bubble; showBubbleV2 writes
     * it onto the bubble.
     */
    public boolean hideOthers = true;
    public InfoWindow  mInfoWindow;
    protected boolean mShowingCallout;
    public boolean needShowBubbleImmediately;
    public boolean persisted;
    public boolean disableResetBubbleWhileMarkerUpdate;
    /**
     * The bubble attached by setBubble and returned by getBubble; null until setBubble succeeds.
     */
    private CMapMarker mCMapMarker;
    /**
     * When true, addToMap shows the callout view as an info window and returns null instead of
     * adding an overlay; setBubble sets it on the bubble.
     */
    public boolean mNeedAnchor;
    /**
     * Natural height and half width of the info window view, measured after it is built;
     * moveMapIfNeed reads them from the bubble to decide how far to pan.
     */
    public int mInfoWindowHeight;
    public int mInfoWindowCenterWidth;
    public boolean clearWithLine;
    /**
     * Pixel size of the last bitmap used by addToMap or createMarkerOptions; -1 until one of them
     * runs, and used as the denominator for anchor fractions.
     */
    public int markerHeight = -1;
    public int markerWidth = -1;
    public boolean isBubble;
    /**
     * Flag only; showBubble variants set it and hideBubble variants clear it, but only the map
     * overload of hideBubble touches the map.
     */
    public boolean mIsBubbleShowing;
    public CMapMarker  mCMapMarkerShadow;
    public CtripMapMarkerModel mParamsModel;
    /**
     * Random UUID from the model constructors, replaceable with setMarkerKey; null after the
     * no-argument constructor.
     */
    public String mMapMarkerKey;
    /**
     * Set to true by addToMap (both paths) and createInfoWindow; nothing in this class resets it.
     */
    public boolean mIsShowing;
    protected Bundle mExtraInfo;
    protected CMapMarkerCallback mMapMarkerCallback;
    protected CMapMarkerUnSelectedCallback mMapMarkerUnSelectedCallback;
    /**
     * Together these decide whether a newly added overlay uses the grow animation: either add or
     * update animation must be on and updateFromSelect must be off.
     */
    protected boolean updateFromSelect,updateWithAnimation,addWithAnimation;
    public View.OnClickListener actionBtnClickListener;

    /**
     * Convenience path that renders the model with no callout view, so mShowingCallout ends up
     * false before the overlay is added.
     */
    public Marker addToMap(BaiduMap map) {
        if (map != null) {
            return addToMap(map, createBitmapView());
        }
        return null;
    }

    protected BitmapDescriptor createBitmapView(View view) {
        // Requires a coordinate as well, unlike the no-argument overload; the given view is passed
        // down to the icon or card renderer and marks the marker as showing a callout.
        if (mParamsModel != null && mParamsModel.mCoordinate != null) {
            return createViewBitmapDescriptor(view);
        } else {
            return null;
        }
    }

    /**
     * 根据mParamsModel创建marker的BitmapDescriptor
     *
     * @return 当mParamsModel为空时会返回null
     */
    public BitmapDescriptor createBitmapView() {
        if (mParamsModel == null) {
            return null;
        } else {
            // A null view makes createViewBitmapDescriptor clear mShowingCallout and render the
            // plain marker without a callout.
            return createViewBitmapDescriptor(null);
        }
    }

    /**
     * 根据 Marker 配置创建toView,并根据制定的Marker Data位置添加到地图上
     *
     * @param map 需要添加的地图
     * @param descriptor Marker Bitmap Descriptor
     * @return 添加的Marker，参数无效或显示气泡时返回null
     */
    public Marker addToMap(final BaiduMap map, BitmapDescriptor descriptor) {
        Marker markerAdd = null;
        // The descriptor must be non-null because its bitmap size is read below; mParamsModel
        // itself is dereferenced here, so it must already be set.
        if (map == null || descriptor == null || mParamsModel.mCoordinate == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions();
        // The model coordinate may be in another geo system; it is converted to Baidu coordinates
        // and a failed conversion aborts the add.
        CtripMapLatLng coordinate = GeoUtils.convertGeoTypeV2(mParamsModel.mCoordinate, MapType.BAIDU);
        if (coordinate == null) {
            return null;
        }
        LatLng position = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
        options.icon(descriptor).position(position).rotate(mParamsModel.angle).extraInfo(mExtraInfo);
        // The bitmap size is captured before any anchor is chosen, because the dot, heat and
        // bubble offsets below are all fractions or multiples of it.
        markerHeight = descriptor.getBitmap().getHeight();
        markerWidth = descriptor.getBitmap().getWidth();

        if (getBubble() != null) {//对高度的位移进行调整，非POI类型及未选中情况下只有0.62倍的高度位移
            // Example: with a 100 px bitmap, a selected marker or a POI icon gives the bubble
            // mAnchorY 100, otherwise Math.round(100 * 0.62) = 62, so the bubble sits lower over
            // an unselected marker.
            getBubble().mAnchorY = (isSelected() || mParamsModel.mIconType == MarkerIconType.POI) ?
                    markerHeight : Math.round(markerHeight * .62f);
        }
        // Selected markers use their own offset direction, so the anchor can change when selection
        // toggles and the marker is re-added.
        MarkerOffsetDirection direction = isSelected() ? mParamsModel.selectedOffsetDirection : mParamsModel.offsetDirection;

        //MULTI_POI_HEAT 未选中时调整水平锚点
        float offsetX = (mParamsModel.mCardType == MarkerCardType.MULTI_POI_HEAT && !mParamsModel.isSelected)
                ? 0.5f - (float) DeviceUtil.getPixelFromDip(7) / markerWidth + 0.03f
                : 0.5f;
        // Anchor fractions pin a point of the bitmap to the coordinate: y 1 pins the bottom edge,
        // 0 the top, 0.5 the middle; an unmatched direction leaves the library default. Example
        // for offsetX: an unselected MULTI_POI_HEAT card 140 px wide, where 7 dp converts to 21
        // px, gives 0.5 - 21/140 + 0.03 = 0.38.
        switch (direction) {
            case UP:
                options.anchor(offsetX, 1f);
                break;
            case DOWN:
                options.anchor(offsetX, 0f);
                break;
            case CENTER:
                options.anchor(offsetX, 0.5f);
                break;
            default:
                break;
        }

        // -19762 表示未设置y偏移
        int mOffsetY = mParamsModel.yOffset != -19762 ? DeviceUtil.getPixelFromDip(mParamsModel.yOffset) : 0;
        // 图标方向朝上时，额外增加y偏移
        mOffsetY = (mParamsModel.mType == MarkerType.ICON && direction == MarkerOffsetDirection.UP) ? mOffsetY + DeviceUtil.getPixelFromDip(5.5f) : mOffsetY;

        // Example: a model yOffset of 10 on an ICON marker pointing UP gives the pixel value of 10
        // dp plus that of 5.5 dp; an unset yOffset on a CARD marker gives 0.
        options.yOffset(mOffsetY);
        // WORDS cards override the direction anchor so the small dot drawn at one edge lands on
        // the coordinate. Example for LEFT with a 90x60 px bitmap, where 4.5 dp is 14 px and 9 dp
        // is 27 px: anchor (14/90, 0.9 * 27/60) = (0.156, 0.405).
        if (mParamsModel.mCardType == MarkerCardType.WORDS) {
            switch (mParamsModel.dotDirection) {
                case NONE: //小圆点居中
                    options.anchor(0.5f, 0.5f);
                    break;
                case LEFT:
                    options.anchor((float) DeviceUtil.getPixelFromDip(4.5f) / markerWidth, 0.9f * (float) DeviceUtil.getPixelFromDip(9f) / markerHeight);
                    break;
                case RIGHT:
                    options.anchor(1f - (float) DeviceUtil.getPixelFromDip(4.5f) / markerWidth, 0.9f * (float) DeviceUtil.getPixelFromDip(9f) / markerHeight);
                    break;
                case UP:
                    options.anchor(0.5f, 0.9f * (float) DeviceUtil.getPixelFromDip(4.5f) / markerHeight);
                    break;
                case DOWN:
                    options.anchor(0.5f, 1f - (float) DeviceUtil.getPixelFromDip(4.5f) / markerHeight);
                    break;
                default:
                    break;
            }
        }

        // Each anchor call replaces the previous one, so precedence runs: direction anchor, then
        // the WORDS dot anchor, then an explicit model anchor, which wins over both.
        if (mParamsModel.mCardType == MarkerCardType.COMPOUND) {
            float[] anchor = mParamsModel.anchor;
            if (anchor != null) {
                options.anchor(anchor[0], anchor[1]);
            }
        }

        // The model's anchor array is read as {x, y}; a null array keeps whatever anchor was
        // chosen above.
        float[] anchor = mParamsModel.anchor;
        if (anchor != null) {
            options.anchor(anchor[0], anchor[1]);
        }
        // Bubble mode: the marker is drawn as an info window above the coordinate, lifted by the
        // mAnchorY value its parent wrote.
        if (mNeedAnchor) {
            LogUtil.d("CMapMarker", "mAnchorY==" + mAnchorY);
            View view = createCalloutView(mParamsModel);
            BitmapDescriptorFactory.fromView(view);
            // Example: mAnchorY 100 with 3 dp = 9 px gives round(-63 + 9) = -54 for a card, while
            // a WORDS card gives round(-80 + 4) = -76; the negative offset lifts the window above
            // the point.
            int mOffsetYForText =mParamsModel.mCardType == MarkerCardType.WORDS ? Math.round(-mAnchorY * 0.8f + 4) : Math.round(-mAnchorY * 0.63f + DeviceUtil.getPixelFromDip(3));
            InfoWindow infoWindow = new InfoWindow(view, position, mOffsetYForText);
            TextView btn = (TextView) view.findViewById(R.id.markerActionTxt);
            TextView btn2 = (TextView) view.findViewById(R.id.markerActionTxt2);
            // When the action text is present, only the action buttons report clicks and the body
            // gets a no-op listener so taps on it do nothing; with no action text or no button,
            // the whole view reports the click.
            if (btn != null) {
                if (TextUtils.isEmpty(btn.getText())) {
                    view.setOnClickListener(onClickListener);
                } else {
                    btn.setOnClickListener(onClickListener);
                    if (btn2 != null) {
                        btn2.setOnClickListener(onClickListener);
                    }
                    view.setOnClickListener(emptyOnClickListener);
                }
            } else {
                view.setOnClickListener(onClickListener);
            }
            // Shows the window immediately; hideOthers decides whether other info windows are
            // removed first.
            map.showInfoWindow(infoWindow, hideOthers);
            mInfoWindow = infoWindow;

            // Unspecified specs yield the view's natural size, which moveMapIfNeed later needs to
            // know how far the window reaches past the screen edges.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int measuredWidth = view.getMeasuredWidth();
            mInfoWindowCenterWidth = measuredWidth/2;
            mInfoWindowHeight = view.getMeasuredHeight();
            LogUtil.d(TAG, "mInfoWindowCenterWidth=" + mInfoWindowCenterWidth);
            LogUtil.d(TAG, "mInfoWindowHeight=" + mInfoWindowHeight);
            // In bubble mode no overlay exists, so the caller gets null and mMapMarker is cleared
            // below.
            markerAdd = null;
        } else {
            // Updates triggered by selection are added without animation even when animation is
            // otherwise requested.
            if((addWithAnimation||updateWithAnimation)&&!updateFromSelect) {
                options.animateType(MarkerOptions.MarkerAnimateType.grow);
            }
            markerAdd = (Marker) map.addOverlay(options);
        }
        // Marked as showing on both paths; mMapMarker keeps the overlay only in the overlay path.
        mIsShowing = true;
        mMapMarker = markerAdd;
        return markerAdd;
    }

    /**
     * Returns null when the app context or model is missing or the model type is neither ICON nor
     * CARD; each call builds a fresh view.
     */
    public View createCalloutView(CtripMapMarkerModel model) {

        final Context context = FoundationContextHolder.context;

        View labelView = null;
        if (context != null && model != null) {
            if (model.mType == MarkerType.ICON) {
                labelView = new CtripMapIconMarkerView(context);
                ((CtripMapIconMarkerView) labelView).createOrUpdateMarker(model);
            }
            else if (model.mType == MarkerType.CARD) {
                labelView = new CtripMapCardMarkerView(context);
                ((CtripMapCardMarkerView) labelView).createOrUpdateMarker(model);
            }
        }

        return labelView;
    }

    /**
     * Builds and measures the same info window as the bubble path of addToMap but does not show
     * it, leaving that to the caller; it still stores the window and sets mIsShowing. mParamsModel
     * must be set.
     */
    public InfoWindow createInfoWindow() {
        CtripMapLatLng coordinate = mParamsModel.mCoordinate;
        if(coordinate == null){
            return null;
        }
        CtripMapLatLng convertCoordinate= GeoUtils.convertGeoTypeV2(coordinate,MapType.BAIDU);
        if(convertCoordinate==null){
            return null;
        }
        LatLng position = new LatLng(convertCoordinate.getLatitude(), convertCoordinate.getLongitude());
        LogUtil.d("CMapMarker", "mAnchorY==" + mAnchorY);
        View view = createCalloutView(mParamsModel);
        // Same lift rule as addToMap: WORDS cards use 0.8 times mAnchorY minus 4 px, others 0.63
        // times minus 3 dp.
        int mOffsetYForText = mParamsModel.mCardType == MarkerCardType.WORDS ? Math.round(-mAnchorY * 0.8f + 4) : Math.round(-mAnchorY * 0.63f + DeviceUtil.getPixelFromDip(3));
        InfoWindow infoWindow = new InfoWindow(view, position, mOffsetYForText);
        TextView btn = view.findViewById(R.id.markerActionTxt);
        TextView btn2 = view.findViewById(R.id.markerActionTxt2);
        if (btn != null) {
            if (TextUtils.isEmpty(btn.getText())) {
                view.setOnClickListener(onClickListener);
            } else {
                btn.setOnClickListener(onClickListener);
                if (btn2 != null) {
                    btn2.setOnClickListener(onClickListener);
                }
                view.setOnClickListener(emptyOnClickListener);
            }
        } else {
            view.setOnClickListener(onClickListener);
        }
        mInfoWindow = infoWindow;
        // Measured here too so moveMapIfNeed has sizes when the window is shown by the caller.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = view.getMeasuredWidth();
        mInfoWindowCenterWidth = measuredWidth / 2;
        mInfoWindowHeight = view.getMeasuredHeight();
        LogUtil.d(TAG, "mInfoWindowCenterWidth=" + mInfoWindowCenterWidth);
        LogUtil.d(TAG, "mInfoWindowHeight=" + mInfoWindowHeight);
        mIsShowing = true;

        return infoWindow;
    }

    /**
     * A bounds built from a single point makes the map centre on that point; oftenTime is the
     * animation duration handed to animateMapStatus.
     */
    public void animateToCoordinate(BaiduMap map, LatLng position, int oftenTime) {
        if (map == null || position == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(position);
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()), oftenTime);
    }

    /**
     * Leaves key, model, density and callbacks unset; the caller must supply the model before
     * rendering.
     */
    public CMapMarker() {
    }

    /**
     * Reads density from FoundationContextHolder.context, so the context must be set before
     * markers are constructed.
     */
    public CMapMarker(CtripMapMarkerModel paramsModel, Bundle extraInfo) {
        mMapMarkerKey = UUID.randomUUID().toString();
        mParamsModel = paramsModel;
        mExtraInfo = extraInfo;
        mDensity = FoundationContextHolder.context.getResources().getDisplayMetrics().density;
        if (mDensity <= 0) {
            mDensity = 2.f;
        }
    }


    /**
     * Same as the two-argument constructor but also registers the click and drag callback.
     */
    public CMapMarker(CtripMapMarkerModel paramsModel, CMapMarkerCallback callback,Bundle extraInfo) {
        mMapMarkerKey = UUID.randomUUID().toString();
        mParamsModel = paramsModel;
        mMapMarkerCallback = callback;
        mExtraInfo = extraInfo;
        mDensity = FoundationContextHolder.context.getResources().getDisplayMetrics().density;
        if (mDensity <= 0) {
            mDensity = 2.f;
        }
    }

    /**
     * Returns true only when a callout view could be built; the view is passed to
     * updateMarkerWithCallout, whose body is empty in this class.
     */
    public boolean showCustomCallout(CtripMapMarkerModel paramsModel) {
        if (paramsModel == null) {
            return false;
        }
        View view = createCalloutView(paramsModel);
        if (view != null) {
            updateMarkerWithCallout(view);
            return true;
        }
        return false;
    }

    /**
     * Has an empty body here; receives the callout view built by showCustomCallout.
     */
    protected void updateMarkerWithCallout(View view) {
    }

    /**
     * Each event method forwards only when a callback is registered; otherwise the event is
     * dropped silently.
     */
    public void onMarkerClick(CMapMarker model) {
        if (mMapMarkerCallback != null) mMapMarkerCallback.onMarkerClick(model);
    }

    /**
     * Unselection goes to the separate unselected callback, not to mMapMarkerCallback.
     */
    public void onMarkerUnclick(CMapMarker model) {
        if (mMapMarkerUnSelectedCallback != null) mMapMarkerUnSelectedCallback.unSelected(model);
    }
    
    public void onMarkerDragStart(CMapMarker model) {
        if (mMapMarkerCallback != null) mMapMarkerCallback.onMarkerDragStart(model);
    }

    public void onMarkerDrag(CMapMarker model) {
        if (mMapMarkerCallback != null) mMapMarkerCallback.onMarkerDrag(model);
    }

    public void onMarkerDragEnd(CMapMarker model) {
        if (mMapMarkerCallback != null) mMapMarkerCallback.onMarkerDragEnd(model);
    }

    /**
     * Has an empty body in this class.
     */
    public void setToTop() {
    }

    public CtripMapMarkerModel getParamsModel() {
        return mParamsModel;
    }

    public void setParamsModel(CtripMapMarkerModel paramsModel) {
        mParamsModel = paramsModel;
    }

    /**
     * Has an empty body in this class.
     */
    public void updateSelectedStatus(boolean isSelected) {

    }
    /**
     * Returns the model's cluster type only for cluster items, which makes a null model safe here.
     */
    public ClusterType getClusterType(){
        if(isClusterItem()){
            return mParamsModel.mClusterType;
        }
        return null;
    }

    public CtripMapLatLng getMarkerPosition(){
        return mParamsModel!=null ? mParamsModel.mCoordinate : null;
    }

    /**
     * Has an empty body in this class.
     */
    public void remove() {

    }

    public String getMarkerKey() {
        return mMapMarkerKey;
    }

    /**
     * WORDS cards are clickable only when the model enables interaction; other models always are,
     * and a missing model never is.
     */
    public boolean enableMarkerClick() {
        if (mParamsModel != null) {
            if (mParamsModel.mCardType == MarkerCardType.WORDS) {
                return mParamsModel.enableInteractionForWordsAnnotation;
            }
            return true;
        }
        return false;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public boolean isClusterItem() {
        return mParamsModel != null && mParamsModel.mClusterType != null;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setMarkerKey(String markerKey) {
        this.mMapMarkerKey = markerKey;
    }

    public boolean isSelected() {
        return mParamsModel != null && mParamsModel.isSelected;
    }

    public boolean isForceBottom() {
        return mParamsModel != null && mParamsModel.forceBottom;
    }

    /**
     * Because && binds tighter than ||, the name comparison applies only to CUSTOM: a CUSTOM icon
     * counts only when its selected icon name differs from its normal one, while every other
     * listed type counts unconditionally.
     */
    public boolean isIconMarker() {
        return (mParamsModel != null && mParamsModel.mType == MarkerType.ICON &&
                (mParamsModel.mIconType == MarkerIconType.HOTEL
                        || mParamsModel.mIconType == MarkerIconType.SHOPPING
                        || mParamsModel.mIconType == MarkerIconType.PLAY
                        || mParamsModel.mIconType == MarkerIconType.SCENIC
                        || mParamsModel.mIconType == MarkerIconType.FOOD
                        || mParamsModel.mIconType == MarkerIconType.POI
                        || mParamsModel.mIconType == MarkerIconType.POI_HOTEL
                        || mParamsModel.mIconType == MarkerIconType.MINSU
                        || mParamsModel.mIconType == MarkerIconType.CITY_CENTER
                        || mParamsModel.mIconType == MarkerIconType.CURRENT_POS
                        || mParamsModel.mIconType == MarkerIconType.TRAFFIC
                        || mParamsModel.mIconType == MarkerIconType.TRAFFIC_AIRPLANE
                        || mParamsModel.mIconType == MarkerIconType.TRAFFIC_BUS
                        || mParamsModel.mIconType == MarkerIconType.TRAFFIC_PORT
                        || mParamsModel.mIconType == MarkerIconType.TRAFFIC_METRO
                        || mParamsModel.mIconType == MarkerIconType.TRAFFIC_TRAIN
                        || mParamsModel.mIconType == MarkerIconType.START_POS
                        || mParamsModel.mIconType == MarkerIconType.DEST_POS
                        || mParamsModel.mIconType == MarkerIconType.TARGET_POS
                        || mParamsModel.mIconType == MarkerIconType.PARK
                        || mParamsModel.mIconType == MarkerIconType.TICKET
                        || mParamsModel.mIconType == MarkerIconType.CURRENTHOTEL
                        || mParamsModel.mIconType == MarkerIconType.AIRPORT
                        || mParamsModel.mIconType == MarkerIconType.TRAINSTATION
                        || mParamsModel.mIconType == MarkerIconType.COMMERICALAREA
                        || mParamsModel.mIconType == MarkerIconType.METRO
                        || mParamsModel.mIconType == MarkerIconType.LANDMARK
                        || mParamsModel.mIconType == MarkerIconType.NEARBYHOTEL
                        || mParamsModel.mIconType == MarkerIconType.BLUEPOING
                        || mParamsModel.mIconType == MarkerIconType.RENTALCAR_CENTER
                        || mParamsModel.mIconType == MarkerIconType.RENTALCAR_STORE
                        || mParamsModel.mIconType == MarkerIconType.CUSTOMNUMBER
                        || mParamsModel.mIconType == MarkerIconType.CUSTOM && !TextUtils.equals(mParamsModel.mIconName, mParamsModel.mIconSelectedName)
                        || mParamsModel.mIconType == MarkerIconType.DEFAULT));
    }

    /**
     * Card markers of POI_HEAT, MULTI_POI_HEAT or COMPOUND types also qualify for a view update on
     * selection.
     */
    public boolean inExtraUpdateViewRules() {
        return mParamsModel != null && mParamsModel.mType == MarkerType.CARD && (
                mParamsModel.mCardType == MarkerCardType.POI_HEAT
                        || mParamsModel.mCardType == MarkerCardType.MULTI_POI_HEAT
                        || mParamsModel.mCardType == MarkerCardType.COMPOUND
        );
    }

    /**
     * Requires the model flag and either a qualifying icon type or one of the extra card types.
     */
    public boolean updateViewWhileSelected() {
        return mParamsModel != null
                && mParamsModel.updateViewWhileSelected
                && (isIconMarker() || inExtraUpdateViewRules());
    }

    @Deprecated
    public void setActionBtnClickListener(View.OnClickListener actionBtnClickListener) {
        this.actionBtnClickListener = actionBtnClickListener;
    }

    /**
     * Clears the flag only; an info window already on the map stays visible.
     */
    public void hideBubble() {
        mIsBubbleShowing = false;
    }

    /**
     * With a null map neither the map nor the flag changes.
     */
    public void hideBubble(BaiduMap map) {
        if (map != null) {
            map.hideInfoWindow();
            mIsBubbleShowing = false;
        }
    }

    /**
     * Sets the flag only, and only when a bubble is attached; nothing is drawn here.
     */
    public void showBubble() {
        if (getBubble() == null) {
            LogUtil.e(TAG, "the bubble marker is null,you need to setBubble first");
            return;
        }
        mIsBubbleShowing = true;
    }

    /**
     * Sets the flag only, and only when a bubble is attached.
     */
    public void showBubble(boolean hideOthers) {
        if (getBubble() == null) {
            LogUtil.e(TAG, "the bubble marker is null,you need to setBubble first");
            return;
        }
        mIsBubbleShowing = true;
    }

    /**
     * show bubble marker again.
     */
    public Marker showBubble(final BaiduMap map, BitmapDescriptor descriptor) {
        // Without a bubble nothing is added and null is returned.
        if (getBubble() == null) {
            LogUtil.e(TAG, "the bubble marker is null,you need to setBubble first");
            return null;
        }

        // The bubble has mNeedAnchor set by setBubble, so this shows it as an info window and
        // normally returns null.
        Marker addToMap = getBubble().addToMap(map, descriptor);
        //动画移动地图使气泡完整显示
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Posted through ThreadUtils so the pan runs after this method returns; it checks
                // this marker's own overlay against the bubble's measured size with zero top and
                // bottom margins.
                if(map != null) {
                    moveMapIfNeed(map, mMapMarker,0,0);
                }
            }
        });

        return addToMap;
    }

    /**
     * Pans the map so the bubble over the given marker fits on screen: left and right overflow are
     * checked first, each also correcting top and bottom, then top alone, then bottom alone.
     * topOffSet and bottomOffset are pixel margins the bubble must keep from the screen edges.
     */
    public void moveMapIfNeed(BaiduMap mapView, Marker infoWindow,int topOffSet,int bottomOffset){
        if (mapView == null || infoWindow == null){
            return;
        }
        int deviceScreenWidth = DeviceUtil.getScreenWidth();
        int deviceScreenHeight = DeviceUtil.getScreenHeight();
        int deviceHalfWidth = deviceScreenWidth / 2;
        int deviceHalfHeight = DeviceUtil.getScreenHeight() / 2;

        // The current map centre, as a screen point, is the base that gets shifted; if the map has
        // no status, the screen centre is used instead.
        LatLng target = null;
        if (mapView.getMapStatus()!=null){
            target = mapView.getMapStatus().target;
        }

        Point originPoint ;

        if (mapView.getProjection()==null){
            return;
        }

        if(target!=null){
            originPoint = mapView.getProjection().toScreenLocation(target);
        }else{
            originPoint = new Point(deviceHalfWidth,deviceHalfHeight);
        }

        LogUtil.d(TAG, "info window view originPoint x="+originPoint.x+" y="+originPoint.y);

        // Screen position of the marker the bubble is attached to.
        LatLng position = infoWindow.getPosition();
        Point targetPointDisplay = mapView.getProjection().toScreenLocation(position);
        LogUtil.d(TAG, "info window view toScreenLocation x="+targetPointDisplay.x+" y="+targetPointDisplay.y);

        //如果工作区中有气泡需要判断气泡是否超出边界，如果超出边界对气泡进行位置调整
        //气泡的位置 滑动方式1--左边 2--右边 3--顶部 4--底部
        if(targetPointDisplay.x < deviceHalfWidth && targetPointDisplay.x < getBubble().mInfoWindowCenterWidth){//在左边
            // Example: bubble half width 200 and marker at x 120 gives a shift of 80; moving the
            // centre 80 px left slides the map content right so the bubble's left edge reaches x
            // 0.
            int screenMoveX = getBubble().mInfoWindowCenterWidth - targetPointDisplay.x;
            LogUtil.d(TAG, "map will move "+screenMoveX);

            Point newPoint = new Point(originPoint.x - screenMoveX,originPoint.y);
            // Example: topOffSet 0, window height 150 and mAnchorY 62 give a threshold of 212; a
            // marker at y 100 moves the centre up 112 px so the bubble top reaches the margin.
            if(targetPointDisplay.y < (topOffSet+getBubble().mInfoWindowHeight+getBubble().mAnchorY)){
                //向下移动
                newPoint.y = originPoint.y - (topOffSet+getBubble().mInfoWindowHeight+getBubble().mAnchorY - targetPointDisplay.y);
            }
            // Example: screen height 2000, marker at y 1900 and bottomOffset 300 leave 100 px
            // below, so the centre moves down 200 px.
            if((deviceScreenHeight - targetPointDisplay.y) < bottomOffset){
                newPoint.y = newPoint.y + (bottomOffset - (deviceScreenHeight - targetPointDisplay.y));
            }
            LogUtil.d(TAG, "info window view toScreenLocation newPoint x="+newPoint.x+" y="+newPoint.y);
            animateToCoordinate(mapView, mapView.getProjection().fromScreenLocation(newPoint), 300);
        }else if(targetPointDisplay.x > deviceHalfWidth && (targetPointDisplay.x + getBubble().mInfoWindowCenterWidth) > deviceScreenWidth){//在右边
            int screenMoveX = getBubble().mInfoWindowCenterWidth - (deviceScreenWidth - targetPointDisplay.x);
            LogUtil.d(TAG, "map will move "+screenMoveX);

            Point newPoint = new Point(originPoint.x + screenMoveX,originPoint.y);
            if(targetPointDisplay.y < (topOffSet+getBubble().mInfoWindowHeight+getBubble().mAnchorY)){
                //向下移动
                newPoint.y = originPoint.y - (topOffSet+getBubble().mInfoWindowHeight+getBubble().mAnchorY - targetPointDisplay.y);
            }
            if((deviceScreenHeight - targetPointDisplay.y) < bottomOffset){
                newPoint.y = newPoint.y + (bottomOffset - (deviceScreenHeight - targetPointDisplay.y));
            }
            LogUtil.d(TAG, "info window view toScreenLocation newPoint x="+newPoint.x+" y="+newPoint.y);
            animateToCoordinate(mapView, mapView.getProjection().fromScreenLocation(newPoint), 300);
        }else if(targetPointDisplay.y < (topOffSet+getBubble().mInfoWindowHeight+getBubble().mAnchorY)) {//在顶部
            Point newPoint = new Point(originPoint.x, originPoint.y);
            //向下移动
            newPoint.y = originPoint.y - (topOffSet+getBubble().mInfoWindowHeight + getBubble().mAnchorY - targetPointDisplay.y);
            LogUtil.d(TAG, "info window view toScreenLocation newPoint x="+newPoint.x+" y="+newPoint.y);
            animateToCoordinate(mapView, mapView.getProjection().fromScreenLocation(newPoint), 300);
        }else if((deviceScreenHeight - targetPointDisplay.y) < bottomOffset) {//在底部,让信息窗口完整露出Bottom 则需要移动多少像素
            Point newPoint = new Point(originPoint.x,originPoint.y);
            int movePix = bottomOffset - (deviceScreenHeight - targetPointDisplay.y);
            newPoint.y += movePix;
            animateToCoordinate(mapView, mapView.getProjection().fromScreenLocation(newPoint), 300);
        }
    }

    /**
     * Flag only, like hideBubble() without a map.
     */
    public void hideBubbleV2() {
        mIsBubbleShowing = false;
    }

    public void hideCustaomCallout(){

    }

    /**
     * Stores hideOthers on the bubble so its next addToMap decides whether other info windows are
     * closed.
     */
    public void showBubbleV2(boolean hideOthers) {
        if (getBubble() == null) {
            LogUtil.e(TAG, "the bubble marker is null,you need to setBubble first");
            return;
        }
        mIsBubbleShowing = true;
        getBubble().hideOthers = hideOthers;
    }

    public CMapMarker getBubble() {
        return mCMapMarker;
    }

    //setBubble的时候，实际上是将原CMapMarker的经纬度赋值给新的CMapMarker
    public void setBubble(CMapMarker bubble) {
        // A null bubble is ignored, and the bubble is stored only when this marker has a model.
        if (bubble == null) return;
        if (mParamsModel != null) {
            // The bubble's model gets the same coordinate object, so later changes to this
            // coordinate affect the bubble too; the bubble must already have a model.
            bubble.mParamsModel.mCoordinate = mParamsModel.mCoordinate;
            bubble.mNeedAnchor = true;
            mCMapMarker = bubble;
        }
    }

    public boolean isBubbleShowing() {
        return mIsBubbleShowing;
    }

    /**
     * Returns the shadow field as set from outside; nothing in this class assigns it.
     */
    public CMapMarker getBubbleCMapMarkerShadow() {
        return mCMapMarkerShadow;
    }

    /**
     * Reports clicks on callout views as a click on this marker through onMarkerClick.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClick(CMapMarker.this);
            }
        };

    /**
     * Installed on the callout body when action buttons exist, so a tap outside the buttons is
     * consumed and reported to no one.
     */
    private View.OnClickListener emptyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /**empty*/
        }
    };

    public void setMapMarkerCallback(CMapMarkerCallback callback) {
        mMapMarkerCallback = callback;
    }

    public void setMapMarkerUnSelectedCallback(CMapMarkerUnSelectedCallback callback) {
        mMapMarkerUnSelectedCallback = callback;
    }

    public Marker getMapMarker() {
        return mMapMarker;
    }

    public void setMapMarker(Marker marker) {
        mMapMarker = marker;
    }

    public void setExtraInfo(Bundle bundle){
        this.mExtraInfo = bundle;
    }

    public boolean isShowingCallout() {
        return mShowingCallout;
    }

    /**
     * A ready view in the model is used as is and the given callout view is ignored; otherwise a
     * card view is built from the model and the callout view, and null is returned when no context
     * exists.
     */
    private BitmapDescriptor createOrUpdateCardMarker(View view) {
        if (mParamsModel == null) {
            return null;
        }
        if (mParamsModel.markerView != null) {
            return BitmapDescriptorFactory.fromView(mParamsModel.markerView);
        }

        final Context context = FoundationContextHolder.context;
        BitmapDescriptor descriptor = null;
        if (context != null) {
            CtripMapCardMarkerView marker = new CtripMapCardMarkerView(context);
            marker.createOrUpdateMarker(mParamsModel, view);
            descriptor = BitmapDescriptorFactory.fromView(marker);
        }

        return descriptor;
    }

    /**
     * Always builds a new icon view from the model and callout view; returns null without context
     * or model.
     */
    private BitmapDescriptor createOrUpdateIconMarker(View view) {
        if (mParamsModel==null) {
            return null;
        }
        final Context context = FoundationContextHolder.context;

        BitmapDescriptor descriptor = null;
        if (context != null) {
            CtripMapIconMarkerView marker = new CtripMapIconMarkerView(context);
            marker.createOrUpdateMarker(mParamsModel, view);
            descriptor = BitmapDescriptorFactory.fromView(marker);
        }

        return descriptor;
    }

    /**
     * Records whether a callout view is being drawn, then dispatches on marker type; types other
     * than ICON and CARD give null.
     */
    private BitmapDescriptor createViewBitmapDescriptor(View view) {
        if (mParamsModel == null) {
            return null;
        }

        if (view != null) {
            mShowingCallout = true;
        } else {
            mShowingCallout = false;
        }

        if (mParamsModel.mType == MarkerType.ICON) {
            return createOrUpdateIconMarker(view);
        }
        else if (mParamsModel.mType == MarkerType.CARD) {
            return createOrUpdateCardMarker(view);
        }

        return null;
    }

    /**
     * Same layout steps as the overlay path of addToMap, including updating the bitmap size and
     * the bubble's mAnchorY, but returns the options for the caller to add and never enters bubble
     * mode.
     */
    public MarkerOptions createMarkerOptions(final BaiduMap map, BitmapDescriptor descriptor) {
        if (map == null || descriptor == null || mParamsModel.mCoordinate == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions();
        CtripMapLatLng coordinate = GeoUtils.convertGeoTypeV2(mParamsModel.mCoordinate, MapType.BAIDU);
        if (coordinate == null) {
            return null;
        }
        LatLng position = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
        options.icon(descriptor).position(position).rotate(mParamsModel.angle).extraInfo(mExtraInfo);
        markerHeight = descriptor.getBitmap().getHeight();
        markerWidth = descriptor.getBitmap().getWidth();

        if (getBubble() != null) {//对高度的位移进行调整，非POI类型及未选中情况下只有0.62倍的高度位移
            getBubble().mAnchorY = (isSelected() || mParamsModel.mIconType == MarkerIconType.POI) ?
                    markerHeight : Math.round(markerHeight * .62f);
        }
        MarkerOffsetDirection direction = isSelected() ? mParamsModel.selectedOffsetDirection : mParamsModel.offsetDirection;

        //MULTI_POI_HEAT 未选中时调整水平锚点
        float offsetX = (mParamsModel.mCardType == MarkerCardType.MULTI_POI_HEAT && !mParamsModel.isSelected)
                ? 0.5f - (float) DeviceUtil.getPixelFromDip(7) / markerWidth + 0.03f
                : 0.5f;
        switch (direction) {
            case UP:
                options.anchor(offsetX, 1f);//这个offsetX进行了偏移
                break;
            case DOWN:
                options.anchor(offsetX, 0f);
                break;
            case CENTER:
                options.anchor(offsetX, 0.5f);
                break;
            default:
                break;
        }

        // -19762 表示未设置y偏移
        int mOffsetY = mParamsModel.yOffset != -19762 ? DeviceUtil.getPixelFromDip(mParamsModel.yOffset) : 0;
        // 图标方向朝上时，额外增加y偏移
        mOffsetY = (mParamsModel.mType == MarkerType.ICON && direction == MarkerOffsetDirection.UP) ? mOffsetY + DeviceUtil.getPixelFromDip(5.5f) : mOffsetY;

        options.yOffset(mOffsetY);
        if (mParamsModel.mCardType == MarkerCardType.WORDS) {
            switch (mParamsModel.dotDirection) {
                case NONE: //小圆点居中
                    options.anchor(0.5f, 0.5f);
                    break;
                case LEFT:
                    options.anchor((float) DeviceUtil.getPixelFromDip(4.5f) / markerWidth, 0.9f * (float) DeviceUtil.getPixelFromDip(9f) / markerHeight);
                    break;
                case RIGHT:
                    options.anchor(1f - (float) DeviceUtil.getPixelFromDip(4.5f) / markerWidth, 0.9f * (float) DeviceUtil.getPixelFromDip(9f) / markerHeight);
                    break;
                case UP:
                    options.anchor(0.5f, 0.9f * (float) DeviceUtil.getPixelFromDip(4.5f) / markerHeight);
                    break;
                case DOWN:
                    options.anchor(0.5f, 1f - (float) DeviceUtil.getPixelFromDip(4.5f) / markerHeight);
                    break;
                default:
                    break;
            }
        }

        if (mParamsModel.mCardType == MarkerCardType.COMPOUND) {
            float[] anchor = mParamsModel.anchor;
            if (anchor != null) {
                options.anchor(anchor[0], anchor[1]);
            }
        }

        float[] anchor = mParamsModel.anchor;
        if (anchor != null) {
            options.anchor(anchor[0], anchor[1]);
        }


        // Same animation rule as addToMap: skipped for selection-driven updates.
        if((addWithAnimation||updateWithAnimation)&&!updateFromSelect) {
            options.animateType(MarkerOptions.MarkerAnimateType.grow);
        }
        return options;
    }

}
