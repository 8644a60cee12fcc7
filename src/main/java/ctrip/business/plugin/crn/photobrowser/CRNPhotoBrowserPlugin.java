/*
 * Serves the React Native "PhotoBrowser" methods. Each converts its ReadableMap into a params
 * object and checks it, then starts a gallery activity itself, hands the work to
 * OpenNativePhotoViewDetailPageTask or GalleryV2PluginTask, or posts an event for
 * PhotoViewDetailActivity. show also passes state to the gallery through static Gallery fields
 * alongside the intent extras. Load-more events flow back through onGalleryLoadMore as a
 * CtripEventCenter message, which needs the event bus registration made inside getPluginName. None
 * of these methods call their callback argument.
 */
package ctrip.business.plugin.crn.photobrowser;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.GalleryDetailActivity;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.StorageGalleryActivity;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.task.GalleryV2PluginTask;
import ctrip.business.plugin.task.OpenNativePhotoViewDetailPageTask;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: Photo Browser Plugin for React Native
 */
public class CRNPhotoBrowserPlugin implements CRNPlugin {

    /**
     * Registers on CtripEventBus as a side effect of every name lookup; without this call
     * onGalleryLoadMore receives nothing.
     */
    @Override
    public String getPluginName() {
        CtripEventBus.register(this);
        return "PhotoBrowser";
    }

    /**
     * Display options for the browser. A missing meta is replaced with a default instance, and
     * show reads only isThumbnailMode, hideSaveImageButton, businessCode and pageId from it.
     */
    @ProguardKeep
    public static class Meta {

        /**
         * 是否是缩略图模式
         */
        public boolean isThumbnailMode;

        /**
         * 不展示右上角保存按钮
         */
        public boolean hideSaveImageButton;

        public int describeStyle;

        /**
         * 隐藏图片目录浏览的索引指示器
         */
        public boolean hideIndexIndicator;

        public String businessCode;

        public String pageId;

        public Map logExtra;

        //自定义图片
        public List<String> rightCustomImageStrings;//没用到

    }

    /**
     * Parameters read by show, showWithScrollCallback, insertFrontPhotos and addPhotos, and also
     * parsed by the Flutter photo browser plugin; shareDataList is a JSON array held as a string.
     */
    @ProguardKeep
    public static class GalleryShowParams {

        public List<CRNImageItem> photoList;

        public int showPhotoIndex;

        public Meta meta;

        public String shareDataList;
    }

    @ProguardKeep
    public static class GalleryWithCallbackShowParams {
        public List<CRNImageItem> photoList; // 大图bean
        public int showPhotoIndex;  // 默认打开图片的位置 默认 0
        public Meta meta;

