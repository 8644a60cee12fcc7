/*
 * Full-page browser fed by a static handoff. onCreate copies and clears pendingOption and
 * pendingEvent, builds a GalleryView from the option and registers on CtripEventBus only when
 * there are images. The subscribers then feed images into the gallery or close it, and the
 * gallery's load-more callback is posted back out as an event. Pause and resume pass through to
 * the gallery's playback, and back goes to the gallery first. onDestroy reports the video position
 * to the PhotoViewDetailEvent, unregisters and releases the gallery.
 */
package ctrip.base.ui.gallery;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.business.plugin.InvokFromPlatform;

/**
 * Full-page photo and video browser: shows the images of a PhotoViewDetailOption in a GalleryView
 * filling the screen. Callers reach an open page over the event bus: CloseEvent closes it,
 * InsertFrontPhotoEvent puts images before the current ones, RefreshImageItemsEvent adds images
 * at the end; reaching the last image posts a LoadMoreGalleryEvent.
 */
public class PhotoViewDetailActivity extends FragmentActivity {

    /** Handed over by Gallery.openPhotoViewDetailPage for the page being started. */
    static PhotoViewDetailOption pendingOption;
    /**
     * Told once in onDestroy; may be null.
     */
    static PhotoViewDetailEvent pendingEvent;

    public static class CloseEvent {
    }

    public static class InsertFrontPhotoEvent {
        public ArrayList<ImageItem> photoList;
    }

    public static class RefreshImageItemsEvent {
        public ArrayList<ImageItem> photoList;
    }

    /**
     * Posted from onScrollToNextGroup. listIndex is the page reached, and fromCRN is true only
     * when the option's platform is CRN.
     */
    public static class LoadMoreGalleryEvent {
        public boolean fromCRN;
        public int listIndex;
        public ImageItem imageItem;
    }

    private GalleryView galleryView;
    private PhotoViewDetailOption option;
    private PhotoViewDetailEvent detailEvent;
    /**
     * The activity's own copy of option.images, handed to the gallery as its arrayList so the
     * option's list itself is never given out.
     */
    private final List<ImageItem> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = pendingOption;
        detailEvent = pendingEvent;
        // Cleared once read, so each handoff opens one page; a later onCreate without a new
        // handoff finds null and finishes.
        pendingOption = null;
        pendingEvent = null;
        // Finishes before the view is built or the bus registered. onDestroy relies on this by
        // checking galleryView before unregistering.
        if (option == null || option.images == null || option.images.isEmpty()) {
            finish();
            return;
        }
        images.addAll(option.images);
        galleryView = new GalleryView(this);
        setContentView(galleryView);
        CtripEventBus.register(this);

        GalleryView.GalleryOption galleryOption = new GalleryView.GalleryOption();
        // Clamps the start index into the list. Example: position 7 with 5 images gives 4, and
        // position -2 gives 0.
        galleryOption.position = Math.max(0, Math.min(option.position, images.size() - 1));
        galleryOption.arrayList = images;
        galleryOption.buName = option.businessCode;
        galleryOption.hideIndexIndicator = option.hideIndexIndicator;
        galleryOption.needHideShareBtn = option.needHideShareBtn;
        galleryOption.needHideTopDowloadBtn = option.hideDownload;
        galleryOption.describeStyle = option.describeStyle;
        if (option.logExtra != null) {
            // Unchecked cast of the raw Map; the keys are assumed to be Strings.
            galleryOption.logExtra = (Map<String, Object>) option.logExtra;
        }
        if (!TextUtils.isEmpty(option.shareDataListString)) {
            try {
                galleryOption.shareDataListJSONArray = new JSONArray(option.shareDataListString);
            } catch (Exception e) {
                galleryOption.shareDataListJSONArray = null;
            }
        }
        // Static, so the value stays set after this page closes until the next page overwrites it.
        Gallery.galleryBusinessCode = option.businessCode;
        galleryView.setCloseAnimalStartListener(new GalleryView.GalleryCloseAnimalStartListener() {
            @Override
            public void onStartClose() {
                // The activity finishes as soon as the gallery's close animation starts.
                finish();
            }
        });
        galleryView.setOnLoadMoreListener(new GroupChangeListener() {
            @Override
            public void onScrollToNextGroup(int position, ImageItem item, int lastGroupId) {
                LoadMoreGalleryEvent event = new LoadMoreGalleryEvent();
                event.fromCRN = option.platform == InvokFromPlatform.CRN;
                event.listIndex = position;
                event.imageItem = item;
                CtripEventBus.post(event);
            }

            @Override
            public void onCloseGallery(int position, ImageItem item) {
                finish();
            }
        });
        // initData runs only after both listeners above are set.
        galleryView.initData(galleryOption);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InsertFrontPhotoEvent event) {
        // Null or empty lists are ignored; otherwise the images go in front of the current ones.
        if (event != null && event.photoList != null && !event.photoList.isEmpty()) {
            galleryView.returnLeftData(event.photoList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshImageItemsEvent event) {
        // Null or empty lists are ignored; otherwise the images are appended.
        if (event != null && event.photoList != null && !event.photoList.isEmpty()) {
            galleryView.returnRightData(event.photoList);
        }
    }

    @Override
    public void onBackPressed() {
        // onBackPressd returns true when the gallery handled the back press itself; only otherwise
        // does the activity go back.
        if (galleryView != null && galleryView.onBackPressd()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (galleryView != null) {
            // Pauses the gallery's playback while the page is in the background.
            galleryView.switchToBackgroundPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (galleryView != null) {
            // Resumes playback when the page is back in front.
            galleryView.switchToForegroundPlay();
        }
    }

    @Override
    protected void onDestroy() {
        if (galleryView != null) {
            // galleryView is set just before registering, so this unregisters exactly when
            // onCreate registered.
            CtripEventBus.unregister(this);
            if (detailEvent != null) {
                // The video position is read here, before galleryView.release() runs.
                detailEvent.onDetailPageClose(option.videoId, galleryView.getVideoCurrentTime());
            }
            galleryView.release();
        }
        super.onDestroy();
    }
}
