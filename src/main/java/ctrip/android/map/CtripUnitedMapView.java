/*
 * Hosts either a Baidu or a Google map view as the single child of this FrameLayout and forwards
 * one map interface to it. initMapView picks the engine through setupMapType, using an explicit
 * type, whether the initial coordinate is overseas, and the CTMapConfig downgrade flags. It then
 * stores the view in mMapView and binds mMapLocation to it. Most methods are null-guarded
 * pass-throughs. The rest branch on the concrete view class to build markers and bubbles, convert
 * screen points or adapt engine listeners, and several act only on Baidu. The host must forward
 * onResume, onPause and onDestroy.
 */
package ctrip.android.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.map.baidu.CBaiduMarker;
import ctrip.android.map.google.CGoogleMapProps;
import ctrip.android.map.google.CGoogleMapView;
import ctrip.android.map.google.CGoogleMarker;
import ctrip.android.map.google.OnGMapAttributesCallback;
import ctrip.android.map.google.OnGMapCenterChangeListener;
import ctrip.android.map.google.OnGMapClickListener;
import ctrip.android.map.google.OnGMapLoadedCallback;
import ctrip.android.map.google.OnGMapZoomChangeListener;
import ctrip.android.map.model.CMapProperty;
import ctrip.android.map.model.MapType;
import ctrip.android.map.model.OnPointInScreenResultListener;
import ctrip.android.map.model.Point;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import ctrip.android.map.util.GeoUtils;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 为支持地图抽取接口并支持跨境，所有涉及百度、google地图的地方调用该封装View
 * 目前支持添加marker、清除marker（清除所有）、移除某个marker、更新某个marker，设置当前位置、根据境外、国内及配置选择当前使用的地图、销毁地图实例
 */
public class CtripUnitedMapView extends FrameLayout implements IMapViewV2<BaseRouter> {
    /**
     * Current-location helper bound to the same engine view as mMapView. initMapView recreates it
     * each time it runs, and onDestroy releases it before anything else.
     */
    private CMapLocation mMapLocation;
    /**
     * Holds a CBaiduMapView or a CGoogleMapView. It stays null when the AttributeSet-only
     * constructor is used, and then every method guarded by a null or instanceof check does
     * nothing.
     */
    private IMapViewV2 mMapView;             //百度、谷歌地图实例，外部不需要有其身影
    /**
     * Context used to construct the engine view inside initMapView.
     */
    private Context mContext;

    /**
     * Engine chosen by setupMapType. initMapView's switch reads it right afterwards to decide
     * which view to build.
     */
    private MapType mMapType;

    /**
     * Initial camera and configuration props. With the three-argument constructor this is the
     * caller's own object, so the Google path in initMapView writes the converted coordinate, the
     * locale and the keys back into the caller's instance.
     */
    private CMapProps mInitMapProps;

    private static final String TAG = "CtripUnitedMapView";

    //默认使用的地图
    private static final MapType DEFAULT_MAP_TYPE = MapType.BAIDU;


    /**
     * Code-only constructor. No props exist yet, so setupMapType sees no coordinate and no type,
     * the result is always Baidu, and default CMapProps are created.
     */
    public CtripUnitedMapView(@NonNull Context context) {
        super(context);
        mContext = context;
        initMapView(null);
    }

    /**
     * Returns true only when both values are non-null and the marker class pairs with the engine:
     * a CBaiduMarker on a CBaiduMapView or a CGoogleMarker on a CGoogleMapView. The single-marker
     * helpers below call it so that a marker built for one engine is not passed to the other, and
     * a mismatch is ignored silently.
     */
    private boolean checkIfMarkerMatchedMap(CMapMarker marker){
        if (mMapView == null || marker == null) {
            return false;
        }

        if (!((mMapView instanceof CBaiduMapView && marker instanceof CBaiduMarker) || (mMapView instanceof CGoogleMapView && marker instanceof CGoogleMarker))) {
            return false;
        }

        return true;
    }

