/*
 * Plain settings holder: each getter returns what its setter last stored, with no validation, so
 * readers must handle nulls and odd values themselves.
 */
package ctrip.base.ui.gallery.gallerylist.model;

/**
 * The settings of one gallery list screen, taken from its GalleryV2Option.
 */
public class GalleryV2SetInfo {
    private String buChanel;
    private String pageId;
    /**
     * Defaults to 1 when never set; the setter accepts any value, including 0 or a negative
     * number.
     */
    private float imageRatio = 1f;
    /**
     * The three flags default to false until set.
     */
    private boolean showFirstNum;
    private boolean showSecondNum;
    private boolean showSecondTag;
    /**
     * The four string settings are null until set.
     */
    private String tipsText;
    private String tipsUrl;
    private String otherKey;
    private String specialKey;
    /**
     * 0 until set.
     */
    private int cellsOfSection;
    /**
     * Stored by reference and null until set, so it must be checked before its fields are read.
     */
    private GalleryImageBrowserConfigs imageBrowserConfigs;

    public String getBuChanel() {
        return buChanel;
    }

    public void setBuChanel(String buChanel) {
        this.buChanel = buChanel;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public boolean isShowFirstNum() {
        return showFirstNum;
    }

    public void setShowFirstNum(boolean showFirstNum) {
        this.showFirstNum = showFirstNum;
    }

    public boolean isShowSecondNum() {
        return showSecondNum;
    }

    public void setShowSecondNum(boolean showSecondNum) {
        this.showSecondNum = showSecondNum;
    }

    public boolean isShowSecondTag() {
        return showSecondTag;
    }

    public void setShowSecondTag(boolean showSecondTag) {
        this.showSecondTag = showSecondTag;
    }

    public String getTipsText() {
        return tipsText;
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }

    public String getTipsUrl() {
        return tipsUrl;
    }

    public void setTipsUrl(String tipsUrl) {
        this.tipsUrl = tipsUrl;
    }

    public String getOtherKey() {
        return otherKey;
    }

    public void setOtherKey(String otherKey) {
        this.otherKey = otherKey;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    public int getCellsOfSection() {
        return cellsOfSection;
    }

    public void setCellsOfSection(int cellsOfSection) {
        this.cellsOfSection = cellsOfSection;
    }

    public GalleryImageBrowserConfigs getImageBrowserConfigs() {
        return imageBrowserConfigs;
    }

    public void setImageBrowserConfigs(GalleryImageBrowserConfigs imageBrowserConfigs) {
        this.imageBrowserConfigs = imageBrowserConfigs;
    }
}
