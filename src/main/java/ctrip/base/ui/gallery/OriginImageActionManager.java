/*
 * Controls the "view original image" button on one gallery page. It shows the original image's
 * size, starts or cancels a download through OriginImageDownloadManager, and updates the view as
 * the download reports back. setCurrentItem cancels any download for the previous item and
 * rebuilds the state. The download callbacks act only when their item has the same originUrl as
 * the current item. After a download finishes, a Handler message hides the button 2 seconds later,
 * and the next updateState removes that message.
 */
package ctrip.base.ui.gallery;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;

/**
 * 大图模式下查看原图的一些操作处理
 * 下载的各种状态处理
 */
public class OriginImageActionManager implements OriginImageDownloadManager.DownloadCallback, View.OnClickListener {
    private View bindView;

    private ImageItem currentItem;

    private OriginImageDownloadManager downloadManager;
    private FrameLayout originLayout;
    private IconFontView cancelIconView;
    private TextView stateTextView;
    private LoadingView loadingView;

    /**
     * The view must hold the four ids looked up here; the constructor then sets a fixed width for
     * the button and takes both its clicks.
     */
    public OriginImageActionManager(View bindView) {
        this.bindView = bindView;
        originLayout = bindView.findViewById(R.id.fl_gallery_origin_layout);
        cancelIconView = bindView.findViewById(R.id.icon_gallery_origin_cancel);
        stateTextView = bindView.findViewById(R.id.tv_gallery_origin_image_size);
        loadingView = bindView.findViewById(R.id.lv_gallery_origin_loading);
        downloadManager = new OriginImageDownloadManager(this.bindView.getContext(), this);
        setOriginLayoutSize();
        originLayout.setOnClickListener(this);
        cancelIconView.setOnClickListener(this);
    }

    /**
     * Uses currentItem without a null check, so it needs an item to have been set first.
     */
    private void cancelDownload() {
        downloadManager.cancel(currentItem.originUrl);
    }

    /**
     * Cancels by originUrl, so only a download for that address is stopped, and a null previous
     * item is skipped.
     */
    private void cancelPre(ImageItem item) {
        if (item == null) return;
        downloadManager.cancel(item.originUrl);
    }

    /**
     * Turns bytes into a short label. Under 1000 KB it rounds to whole KB, at least 1, so 300
     * bytes gives "1KB". Below 1024*1024 KB it shows MB with one decimal under 10, so 2,000,000
     * bytes gives 1953.1 KB, then 1.9 MB, then "1.9M"; 1000 to 1023 KB comes to less than 1 MB and
     * is raised to "1.0M". At 1024*1024 KB and above it shows GB in the same way.
     */
    private String getFileSizeInfo(long length) {
        float size = length * 1.0f / 1024;
        if (size < 1000) {
            int currentSize = Math.round(size);
            if (currentSize < 1) {
                currentSize = 1;
            }
            return currentSize + "KB";
        } else if (size < 1024 * 1024) {
            size = size / 1024;
            if (size < 1) {
                size = 1;
            }
            if (size < 10) {
                return String.format("%.1fM", size);
            }
            int currentSize = Math.round(size);
            return currentSize + "M";
        } else {
            size = size / 1024 / 1024;
            if (size < 1) {
                size = 1;
            }
            if (size < 10) {
                return String.format("%.1fG", size);
            }
            int currentSize = Math.round(size);
            return currentSize + "G";
        }
    }

    private String getOriginImageDownloadFinishText() {
        return bindView.getResources().getString(R.string.origin_image_download_finish);
    }

    /**
     * Fills the size text into the format string from resources; currentItem must be non-null.
     */
    private String getOriginImageSize() {
        return String.format(bindView.getResources().getString(R.string.origin_image_file_size),
                getFileSizeInfo(currentItem.originImageSize));
    }

    /**
     * Sets the button's width once, from the measured width of a fixed sample label plus the left
     * and right padding, so the width stays the same whatever size text is shown; if there are no
     * layout params yet, nothing is changed.
     */
    private void setOriginLayoutSize() {
        float pidAllWidth = stateTextView.getPaint().measureText("查看原图 (55.0MM)");
        int pidWidth = originLayout.getPaddingLeft() + originLayout.getPaddingRight();
        ViewGroup.LayoutParams sizeParams = originLayout.getLayoutParams();
        if (sizeParams != null) {
            sizeParams.width = (int) (pidAllWidth + pidWidth);
            originLayout.setLayoutParams(sizeParams);
        }
    }