    /**
     * 初始化地图
     *
     * @param mapType 指定的地图类型，为空时根据初始坐标选择
     */
    private void initMapView(MapType mapType){
        // Must run before the props default below. When no props were supplied, setupMapType reads
        // a null coordinate, and with a null type that always ends on Baidu.
        setupMapType(mapType);
        // Gives the engine view something to initialise from when the caller passed no props.
        if (mInitMapProps == null) {
            mInitMapProps = new CMapProps();
        }
        //安卓侧谷歌也换坐标系，保持和百度一致，使用者不用区分
        switch (mMapType) {
            case BAIDU:
                // Baidu path: the view is attached as the only full-size child first, and
                // initBaiduMapView then applies the props to the attached view.
                CBaiduMapView baiduMapView = new CBaiduMapView(mContext);
                mMapView = baiduMapView;
                mMapLocation = new CMapLocation(baiduMapView);
                // Clears any earlier child, so running initialisation again leaves exactly one
                // engine view in the layout.
                this.removeAllViews();
                this.addView(baiduMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                baiduMapView.initBaiduMapView(mInitMapProps);
                break;
            case GOOGLE:
                // The converted coordinate replaces the stored one through setMapLatLng, so after
                // this point the props object no longer holds the coordinate the caller originally
                // passed in.
                CtripMapLatLng convertLatLng = GeoUtils.convertGeoType(mInitMapProps.getMapLatLng(), MapType.GOOGLE);
                mInitMapProps.setMapLatLng(convertLatLng);
                // The locale from config and the key list override the props only when config
                // returns non-null values; otherwise the props keep whatever they already carry.
                String localeCode = CTMapConfig.getLocaleCode();
                if (localeCode != null) {
                    mInitMapProps.setLanguageReg(localeCode);
                }
                ArrayList<String> keys = CTMapConfig.getGoogleKeys();
                if (keys != null) {
                    mInitMapProps.setGoogleKeys(keys);
                }

                // The Google view takes its own props type, so the values are copied across field
                // by field. Only the eight fields copied here reach the Google view; other
                // CMapProps settings are not passed on.
                CGoogleMapProps googleMapProps = new CGoogleMapProps();
                googleMapProps.setInitalLat(mInitMapProps.getMapLatLng().getLatitude());
                googleMapProps.setInitalLng(mInitMapProps.getMapLatLng().getLongitude());
                googleMapProps.setInitalZoomLevel(mInitMapProps.getInitalZoomLevel());
                googleMapProps.setMaxZoomLevel(mInitMapProps.getMaxZoomLevel());
                googleMapProps.setMinZoomLevel(mInitMapProps.getMinZoomLevel());
                googleMapProps.setBizType(mInitMapProps.getBizType());
                googleMapProps.setLanguageReg(mInitMapProps.getLanguageReg());
                googleMapProps.setGoogleKeys(mInitMapProps.getGoogleKeys());
                CGoogleMapView googleMapView = new CGoogleMapView(mContext,googleMapProps);
                // POI info windows are switched off before the view is stored and attached.
                googleMapView.disableGooglePOIInfoWindow();
                mMapView = googleMapView;
                mMapLocation = new CMapLocation(googleMapView);
                // Same single-child rule as the Baidu branch. Unlike Baidu, the Google view
                // receives its props through its constructor, so nothing runs after addView.
                this.removeAllViews();
                this.addView(googleMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            // setupMapType only assigns BAIDU or GOOGLE, so this branch is not reached with the
            // current rules. If it were, mMapView and mMapLocation would keep their earlier
            // values.
            default:
                break;
        }

    }

    /**
     * Caller-chosen engine and props. mapProps is stored before initMapView, so setupMapType can
     * test its coordinate when mapType is null.
     */
    public CtripUnitedMapView(@NonNull Context context, MapType mapType, @NonNull CMapProps mapProps){
        super(context);
        mContext = context;
        mInitMapProps = mapProps;
        initMapView(mapType);
    }


    /**
     * Layout-inflation constructor. It does not call initMapView, so mMapView and mMapLocation
     * stay null. Guarded calls do nothing, isPointInScreen returns false, getMapLevel returns -1
     * and getAnchorPoint returns 0.
     */
    public CtripUnitedMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Styled constructor that behaves like the code-only one: there are no props, so the map is
     * Baidu with default settings.
     */
    public CtripUnitedMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initMapView(null);
    }

    /**
     * 指定谷歌地图，或未指定类型且初始坐标在境外时使用谷歌地图，配置降级为百度时除外
     */
    private void setupMapType(MapType type){
        // Rules in order. An explicit GOOGLE wins unless isGoogle2Baidu is set. With no type, an
        // overseas initial coordinate selects Google unless either downgrade flag is set.
        // Everything else, including an explicit BAIDU, ends on Baidu. Example: type null,
        // overseas coordinate, isOverseaDefaultGoogle2Baidu true gives Baidu.
        mMapType = DEFAULT_MAP_TYPE;
        // With null props or a null coordinate the overseas test cannot pass, so a null type then
        // always yields Baidu.
        CtripMapLatLng mapLatLng = mInitMapProps != null ? mInitMapProps.getMapLatLng() : null;
        if ((type != null && type == MapType.GOOGLE && !CTMapConfig.isGoogle2Baidu())
                || (type == null && mapLatLng != null
                && CTLocationUtil.isOverseaLocation(new CTCoordinate2D(mapLatLng.getLongitude(), mapLatLng.getLatitude()))
                && !CTMapConfig.isOverseaDefaultGoogle2Baidu() && !CTMapConfig.isGoogle2Baidu())) {
            mMapType = MapType.GOOGLE;
        } else {
            mMapType = MapType.BAIDU;
        }
    }

    /**
     * Lifecycle pass-through. The wrapper does not observe the host's lifecycle itself, so the
     * host must call onResume and onPause for the engine view to receive them.
     */
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * Order of teardown: the location helper is removed first, then custom styling is turned off
     * if it is active, and only then is the engine view destroyed. Both clean-ups therefore run
     * while the engine view is still alive.
     */
    public void onDestroy() {
        if (mMapLocation != null) {
            mMapLocation.remove();
        }
        if (mMapView != null && isMapCustomStyleEnable()) {
            mMapView.enableMapCustomStyle(false);
        }

        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Gives callers the engine view for engine-specific calls. It is null after the
     * AttributeSet-only constructor.
     */
    public IMapViewV2 getMapView() {
        return mMapView;
    }

    public CMapLocation getMapLocation() {
        return mMapLocation;
    }


    /**
     * add marker by callback
     * @param markerModel marker model
     * @param markerCallback marker click callback
     * @return added marker
     */
    @Nullable
    public CMapMarker addMarker(CtripMapMarkerModel markerModel, CMapMarkerCallback<CMapMarker> markerCallback) {
        // Shorthand for the seven-argument overload with no bubble, no extra info, no bitmap
        // caching and no add animation.
        return addMarkerWithBubble(markerModel, null, markerCallback, null);
    }

    @Nullable
    public CMapMarker addMarker(CtripMapMarkerModel markerModel, Bundle extraInfo, boolean canCacheMan, boolean addWithAnimation, CMapMarkerCallback<CMapMarker> markerCallback) {
        // Seven-argument form without a bubble. Extra info, caching and animation are passed
        // straight through.
        return addMarkerWithBubble(markerModel, null, extraInfo, canCacheMan, addWithAnimation, markerCallback, null);
    }

    @Nullable
    public CMapMarker addMarkerWithBubble(CtripMapMarkerModel markerModel, CtripMapMarkerModel bubbleModel, CMapMarkerCallback<CMapMarker> markerCallback, CMapMarkerCallback<CMapMarker> bubbleMarkerCallback) {
        // Bubble and callbacks only. Extra info is null and both caching and animation are off.
        return addMarkerWithBubble(markerModel, bubbleModel, null, false, false, markerCallback, bubbleMarkerCallback);
    }

    /**
     * 添加带气泡的marker
     * @param markerModel
     * @param bubbleModel 气泡参数，如果不是气泡markeModel，请传空
     */
    @Nullable
    public CMapMarker addMarkerWithBubble(CtripMapMarkerModel markerModel, CtripMapMarkerModel bubbleModel) {
        // A null model returns null and nothing is added.
        if (markerModel == null) {
            return null;
        }
        // The marker model's coordinate is converted in place for the current engine before
        // anything reads it, so the bubble assignment below picks up the converted value. The
        // seven-argument overload does not perform this conversion.
        GeoUtils.convertGeoTypeForModel(mMapView,markerModel);

        //气泡的位置和marker保持一致
        if (bubbleModel != null) {
            bubbleModel.mCoordinate = markerModel.mCoordinate;
        }

        if (mMapView != null) {
            if (mMapView instanceof CGoogleMapView) {
                // Marker and bubble are built unattached. The bubble is linked to its host and
                // flagged, and only after that does add() put them on the map.
                CGoogleMarker googleMarker = new CGoogleMarker.MarkerBuilder().setBindedMapView((CGoogleMapView) mMapView).setMapMarkerModel(markerModel).build();
                if (bubbleModel != null) {
                    //气泡的位置和marker保持一致
                    bubbleModel.mCoordinate = markerModel.mCoordinate;
                    CMapMarker bubbleMarker = new CGoogleMarker.MarkerBuilder().setBindedMapView((CGoogleMapView) mMapView).setMapMarkerModel(bubbleModel).build();
                    googleMarker.setBubble(bubbleMarker);
                    bubbleMarker.isBubble = true; //这行代码必须加着
                }
                googleMarker.add();
                return googleMarker;
            } else if (mMapView instanceof CBaiduMapView) {
                //百度
                CBaiduMapView baiduMapView = (CBaiduMapView) mMapView;
                // This Baidu path uses buildV2 and sets no callbacks, so taps on these markers are
                // not reported to the caller.
                CBaiduMarker baiduMarker = new CBaiduMarker.MarkerBuilder().setBindedMapView(baiduMapView).setMapMarkerModel(markerModel).buildV2();
                if (bubbleModel != null) {
                    CBaiduMarker bubbleMarker = new CBaiduMarker.MarkerBuilder().setBindedMapView(baiduMapView).setMapMarkerModel(bubbleModel).buildV2();
                    baiduMarker.setBubble(bubbleMarker);
                    bubbleMarker.isBubble = true;
                }
                // Adds the host marker once its bubble is linked.
                baiduMarker.add();
                return baiduMarker;
            }
        }

        // Also reached when mMapView is null.
        return null;
    }

    @Nullable
    public CMapMarker showBubble(CMapMarker marker, CtripMapMarkerModel bubbleModel) {
        // Shows a bubble for an existing marker. A null marker returns null. The marker's model
        // coordinate is converted in place first, and the bubble takes over that position.
        if (marker == null) {
            return null;
        }
        GeoUtils.convertGeoTypeForModel(mMapView, marker.mParamsModel);
        //气泡的位置和marker保持一致
        if (bubbleModel != null) {
            bubbleModel.mCoordinate = marker.mParamsModel.mCoordinate;
        }
        if (mMapView != null) {
            // On Google the existing marker is removed, and a new marker with the bubble is built
            // from the same model through addMarkerWithBubble and then shown. The returned object
            // is a different marker from the one passed in, so callers should keep the return
            // value.
            if (mMapView instanceof CGoogleMapView) {
                removeMarker(marker);
                CMapMarker bubbleMarkerNew = addMarkerWithBubble( marker.mParamsModel,bubbleModel);
                bubbleMarkerNew.showBubble();
                return bubbleMarkerNew;
            } else if (mMapView instanceof CBaiduMapView) {
                // On Baidu the bubble is attached to the existing marker through
                // showBubbleForCRNMap, and the same marker object is returned. A marker that is
                // not a CBaiduMarker yields null.
                if (marker instanceof CBaiduMarker) {
                    CBaiduMapView baiduMapView = (CBaiduMapView) mMapView;
                    CMapMarker bubbleMarker = new CBaiduMarker.MarkerBuilder().setBindedMapView(baiduMapView).setMapMarkerModel(bubbleModel).buildV2();
                    bubbleMarker.isBubble = true;
                    ((CBaiduMarker) marker).showBubbleForCRNMap(bubbleMarker);
                    return marker;
                }
            }
        }
        return null;
    }

    /**
     * Full form. Each engine marker gets a typed callback that forwards to the caller's generic
     * callback only when that callback is non-null, so either callback may be null. Coordinates
     * are used exactly as given, without the engine conversion that the two-argument overload
     * performs.
     */
    @Nullable
    public CMapMarker addMarkerWithBubble(CtripMapMarkerModel markerModel, CtripMapMarkerModel bubbleModel, Bundle extraInfo, boolean canCacheMan, boolean addWithAnimation, CMapMarkerCallback<CMapMarker> markerCallback, CMapMarkerCallback<CMapMarker> bubbleMarkerCallback) {
        // A null model returns null and builds nothing.
        if (markerModel == null) {
            return null;
        }

        //气泡的位置和marker保持一致
        if (bubbleModel != null) {
            bubbleModel.mCoordinate = markerModel.mCoordinate;
        }

        if (mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                // canCacheBitmap and addWithAnimation exist only on the Baidu builder, so those
                // two flags have no effect when the engine is Google.
                CBaiduMarker baiduMarker = new CBaiduMarker.MarkerBuilder().setMapMarkerModel(markerModel).setBindedMapView((CBaiduMapView) mMapView)
                        .setExtraInfo(extraInfo).canCacheBitmap(canCacheMan).addWithAnimation(addWithAnimation).setMarkerCallback(new CMapMarkerCallback<CBaiduMarker>() {
                            @Override
                            public void onMarkerClick(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerClick(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragStart(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragStart(marker);
                                }
                            }

                            @Override
                            public void onMarkerDrag(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDrag(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragEnd(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragEnd(marker);
                                }
                            }

                        }).build();
                // The bubble gets its own wrapper around bubbleMarkerCallback, so taps on the
                // bubble and taps on its host marker reach different callbacks.
                if (bubbleModel != null) {
                    CBaiduMarker bubbleMarker = new CBaiduMarker.MarkerBuilder().setMapMarkerModel(bubbleModel).setBindedMapView((CBaiduMapView) mMapView)
                            .setMarkerCallback(new CMapMarkerCallback<CBaiduMarker>() {
                                @Override
                                public void onMarkerClick(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerClick(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragStart(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDragStart(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDrag(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDrag(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragEnd(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDragEnd(marker);
                                    }
                                }

                            }).build();
                    bubbleMarker.isBubble = true;
                    baiduMarker.setBubble(bubbleMarker);
                }
                // Added only after the bubble is linked, the same order as in the other paths.
                baiduMarker.add();
                return baiduMarker;
            } else if (mMapView instanceof CGoogleMapView) {
                // Google marker: extra info and callback are applied, but no caching or animation
                // options.
                CGoogleMarker googleMarker = new CGoogleMarker.MarkerBuilder().setMapMarkerModel(markerModel).setBindedMapView((CGoogleMapView) mMapView)
                        .setExtraInfo(extraInfo).setMarkerCallback(new CMapMarkerCallback<CGoogleMarker>() {
                            @Override
                            public void onMarkerClick(CGoogleMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerClick(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragStart(CGoogleMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragStart(marker);
                                }
                            }

                            @Override
                            public void onMarkerDrag(CGoogleMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDrag(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragEnd(CGoogleMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragEnd(marker);
                                }
                            }
                        }).build();
                // The Google bubble mirrors the Baidu bubble: it has a separate callback wrapper,
                // is flagged as a bubble and is then linked to the host.
                if (bubbleModel != null) {
                    CGoogleMarker bubbleMarker = new CGoogleMarker.MarkerBuilder().setMapMarkerModel(bubbleModel).setBindedMapView((CGoogleMapView) mMapView)
                            .setMarkerCallback(new CMapMarkerCallback<CGoogleMarker>() {
                                @Override
                                public void onMarkerClick(CGoogleMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerClick(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragStart(CGoogleMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDragStart(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDrag(CGoogleMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDrag(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragEnd(CGoogleMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDragEnd(marker);
                                    }
                                }

                            }).build();
                    bubbleMarker.isBubble = true;
                    googleMarker.setBubble(bubbleMarker);
                }
                googleMarker.add();
                return googleMarker;
            }
        }

        // Also reached when mMapView is null.
        return null;
    }

    /**
     * 添加一批带气泡的marker，该接口效率较高，千万别用for循环
     * 注意！！！该接口仅支持百度地图
     *
     * @param markerBeans
     * @param listener
     */
    public void addMarkersWithBubbles(List<CMapMarkerBean> markerBeans, boolean hideOthers, OnMarkersHandleListener listener){
        addMarkersWithBubbles(markerBeans, null, hideOthers, listener);
    }

    /**
     * Markers are generated first, then handed to the Baidu view together with the listener. If
     * generation returns null, because the input was empty or a bean had no marker model, that
     * null list is what the Baidu view receives.
     */
    public void addMarkersWithBubbles(List<CMapMarkerBean> markerBeans, List<Bundle> extraInfo, boolean hideOthers, OnMarkersHandleListener listener){
        List<CMapMarker> makrers = generateMarkersFromMarkerBeans(markerBeans, extraInfo, hideOthers);
        if(mMapView instanceof CBaiduMapView){
            ((CBaiduMapView)mMapView).addMarkersWithBubbles(makrers, listener);
        }
    }

    @Nullable
    private List<CMapMarker> generateMarkersFromMarkerBeans(List<CMapMarkerBean> markerBeans, boolean hideOthers){
        return generateMarkersFromMarkerBeans(markerBeans, null, hideOthers);
    }

    @Nullable
    private List<CMapMarker> generateMarkersFromMarkerBeans(List<CMapMarkerBean> markerBeans, List<Bundle> extraInfo, boolean hideOthers){
        if (markerBeans == null || markerBeans.isEmpty()) {
            return null;
        }

        if(mMapView instanceof CBaiduMapView){
            // Pre-sized to the bean count. Output order matches input order, because each bean
            // adds exactly one host marker.
            List<CMapMarker> addMarkers = new ArrayList<>(markerBeans.size());
            for (int i = 0; i < markerBeans.size(); i++) {
                // extraInfo is matched to beans by index. Beans beyond its length get a fresh
                // empty Bundle. Example: 3 beans and 2 bundles; beans 0 and 1 take bundles 0 and
                // 1, and bean 2 gets new Bundle().
                Bundle oneBundle = new Bundle();
                if(extraInfo != null && extraInfo.size() > i){
                    oneBundle = extraInfo.get(i);
                }
                CMapMarkerBean oneBean = markerBeans.get(i);
                CtripMapMarkerModel markerModel = oneBean.getMarkerModel();
                CtripMapMarkerModel bubbleModel = oneBean.getBubbleModel();
                // Raw callback types are captured here so the typed wrappers below can forward to
                // them without knowing their generic parameter.
                CMapMarkerCallback markerCallback = oneBean.getMarkerCallback();
                CMapMarkerCallback bubbleMarkerCallback = oneBean.getBubbleCallback();
                if (markerModel == null) {
                    return null;
                }

                CBaiduMarker baiduMarker = new CBaiduMarker.MarkerBuilder().setMapMarkerModel(markerModel).setExtraInfo(oneBundle).setBindedMapView((CBaiduMapView) mMapView)
                        .addWithAnimation(oneBean.isAddWithAnimation()).setMarkerCallback(new CMapMarkerCallback<CBaiduMarker>() {
                            @Override
                            public void onMarkerClick(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerClick(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragStart(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragStart(marker);
                                }
                            }

                            @Override
                            public void onMarkerDrag(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDrag(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragEnd(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragEnd(marker);
                                }
                            }

                        }).build();
                if (bubbleModel != null) {
                    CBaiduMarker bubbleMarker = new CBaiduMarker.MarkerBuilder().setMapMarkerModel(bubbleModel).setBindedMapView((CBaiduMapView) mMapView)
                            .setMarkerCallback(new CMapMarkerCallback<CBaiduMarker>() {
                                @Override
                                public void onMarkerClick(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerClick(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragStart(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDragStart(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDrag(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDrag(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragEnd(CBaiduMarker marker) {
                                    if (bubbleMarkerCallback != null) {
                                        bubbleMarkerCallback.onMarkerDragEnd(marker);
                                    }
                                }

                            }).build();
                    bubbleMarker.isBubble = true;
                    // hideOthers is stored on each bubble of the batch, not on the host markers.
                    bubbleMarker.hideOthers = hideOthers;
                    baiduMarker.setBubble(bubbleMarker);
                }

                // Per-bean display flags are copied onto the host marker; the bubble does not get
                // them.
                baiduMarker.needShowBubbleImmediately = oneBean.isNeedShowBubbleImmediately();
                baiduMarker.disableResetBubbleWhileMarkerUpdate = oneBean.isDisableResetBubbleWhileMarkerUpdate();
                addMarkers.add(baiduMarker);
            }
            return addMarkers;
        }
        return null;
    }

    /**
     * This and the following single-marker helpers act only when checkIfMarkerMatchedMap passes. A
     * null or mismatched marker is ignored without any signal to the caller.
     */
    public void setToTop(CMapMarker marker){
        if(checkIfMarkerMatchedMap(marker)){
            marker.setToTop();
        }
    }

    public void showBubble(CMapMarker marker, boolean isShowOthers){
        if(checkIfMarkerMatchedMap(marker)){
            marker.showBubble(isShowOthers);
        }
    }

    public void showBubble(CMapMarker marker){
        if(checkIfMarkerMatchedMap(marker)){
            marker.showBubble();
        }
    }

    /**
     * Calls the marker's hideBubble, while hideBubble below calls hideBubbleV2. To reset bubbles
     * across the whole map, use hideAllBubbles.
     */
    public void hideAllBubble(CMapMarker marker){
        if(checkIfMarkerMatchedMap(marker)){
            marker.hideBubble();
        }
    }

    public void hideBubble(CMapMarker marker){
        if(checkIfMarkerMatchedMap(marker)){
            marker.hideBubbleV2();
        }
    }

    /**
     * Forwards the selected state to the marker only after the engine match check.
     */
    public void updateSelectedStatus(CMapMarker marker, boolean isSelected){
        if(checkIfMarkerMatchedMap(marker)){
            marker.updateSelectedStatus(isSelected);
        }
    }

    /**
     * 定位自己位置并且插常驻针
     */
    public void showCurrentLocation() {
        // Needs both mMapLocation and mMapView, then calls the CMapLocation method that matches
        // the engine class.
        if (mMapLocation != null && mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapLocation.showCurrentLocationMarkOnBaiduMap();
            } else if (mMapView instanceof CGoogleMapView) {
                mMapLocation.showCurrentLocationMarkOnGoogleMap();
            }
        }
    }

    /**
     * 新定位接口，定位成功后插入marker，允许外部使用者传参数自定自己所定位marker的信息
     */
    public void showCurrentLocation(CMapLocation.OnLocationMarkerShowedListener locationMarkerShowedListener) {
        // Same dispatch as above, with a listener that receives the location marker once it is
        // shown.
        if (mMapLocation != null && mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapLocation.showCurrentLocationMarkOnBaiduMap(locationMarkerShowedListener);
            } else if (mMapView instanceof CGoogleMapView) {
                mMapLocation.showCurrentLocationMarkOnGoogleMap(locationMarkerShowedListener);
            }
        }
    }

    public void showCurrentLocation(boolean isSetToCenter, CMapLocation.OnLocationMarkerShowedListener locationMarkerShowedListener) {
        // Adds control over whether the camera centres on the location, along with the listener.
        if (mMapLocation != null && mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapLocation.showCurrentLocationMarkOnBaiduMap(isSetToCenter, locationMarkerShowedListener);
            } else if (mMapView instanceof CGoogleMapView) {
                mMapLocation.showCurrentLocationMarkOnGoogleMap(isSetToCenter, locationMarkerShowedListener);
            }
        }
    }

    public void showCurrentLocation(boolean isSetToCenter) {
        // Centering flag only, with no listener.
        if (mMapLocation != null && mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapLocation.showCurrentLocationMarkOnBaiduMap(isSetToCenter);
            } else if (mMapView instanceof CGoogleMapView) {
                mMapLocation.showCurrentLocationMarkOnGoogleMap(isSetToCenter);
            }
        }
    }

    public void showCurrentLocationWithPadding(Map<String, Integer> paddingSize) {
        // The padded variant exists only for Baidu; on Google nothing happens.
        if (mMapLocation != null && mMapView != null && mMapView instanceof CBaiduMapView) {
            mMapLocation.showCurrentLocationMarkOnBaiduMapWithPadding(paddingSize);
        }
    }

    /**
     * 连续定位
     */
    public void showCurrentContinuousLocation() {
        // Continuous location is Baidu-only, as are its overload and stopContinuousLocation below.
        // On Google these calls do nothing.
        if (mMapLocation != null && mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapLocation.showCurrentContinuousLocationOnBaiduMap();
            }
        }
    }

    public void showCurrentContinuousLocation(boolean isSetToCenter) {
        if (mMapLocation != null && mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapLocation.showCurrentContinuousLocationOnBaiduMap(isSetToCenter);
            }
        }
    }

    public void stopContinuousLocation() {
        if (mMapLocation != null && mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapLocation.stopContinuousLocationOnBaiduMap();
            }
        }
    }

    /**
     * 显示定位方向，仅支持百度地图
     */
    public void showUserLocationDirection(boolean showDirection) {
        // The direction indicator is toggled only on Baidu. The instanceof check also covers a
        // null mMapView.
        if (mMapView instanceof CBaiduMapView) {
            if (mMapLocation != null) {
                mMapLocation.enableLocationDirection(showDirection);
            }
        }
    }

    /**
     * 获取地图Rect
     *
     * @param listener result callback
     */
    public void getMapRect(MapRectResultListener listener) {
        // The result arrives through the listener. With no engine view the listener is never
        // called.
        if (mMapView != null) {
            mMapView.getMapRect(listener);
        }
    }

    /**
     * Asynchronous check that works on both engines through the interface.
     */
    public void isPointInScreen(CtripMapLatLng latLng, OnPointInScreenResultListener listener) {
        if (mMapView != null) {
            mMapView.isPointInScreen(latLng,listener);
        }
    }

    /**
     * Synchronous and Baidu-only. It returns false on any other engine or with no view, so false
     * alone does not mean the point is off screen. Use the listener overload on Google.
     */
    public boolean isPointInScreen(CtripMapLatLng latLng) {
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            return ((CBaiduMapView) mMapView).isPointInScreen(latLng);
        }
        return false;
    }

    /**
     * Asynchronous polygon test with coordinate vertices; the result comes back through the
     * callback.
     */
    public void isPolygonContainsPoint(List<CtripMapLatLng> polygon, CtripMapLatLng latLng, OnPolygonContainsPointResult result) {
        if (mMapView != null) {
            mMapView.isPolygonContainsPoint(polygon, latLng, result);
        }
    }

    /**
     * Synchronous polygon test with the same Baidu-only fallback to false.
     */
    public boolean isPolygonContainsPoint(List<CtripMapLatLng> polygon, CtripMapLatLng latLng) {
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            return ((CBaiduMapView) mMapView).isPolygonContainsPoint(polygon, latLng);
        }
        return false;
    }

    /**
     * The V2 forms take the polygon as screen points instead of coordinates.
     */
    public void isPolygonContainsPointV2(List<android.graphics.Point> polygon, CtripMapLatLng latLng, OnPolygonContainsPointResult result) {
        if (mMapView != null) {
            mMapView.isPolygonContainsPointV2(polygon, latLng, result);
        }
    }

    /**
     * Synchronous V2 test; it returns false off Baidu or without a view.
     */
    public boolean isPolygonContainsPointV2(List<android.graphics.Point> polygon, CtripMapLatLng latLng) {
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            return ((CBaiduMapView) mMapView).isPolygonContainsPointV2(polygon, latLng);
        }
        return false;
    }

    /**
     * 根据经纬度画一条线
     *
     * @param latLngList
     * @param lineColor
     * @param lineWidth
     * @param isDotted
     * @param isHighlighted
     */
    public void drawPolyline(List<CtripMapLatLng> latLngList, int lineColor, int lineWidth, boolean isDotted, boolean isHighlighted) {
        // The polyline style arguments are handed unchanged to the engine, which draws the line.
        if (mMapView != null) {
            mMapView.drawPolyline(latLngList, lineColor, lineWidth, isDotted, isHighlighted);
        }
    }

    /**
     * Arc between two coordinates, with the same style arguments as drawPolyline.
     */
    public void drawArcLine(CtripMapLatLng fromLatLng, CtripMapLatLng toLatLng, int lineColor, int lineWidth, boolean isDotted, boolean isHighlighted) {
        if (mMapView != null) {
            mMapView.drawArcLine(fromLatLng, toLatLng, lineColor, lineWidth, isDotted, isHighlighted);
        }
    }

    /**
     * 将经纬度转换成point
     */
    public void convertLatLngToPoint(CtripMapLatLng coordinate, OnMapCoordinateConvertedToPointListener listener) {
        // Single coordinate-to-pixel conversion, delivered asynchronously through the listener.
        if (mMapView != null) {
            mMapView.convertLatLngToPoint(coordinate, listener);
        }
    }

    /**
     * Single pixel-to-coordinate conversion; the listener's single-value onResult receives it.
     */
    public void convertPointToLatLng(Point point, OnMapPointConvertedToCoordinateListener onMapPointConvertedToCoordinate) {
        if (mMapView != null) {
            mMapView.convertPointToLatLng(point, onMapPointConvertedToCoordinate);
        }
    }

    public void convertPointsToLatLngsV2(List<Point> points, OnMapPointConvertedToCoordinateListener onMapPointConvertedToCoordinate) {
        // Null or empty points, or a null listener, return without any callback.
        if (points == null|| points.isEmpty() || onMapPointConvertedToCoordinate == null) {
            return;
        }

        // Baidu converts all points natively. Google has no batch call here, so the points are
        // interpolated against the current visible bounds.
        if (mMapView instanceof CBaiduMapView) {
            ((CBaiduMapView)mMapView).convertPointsToLatLngs(points, onMapPointConvertedToCoordinate);
        } else if (mMapView instanceof CGoogleMapView) {
            // The visible bounds are fetched asynchronously first. If the property or either
            // corner is missing, the listener is never called.
            getMapProperties(new OnMapPropertiesGetListener() {
                @Override
                public void onMapPropertiesGet(CMapProperty property) {
                    if (property == null || property.getVisibleBound() == null || property.getVisibleBound().getNortheast() == null || property.getVisibleBound().getSouthwest() == null) {
                        return;
                    }
                    List<CtripMapLatLng> latLngs = new ArrayList<>();
                    CtripMapLatLngBounds bound = property.getVisibleBound();
                    double northlat = bound.northeast.getLatitude();
                    double northLng=bound.northeast.getLongitude();
                    double southLat=bound.southwest.getLatitude();
                    double southLng=bound.southwest.getLongitude();
                    // Spans of the visible area in degrees. The mapping measures pixel y downward
                    // from the north edge and pixel x rightward from the west edge, both linearly.
                    double offsetLat=Math.abs(southLat-northlat);
                    double offsetLng = Math.abs(southLng - northLng);
                    for (Point point : points) {
                        // Example: north 40, south 30, west 110, east 120, view 1000 by 500 px.
                        // Point (250, 100) gives lat 40 - 100*10/500 = 38 and lng 110 +
                        // 250*10/1000 = 112.5.
                        double convertLat = northlat - (point.y * offsetLat / ((CGoogleMapView) mMapView).getMeasuredHeight());
                        double convertLng = southLng + (point.x * offsetLng / ((CGoogleMapView) mMapView).getMeasuredWidth());

                        // Results are tagged WGS84, and the listener's list overload receives them
                        // all at once.
                        latLngs.add(new CtripMapLatLng(GeoType.WGS84, convertLat, convertLng));
                    }

                    onMapPointConvertedToCoordinate.onResult(latLngs);
                }
            });
        }
    }
    /**
     * 将屏幕的点转换成经纬度的集合
     */
    public void convertPointsToLatLngs(List<Point> points, final OnMapPointConvertedToCoordinateListener onMapPointConvertedToCoordinate) {
        // Converts the points one at a time through the single-point API. Each SyncTask starts the
        // next from inside its own result callback, so conversions run strictly in order. The
        // listener gets the list once the last task reports. Null results are skipped, so the list
        // can be shorter than points.
        if (mMapView != null && points != null && !points.isEmpty() && onMapPointConvertedToCoordinate != null) {
            final List<CtripMapLatLng> coordinateList = new ArrayList<>();
            SyncTask[] syncTasks = new SyncTask[points.size()];
            final int totalSize = points.size();
            for (int i=0; i<points.size(); i++) {
                final Point point = points.get(i);
                // count is the 1-based position of the task; only the task whose count equals
                // points.size() delivers the list. If any conversion never calls back, later tasks
                // and the final delivery never happen.
                final int count = i + 1;
                syncTasks[i] = new SyncTask() {
                    @Override
                    public void run() {
                        mMapView.convertPointToLatLng(point, new OnMapPointConvertedToCoordinateListener() {
                            @Override
                            public void onResult(CtripMapLatLng latLng) {
                                if (latLng != null) {
                                    coordinateList.add(latLng);
                                }
                                // The next task starts before this one checks for completion. With
                                // synchronous conversion, the whole chain therefore runs nested
                                // inside the first call.
                                if (next() != null) {
                                    next().run();
                                }
                                if (count == points.size()) {
                                    onMapPointConvertedToCoordinate.onResult(coordinateList);
                                }
                            }

                            @Override
                            public void onResult(List<CtripMapLatLng> latLngList) {
                                //not used
                            }
                        });
                    }
                };
            }

            //串联任务，逐个转换
            if (totalSize > 1) {
                // Links task i to task i + 1. A single point needs no links, because its lone task
                // is also the last one.
                for (int i=0; i<totalSize - 1; i++) {
                    syncTasks[i].setNext(syncTasks[i + 1]);
                }
            }

            // Starts the chain. The non-empty check above guarantees that index 0 exists.
            syncTasks[0].run();
        }
    }

    /**
     * Returns null for either null input.
     */
    public CtripMapLatLng getMidLatlng(CtripMapLatLng latLng1, CtripMapLatLng latLng2) {
        if (latLng1 == null || latLng2 == null) {
            return null;
        }
        // The midpoint is taken in screen space, not along the earth's surface: both coordinates
        // are projected to pixels, averaged with integer division and projected back. Example:
        // (100,200) and (301,400) give (200,300). The result is null off Baidu or if either
        // projection fails.
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            android.graphics.Point point1 = ((CBaiduMapView)mMapView).convertCoordinate(latLng1);
            android.graphics.Point point2 = ((CBaiduMapView)mMapView).convertCoordinate(latLng2);
            if (point1 != null && point2 != null) {
                android.graphics.Point midPoint = new android.graphics.Point((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
                CtripMapLatLng midLatLng = ((CBaiduMapView)mMapView).convertPointToLatLng(midPoint);
                // The back-projected coordinate is passed through convertGCJ02LatLng before it is
                // returned.
                midLatLng.convertGCJ02LatLng();
                return midLatLng;
            }
        }
        return null;
    }

    /**
     * Builds Baidu markers the same way generateMarkersFromMarkerBeans does, but without extra
     * info, and hands them to the Baidu clustering call. Null or empty input returns at once.
     */
    public void addClusterItems(List<CMapMarkerBean> itemBeans,boolean hideOthers){
        if(itemBeans == null || itemBeans.isEmpty()){
            return;
        }

        // On Google nothing is built or added.
        if(mMapView instanceof CBaiduMapView){
            List<CMapMarker> pointList = new ArrayList<>(itemBeans.size());
            for (CMapMarkerBean oneBean : itemBeans) {
                CBaiduMarker oneItem = null;
                CtripMapMarkerModel markerModel = oneBean.getMarkerModel();
                CtripMapMarkerModel bubbleModel = oneBean.getBubbleModel();
                final CMapMarkerCallback markerCallback = oneBean.getMarkerCallback();
                final CMapMarkerCallback bubbleCallback = oneBean.getBubbleCallback();
                // A bean without a marker model ends the whole call, and nothing is passed to
                // clustering, including markers built earlier in the loop.
                if (markerModel == null) {
                    return;
                }
                oneItem = new CBaiduMarker.MarkerBuilder().setMapMarkerModel(markerModel)
                        .setBindedMapView((CBaiduMapView) mMapView)
                        .addWithAnimation(oneBean.isAddWithAnimation()).setMarkerCallback(new CMapMarkerCallback<CBaiduMarker>() {
                            @Override
                            public void onMarkerClick(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerClick(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragStart(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragStart(marker);
                                }
                            }

                            @Override
                            public void onMarkerDrag(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDrag(marker);
                                }
                            }

                            @Override
                            public void onMarkerDragEnd(CBaiduMarker marker) {
                                if (markerCallback != null) {
                                    markerCallback.onMarkerDragEnd(marker);
                                }
                            }

                        }).build();
                if (bubbleModel != null) {
                    CBaiduMarker bubbleMarker = new CBaiduMarker.MarkerBuilder().setMapMarkerModel(bubbleModel).setBindedMapView((CBaiduMapView) mMapView)
                            .setMarkerCallback(new CMapMarkerCallback<CBaiduMarker>() {
                                @Override
                                public void onMarkerClick(CBaiduMarker marker) {
                                    if (bubbleCallback != null) {
                                        bubbleCallback.onMarkerClick(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragStart(CBaiduMarker marker) {
                                    if (bubbleCallback != null) {
                                        bubbleCallback.onMarkerDragStart(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDrag(CBaiduMarker marker) {
                                    if (bubbleCallback != null) {
                                        bubbleCallback.onMarkerDrag(marker);
                                    }
                                }

                                @Override
                                public void onMarkerDragEnd(CBaiduMarker marker) {
                                    if (bubbleCallback != null) {
                                        bubbleCallback.onMarkerDragEnd(marker);
                                    }
                                }

                            }).build();
                    bubbleMarker.isBubble = true;
                    // As in the batch path, hideOthers is stored on each bubble.
                    bubbleMarker.hideOthers = hideOthers;
                    oneItem.setBubble(bubbleMarker);
                }
                // Display flags are copied from the bean onto the cluster item.
                oneItem.needShowBubbleImmediately = oneBean.isNeedShowBubbleImmediately();
                oneItem.disableResetBubbleWhileMarkerUpdate = oneBean.isDisableResetBubbleWhileMarkerUpdate();
                pointList.add(oneItem);
            }

            ((CBaiduMapView)mMapView).addClusterItems(pointList);
        }
    }



    //同步添加带气泡的marker，仅支持百度地图
    public List<CMapMarker> addMarkersWithBubblesSync(List<CMapMarkerBean> itemBeans, boolean hideOthers) {
        // Synchronous batch add. It returns whatever the Baidu view returns, and null on other
        // engines. Generation is the same as for the asynchronous batch, with no extra info.
        List<CMapMarker> pointList = generateMarkersFromMarkerBeans(itemBeans, hideOthers);
        if (mMapView instanceof CBaiduMapView) {
            return ((CBaiduMapView) mMapView).addMarkersWithBubblesSync(pointList);
        }
        return null;
    }

    @Override
    public BaseRouter buildRouter(CtripMapRouterModel routerModel, Bundle extraInfo, CMapRouterCallback<BaseRouter> callback) {
        // Route object built by the engine; null with no view.
        if (mMapView != null) {
            return mMapView.buildRouter(routerModel, extraInfo, callback);
        }
        return null;
    }

    /**
     * 反向定位，路径规划
     * @param addressSearchModel
     */
    public void calculatePathInfo(CtripMapRouterModel addressSearchModel, RouterSearchCallback callback) {
        // With no view the callback is never called.
        if (mMapView != null ) {
            mMapView.calculatePathInfo(addressSearchModel, callback);
        }
    }

    /**
     * 地址路径途中
     *
     * @param addressSearchModel
     */
    public void searchRoute(CtripMapRouterModel addressSearchModel) {
        // Route search without a callback.
        if (mMapView != null) {
            mMapView.searchRoute(addressSearchModel);
        }
    }

    public void searchRoute(CtripMapRouterModel addressSearchModel, CMapRouterCallback<BaseRouter> callback) {
        // Route search whose result is reported through the router callback.
        if (mMapView != null) {
            mMapView.searchRoute(addressSearchModel, callback);
        }
    }

    /**
     * 更新特定的marker
     *
     * @param marker
     */
    public void updateMarker(CMapMarker marker) {
        // Re-applies the marker's own params model. It acts only when the marker class matches the
        // engine and otherwise does nothing. Google reads the mParamsModel field directly, and
        // Baidu reads it through getParamsModel().
        if (marker == null) {
            return;
        }
        if (mMapView instanceof CGoogleMapView) {
            if (marker instanceof CGoogleMarker) {
                ((CGoogleMarker)marker).update(marker.mParamsModel);
            }
        } else if (mMapView instanceof CBaiduMapView) {
            if (marker instanceof CBaiduMarker) {
                ((CBaiduMarker)marker).update(marker.getParamsModel());
            }
        }
    }

    /**
     * remove marker from map
     *
     * @param marker please pass in marker which is created by current map,
     *               if not,nothing will happen
     */
    @Override
    public void removeMarker(CMapMarker marker) {
        // Delegates removal to the engine view, which handles markers it did not create.
        if (mMapView != null) {
            mMapView.removeMarker(marker);
        }
    }

    @Override
    public void clearMarker() {
        // Clears every marker the engine view holds.
        if (mMapView != null) {
            mMapView.clearMarker();
        }
    }

    /**
     * find marker by key
     *
     * @param key marker key
     * @return found marker
     */
    @Nullable
    @Override
    public CMapMarker findMarkerByKey(String key) {
        // Key lookup is done by the engine view; null with no view.
        if (mMapView != null) {
            return mMapView.findMarkerByKey(key);
        }
        return null;
    }

    /**
     * find marker by identify key
     * @param identify identiry key
     * @return found marker
     */
    @Nullable
    @Override
    public CMapMarker findMarkerByIdentify(String identify) {
        // Lookup by identify key, with the same null fallback.
        if (mMapView != null) {
            return mMapView.findMarkerByIdentify(identify);
        }
        return null;
    }

    /**
     * 计算经纬度范围的中心点
     *
     * @param latLngList
     * @return
     */
    @Override
    public CtripMapLatLng getBoundsCenter(List<CtripMapLatLng> latLngList) {
        // The engine computes the centre of the given coordinates; null with no view.
        if (mMapView != null) {
            return mMapView.getBoundsCenter(latLngList);
        }
        return null;
    }

    /**
     * get map visuable bounds
     *
     * @return LatLngBounds
     */
    @Nullable
    @Override
    public LatLngBounds getMapVisibleBounds() {
        // Bounds come back as a Baidu LatLngBounds from either engine; null with no view.
        if (mMapView != null) {
            return mMapView.getMapVisibleBounds();
        }
        return null;
    }

    /**
     * @return 百度地图的缩放等级，非百度地图返回-1
     */
    public int getMapLevel() {
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            return ((CBaiduMapView) mMapView).getMapLevel();
        }
        return -1;
    }

    /**
     * @return is map use custom style or not
     */
    public boolean isMapCustomStyleEnable() {
        // False with no view, which also lets onDestroy skip turning styling off.
        return mMapView != null && mMapView.isMapCustomStyleEnable();
    }

    /**
     * enable custom style map or not
     * @param enable
     */
    public void enableMapCustomStyle(boolean enable) {
        // Turns the engine's custom style on or off; with no view nothing changes.
        if (mMapView != null) {
            mMapView.enableMapCustomStyle(enable);
        }
    }

    /**
     * set Map ID
     * @param id
     */
    public void setCustomMapStyleId(String id) {
        // The id is set through a static method of CBaiduMapView, so it is not tied to this
        // instance. The instance check only decides whether the call is made at all.
        if (mMapView!= null && mMapView instanceof CBaiduMapView) {
            CBaiduMapView.setMapCustomStyleId(id);
        }
    }

    /**
     * set map style json path
     * @param context
     * @param filePath
     */
    public void setCustomMapStyleFile(Context context, String filePath) {
        // Style file path for Baidu, applied to this instance through setCustomMapStyleFileV2.
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            ((CBaiduMapView) mMapView).setCustomMapStyleFileV2(context, filePath);
        }
    }


    /**
     * clear all line
     */
    @Override
    public void clearAllPolyLineForProxyView() {
        // Removes lines drawn through this wrapper; with no view nothing happens.
        if (mMapView != null) {
            mMapView.clearAllPolyLineForProxyView();
        }
    }

    /**
     * 清除路径规划画的搜索线段
     */
    public void clearRouter() {
        // Removes the segments drawn by route searches.
        if (mMapView != null) {
            mMapView.clearRouter();
        }
    }

    public void setOnMapClickListener(OnMapTouchListener clickListener) {
        // Adapts each engine's click callback to OnMapTouchListener. Baidu coordinates are wrapped
        // as BD09, while Google already delivers the wrapper type and is passed through. Null
        // coordinates are dropped. A null listener leaves any earlier listener in place.
        if (mMapView != null && clickListener != null) {
            if (mMapView instanceof CBaiduMapView) {
                ((CBaiduMapView)mMapView).setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (latLng != null) {
                            CtripMapLatLng clickLatLng = new CtripMapLatLng(GeoType.BD09, latLng.latitude, latLng.longitude);
                            clickListener.onMapTouch(clickLatLng);
                        }
                    }

                    // Baidu POI taps are not forwarded to the listener.
                    @Override
                    public void onMapPoiClick(MapPoi mapPoi) {

                    }
                });
            } else if (mMapView instanceof CGoogleMapView) {
                ((CGoogleMapView)mMapView).setOnMapClickListener(new OnGMapClickListener() {
                    @Override
                    public void onGMapClick(CtripMapLatLng ctripMapLatLng) {
                        if (ctripMapLatLng != null) {
                            clickListener.onMapTouch(ctripMapLatLng);
                        }
                    }
                });
            }
        }
    }

    /**
     * 地图加载完成回调
     * @param loadedCallback
     */
    public void setMapLoadedCallbackListener(OnMapLoadedCallback loadedCallback) {
        // Load failure is reported only by the Google engine. The Baidu callback has a success
        // event only, so onMapLoadFailed is never called on Baidu.
        if (mMapView != null && loadedCallback != null) {
            if (mMapView instanceof CBaiduMapView) {
                ((CBaiduMapView) mMapView).setMapLoadedCallbackListener(new BaiduMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        loadedCallback.onMapLoaded();
                    }
                });
            } else if (mMapView instanceof CGoogleMapView) {
                ((CGoogleMapView) mMapView).setGMapLoadCallback(new OnGMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        loadedCallback.onMapLoaded();
                    }

                    @Override
                    public void onMapLoadFailed() {
                        loadedCallback.onMapLoadFailed();
                    }
                });
            }
        }
    }

    /** 设置地图是否允许被拖动 */
    public void setMapTouchable(boolean mapTouchable){
        // Turns map dragging on or off; the engine applies the flag.
        if(mMapView!=null){
            mMapView.setMapTouchable(mapTouchable);
        }

    }

    /*Map zoom level and location center setting*/
    public void setZoomLevel(double level) {
        // The camera helpers below are pure pass-throughs. Any coordinate conversion is left to
        // the engine view.
        if (mMapView != null) {
            mMapView.setZoomLevel(level);
        }
    }

    public void setMapCenter(CtripMapLatLng centerLatLng) {
        if (mMapView != null) {
            mMapView.setMapCenter(centerLatLng);
        }
    }

    public void setMapCenterWithZoomLevel(CtripMapLatLng centerLatLng, double zoomLevel, boolean isAnimation) {
        // Moves the centre and sets the zoom in one call, animated when isAnimation is true.
        if (mMapView != null) {
            mMapView.setMapCenterWithZoomLevel(centerLatLng, zoomLevel, isAnimation);
        }
    }

    /**
     * start zoom in
     * @param northeastLatLng
     * @param southwestLatLng
     */
    public void zoomToSpan(CtripMapLatLng northeastLatLng,CtripMapLatLng southwestLatLng){
        if (mMapView != null) {
            // Fits the camera to the rectangle given by its two corners.
            mMapView.zoomToSpan(northeastLatLng, southwestLatLng);
        }
    }

    public void zoomToSpanWithPadding(CtripMapLatLng northeastLatLng, CtripMapLatLng southwestLatLng, Map<String, Integer> paddingMap, boolean isAnimation) {
        // Corner form with padding. The padding map and the animation flag are passed straight to
        // the engine.
        if (mMapView != null) {
            mMapView.zoomToSpanWithPadding(northeastLatLng, southwestLatLng, paddingMap, isAnimation);
        }
    }

    public void zoomToSpanWithPadding(List<CtripMapLatLng> latLngList, Map<String, Integer> paddingMap, boolean isAnimation) {
        // List form: the engine derives the span from all given coordinates.
        if (mMapView != null) {
            mMapView.zoomToSpanWithPadding(latLngList, paddingMap, isAnimation);
        }
    }

    /**
     * 直接移动到坐标点
     */
    public void moveToPosition(CtripMapLatLng ctripMapLatLng, boolean isAnimation) {
        // Jumps or animates to a single coordinate.
        if (mMapView != null) {
            mMapView.moveToPosition(ctripMapLatLng, isAnimation);
        }
    }

    /**
     * 平移到目标点
     * @param ctripMapLatLng
     */
    public void animateToCoordinate(CtripMapLatLng ctripMapLatLng) {
        if (mMapView != null) {
            // Animated move to a single coordinate.
            mMapView.animateToCoordinate(ctripMapLatLng);
        }
    }

    public void animateToRegion(List<CtripMapLatLng> latLngList) {
        // Animates to fit every coordinate in the list.
        if (mMapView != null) {
            mMapView.animateToRegion(latLngList);
        }
    }

    /**
     * @param latLngList
     * @param sizeMap top right bottom
     */
    public void animateToRegionWithPadding(List<CtripMapLatLng> latLngList, Map<String, Integer> sizeMap) {
        if (mMapView != null) {
            // Like animateToRegion, with side padding taken from sizeMap.
            mMapView.animateToRegionWithPadding(latLngList, sizeMap);
        }
    }

    /**
     * 设置指定最大最小的放大等级
     * @param mMaxZoomLevel
     * @param mMinZoomLevel
     */
    public void setMaxAndMinZoomLevel(float mMaxZoomLevel,float mMinZoomLevel) {
        if (mMapView != null) {
            // Limits the zoom range for the engine view.
            mMapView.setMaxAndMinZoomLevel(mMaxZoomLevel, mMinZoomLevel);
        }
    }

    public float getAnchorPoint() {
        // Returns 0 when no view exists.
        if (mMapView != null) {
            return mMapView.getAnchorPoint();
        }
        return 0;
    }

    public CtripMapLatLng getCenterFromRegion(List<android.graphics.Point> points) {
        // The engine derives a centre coordinate from screen points; null with no view.
        if (mMapView != null) {
            return mMapView.getCenterFromRegion(points);
        }
        return null;
    }

    /**
     * @Nullable 返回的是目前可视区域的底部mapView的mapNavBarView
     */
    @Override
    public CtripMapNavBarView getMapNavBarView() {
        // Null when no engine view exists.
        if (mMapView != null) {
            return mMapView.getMapNavBarView();
        }
        return null;
    }

    /**
     * navBarView 控制顶部bar 返回，标题，左右两个按钮的visibility
     */
    @Override
    public void setNavBarVisibility(boolean shouldShow) {
        // Visibility is applied by the engine's nav bar.
        if (mMapView != null) {
            mMapView.setNavBarVisibility(shouldShow);
        }
    }

    @Override
    public CtripMapToolBarView getMapToolBarView() {
        // Null when no engine view exists.
        if (mMapView != null) {
            return mMapView.getMapToolBarView();
        }
        return null;
    }

    /**
     * toolBarView 控制底部bar加载头，分享，置顶按钮以及按钮中文案的visibility
     */
    @Override
    public void setToolBarVisibility(boolean shouldShow) {
        // Visibility is applied by the engine's tool bar.
        if (mMapView != null) {
            mMapView.setToolBarVisibility(shouldShow);
        }
    }

    /**
     * setExpandedHeight控制滑动卡片完全展开时候的距离bottom高度
     */
    @Override
    public void setExpandedHeight() {
        // The engine computes the expanded height itself; no value is passed.
        if (mMapView != null) {
            mMapView.setExpandedHeight();
        }
    }

    @Override
    public void addCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        // The sliding-panel methods from here on delegate to the engine view's panel and do
        // nothing without a view.
        if (mMapView != null) {
            mMapView.addCardSlidingListener(listener);
        }
    }

    @Override
    public void setPanelAnchorPoint(float anchorPoint) {
        // Anchor point for the engine's sliding panel.
        if (mMapView != null) {
            mMapView.setPanelAnchorPoint(anchorPoint);
        }
    }

    @Override
    public void removeCardSlidingListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        if (mMapView != null) {
            mMapView.removeCardSlidingListener(listener);
        }
    }

    @Override
    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        // Panel state change, forwarded unchanged.
        if (mMapView != null) {
            mMapView.setPanelState(panelState);
        }
    }

    @Override
    public void setPanelContentView(@NonNull View view) {
        // Content view goes to the engine's panel.
        if (mMapView != null) {
            mMapView.setPanelContentView(view);
        }
    }

    @Override
    public void setPanelScrollableView(@NonNull View view) {
        // Scrollable view goes to the engine's panel.
        if (mMapView != null) {
            mMapView.setPanelScrollableView(view);
        }
    }

    @Override
    public void setPanelHeadText(String headText) {
        // Head text goes to the engine's panel.
        if (mMapView != null) {
            mMapView.setPanelHeadText(headText);
        }
    }

    @Override
    public void setPanelHeight(int height) {
        // Panel height, forwarded unchanged.
        if (mMapView != null) {
            mMapView.setPanelHeight(height);
        }
    }

    @Override
    public void setPanelHeadVisibility(boolean shouldShow) {
        // Visibility of the panel head.
        if (mMapView != null) {
            mMapView.setPanelHeadVisibility(shouldShow);
        }
    }

    @Override
    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        // The engine's panel layout, or null with no view.
        if (mMapView != null) {
            return mMapView.getSlidingUpPanelLayout();
        }
        return null;
    }


    /**
     * draw polygon with fill color and stroke width and stroke color
     * @param polygons clockwise
     * @param fillColor fill color
     * @param strokeColor stroke color
     * @param strokeWidth stroke width
     * @param invisibleInList not add to local list
     */
    public void drawPolygon(List<CtripMapLatLng> polygons, int fillColor, int strokeColor, int strokeWidth, boolean invisibleInList) {
        // Polygon without an id; it can be removed only by clearPolygons.
        if (mMapView != null) {
            mMapView.drawPolygon(polygons, fillColor, strokeColor, strokeWidth, invisibleInList);
        }
    }

    /**
     * draw polygon with id,fill color and stroke width and stroke color
     * @param polygons clockwise
     * @param fillColor fill color
     * @param strokeColor stroke color
     * @param strokeWidth stroke width
     * @param invisibleInList not add to local list
     * @param id id of overlay
     */
    public void drawPolygonWithId(String id, List<CtripMapLatLng> polygons, int fillColor, int strokeColor, int strokeWidth, boolean invisibleInList) {
        // The id lets clearPolygonById remove this overlay on its own later.
        if (mMapView != null) {
            mMapView.drawPolygonWithId(id, polygons, fillColor, strokeColor, strokeWidth, invisibleInList);
        }
    }

    public void clearPolygonById(String id) {
        // Removes only the overlay drawn with this id.
        if (mMapView != null) {
            mMapView.clearPolygonById(id);
        }
    }

    public void clearPolygons() {
        // Removes every polygon the engine view holds.
        if (mMapView != null) {
            mMapView.clearPolygons();
        }
    }

    public void disableInfoWindow() {
        if (mMapView != null) {
            // Turns off info windows for markers on the engine view.
            mMapView.disableInfoWindow();
        }
    }

    /**
     * @return 地图上所有的marker
     */
    @Override
    public List<CMapMarker> getAllAnnotations() {
        // Null, not an empty list, when no view exists.
        if (mMapView != null) {
            return mMapView.getAllAnnotations();
        }
        return null;
    }

    /**
     * 是否允许地图旋转
     * @param isEnableRotate
     */
    public void enableRotate(boolean isEnableRotate) {
        // Rotation gestures are switched on the engine view.
        if (mMapView != null) {
            mMapView.enableRotate(isEnableRotate);
        }
    }

    /**
     * 是否显示指南针
     * @param isEnableCompass
     */
    public void setCompassEnable(boolean isEnableCompass) {
        // Compass display is switched on the engine view.
        if (mMapView != null) {
            mMapView.setCompassEnable(isEnableCompass);
        }
    }

    @Override
    public void enableMapScaleControl(boolean needShowScaleControl) {
        // Scale control display is switched on the engine view.
        if (mMapView != null) {
            mMapView.enableMapScaleControl(needShowScaleControl);
        }
    }

    /**
     * Baidu-only size query; null otherwise.
     */
    public Size getScaleControlViewSize() {
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            return ((CBaiduMapView) mMapView).getScaleControlViewSize();
        }
        return null;
    }

    @Override
    public void getMapProperties(OnMapPropertiesGetListener mapPropertiesGetListener) {
        // Baidu fills CMapProperty itself. Google returns JSON, which is mapped field by field
        // below.
        if (mMapView != null) {
            if (mMapView instanceof CBaiduMapView) {
                mMapView.getMapProperties(mapPropertiesGetListener);
            } else if (mMapView instanceof CGoogleMapView) {
                ((CGoogleMapView)mMapView).getMapPropterties(new OnGMapAttributesCallback() {
                    @Override
                    public void onMapProperties(JSONObject mapPropertys) {
                        CMapProperty property = new CMapProperty();
                        try {
                            if (mapPropertys != null) {
                                // getJSONObject throws when mapCenter or visibleRect is missing.
                                // The catch swallows that, and the delivered property keeps
                                // whatever was set before the failure. optDouble yields NaN for
                                // missing numbers.
                                JSONObject mapCenter = mapPropertys.getJSONObject("mapCenter");
                                CtripMapLatLng centerLatLng = new CtripMapLatLng();
                                centerLatLng.setLatLng(mapCenter.optDouble("lat"), mapCenter.optDouble("lng"));
                                property.setCenterLatLng(centerLatLng);
                                property.setZoomLevel(mapPropertys.optDouble("zoomLevel"));
                                property.setScreenRadius(mapPropertys.optDouble("screenRadius"));

                                JSONObject rect = mapPropertys.getJSONObject("visibleRect");
                                CtripMapLatLngBounds visibleBounds = new CtripMapLatLngBounds();
                                CtripMapLatLng southwestLatLng = new CtripMapLatLng();
                                southwestLatLng.setLatLng(rect.optDouble("swLat"), rect.optDouble("swLng"));
                                visibleBounds.southwest = southwestLatLng;
                                CtripMapLatLng northeastLatLng = new CtripMapLatLng();
                                northeastLatLng.setLatLng(rect.optDouble("neLat"), rect.optDouble("neLng"));
                                visibleBounds.northeast = northeastLatLng;
                                property.setVisibleBound(visibleBounds);
                            }
                        } catch (Exception exp) {

                        }

                        // The listener is called even for a null or malformed payload, so it may
                        // receive an empty or partial property.
                        if (mapPropertiesGetListener != null) {
                            mapPropertiesGetListener.onMapPropertiesGet(property);
                        }
                    }
                });
            }
        }
    }

    public void setupScaleControlPoint(android.graphics.Point scaleControlPoint) {
        // Baidu-only scale control position.
        if (mMapView != null && mMapView instanceof CBaiduMapView) {
            ((CBaiduMapView) mMapView).setupScaleControl(scaleControlPoint);
        }
    }

    public void setOnMapStatusChangeListener(final OnMapStatusChangeListener mapStatusChangeListener) {
        // Baidu reports only when a camera change finishes: zoom first, then bounds to
        // onMapStatusChangeTouristListener implementations, then the centre as BD09. Google
        // registers separate zoom and centre listeners and reports no bounds. A null listener does
        // nothing.
        if (mMapView != null && mapStatusChangeListener != null) {
            if (mMapView instanceof CBaiduMapView) {
                ((CBaiduMapView) mMapView).setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    // Start and in-progress events are not forwarded.
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {

                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if (mapStatus != null) {
                            mapStatusChangeListener.onZoomChange(mapStatus.zoom);
                            if (mapStatus.bound != null) {
                                // Bounds go only to listeners implementing
                                // onMapStatusChangeTouristListener. Other listeners receive zoom
                                // and centre only.
                                if (mapStatusChangeListener instanceof onMapStatusChangeTouristListener) {
                                    ((onMapStatusChangeTouristListener)mapStatusChangeListener).onMapBound(mapStatus.bound);
                                }
                            }
                            if (mapStatus.target != null) {
                                mapStatusChangeListener.onMapCenterChange(new CtripMapLatLng(GeoType.BD09, mapStatus.target.latitude, mapStatus.target.longitude));
                            }
                        }
                    }
                });
            } else if (mMapView instanceof CGoogleMapView) {
                ((CGoogleMapView) mMapView).setZoomChangeListener(new OnGMapZoomChangeListener() {
                    // Google zoom changes are forwarded as they arrive.
                    @Override
                    public void gMapZoomChange(double newZoomLevel) {
                        mapStatusChangeListener.onZoomChange(newZoomLevel);
                    }
                });
                ((CGoogleMapView) mMapView).setCenterChangeListener(new OnGMapCenterChangeListener() {
                    // Google centre changes arrive already as the wrapper coordinate type.
                    @Override
                    public void gMapCenterChange(CtripMapLatLng coordinate) {
                        mapStatusChangeListener.onMapCenterChange(coordinate);
                    }
                });
            }
        }
    }

    /**
     * Indoor floor switching is Baidu-only; on Google the listener is not called.
     */
    public void switchIndoorMapFloor(String floor, OnIndoorMapFloorSwitchListener listener) {
        if (mMapView instanceof CBaiduMapView) {
            ((CBaiduMapView)mMapView).switchIndoorMapFloor(floor, listener);
        }
    }

    /**
     * Indoor region targeting, also Baidu-only.
     */
    public void targetToIndoorMapRegion(CtripMapLatLng ctripMapLatLng1, boolean isCenter, OnIndoorMapInfoObtainedListener listener) {
        if (mMapView instanceof CBaiduMapView) {
            ((CBaiduMapView)mMapView).targetToIndoorMapRegion(ctripMapLatLng1, isCenter, listener);
        }
    }

    /**
     * 地图重置bubble
     */
    public void hideAllBubbles() {
        // Map-wide bubble reset through the engine view, unlike the single-marker hide helpers
        // above.
        if(mMapView != null){
            mMapView.hideAllBubbles();
        }
    }
}
