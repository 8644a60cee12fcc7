/*
 * Holds the settings for an image gallery list: the image items, a custom view, channel and page
 * identifiers, aspect ratio, which tag titles and counts to show, bottom entry data, tag labels
 * and how many images each group shows. An instance is made either through the nested Builder,
 * whose build() hands the builder to the private constructor that copies all seventeen builder
 * fields, or through the public no-arg constructor followed by setters. Two getters derive display
 * values: getShowCellsOfSection clamps the per-group count, and getShowImageRatioNum turns the
 * aspect-ratio enum into a width-to-height number. Most fields stay writable after construction,
 * so anyone holding the object sees later setter calls.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import ctrip.base.ui.gallery.gallerylist.GalleryV2CustomBaseView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片组件配置项
 */
public class GalleryV2Option implements Serializable {
    /**
     * Lower bound that getShowCellsOfSection applies to any positive count below it.
     */
    private static final int GROUP_MIN_COUNT = 6;
    /**
     * Stands for "no limit": getShowCellsOfSection replaces any non-positive cellsOfSection with
     * this value.
     */
    public static final int DEFAULT_GROUP_COUNT = Integer.MAX_VALUE;

    private ArrayList<GalleryV2ImageItem>    items; // 图片集合
    private GalleryV2CustomBaseView          customViewClass;// 自定义View，用于子类处理差异化
    private String          buChanel; // BU渠道
    public  String pageId; //页面id
    private ImageAspectRatioType             aspectRatio; // 图片宽高比例
    private boolean                          isShowFirstNumber; // 是否显示标签标题数量
    private boolean                          isShowSecondNumber;
    private boolean                          isShowSecond; // 是否显示图片标题
    private boolean                          isShowSpecial; // 是否显示特色
    private String                           bottomInfoUrl; // 底部入口数据，传url地址数据(H5)
    private String                           bottomInfo;
    private String                           galleryTitle;
    /**
     * The builder has the same defaults, but the builder path always overwrites these, so passing
     * null to the builder's setOtherKey or setSpecialKey replaces the default label with null.
     */
    private String                           otherKey = "其它"; // 通用标签2
    private String                           specialKey = "特色"; // 通用标签1
    private GalleryImageBrowserConfigs       imageBrowserConfigs; // 图片点击跳转交互配置
    /**
     * Stored raw: getCellsOfSection returns it unchanged, while getShowCellsOfSection clamps it
     * and writes the clamped value back here.
     */
    private int                              cellsOfSection; // 每组显示的图片数量，<=0时不限，最少为6个
    private String                           crnBottomViewUrl; // 底部入口数据，传url地址数据(crn)

    /**
     * Copies references, not contents, so the items list and config objects are shared with the
     * builder; changes to that list after build() show up in this option.
     */
    private GalleryV2Option(Builder builder) {
        items = builder.items;
        customViewClass = builder.customViewClass;
        buChanel = builder.buChanel;
        pageId = builder.pageId;
        aspectRatio = builder.aspectRatio;
        isShowFirstNumber = builder.isShowFirstNumber;
        isShowSecondNumber = builder.isShowSecondNumber;
        isShowSecond = builder.isShowSecond;
        isShowSpecial = builder.isShowSpecial;
        bottomInfoUrl = builder.bottomInfoUrl;
        bottomInfo = builder.bottomInfo;
        galleryTitle = builder.galleryTitle;
        otherKey = builder.otherKey;
        specialKey = builder.specialKey;
        cellsOfSection = builder.cellsOfSection;
        imageBrowserConfigs = builder.imageBrowserConfigs;
        crnBottomViewUrl = builder.crnBottomViewUrl;
    }

    public ImageAspectRatioType getAspectRatio() {
        return aspectRatio;
    }

    public String getBottomInfo() {
        return bottomInfo;
    }

    public String getBottomInfoUrl() {
        return bottomInfoUrl;
    }

    public String getBuChanel() {
        return buChanel;
    }

    /**
     * May return zero or a negative number, unlike getShowCellsOfSection, unless that method has
     * already been called and stored its clamped value.
     */
    public int getCellsOfSection() {
        return cellsOfSection;
    }

    public String getCrnBottomViewUrl() {
        return crnBottomViewUrl;
    }

    public GalleryV2CustomBaseView getCustomViewClass() {
        return customViewClass;
    }

    public String getGalleryTitle() {
        return galleryTitle;
    }

    public GalleryImageBrowserConfigs getImageBrowserConfigs() {
        return imageBrowserConfigs;
    }

    public ArrayList<GalleryV2ImageItem> getItems() {
        return items;
    }