        /**
         * 分享数据json
         */
        public String shareDataList;

    }
    /**
     * 打开图片浏览页
     *
     * @param appContext 应用容器
     * @param name       方法名
     * @param params     参数
     * @param callback   回调
     */
    @CRNPluginMethod("show")
    public void show(Activity appContext, String name, ReadableMap params, Callback callback) {
        GalleryShowParams galleryShowParams = ReactNativeJson.convertToPOJO(params, GalleryShowParams.class);

        // A null result or missing photoList is logged and the method returns without opening
        // anything; an empty list is let through.
        if (galleryShowParams == null || galleryShowParams.photoList == null) {
            LogUtil.e("galleryShowParams or images null");
            return;
        }
        List<ImageItem> items = new ArrayList<> ();
        for (CRNImageItem bean : galleryShowParams.photoList) {
            items.add(bean.toImageItem());
        }

        try {
            // Publishes the share data through a static field. A parsed but empty array is stored
            // as null, and a null or unparsable string lands in the catch, which also stores null.
            // Readers therefore see either a non-empty array or null.
            Gallery.hybridShareDataList = new JSONArray(galleryShowParams.shareDataList);
            if (Gallery.hybridShareDataList.length() == 0) {
                Gallery.hybridShareDataList = null;
            }
        } catch (Exception e) {
            Gallery.hybridShareDataList = null;
            LogUtil.e("parse hybridShareDataList error");
        }

        String shareDataList = null;
        try {
            // Round-trips the string through JSONArray so only text that parses as an array
            // reaches the intent; null, empty or invalid input leaves shareDataList null.
            if (galleryShowParams.shareDataList != null && galleryShowParams.shareDataList.length() > 0) {
                shareDataList = new JSONArray(galleryShowParams.shareDataList).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without meta the defaults apply: detail mode, save button shown, and a null business
        // code written to Gallery.
        Meta meta = galleryShowParams.meta;
        if (meta == null) {
            meta = new Meta();
        }
        Gallery.galleryBusinessCode = meta.businessCode;

        // Thumbnail mode opens the grid page without index or page id and is the only branch that
        // adds FLAG_ACTIVITY_NEW_TASK. The static isShowGallaryFromLargeImage is set before each
        // start: false here and true in the other branch.
        if (meta.isThumbnailMode) {
            Intent intent = new Intent(appContext, StorageGalleryActivity.class);
            intent.putExtra("gallery_images", (ArrayList<ImageItem>) items);
            intent.putExtra("gallery_hide_download", meta.hideSaveImageButton);
            intent.putExtra("ShareDataList", shareDataList);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Gallery.isShowGallaryFromLargeImage = false;
            appContext.startActivity(intent);

        } else {
            Intent intent = new Intent(appContext, GalleryDetailActivity.class);
            intent.putExtra("gallery_images", (ArrayList<ImageItem>) items);
            intent.putExtra("gallery_hide_download", meta.hideSaveImageButton);
            intent.putExtra("gallery_index", galleryShowParams.showPhotoIndex);
            intent.putExtra("ShareDataList", shareDataList);
            intent.putExtra("requestPageId", meta.pageId);
            Gallery.isShowGallaryFromLargeImage = true;
            appContext.startActivity(intent);

        }
    }

    @CRNPluginMethod("showNewGalleryBrowser")
    public void showNewGalleryBrowser(Activity appContext, String name, ReadableMap params, Callback callback) {
        // Uses a separate params type whose items list must be present; everything else is left to
        // GalleryV2PluginTask.
        CRNGalleryParams galleryShowParams = ReactNativeJson.convertToPOJO(params, CRNGalleryParams.class);

        if (galleryShowParams == null || galleryShowParams.items == null) {
            LogUtil.e("galleryShowParams or images null");
            return;
        }
        GalleryV2PluginTask.openNewGalleryPager(appContext, galleryShowParams);
    }

    @CRNPluginMethod("showWithScrollCallback")
    public void showWithScrollCallback(Activity activity, String s, ReadableMap readableMap, Callback callback) {
        GalleryShowParams galleryShowParams = ReactNativeJson.convertToPOJO(readableMap, GalleryShowParams.class);

        // Stricter than show: an empty photoList is also rejected here before the task opens the
        // page tagged as CRN.
        if (galleryShowParams == null || galleryShowParams.photoList == null || galleryShowParams.photoList.size() == 0) {
            LogUtil.e("galleryShowParams or images null");
            return;
        }

        OpenNativePhotoViewDetailPageTask.open(activity, galleryShowParams, InvokFromPlatform.CRN);
    }

    @CRNPluginMethod("insertFrontPhotos")
    public void insertFrontPhotos(Activity activity, String name, ReadableMap params, Callback callback) {
        // Only photoList is used. The converted items go out as an InsertFrontPhotoEvent, so the
        // call has an effect only if a subscriber is registered on the event bus when the event is
        // posted.
        GalleryShowParams galleryShowParams = ReactNativeJson.convertToPOJO(params, GalleryShowParams.class);

        if (galleryShowParams == null || galleryShowParams.photoList == null) {
            LogUtil.e("galleryShowParams or images null");
            return;
        }
        List<ImageItem> items = new ArrayList<> ();
        for (CRNImageItem bean : galleryShowParams.photoList) {
            items.add(bean.toImageItem());
        }

        PhotoViewDetailActivity.InsertFrontPhotoEvent photoEvent = new PhotoViewDetailActivity.InsertFrontPhotoEvent();
        photoEvent.photoList = (ArrayList<ImageItem>) items;
        CtripEventBus.post(photoEvent);


    }

    @CRNPluginMethod("addPhotos")
    public void addPhotos(Activity activity, String name, ReadableMap params, Callback callback) {
        GalleryShowParams galleryShowParams = ReactNativeJson.convertToPOJO(params, GalleryShowParams.class);
        // A missing photoList still posts a RefreshImageItemsEvent, carrying an empty list.
        List<ImageItem> items = new ArrayList<> ();
        if (galleryShowParams.photoList != null) {
            List<ImageItem> temps = new ArrayList<> ();
            for (CRNImageItem bean : galleryShowParams.photoList) {
                temps.add(bean.toImageItem());
            }
            items.addAll(temps);
        }
        PhotoViewDetailActivity.RefreshImageItemsEvent event = new PhotoViewDetailActivity.RefreshImageItemsEvent();
        event.photoList = (ArrayList<ImageItem>) items;
        CtripEventBus.post(event);
    }

    @CRNPluginMethod("closePhotoBrowser")
    public void closePhotoBrowser(Activity activity, String name, ReadableMap params, Callback callback) {
        OpenNativePhotoViewDetailPageTask.close();
    }

    @Subscribe
    public void onGalleryLoadMore(final PhotoViewDetailActivity.LoadMoreGalleryEvent event) {
        // Only events marked fromCRN are forwarded; all others return here.
        if (event == null || !event.fromCRN) {
            return;
        }

        // The message body has the shape {"scrollCallbackInfo": {"listIndex": n, "imageItem":
        // {...}}}. A JSONException while building it prints the trace and sends nothing, since the
        // send comes after every put.
        JSONObject eventJson = new JSONObject();

        try {
            JSONObject callbackInfo = new JSONObject();
            callbackInfo.put("listIndex", event.listIndex);
            callbackInfo.put("imageItem", event.imageItem.toJSon());

            eventJson.put("scrollCallbackInfo", callbackInfo);
            CtripEventCenter.getInstance().sendMessage("crn_inner_photo_browser_scroll", eventJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
