/*
 * Lays out the crop screen: a CTImageEditView showing the bitmap and a CTImageClipMenuView of
 * ratio options, with this widget acting as the menu's listener. setData must run first. It picks
 * the starting ratio, loads the bitmap, works out the ratio used for SCALE_ORIGIN, and after short
 * delays switches the edit view into clip mode and resets the frame. Option taps log a click and
 * apply the new frame ratio. Confirm crops, saves a bitmap and hands it with the selected type to
 * the ImageClipWidgetListener. Reset and release go straight to the edit view.
 */
package ctrip.business.pic.edit.clip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.imagesedit.ICTMultipleImagesEdit;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesCompressUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditLogUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;

/**
 * 图片裁剪页布局
 */
public class CTImageClipWidget extends FrameLayout implements CTImageClipMenuView.ClipMenuListener {
    private CTImageClipMenuView menuView;
    private CTImageEditView imageEditView;

    private ImageClipWidgetListener mListener;
    private ICTMultipleImagesEdit ictMultipleImagesEdit;

    /**
     * Ratio used for SCALE_ORIGIN, computed in setData; while it is null, choosing SCALE_ORIGIN
     * leaves the frame unchanged.
     */
    private Float originAspectRatio = null;

    /**
     * Two pixel values, 5 dp and 10 dp, handed to the edit view's setClipConfig in setData.
     */
    private int[] menusHeight = {
            DeviceUtil.getPixelFromDip(5), DeviceUtil.getPixelFromDip(10)
    };

    public CTImageClipWidget(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View widget = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_edit_images_clip_widget, this, true);
        menuView = widget.findViewById(R.id.mult_images_clip_menu_view);
        imageEditView = widget.findViewById(R.id.mult_images_edit_clip_view);
        menuView.setClipMenuListener(this);
    }

    /**
     * 根据scaleType 和 resetFlag 设置图片裁剪相关配置
     */
    private void setImageEditViewScaleType(CTImageClipScaleType scaleType, boolean resetFlag) {
        // A null scale type, such as from an empty option list, changes nothing.
        if (scaleType != null) {
            Float ratio;
            // SCALE_ORIGIN takes the bitmap-derived ratio instead of a fixed ratio from the type.
            if (scaleType == CTImageClipScaleType.SCALE_ORIGIN) {
                ratio = originAspectRatio;
            } else {
                ratio = scaleType.getAspectRatio();
            }

            // A null ratio leaves the edit view's current clip ratio as it is.
            if (ratio != null) {
                imageEditView.setClipRatio(ratio);

                //resetFlag为false时重置裁剪框
                if (!resetFlag) {
                    // Only option taps reset the frame here; setData passes true and leaves the
                    // reset to its delayed task, which runs after clip mode is set.
                    imageEditView.resetClip(0);
                }
            }
        }
    }

    @Override
    public void onClipOptionClick(CTImageClipScaleType currSelectedScaleType) {
        //日志埋点
        if (ictMultipleImagesEdit != null) {
            // The menu calls this only with a non-null type, so getScaleType is safe to call
            // without a check.
            MultipleImagesEditLogUtil.trimSizeClickLog(
                    ictMultipleImagesEdit.getBaseLogMap(),
                    currSelectedScaleType.getScaleType());
        }

        setImageEditViewScaleType(currSelectedScaleType, false);
    }

    @Override
    public void onCloseClick() {
        if (mListener != null) {
            mListener.onCloseClick();
        }
    }

    @Override
    public void onConfirmClick(CTImageClipScaleType currSelectedScaleType) {
        // With no listener set, confirm does nothing at all, not even the crop.
        if (mListener != null) {
            // The crop is applied before saveBitmap, so the saved bitmap reflects the current
            // frame.
            imageEditView.doClip();
            Bitmap clipBitmap = imageEditView.saveBitmap();
            mListener.onConfirmClick(clipBitmap, currSelectedScaleType);
        }
    }

    @Override
    public void onRestClick() {
        imageEditView.resetClip();
    }

    public void release() {
        imageEditView.release();
    }

    /**
     * 裁剪页布局设置图片、裁剪比例、调整菜单高度等
     *
     * @param ictMultipleImagesEdit     ICTMultipleImagesEdit
     * @param bitmap                    bitmap
     * @param scaleTypes                裁剪比例集合
     * @param currentScaleType          当前裁剪比例（可为null，有种默认规则选择scaleTypes第一个内容）
     */
    public void setData(ICTMultipleImagesEdit ictMultipleImagesEdit,
                        final Bitmap bitmap, final ArrayList<CTImageClipScaleType> scaleTypes, CTImageClipScaleType currentScaleType) {
        this.ictMultipleImagesEdit = ictMultipleImagesEdit;

        // When no starting type is given, the first option is used; an empty list keeps null, so
        // nothing is highlighted and no ratio is applied. scaleTypes must be non-null.
        if (currentScaleType == null && scaleTypes.size() > 0) {
            currentScaleType = scaleTypes.get(0);
        }
        menuView.setData(scaleTypes, currentScaleType);

        imageEditView.setWillNotDraw(false);
        imageEditView.setClipConfig(false, menusHeight);
        imageEditView.setImageBitmap(bitmap);

        // 根据配置的宽高比范围计算原图比例
        CTMultipleImagesEditConfig imagesEditConfig = null;
        if (ictMultipleImagesEdit != null) {
            imagesEditConfig = ictMultipleImagesEdit.getImagesEditConfig();
        }
        // For example, a 4000×3000 bitmap gives 1.333; a height of zero yields Infinity or NaN
        // rather than an exception.
        float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
        // The ratio is cleared on each call so a previous bitmap's value cannot carry over.
        originAspectRatio = null;
        if (imagesEditConfig != null) {
            // getDisplayRatio may return null; in that case, and when there is no config, the raw
            // bitmap ratio from above is used.
            originAspectRatio = MultipleImagesCompressUtil.getDisplayRatio(ratio,
                    imagesEditConfig.getMinAspectRatio(), imagesEditConfig.getMaxAspectRatio());
        }

        if (originAspectRatio == null) {
            originAspectRatio = ratio;
        }

        // 延迟100毫秒 然后再调整图片位置
        setImageEditViewScaleType(currentScaleType, true);
        // The clip mode switch and reset run 100 ms later, then a second resetClip runs another
        // 100 ms after that on the UI thread, about 200 ms after setData.
        imageEditView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageEditView.setMode2(CTImageEditMode.CLIP);
                imageEditView.resetClip(0);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageEditView.resetClip();
                    }
                }, 100);
            }
        }, 100);
    }

    public void setImageClipWidgetListener(ImageClipWidgetListener listener) {
        mListener = listener;
    }

    public CTImageClipWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CTImageClipWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * onConfirmClick receives the freshly saved cropped bitmap and the menu's selected type, which
     * may be null.
     */
    public interface ImageClipWidgetListener {
        void onCloseClick();

        void onConfirmClick(Bitmap clipBitmap, CTImageClipScaleType currSelectedScaleType);
    }
}
