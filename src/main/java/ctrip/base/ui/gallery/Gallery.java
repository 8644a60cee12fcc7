package ctrip.base.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ctrip.business.share.CTShare;
import ctrip.foundation.util.UBTLogUtil;

/**
 * Entry point and shared state of the photo gallery: the share data and business code of the
 * gallery being shown, the listener types its screens call back, and the helpers that open the
 * large-image screens.
 */
public class Gallery {

    /** Share list (JSON) handed in by the hybrid or CRN caller; null when none. */
    public static JSONArray hybridShareDataList;
    /** Native share data of the gallery being shown; null when none. */
    public static CTShare.CTShareDataSourceListener nativeShareDataSourceListener;
    public static String galleryBusinessCode;
    /** True while the large images were opened on their own (not from the thumbnail list). */
    public static boolean isShowGallaryFromLargeImage;
    public static onGalleryShareClickListener onGalleryShareClickListener;
    public static OnClickImageAlbumBtn onClickImageAlbumBtn;
    /** Top safe inset (notch) measured once by the detail screen. */
    public static Integer safeInsetTop;

    public interface OnRightCustomClickListener {
        void OnClickListener(GalleryCallbackModel model);
    }

    public interface OnGalleryUserInfoClickListener {
        void onClickAttention(ImageItem imageItem);

        void onClickUserHead(ImageItem imageItem);

        String onPraiseClick(ImageItem imageItem, boolean isPraise);
    }

    public interface onGalleryShareClickListener {
        void onShareBtnClick(ImageItem imageItem);
    }

    public interface OnDescriptionClickListener {
        void onDescriptionClick(GalleryCallbackModel model);
    }

    public interface OnScrollRightEndBlockListener {
        void onScrollRightEnd();
    }

    public interface OnClickImageAlbumBtn {
        void onclick();
    }

    public static void logCode(String code) {
        UBTLogUtil.logAction(code, null);
    }

    /**
     * Groups images by category: "全部" (first in categories) holds them all, and each other
     * category, added to categories in order of first appearance, holds its own images.
     */
    public static void parseModle(List<ImageItem> images, ArrayList<String> categories, HashMap<String, ArrayList<ImageItem>> map) {
        map.put("全部", images == null ? new ArrayList<ImageItem>() : new ArrayList<>(images));
        if (images == null) {
            return;
        }
        for (ImageItem item : images) {
            if (item == null || TextUtils.isEmpty(item.category)) {
                continue;
            }
            ArrayList<ImageItem> list = map.get(item.category);
            if (list == null) {
                list = new ArrayList<>();
                map.put(item.category, list);
                categories.add(item.category);
            }
            list.add(item);
        }
    }

    /**
     * Opens the full-page browser (PhotoViewDetailActivity) on option's images; event, if given,
     * is told when that page closes.
     */
    public static void openPhotoViewDetailPage(Activity activity, PhotoViewDetailOption option, PhotoViewDetailEvent event) {
        if (activity == null || option == null) {
            return;
        }
        PhotoViewDetailActivity.pendingOption = option;
        PhotoViewDetailActivity.pendingEvent = event;
        activity.startActivity(new Intent(activity, PhotoViewDetailActivity.class));
    }

    /**
     * Opens the large images of the storage gallery at position; the detail screen returns the
     * (possibly edited) list to the caller's onActivityResult.
     */
    public static void showStroageLargeImages(Activity activity, ArrayList<ImageItem> images, int position, int scrollX, int categoryIndex) {
        Intent intent = new Intent(activity, StorageGalleryDetailActivity.class);
        intent.putParcelableArrayListExtra("gallery_images", images);
        intent.putExtra("gallery_index", position);
        intent.putExtra("gallery_scrollx", scrollX);
        intent.putExtra("gallery_category_index", categoryIndex);
        activity.startActivityForResult(intent, 0);
    }
}