    /**
     * Puts the button back into text mode and hides the spinner and cancel icon; isEnable decides
     * whether the button can still be tapped.
     */
    private void setStateText(String text, boolean isEnable) {
        originLayout.setClickable(isEnable);
        stateTextView.setText(text);
        stateTextView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        cancelIconView.setVisibility(View.GONE);
    }

    /**
     * Removing message 0 first stops a hide planned for an earlier item from hiding this one. An
     * item with no originUrl or with a size under 1 byte gets no button; an image already saved
     * locally also ends up hidden.
     */
    private void updateState() {
        handler.removeMessages(0);
        if (currentItem == null || TextUtils.isEmpty(currentItem.originUrl) || currentItem.originImageSize < 1) {
            originLayout.setVisibility(View.GONE);
            return;
        }
        String imgKey = currentItem.originUrl;
        originLayout.setVisibility(View.VISIBLE);
        String localPath = getOriginImageLocalPath(imgKey);
        if (TextUtils.isEmpty(localPath)) {
            setStateText(getOriginImageSize(), true);
        } else {
            setStateText(getOriginImageDownloadFinishText(), false);
            originLayout.setVisibility(View.GONE);
        }
    }


    public String getOriginImageLocalPath(String imgKey) {
        return downloadManager.getLocalPath(imgKey);
    }

    public void hideOriginLayout() {
        if (originLayout != null) {
            originLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap switches the button to the spinner and cancel icon, resets the progress to 0 and
        // starts downloading the current item.
        if (v.getId() == R.id.fl_gallery_origin_layout) {
            stateTextView.setVisibility(View.GONE);
            cancelIconView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setProgress(0);
            downloadManager.download(currentItem);
        } else if (v.getId() == R.id.icon_gallery_origin_cancel) {
            // Cancelling goes back to the size label and makes the button tappable again.
            cancelDownload();
            setStateText(getOriginImageSize(), true);
        }
    }

    @Override
    public void onDownLoadFail(ImageItem item) {
        // Results for an item other than the current one are ignored, so a late failure from an
        // earlier page does not change the button.
        if (item != null && TextUtils.equals(item.originUrl, currentItem.originUrl)) {
            setStateText(getOriginImageSize(), true);
        }
    }

    @Override
    public void onDownloadFinish(ImageItem item, String localPath) {
        if (item != null && TextUtils.equals(item.originUrl, currentItem.originUrl)) {
            setStateText(getOriginImageDownloadFinishText(), false);
            // After the finish text is shown, message 0 is sent to hide the button 2000 ms later;
            // the optional finish callback is then told about the item.
            handler.sendEmptyMessageDelayed(0, 2000);
            if (downloadFinish != null) {
                downloadFinish.onOriginDownloadFinish(item);
            }
        }
    }

    @Override
    public void onDownloadSize(ImageItem item, int downloadSize, int totalSize) {
        // The totalSize > 0 check avoids dividing by zero; 512 of 2048 bytes gives a progress of
        // 0.25.
        if (item != null && TextUtils.equals(item.originUrl, currentItem.originUrl) && totalSize > 0) {
            loadingView.setProgress(downloadSize * 1.0f / totalSize);
        }
    }

    /**
     * The previous item's download is cancelled before the new item is stored, so only one item's
     * download is meant to be running.
     */
    public void setCurrentItem(ImageItem currentItem) {
        cancelPre(this.currentItem);
        this.currentItem = currentItem;
        updateState();
    }

    /**
     * Created with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that builds this object, and message 0 runs its hide on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                originLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Optional; when it is null a finished download only updates the button.
     */
    private OnOriginDownloadFinish downloadFinish;

    public void setOnDownloadFinishCallback(OnOriginDownloadFinish callback) {
        this.downloadFinish = callback;
    }

    public interface OnOriginDownloadFinish {
        void onOriginDownloadFinish(ImageItem item);
    }

}
