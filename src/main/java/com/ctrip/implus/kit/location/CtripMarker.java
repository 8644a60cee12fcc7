/*
 * Wraps a Baidu map Marker so callers work with CtripLatLng. Positions are converted through
 * CtripBaiduMapUtil in both directions. Every method tolerates a null marker: the getters return
 * -1 or null, and the setters do nothing.
 */
package com.ctrip.implus.kit.location;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

public class CtripMarker {
  private Marker marker;

  public CtripMarker(Marker mMaker) {
    marker = mMaker;
  }

  public float getAnchorX() {
    if (marker != null)
      return marker.getAnchorX();
    return -1;
  }

  public float getAnchorY() {
    if (marker != null)
      return marker.getAnchorY();
    return -1;
  }

  public Bundle getExtraInfo() {
    if (marker != null)
      return marker.getExtraInfo();
    return null;
  }

  /**
   * The result comes from converting the SDK position, so it is a new CtripLatLng on each call,
   * not a stored field.
   */
  public CtripLatLng getPosition() {
    if (marker != null)
      return CtripBaiduMapUtil.convertBaiduToAmap(marker.getPosition());
    return null;
  }

  public String getTitle() {
    if (marker != null)
      return marker.getTitle();
    return null;
  }

  /**
   * Compares the wrapped SDK markers, not the wrappers. The argument must be non-null, since
   * m.marker is read directly.
   */
  public boolean innerMarkerEquals(CtripMarker m) {
    if (marker != null)
      return marker.equals(m.marker);
    return false;
  }

  public void removeMarker() {
    if (marker != null)
      marker.remove();
  }

  public void setAnchor(float anchorX, float anchorY) {
    if (marker != null)
      marker.setAnchor(anchorX, anchorY);
  }

  public void setExtraInfo(Bundle bundle) {
    if (marker != null)
      marker.setExtraInfo(bundle);
  }

  public void setIcon(int res) {
    if (marker != null) {
      // A new descriptor is built from the resource on every call.
      BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(res);
      marker.setIcon(bitmapDescriptor);
    }
  }

  public void setIcon(View v){
    if (marker != null) {
      // Renders the given view into a bitmap at call time. Later changes to the view don't show
      // until setIcon is called again.
      BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(v);
      marker.setIcon(bitmapDescriptor);
    }
  }

  public void setPosition(CtripLatLng latng) {
    // The conversion runs even with a null marker; only the update is skipped.
    LatLng latLng = CtripBaiduMapUtil.convertAmapToBaidu(latng);
    if (marker != null)
      marker.setPosition(latLng);
  }

  public void setTitle(String t) {
    if (marker != null)
      marker.setTitle(t);
  }

  public void setToTop() {
    if (marker != null)
      marker.setToTop();
  }

  public void setZIndex(int index) {
    if (marker != null)
      marker.setZIndex(index);
  }

}
