/*
 * Holds the images of one second-level tag, together with the first title that may be shown above
 * it and a flag saying whether to show it. Images enter through addImageItem, which keeps count in
 * step with the list size as long as nobody modifies the list returned by getImageItemList
 * directly.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import java.util.ArrayList;
import java.util.List;

public class ImageSecondTagModel {
    private String                      firstTitle; // 2级Cell的firstTitle
    private String                      secondTitle; // 2级Cell标题
    private List<GalleryV2ImageItem>    imageItemList;
    private boolean isShowFirstTitle; // 是否显示firstTitle
    private int                         count;

    public ImageSecondTagModel(String firstTitle, String secondTitle) {
        imageItemList = new ArrayList<>();
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
    }

    /**
     * 添加图片并累加数量
     * @param item
     */
    public void addImageItem(GalleryV2ImageItem item) {
        imageItemList.add(item);
        count ++;
    }

    public int getCount() {
        return count;
    }

    public String getFirstTitle() {
        return firstTitle;
    }

    /**
     * Returns null for a position at or past the end; a negative position is not checked here and
     * makes List.get throw IndexOutOfBoundsException.
     */
    public GalleryV2ImageItem getImageItem(int postion) {
        if (postion < imageItemList.size()) {
            return imageItemList.get(postion);
        }
        return null;
    }

    /**
     * Returns the live list, so items added through it are not reflected in count.
     */
    public List<GalleryV2ImageItem> getImageItemList() {
        return imageItemList;
    }

    public String getSecondTitle() {
        return secondTitle;
    }

    public boolean isShowFirstTitle() {
        return isShowFirstTitle;
    }

    public void setShowFirstTitle(boolean showFirstTitle) {
        isShowFirstTitle = showFirstTitle;
    }
}
