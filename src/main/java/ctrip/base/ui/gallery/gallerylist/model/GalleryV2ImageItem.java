/*
 * Adds list grouping, media type and cell data to ImageItem through plain getters and setters that
 * do no checks. classS holds the widest grouping, then classA, then classB.
 */
package ctrip.base.ui.gallery.gallerylist.model;

import ctrip.base.ui.gallery.ImageItem;

/**
 * One cell of the gallery list: an image the caller hands in (grouped by its classS, classA and
 * classB tags), or a title, "more", tips or header cell that the list builds itself.
 */
public class GalleryV2ImageItem extends ImageItem {

    /**
     * imageType is null until set, so readers must handle a cell with no media type.
     */
    public enum GalleryImageType {
        TYPE_PHOTO,
        TYPE_VIDEO,
        TYPE_VR
    }

    private String classS; // 最外层标签
    private String classA; // 一级标签
    private String classB; // 二级标签
    private GalleryImageType imageType;
    private String copyright;
    /** Items handed in by the caller are images; the list sets other styles on the cells it adds. */
    private String cellStyleType = "image_cell";
    /**
     * allCount and leftCount start at 0 and are only stored here, with no link to the list's
     * actual size.
     */
    private int allCount;
    private int leftCount;

    public String getClassS() {
        return classS;
    }

    public void setClassS(String classS) {
        this.classS = classS;
    }

    public String getClassA() {
        return classA;
    }

    public void setClassA(String classA) {
        this.classA = classA;
    }

    public String getClassB() {
        return classB;
    }

    public void setClassB(String classB) {
        this.classB = classB;
    }

    public GalleryImageType getImageType() {
        return imageType;
    }

    public void setImageType(GalleryImageType imageType) {
        this.imageType = imageType;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getCellStyleType() {
        return cellStyleType;
    }

    public void setCellStyleType(String cellStyleType) {
        this.cellStyleType = cellStyleType;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }
}