    public String getOtherKey() {
        return otherKey;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Clamps and also stores the result, so the first call changes what getCellsOfSection returns.
     * Examples: 0 or -5 becomes Integer.MAX_VALUE, 3 becomes 6, 10 stays 10.
     */
    public int getShowCellsOfSection() {
        if (cellsOfSection <= 0) {
            cellsOfSection = DEFAULT_GROUP_COUNT;
        } else if (cellsOfSection > 0 && cellsOfSection < GROUP_MIN_COUNT) {
            cellsOfSection = GROUP_MIN_COUNT;
        }

        return cellsOfSection;
    }

    /**
     * Width divided by height: Type43 gives about 1.333, TypeR6 gives 2.45, and Type11 or a null
     * ratio gives 1.
     */
    public float getShowImageRatioNum() {
        if (aspectRatio != null) {
            if (aspectRatio == ImageAspectRatioType.Type43) {
                return 4f / 3f;
            } else if (aspectRatio == ImageAspectRatioType.TypeR6) {
                // Divided in double and then narrowed to float: 490 / 200 = 2.45.
                return (float) (490d / 200);
            }
        }
        return 1f;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public boolean isShowFirstNumber() {
        return isShowFirstNumber;
    }

    public boolean isShowSecond() {
        return isShowSecond;
    }

    public boolean isShowSecondNumber() {
        return isShowSecondNumber;
    }

    public boolean isShowSpecial() {
        return isShowSpecial;
    }

    public void setAspectRatio(ImageAspectRatioType aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setBottomInfo(String bottomInfo) {
        this.bottomInfo = bottomInfo;
    }

    public void setBottomInfoUrl(String bottomInfoUrl) {
        this.bottomInfoUrl = bottomInfoUrl;
    }

    public void setBuChanel(String buChanel) {
        this.buChanel = buChanel;
    }

    /**
     * Stores the raw value; clamping happens only when getShowCellsOfSection reads it.
     */
    public void setCellsOfSection(int cellsOfSection) {
        this.cellsOfSection = cellsOfSection;
    }

    public void setCustomViewClass(GalleryV2CustomBaseView customViewClass) {
        this.customViewClass = customViewClass;
    }

    public void setGalleryTitle(String galleryTitle) {
        this.galleryTitle = galleryTitle;
    }

    public void setItems(ArrayList<GalleryV2ImageItem> items) {
        this.items = items;
    }

    public void setOtherKey(String otherKey) {
        this.otherKey = otherKey;
    }

    public void setShowFirstNumber(boolean showFirstNumber) {
        isShowFirstNumber = showFirstNumber;
    }

    public void setShowSecond(boolean showSecond) {
        isShowSecond = showSecond;
    }

    @Deprecated
    public void setShowSecondNumber(boolean showSecondNumber) {
        isShowSecondNumber = showSecondNumber;
    }

    public void setShowSpecial(boolean showSpecial) {
        isShowSpecial = showSpecial;
    }

    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    /**
     * Leaves every field at its Java default except otherKey and specialKey, which keep their
     * initializer labels; cellsOfSection is 0, so getShowCellsOfSection reports no limit.
     */
    public GalleryV2Option() {

    }

    /**
     * Collects values before building; each setter returns this same builder so calls can be
     * chained. Calling build() more than once gives separate options that share the same
     * referenced objects, such as the items list.
     */
    public static class Builder {
        private ArrayList<GalleryV2ImageItem>    items;
        private GalleryV2CustomBaseView          customViewClass; // 自定义View，用于子类处理差异化
        private String          buChanel;
        public  String pageId;
        private ImageAspectRatioType             aspectRatio;
        private boolean                          isShowFirstNumber;
        private boolean                          isShowSecondNumber;
        private boolean                          isShowSecond;
        private boolean                          isShowSpecial;
        private String                           bottomInfoUrl;
        private String                           bottomInfo;
        private String                           galleryTitle;
        private String                           otherKey = "其它";
        private String                           specialKey = "特色";
        private GalleryImageBrowserConfigs       imageBrowserConfigs;
        /**
         * Defaults to 0, which getShowCellsOfSection treats as unlimited.
         */
        private int                              cellsOfSection;
        private String                           crnBottomViewUrl;

        /**
         * Performs no checks, so null items, null labels or a zero count pass straight into the
         * option.
         */
        public GalleryV2Option build() {
            GalleryV2Option option = new GalleryV2Option(this);
            return option;
        }

        /**
         * Named differently from the option's own setAspectRatio but fills the same value.
         */
        public Builder setAspectRatioType(ImageAspectRatioType aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setBottomInfo(String bottomInfo) {
            this.bottomInfo = bottomInfo;
            return this;
        }

        public Builder setBottomInfoUrl(String bottomInfoUrl) {
            this.bottomInfoUrl = bottomInfoUrl;
            return this;
        }

        public Builder setBuChanel(String buChanel) {
            this.buChanel = buChanel;
            return this;
        }

        @Deprecated
        public Builder setCellsOfSection(int cellsOfSection) {
            this.cellsOfSection = cellsOfSection;
            return this;
        }

        public Builder setCrnBottomViewUrl(String crnBottomViewUrl) {
            this.crnBottomViewUrl = crnBottomViewUrl;
            return this;
        }

        public Builder setCustomViewClass(GalleryV2CustomBaseView customViewClass) {
            this.customViewClass = customViewClass;
            return this;
        }

        public Builder setGalleryTitle(String galleryTitle) {
            this.galleryTitle = galleryTitle;
            return this;
        }

        public Builder setImageBrowserConfigs(GalleryImageBrowserConfigs imageBrowserConfigs) {
            this.imageBrowserConfigs = imageBrowserConfigs;
            return this;
        }

        public Builder setItems(ArrayList<GalleryV2ImageItem> items) {
            this.items = items;
            return this;
        }

        public Builder setOtherKey(String otherKey) {
            this.otherKey = otherKey;
            return this;
        }

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setShowFirstNumber(boolean showFirstNumber) {
            isShowFirstNumber = showFirstNumber;
            return this;
        }

        public Builder setShowSecond(boolean showSecond) {
            isShowSecond = showSecond;
            return this;
        }

        public Builder setShowSecondNumber(boolean showSecondNumber) {
            isShowSecondNumber = showSecondNumber;
            return this;
        }

        public Builder setShowSpecial(boolean showSpecial) {
            isShowSpecial = showSpecial;
            return this;
        }

        public Builder setSpecialKey(String specialKey) {
            this.specialKey = specialKey;
            return this;
        }
    }

    /**
     * Type11 has no branch in getShowImageRatioNum and so falls through to the ratio 1.
     */
    public enum ImageAspectRatioType {
        Type11,
        Type43,
        TypeR6
    }

}
