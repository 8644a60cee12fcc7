/*
 * Shows a watermark as an optional icon beside a text. Each constructor inflates the same layout
 * into this view, and setData then fills it; setData needs the views that initView finds.
 */
package ctrip.business.pic.edit.watermark;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;

/**
 * @Package: ctrip.business.pic.edit.watermark
 * @Description:图片编辑，水印view
 * @关键类：CTImageEditWatermarkView
 * @描述: 图片编辑水印文字view
 */
public class CTImageEditWatermarkView extends FrameLayout {

    private ImageView iconIv;
    private TextView textView;

    public CTImageEditWatermarkView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CTImageEditWatermarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CTImageEditWatermarkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_edit_images_watermark_view, this, true);
        iconIv = rootView.findViewById(R.id.edit_images_watermark_icon);
        textView = rootView.findViewById(R.id.edit_images_watermark_tv);
    }

    public void setData(String watermarkIcon, String watermarkText) {
        textView.setText(watermarkText);
        // A null or empty icon hides the icon view, leaving only the text.
        if (TextUtils.isEmpty(watermarkIcon)) {
            iconIv.setVisibility(GONE);
        } else {
            iconIv.setVisibility(VISIBLE);
            // Null placeholders for loading, failure and empty URI leave the icon blank in those
            // states, and tap-to-retry is off.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.setTapToRetryEnabled(false);
            builder.showImageOnLoading(null);
            builder.showImageOnFail(null);
            builder.showImageForEmptyUri(null);
            //本地资源不做磁盘缓存
            if (watermarkIcon != null && watermarkIcon.startsWith("res")) {
                builder.cacheOnDisk(false);
            }
            CtripImageLoader.getInstance().displayImage(watermarkIcon, iconIv, builder.build());
        }
    }

}
