// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker on the stand-in BaiduMap; an
// animation set on it runs at once to its end state and tells its listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    float alpha = 1.0f;
    String title;
    boolean flat;
    private Animation animation;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Ignored in this stub; the SDK replaces the marker's image.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /**
     * Ignored in this stub; the SDK rotates the marker.
     */
    public void setRotate(float rotate) {
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Puts the marker above every other overlay. */
    public void setToTop() {
        if (map != null) {
            int top = zIndex;
            for (Overlay overlay : map.getOverlays()) {
                top = Math.max(top, overlay.zIndex);
            }
            zIndex = top + 1;
        }
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        if (animation != null) {
            animation.run(this);
        }
    }

    public void cancelAnimation() {
        if (animation != null) {
            animation.cancel();
        }
    }
}
