/*
 * Plain holder for a loaded image's width, height, GIF duration and Animatable, filled through
 * setters and read through getters. Numbers that are never set stay 0, and the Animatable stays
 * null.
 */
package ctrip.business.imageloader.view;

import android.graphics.drawable.Animatable;

/**
 * Size and animation of a loaded image, handed to a DrawableInfoListener.
 */
public class CtripImageInfo {

  private int width;
  private int height;
  /**
   * Duration in milliseconds.
   */
  private int gifDurationMs;
  private Animatable animatable;

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getGifDurationMs() {
    return gifDurationMs;
  }

  public void setGifDurationMs(int gifDurationMs) {
    this.gifDurationMs = gifDurationMs;
  }

  public Animatable getAnimatable() {
    return animatable;
  }

  public void setAnimatable(Animatable animatable) {
    this.animatable = animatable;
  }
}
