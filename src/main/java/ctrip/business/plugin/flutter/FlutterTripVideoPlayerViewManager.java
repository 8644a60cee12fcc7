/*
 * Keeps one process-wide list of handlers that may take over full-screen video requests.
 * openFullScreen offers each request to the handlers in the order they were added, and the first
 * one returning true ends the search. If the list is empty or every handler declines, it opens the
 * shared photo detail page with a single video item instead. Adding and removing lock on the class
 * object.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailEvent;
import ctrip.base.ui.gallery.PhotoViewDetailOption;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

@ProguardKeep
public class FlutterTripVideoPlayerViewManager {

    /**
     * Ordered by insertion; the same handler can appear more than once, and removal drops only its
     * first occurrence.
     */
    private List<IHandlerFullScreen> fullScreensHandlerList = new ArrayList<> ();

    @ProguardKeep
    public interface IHandlerFullScreen {

        /**
         * 处理全屏，如果已处理返回 true，否则走默认处理
         */
        boolean handleFullScreen(String videoId , String videoUrl);
    }

    /**
     * Holder class so INSTANCE is created on the first getInstance call, with class initialization
     * making that creation happen once.
     */
    private static class FlutterTripVideoPlayerViewManagerHolder {
        private static final FlutterTripVideoPlayerViewManager INSTANCE = new FlutterTripVideoPlayerViewManager();
    }

    public static FlutterTripVideoPlayerViewManager getInstance() {
        return FlutterTripVideoPlayerViewManagerHolder.INSTANCE;
    }

    /**
     * Null handlers are ignored, so this method never puts null into the list.
     */
    public void addFullScreenHandler(IHandlerFullScreen handlerFullScreen) {
        if (handlerFullScreen != null) {
            synchronized (FlutterTripVideoPlayerViewManager.class) {
                this.fullScreensHandlerList.add(handlerFullScreen);
            }
        }
    }

    public void removeFullScreenHandler(IHandlerFullScreen handlerFullScreen){
        if(handlerFullScreen != null){
            synchronized (FlutterTripVideoPlayerViewManager.class){
                this.fullScreensHandlerList.remove(handlerFullScreen);
            }
        }
    }

    public void openFullScreen(Activity activity, String videoPid, String videoUrl, PhotoViewDetailEvent callback){
        boolean needBySelf = true;

        // do-while(false) lets the empty-list case break straight to the fallback check below.
        do {
            if (this.fullScreensHandlerList == null || this.fullScreensHandlerList.isEmpty()) {
                break;
            }

            for (IHandlerFullScreen screen : this.fullScreensHandlerList) {
                if (screen == null) {
                    continue;
                }

                // Handlers after the first one returning true are not asked. For example, with
                // handlers A (false) and B (true), B handles the request and the default page is
                // skipped.
                if (screen.handleFullScreen(videoPid, videoUrl)) {
                    needBySelf = false;
                    break;
                }
            }

        } while (false);

        if (needBySelf) {
            this.openDebugPhotoViewDetailPage(activity, videoPid, videoUrl, callback);
        }
    }

    // 测试视频能否全屏的功能，跳转到通用的大图浏览页面播放视频
    public void openDebugPhotoViewDetailPage(Activity activity, String videoPid,
                                             String videoUrl, PhotoViewDetailEvent event) {
        // Builds a one-item page whose only video data is the URL. Position 0, business code
        // "test", download allowed, share hidden and the NATIVE platform tag are fixed, and the
        // caller's event is passed through to Gallery.
        ArrayList<ImageItem> images = new ArrayList<> ();
        ImageItem item = new ImageItem();
        CTVideoPlayerPagerParams videoParams = new CTVideoPlayerPagerParams();
        videoParams.videoUrl = videoUrl;
        item.videoPlayerModelParams = videoParams;
        images.add(item);
        PhotoViewDetailOption option = new PhotoViewDetailOption();
        option.position = 0;

        option.businessCode = "test";
        option.images = images;
        option.hideDownload = false;
        option.needHideShareBtn = true;
        option.videoId = videoPid;
        option.platform = InvokFromPlatform.NATIVE;

        Gallery.openPhotoViewDetailPage(activity, option, event);
    }
}
