/*
 * Serializable record for one media item in an album picker, carrying original, selected, edited
 * and thumbnail paths, timestamps, rotation, and selection and scroll state. Equality depends on
 * the numeric id alone, so two instances with id 7 compare equal even when their paths differ. The
 * obtain factory builds an instance that holds only a selected path.
 */
package ctrip.business.pic.album.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * <p>媒体资源id</p>
     */
    public int id;
    /**
     * <p>显示名称</p>
     */
    public String displayName = "";
    /**
     * <p>资源路径</p>
     */
    public String path;
    /**
     * <p>选择后的 图片</p>
     */
    public String allPath;
    /**
     * <p>editImage</p>
     */
    public String editPath;

    /**
     * <p>缩略图路径</p>
     */
    public String thumbPath;
    /**
     * <p>资源id</p>
     */
    public String uri;
    /**
     * <p>description</p>
     */
    public String desp = "";
    /**
     * <p>创建日期</p>
     */
    public long createTime;
    /**
     * <p>数据更新时间</p>
     */
    public long modifiedTime;
    /**
     * <p>旋转角度</p>
     */
    public int rotate;

    /**
     * <p>日期拍摄</p>
     */
    public long dateTakenTime;

    public String imageType;

    public String nickName = "";

    /**
     * <p>是否选择</p>
     */
    public boolean isChecked = false;

    /**
     * <p>滚动下标</p>
     */
    public int position = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageInfo)) {
            return false;
        }
        // The null and type checks repeat the guard above, so this line reduces to comparing ids.
        return o != null && o instanceof ImageInfo && this.id == ((ImageInfo) o).id;
    }

    /**
     * The other fields keep their defaults (id 0, position -1, empty displayName and desp), so any
     * two instances built here compare equal through equals.
     */
    public static ImageInfo obtain(String allPath) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.allPath = allPath;
        return imageInfo;
    }

}
