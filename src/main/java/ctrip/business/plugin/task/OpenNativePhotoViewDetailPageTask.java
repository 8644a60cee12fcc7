/*
 * Opens the native photo detail viewer for a photo browser request. Each CRNImageItem first has
 * Flutter asset paths rewritten, then is converted to an ImageItem. The request's Meta, share data
 * and first custom right image are gathered into a PhotoViewDetailOption and handed to
 * Gallery.openPhotoViewDetailPage. close() works without any reference to the viewer: it posts a
 * CloseEvent on CtripEventBus for whatever is subscribed to it.
 */
package ctrip.business.plugin.task;

import android.app.Activity;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.PhotoViewDetailOption;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.photobrowser.CRNImageItem;
import ctrip.business.plugin.crn.photobrowser.CRNPhotoBrowserPlugin;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@ProguardKeep
public class OpenNativePhotoViewDetailPageTask {
    public static void close() {
        CtripEventBus.post(new PhotoViewDetailActivity.CloseEvent());
    }

    private static void imageModelTrans(CRNImageItem item, InvokFromPlatform platform) {
        if (platform == InvokFromPlatform.FLUTTER) {
            String imageUrl = item.imageUrl;
            if (imageUrl != null && imageUrl.startsWith("/assets")) {
                item.imageUrl = "asset:///flutter_assets" + item.imageUrl;
            }
            String imageThumbnailUrl = item.imageThumbnailUrl;
            if (imageThumbnailUrl == null || !imageThumbnailUrl.startsWith("/assets")) {
                // This early return only skips the thumbnail rewrite; the main imageUrl has
                // already been handled above.
                return;
            }
            item.imageThumbnailUrl = "asset:///flutter_assets" + item.imageThumbnailUrl;
        }
    }

    public static void open(Activity activity, CRNPhotoBrowserPlugin.GalleryShowParams galleryShowParams, InvokFromPlatform platform) {
        // A null request, a null list or an empty list logs an error and opens nothing.
        if (galleryShowParams == null || galleryShowParams.photoList == null || galleryShowParams.photoList.size() == 0) {
            LogUtil.e("galleryShowParams or images null");
            return;
        }
        ArrayList<ImageItem> images = new ArrayList<>();
        for (CRNImageItem item : galleryShowParams.photoList) {
            // The rewrite has to run before toImageItem so that the converted item carries the
            // rewritten URLs.
            imageModelTrans(item, platform);
            images.add(item.toImageItem());
        }
        CRNPhotoBrowserPlugin.Meta meta = galleryShowParams.meta;
        if (meta == null) {
            // A default Meta replaces a missing one, so the meta field reads below can run on it.
            meta = new CRNPhotoBrowserPlugin.Meta();
        }
        String shareDataListString;
        try {
            String shareDataList = galleryShowParams.shareDataList;
            // A null or empty shareDataList becomes null. Otherwise it is parsed as a JSON array
            // and re-serialized. Text that is not a JSON array is logged and also becomes null,
            // and the page still opens.
            if (shareDataList == null || shareDataList.length() <= 0) {
                shareDataListString = null;
            } else {
                shareDataListString = new JSONArray(galleryShowParams.shareDataList).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            shareDataListString = null;
        }
        String rightCustomImageItem = null;
        if (meta != null) {
            List<String> rightCustomImageStrings = meta.rightCustomImageStrings;
            if (rightCustomImageStrings != null) {
                try {
                    // Only the first string is used. An empty list throws inside the try, which is
                    // logged and leaves rightCustomImageItem null.
                    rightCustomImageItem = rightCustomImageStrings.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        PhotoViewDetailOption photoViewDetailOption = new PhotoViewDetailOption();
        // showPhotoIndex is passed as given, with no range check against the image count here.
        photoViewDetailOption.position = galleryShowParams.showPhotoIndex;
        photoViewDetailOption.businessCode = meta.businessCode;
        photoViewDetailOption.images = images;
        photoViewDetailOption.hideDownload = meta.hideSaveImageButton;
        photoViewDetailOption.pageId = meta.pageId;
        photoViewDetailOption.platform = platform;
        photoViewDetailOption.shareDataListString = shareDataListString;
        photoViewDetailOption.rightCustomImageArrayStringItem = rightCustomImageItem;
        photoViewDetailOption.hideIndexIndicator = meta.hideIndexIndicator;
        // Only describeStyle 1 gives EXPANDABLE; 0 or any other value gives NOMAL.
        photoViewDetailOption.describeStyle = meta.describeStyle == 1 ? CTVideoPlayerModel.DescribeStyleEnum.EXPANDABLE : CTVideoPlayerModel.DescribeStyleEnum.NOMAL;
        photoViewDetailOption.logExtra = meta.logExtra;
        Gallery.openPhotoViewDetailPage(activity, photoViewDetailOption, null);
    }
}
