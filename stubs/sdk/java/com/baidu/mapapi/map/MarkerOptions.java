// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of a marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType {
        none,
        drop,
        grow,
        jump
    }

    LatLng position;
    BitmapDescriptor icon;
    ArrayList<BitmapDescriptor> icons;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    float rotate;
    float alpha = 1.0f;
    String title;
    int yOffset;
    boolean draggable;
    boolean flat;
    boolean perspective = true;
    int period = 20;
    MarkerAnimateType animateType = MarkerAnimateType.none;

    /**
     * The icon, rotation and draggable flag are not carried to the marker in this stub, whereas
     * the SDK's marker keeps and uses them.
     */
    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalArgumentException("when you add marker, you must set the position");
        }
        if (icon == null && (icons == null || icons.isEmpty())) {
            throw new IllegalArgumentException("when you add marker, you must set the icon or icons");
        }
        Marker marker = new Marker();
        marker.position = position;
        marker.anchorX = anchorX;
        marker.anchorY = anchorY;
        marker.alpha = alpha;
        marker.title = title;
        marker.flat = flat;
        return marker;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions yOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType type) {
        this.animateType = type;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }
}
