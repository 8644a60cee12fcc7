/*
 * Shows one location from the launching Intent on a Baidu map: the map is centered on it, with a
 * marker and an optional address window. The base class calls initObjects first, which reads the
 * extras and sets the map properties, then initView, which inflates the layout and gets mMapView.
 * onMapLoaded then applies the properties and places the center, marker and window. The country
 * decides the coordinate type: the localized China string gives COMMON, and any other value, null
 * included, gives GPS.
 */
package com.ctrip.implus.kit.location;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapFragment;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.location.CtripLatLng.CTLatLngType;
import com.ctrip.implus.kit.manager.SharkI18NManager;

public class LocationShowActivity extends CtripBaiduMapBaseActivity implements View.OnClickListener {

  /**
   * Extra keys a caller must use when starting this activity.
   */
  public static final String LONGITUDE = "Longitude";
  public static final String LATITUDE = "Latitude";
  public static final String ADDRESS = "Address";
  public static final String COUNTRY = "Country";

  private ImageView back;

  private CtripLatLng currentCenter;

  private double longitude, latitude;
  private String address;
  private MapType currentMap = MapType.Baidu;

  @Override
  public void initObjects() {
    PageCode = "IM_ViewLocation";
    Intent intent = getIntent();

    if (intent != null) {
      // Missing extras default to 0.0, so an Intent without coordinates centers the map on 0,0.
      longitude = intent.getDoubleExtra(LONGITUDE, 0.0);
      latitude = intent.getDoubleExtra(LATITUDE, 0.0);
      address = intent.getStringExtra(ADDRESS);
      String country = intent.getStringExtra(COUNTRY);

      // equals is called on the localized string, so a null country safely falls to the GPS
      // branch.
      if (SharkI18NManager.getInstance().getStringById(this, R.string.key_implus_china).equals(country)) {
        currentMap = MapType.Baidu;
        currentCenter = new CtripLatLng(latitude, longitude, CTLatLngType.COMMON);
      } else {
        currentCenter = new CtripLatLng(latitude, longitude, CTLatLngType.GPS);
      }
    }

    // currentMap starts as Baidu and nothing here changes it, so this setup runs. The map allows
    // only panning and zooming, starting at zoom 16, with no compass, rotation or tilt.
    if (currentMap == MapType.Baidu) {
      mMapProperties = new CtripBaiduMapParamModel();
      mMapProperties.mNeedCompass = false;
      mMapProperties.mNeedMapPoi = true;
      mMapProperties.mNeedOverlookGestures = false;
      mMapProperties.mNeedRotateGestures = false;
      mMapProperties.mNeedScrollGestures = true;
      mMapProperties.mNeedZoomGestures = true;
      mMapProperties.mShowScale = false;
      mMapProperties.mShowZoomControls = false;
      mMapProperties.mZoom = 16;
    }

  }

  @Override
  public void initView() {
    setContentView(R.layout.implus_activity_location_browser);

    if (currentMap == MapType.Baidu) {
      // After inflate() the stub leaves the view tree, so findViewById returns null and the check
      // prevents a second inflate.
      ViewStub baiduStub = (ViewStub) findViewById(R.id.map_stub_baidu);
      if (baiduStub != null) {
        baiduStub.inflate();
        // mMapView comes from the MapFragment inside the inflated stub; the base map handling in
        // onMapLoaded relies on it.
        mMapView = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_baidu)).getMapView();
      }
    }

    back = (ImageView) findViewById(R.id.iv_back);
    back.setOnClickListener(this);

    TextView title = (TextView) findViewById(R.id.tv_title);
    title.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_location));
  }

  @Override
  public void onClick(View v) {
    if (v == null)
      return;

    if (v.getId() == R.id.iv_back) {
      onBackPressed();
    }
  }

  @Override
  public void onMapLoaded() {
    super.onMapLoaded();
    setAllProperties();
    setMapCenter(currentCenter, false);
    addDefaultLocateMarker(currentCenter, null);
    // The address window is skipped when the address is empty or equals the localized location
    // label in brackets, e.g. "[Location]". That text is treated as no address.
    if (!TextUtils.isEmpty(address) && !address.equals("[" + SharkI18NManager.getInstance()
            .getStringById(null, R.string.key_implus_location) + "]")) {
      View view = LayoutInflater.from(this).inflate(R.layout.implus_recycle_item_map_info,
              null);
      TextView tvAddress = (TextView) view.findViewById(R.id.info_detail);
      tvAddress.setText(address);

      addInfoWindow(view, currentCenter, -35, null);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
