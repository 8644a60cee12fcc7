// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map). No tiles are drawn: the view
// holds an empty map surface and a logo, and its BaiduMap; the map counts as loaded once the view
// has been laid out. A custom style file is read from disk; styles by id need the style server and
// fail.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final TextView logo;
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    private Point scaleControlPosition;
    private LogoPosition logoPosition = LogoPosition.logoPostionleftBottom;
    private String customStylePath;
    private boolean customStyleEnabled;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        View surface = new View(context);
        surface.setBackgroundColor(Color.parseColor("#F5F3F0"));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        logo = new TextView(context);
        logo.setText("Baidu");
        logo.setTextColor(Color.DKGRAY);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right - left > 0 && bottom - top > 0) {
            post(map::onLoaded);
        }
    }

    /**
     * These lifecycle calls do nothing in this stub, while the SDK's MapView uses them to run and
     * pause its map.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Both control switches only store a flag here; the SDK shows or hides the control on the map.
     */
    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void setScaleControlPosition(Point position) {
        scaleControlPosition = position;
    }

    /**
     * A fixed size of 60 by 20 dp in this stub, where the SDK reports its drawn scale control's
     * size.
     */
    public int getScaleControlViewWidth() {
        return scaleControlShown ? Math.round(60 * getResources().getDisplayMetrics().density) : 0;
    }

    public int getScaleControlViewHeight() {
        return scaleControlShown ? Math.round(20 * getResources().getDisplayMetrics().density) : 0;
    }

    /**
     * Only stored here, so the logo stays at the bottom left, unlike the SDK, which moves it.
     */
    public void setLogoPosition(LogoPosition position) {
        logoPosition = position;
    }

    /** Metres that the scale bar stands for at the current zoom (ground resolution of 100 px). */
    public int getMapLevel() {
        double metresPerPixel = 2 * Math.PI * 6378137.0 / Projection.scale(map.camera().zoom);
        return (int) Math.max(1, Math.round(metresPerPixel * 100));
    }

    public void setMapCustomStylePath(String path) {
        customStylePath = path;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        customStyleEnabled = enable && customStylePath != null && new File(customStylePath).isFile();
    }

    public boolean isMapCustomStyleEnable() {
        return customStyleEnabled;
    }

    public void setMapCustomStyle(MapCustomStyleOptions options, CustomMapStyleCallBack callback) {
        if (callback == null || options == null) {
            return;
        }
        if (options.localCustomStylePath != null && new File(options.localCustomStylePath).isFile()) {
            customStylePath = options.localCustomStylePath;
            callback.onCustomMapStyleLoadSuccess(true, customStylePath);
        } else {
            callback.onCustomMapStyleLoadFailed(-1, "no style server", options.localCustomStylePath);
        }
    }
}
