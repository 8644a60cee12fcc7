/*
 * Renders the gallery's top action buttons (share, save, a custom bitmap button and an album
 * button) and a long-press menu that offers the same actions. The view starts with every button
 * hidden; setButtonsData stores the option and current image, recomputes the visibility flags and
 * reapplies them, so it must be called before clicks do anything useful. Tap handlers and the
 * long-press ActionSheet both route into the same share and download methods, which read the
 * shared mGalleryOption and imageItem fields. Every share or download action, tapped or chosen
 * from the menu, is reported through UBTLogUtil with a map built by getLogMap.
 */
package ctrip.base.ui.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.ActionSheet;
import ctrip.android.bus.Bus;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.GalleryHelper;
import ctrip.base.ui.gallery.GalleryView;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailActivity;
import ctrip.base.ui.gallery.util.GalleryUtil;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @function 图片顶部操作区域，包括分享，下载等操作
 */
public class GalleryHeadOperationView extends FrameLayout implements View.OnClickListener {

    /**
     * Callback fired when the custom bitmap button is tapped, receiving the image currently bound
     * to this view.
     */
    public interface OnClickHeadOperationListener {
        void onClickCustomBtnListener(ImageItem mImageItem);
    }

    /**
     * Menu labels double as identifiers: onItemSelected tells items apart by comparing the
     * selected text against these strings.
     */
    private static String SHARE_NAME = "分享";
    private static String DOWNLOAD_NAME = "保存图片";
    private static String QR_NAME = "识别图中二维码";

    private Activity activity;

    private ViewGroup customLayout;
    private GalleryView.GalleryOption mGalleryOption;

    private OnClickHeadOperationListener operationListener;

    private ImageItem imageItem;
    private ImageView imgCustomBtn;

    public GalleryHeadOperationView(@NonNull Context context) {
        super(context);
        init();
    }

    public GalleryHeadOperationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryHeadOperationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private IconFontView shareBtn;
    private IconFontView downloadBtn;
    private IconFontView imgAlbumBtn;

    private boolean isShowDownload;
    private boolean isShowShareBtn;
    private boolean isShowAlbumBtn;
    private boolean isShowCustomBtn;

    /**
     * Records a tap on a visible button; long-press menu choices are logged by longClickActionLog
     * under a different event key.
     */
    private void actionLog(String action) {
        Map<String, Object> map = getLogMap();
        map.put("action", action);
        UBTLogUtil.logAction("c_platform_imageview_action", map);
    }

