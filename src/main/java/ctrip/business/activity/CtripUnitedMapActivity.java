/*
 * Shows one location on a full-screen map. onCreate reads coordinates, zoom, business type, name
 * and address from the launching Intent, then builds the map view inside the layout container and
 * wires the layout's own toolbar. When the map reports that it has loaded, a pin with an
 * already-open name and address card is placed at the location. A static listener set by other
 * code is then told whether loading succeeded or failed. A navigation toolbar item opens a route
 * dialog from the current position to that point, and lifecycle events are passed on to the map
 * view.
 */
package ctrip.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.map.CMapMarker;
import ctrip.android.map.CMapMarkerCallback;
import ctrip.android.map.CMapProps;
import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.android.map.CtripMapToolBarView;
import ctrip.android.map.CtripUnitedMapView;
import ctrip.android.map.OnMapLoadedCallback;
import ctrip.android.map.R;
import ctrip.android.map.model.MapNavigationModel;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.MapNavigationUtilV2;
import ctrip.geo.convert.GeoType;

import java.util.ArrayList;
import java.util.List;

public class CtripUnitedMapActivity extends CtripBaseActivity {
    /**
     * These are Intent extra keys read by initParams; a screen that launches this one puts its
     * values under these names.
     */
    public static final String BizTypeKey = "bizType";
    public static final String LatitudeKey = "latitude";
    public static final String LocationAddressKey = "address";
    public static final String LocationNameKey = "name";
    public static final String LongitudeKey = "longitude";
    public static final String ZoomKey = "scale";
    /**
     * Static listener shared by every instance of this screen; mapLoadedCallback passes load
     * results on to whatever it holds at that moment, and null means no one is told.
     */
    private static OnMapLoadedCallback onMapLoadedCallback;
    private String bizType;
    /**
     * Built in initMap from the intent coordinates as GCJ02, and reused as the navigation
     * destination.
     */
    private CtripMapLatLng destLatLng;
    private FrameLayout mapContainer;
    private CtripUnitedMapView mMapview;
    private CtripMapToolBarView mMapToolBarView;
    private double latitude;
    private double longitude;
    private int zoomLevel;
    private String locationName;
    private String locationAddress;
    /**
     * Attached to the map view in initMap; on success it places the marker before telling the
     * static listener, and on failure it only passes the failure on.
     */
    private OnMapLoadedCallback mapLoadedCallback = new OnMapLoadedCallback() {
        @Override
        public void onMapLoadFailed() {
            if (CtripUnitedMapActivity.onMapLoadedCallback != null) {
                CtripUnitedMapActivity.onMapLoadedCallback.onMapLoadFailed();
            }
        }

        @Override
        public void onMapLoaded() {
            CtripMapMarkerModel markerModel = new CtripMapMarkerModel();
            markerModel.mType = CtripMapMarkerModel.MarkerType.ICON;
            markerModel.mIconType = CtripMapMarkerModel.MarkerIconType.DEFAULT;
            // The pin uses the same latitude, longitude and GCJ02 type as destLatLng, so the
            // marker and the navigation target coincide.
            CtripMapLatLng markerCoodinate = new CtripMapLatLng();
            markerCoodinate.setLatitude(CtripUnitedMapActivity.this.latitude);
            markerCoodinate.setLongitude(CtripUnitedMapActivity.this.longitude);
            markerCoodinate.setCoordinateType(GeoType.GCJ02);
            markerModel.mCoordinate = markerCoodinate;
            CtripMapMarkerModel bubbleModel = new CtripMapMarkerModel();
            bubbleModel.mType = CtripMapMarkerModel.MarkerType.CARD;
            bubbleModel.mCardType = CtripMapMarkerModel.MarkerCardType.DEFAULT;
            // Name and address come straight from the intent extras and may be null when they were
            // not supplied.
            bubbleModel.mTitle = CtripUnitedMapActivity.this.locationName;
            bubbleModel.mSubTitle = CtripUnitedMapActivity.this.locationAddress;
            // Both marker callbacks ignore every event; showBubble is called on the returned
            // marker so the card is visible without a tap.
            CtripUnitedMapActivity.this.mMapview.addMarkerWithBubble(markerModel, bubbleModel, new CMapMarkerCallback<CMapMarker>() {
                @Override
                public void onMarkerClick(CMapMarker marker) {
                }

                @Override
                public void onMarkerDragStart(CMapMarker marker) {
                }

                @Override
                public void onMarkerDrag(CMapMarker marker) {
                }

                @Override
                public void onMarkerDragEnd(CMapMarker marker) {
                }
            }, new CMapMarkerCallback<CMapMarker>() {
                @Override
                public void onMarkerClick(CMapMarker marker) {
                }

                @Override
                public void onMarkerDragStart(CMapMarker marker) {
                }

                @Override
                public void onMarkerDrag(CMapMarker marker) {
                }

                @Override
                public void onMarkerDragEnd(CMapMarker marker) {
                }
            }).showBubble();
            // The external listener is told only after the marker and bubble have been added.
            if (CtripUnitedMapActivity.onMapLoadedCallback != null) {
                CtripUnitedMapActivity.onMapLoadedCallback.onMapLoaded();
            }
        }
    };

    public static OnMapLoadedCallback getOnMapLoadedCallback() {
        return onMapLoadedCallback;
    }

