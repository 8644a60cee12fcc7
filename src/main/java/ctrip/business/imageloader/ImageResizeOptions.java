/*
 * Holds a fixed target width and height for resizing, plus a maxBitmapSize cap that defaults to
 * 1024 unless the three-argument constructor sets it.
 */
package ctrip.business.imageloader;

public class ImageResizeOptions {
  public float maxBitmapSize = 1024;

  public final int width;
  public final int height;

  public ImageResizeOptions(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public ImageResizeOptions(int width, int height, float maxBitmapSize) {
    this.width = width;
    this.height = height;
    this.maxBitmapSize = maxBitmapSize;
  }


  public int getHeight() {
    return height;
  }

  public float getMaxBitmapSize() {
    return maxBitmapSize;
  }

  public int getWidth() {
    return width;
  }
}
