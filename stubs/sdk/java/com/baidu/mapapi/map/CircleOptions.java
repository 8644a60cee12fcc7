// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of a circle (radius in
// metres).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    LatLng center;
    int radius;
    int fillColor = 0xFF000000;
    Stroke stroke;
    boolean dottedStroke;
    CircleDottedStrokeType dottedStrokeType;

    @Override
    Overlay createOverlay() {
        if (center == null) {
            throw new IllegalArgumentException("when you add circle, you must set the center");
        }
        Circle circle = new Circle();
        circle.center = center;
        circle.radius = radius;
        circle.fillColor = fillColor;
        circle.stroke = stroke;
        return circle;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions dottedStroke(boolean dotted) {
        this.dottedStroke = dotted;
        return this;
    }

    public CircleOptions dottedStrokeType(CircleDottedStrokeType type) {
        this.dottedStrokeType = type;
        return this;
    }

    public CircleOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }
}