    private void init() {
        // Without a hosting Activity nothing is inflated and no listeners are attached.
        activity = CTVideoPlayerUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_view_gallery_head_operation_view, this, true);
        shareBtn = rootView.findViewById(R.id.gallery_head_icon_share);
        downloadBtn = rootView.findViewById(R.id.gallery_head_icon_download);
        imgCustomBtn = rootView.findViewById(R.id.gallery_head_icon_img_custom);
        customLayout = rootView.findViewById(R.id.gallery_head_icon_img_custom_layout);
        imgAlbumBtn = rootView.findViewById(R.id.gallery_head_icon_img_album);
        shareBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        imgCustomBtn.setOnClickListener(this);
        imgAlbumBtn.setOnClickListener(this);
        // All flags are still false here, so every button starts hidden until setButtonsData
        // supplies an option.
        initButtonsVisibility();
    }

    private void initButtonsVisibility() {
        downloadBtn.setVisibility(isShowDownload ? View.VISIBLE : View.GONE);
        shareBtn.setVisibility(isShowShareBtn ? View.VISIBLE : View.GONE);
        customLayout.setVisibility(isShowCustomBtn ? View.VISIBLE : View.GONE);
        imgAlbumBtn.setVisibility(isShowAlbumBtn ? View.VISIBLE : View.GONE);
    }

    private void longClickActionLog(String action) {
        Map<String, Object> map = getLogMap();
        map.put("action", action);
        UBTLogUtil.logAction("c_platform_imageview_press", map);
    }

    private void onClickAlbumBtn() {
        // Nothing happens unless the option carries a gallery listener.
        if (mGalleryOption != null && mGalleryOption.listener != null) {
            mGalleryOption.listener.onCalleryClick();
        }
    }

    private void onClickCustomBtn() {
        if (operationListener != null) {
            operationListener.onClickCustomBtnListener(imageItem);
        }
    }

    private void onClickDownloadBtn() {
        // Saves the current imageItem using the hosting activity.
        GalleryHelper.savePhotoAction(activity, imageItem);
    }

    private void onClickShareBtn() {
        // Three share paths in priority order: a non-empty share JSON array, then a
        // caller-supplied shareClickListener, then the built-in share dialog.
        if (mGalleryOption != null && mGalleryOption.shareDataListJSONArray != null && mGalleryOption.shareDataListJSONArray.length() > 0) {
            JSONArray data = mGalleryOption.shareDataListJSONArray;
            try {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.optJSONObject(i);
                    // Each entry gets the current image's largeUrl written into it, and the
                    // option's own array is edited in place, so a later share from another image
                    // overwrites the value.
                    obj.put("imageUrl", imageItem.largeUrl);
                    data.put(i, obj);
                }
            } catch (Exception e) {
            }
            ComponentApiProvideUtil.callShareAction(getContext(), null, data, Gallery.galleryBusinessCode, false, null);
        } else {
            try {
                if (mGalleryOption != null && mGalleryOption.shareClickListener != null) {
                    mGalleryOption.shareClickListener.onShareBtnClick(imageItem);
                } else {
                    String imageUrl = imageItem.largeUrl;
                    // 走分享面板：
                    GalleryHelper.createNativeShareDataSource("来自携程APP", "分享图片", imageUrl, imageUrl);
                    GalleryHelper.showShareDialog(activity, imageItem.largeUrl);
                }
            } catch (Exception e) {
                LogUtil.e("GalleryView", e.getMessage());
            }
        }
    }

    /**
     * Example: inside PhotoViewDetailActivity with buName "x" this returns {biztype=x, mode=page};
     * in any other activity the mode is "layer", and biztype is omitted when no option is set.
     */
    public Map<String, Object> getLogMap() {
        Map<String, Object> map = new HashMap<>();
        if (mGalleryOption != null) {
            map.put("biztype", mGalleryOption.buName);
        }
        if (activity instanceof PhotoViewDetailActivity) {
            map.put("mode", "page");
        } else {
            map.put("mode", "layer");
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        // Only share and download taps are logged; the custom and album taps just forward to their
        // handlers.
        if (shareBtn == v) { //分享
            onClickShareBtn();
            actionLog("share");
        } else if (downloadBtn == v) { //下载
            onClickDownloadBtn();
            actionLog("download");
        } else if (imgCustomBtn == v) {  //自定义按钮
            onClickCustomBtn();
        } else if (imgAlbumBtn == v) {  //相册按钮
            onClickAlbumBtn();
        }
    }

    /**
     * Returns false when there is no bitmap or no menu entry would appear, and true once the menu
     * is shown.
     */
    public boolean onLongClickDialog(Bitmap bitmap) {
        long s = System.currentTimeMillis();
        if (bitmap == null) {
            return false;
        }
        // The QR decode runs synchronously on the calling thread through the Bus, which is why its
        // cost in milliseconds is logged.
        final String qrContent = (String) Bus.callData(null, "qrcode/decodeBitmap2Url", bitmap);
        //毫秒为单位耗时
        LogUtil.d("pageViewAdapter", "qr cost time = " + (System.currentTimeMillis() - s));
        final ActionSheet actionSheet = new ActionSheet(activity);

        //为了判断是否展示面板
        int cnt = 0;
        // Menu order is save, share, then QR, each present only when enabled or when a QR result
        // was found.
        if (isShowDownload) {
            actionSheet.addMenuItem(DOWNLOAD_NAME);
            cnt = 1;
        }
        if (isShowShareBtn) {
            actionSheet.addMenuItem(SHARE_NAME);
            cnt = 1;
        }
        if (!TextUtils.isEmpty(qrContent)) {
            actionSheet.addMenuItem(QR_NAME);
            cnt = 1;
        }
        actionSheet.setCancelable(true);
        actionSheet.setCanceledOnTouchOutside(true);
        // Returning false before showing leaves the sheet unused when it would have no items.
        if (cnt == 0) return false;
        actionSheet.setMenuListener(new ActionSheet.MenuListener() {
            @Override
            public void onItemSelected(int index, String item) {
                if (SHARE_NAME.equals(item)) {
                    onClickShareBtn();
                    longClickActionLog("share");
                } else if (QR_NAME.equals(item)) {
                    try {
                        //识别图中二维码
                        GalleryUtil.jumpFromQRcode(activity, qrContent);
                    } catch (Exception e) {
                        if (qrContent != null) {
                            LogUtil.e("unknown qr content: " + qrContent);
                        }
                    }
                    longClickActionLog("qrcode");
                } else if (DOWNLOAD_NAME.equals(item)) {
                    onClickDownloadBtn();
                    longClickActionLog("download");
                }
                // The sheet is dismissed after any selection, including one that matches no label.
                actionSheet.dismiss();
            }

            @Override
            public void onCancel() {
                longClickActionLog("cancel");
            }
        });
        actionSheet.show();
        return true;
    }

    public void setButtonsData(GalleryView.GalleryOption option, ImageItem imageItem) {
        this.mGalleryOption = option;
        this.imageItem = imageItem;

        // A null option disables every button.
        isShowDownload = option != null && !option.needHideTopDowloadBtn;
        // A shareClickListener forces the share button on even when needHideShareBtn is true.
        isShowShareBtn = option != null && (!option.needHideShareBtn || option.shareClickListener != null);
        isShowCustomBtn = option != null && option.rightCustomBitmap != null;
        initButtonsVisibility();
        // The bitmap is applied whenever an option exists; a null bitmap also hides the custom
        // layout through the flag above.
        if (option != null) {
            imgCustomBtn.setImageBitmap(option.rightCustomBitmap);
        }
    }

    public void setOnClickHeadOperationListener(OnClickHeadOperationListener listener) {
        this.operationListener = listener;
    }

}
