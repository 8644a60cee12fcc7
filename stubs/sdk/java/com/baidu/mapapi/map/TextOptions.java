// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description of a text label.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    LatLng position;
    String text;
    int fontSize = 12;
    int fontColor = 0xFF000000;
    int bgColor;

    @Override
    Overlay createOverlay() {
        if (position == null || text == null) {
            throw new IllegalArgumentException("when you add a text overlay, you must set the position and the text");
        }
        Text overlay = new Text();
        overlay.position = position;
        overlay.text = text;
        overlay.fontSize = fontSize;
        overlay.fontColor = fontColor;
        overlay.bgColor = bgColor;
        return overlay;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }
}