    public static void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctrip_united_map);
        this.mapContainer = (FrameLayout) findViewById(R.id.ctrip_unit_map_view);
        this.mMapToolBarView = (CtripMapToolBarView) findViewById(R.id.mapToolBarView);
        // initParams must run before initMap, because the map props read the latitude, longitude,
        // zoom and bizType it fills in.
        initParams(getIntent());
        initMap();
    }

    private void initParams(Intent intent) {
        // With no intent the fields keep Java defaults: latitude, longitude and zoom 0, strings
        // null.
        if (intent == null) {
            return;
        }
        // Missing coordinates fall back to 31.2303904, 121.4737021 and a missing zoom falls back
        // to 8.
        this.latitude = intent.getDoubleExtra(LatitudeKey, 31.2303904d);
        this.longitude = intent.getDoubleExtra(LongitudeKey, 121.4737021d);
        this.zoomLevel = intent.getIntExtra(ZoomKey, 8);
        this.bizType = intent.getStringExtra(BizTypeKey);
        // These literals equal LocationNameKey and LocationAddressKey.
        this.locationName = intent.getStringExtra("name");
        this.locationAddress = intent.getStringExtra("address");
    }

    private void initMap() {
        MapType mapType = MapType.BAIDU;
        CMapProps cMapProps = new CMapProps();
        this.destLatLng = new CtripMapLatLng(GeoType.GCJ02, this.latitude, this.longitude);
        cMapProps.setMapLatLng(this.destLatLng);
        // The intent zoom is passed on as given, while the allowed range is set to 3 through 20.
        cMapProps.setInitalZoomLevel(this.zoomLevel);
        cMapProps.setMaxZoomLevel(20);
        cMapProps.setMinZoomLevel(3);
        cMapProps.setBizType(this.bizType);
        this.mMapview = new CtripUnitedMapView(this, mapType, cMapProps);
        this.mapContainer.addView(this.mMapview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Marker placement and the static listener's notifications depend on this callback being
        // registered.
        this.mMapview.setMapLoadedCallbackListener(this.mapLoadedCallback);
        FrameLayout mapNavBarView = this.mMapview.getMapNavBarView();
        if (mapNavBarView != null) {
            // The map's own nav and tool bars are hidden in favour of the layout's
            // toolbar.
            mapNavBarView.setVisibility(View.GONE);
        }
        FrameLayout mapToolBarView = this.mMapview.getMapToolBarView();
        if (mapToolBarView != null) {
            mapToolBarView.setVisibility(View.GONE);
        }
        // This must follow the creation of mMapview, because initToolBarView calls it without a
        // null check.
        initToolBarView();
    }

    private void initToolBarView() {
        // If the layout has no toolbar view, no navigation item or buttons are wired at all.
        if (this.mMapToolBarView != null) {
            this.mMapview.setToolBarVisibility(true);
            this.mMapToolBarView.setToolBarDateList(getToolbarData());
            // Location, refresh and navigation handling are set up only when the map provides a
            // location; otherwise the toolbar gets its item list but no select listener.
            if (this.mMapview.getMapLocation() != null) {
                this.mMapToolBarView.setLocationVisibility(true);
                this.mMapToolBarView.setLocationButton(this.mMapview.getMapLocation());
                this.mMapToolBarView.setRefreshVisibility(true);
                // The refresh button is shown, but clicking it does nothing.
                this.mMapToolBarView.setRefreshButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                this.mMapToolBarView.setToolBarSelectListener(new CtripMapToolBarView.OnToolbarSelectListener() {
                    @Override
                    public void toolBarItemSelect(CtripMapToolBarView.ToolBarItemParams itemParams) {
                        // Only the NAVIGATION item reacts; it asks for a driving route from the
                        // current position to destLatLng, labelled with locationName, and ignores
                        // the map app the user picks.
                        if (itemParams != null && itemParams.mItemType != null && itemParams.mItemType == CtripMapToolBarView.ToolBarItemType.NAVIGATION) {
                            MapNavigationModel mapNavigationModel = new MapNavigationModel(null, "当前位置", CtripUnitedMapActivity.this.destLatLng, CtripUnitedMapActivity.this.locationName, "driving", true);
                            MapNavigationUtilV2.getInstance(CtripUnitedMapActivity.this).popMapNavigationDialog(mapNavigationModel, new MapNavigationUtilV2.OnMapSelectedCallback() {
                                @Override
                                public void selectedMapCallback(String mapName) {
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a one-item list holding the navigation entry with id 1, whose type the select
     * listener checks for.
     */
    private List<CtripMapToolBarView.ToolBarItemParams> getToolbarData() {
        List<CtripMapToolBarView.ToolBarItemParams> toolbarItems = new ArrayList<>();
        CtripMapToolBarView.ToolBarItemParams navigationItem = new CtripMapToolBarView.ToolBarItemParams();
        navigationItem.mItemId = 1;
        navigationItem.mItemType = CtripMapToolBarView.ToolBarItemType.NAVIGATION;
        toolbarItems.add(navigationItem);
        return toolbarItems;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle event is passed to the map view only once it exists, which is after
        // initMap has run in onCreate.
        if (this.mMapview != null) {
            this.mMapview.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.mMapview != null) {
            this.mMapview.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mMapview != null) {
            this.mMapview.onResume();
        }
    }
}
