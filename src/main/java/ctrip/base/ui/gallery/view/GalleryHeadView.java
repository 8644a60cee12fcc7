/*
 * Builds the gallery's top bar: close button, poster avatar with verification badge, name,
 * highlighted content line, an attention button and an embedded GalleryHeadOperationView for image
 * actions. Content comes from a GalleryUserInformation, set either together with a gallery option
 * and image or on its own. Each setter stores the information and calls initUserInfoVisibility,
 * which shows each element only when its value is non-empty. Taps on the avatar, name, attention
 * and close areas go to OnClickHeadInfoListener, while long presses and operation-button callbacks
 * pass through to the embedded operation view.
 */
package ctrip.base.ui.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CCOpenUri;
import ctrip.base.ui.gallery.GalleryUserInformation;
import ctrip.base.ui.gallery.GalleryView;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.RoundParams;
import ctrip.foundation.util.DeviceUtil;

/**
 * @function 图片浏览头部区域，包括头像，用户昵称，如果分享等
 */
public class GalleryHeadView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives taps on the avatar or name area, the attention button and the close button.
     */
    public interface OnClickHeadInfoListener {
        void onClickUserHead();

        void onClickAttention();

        void onCloseBtnClick();
    }

    public GalleryHeadView(@NonNull Context context) {
        super(context);
        init();
    }

    public GalleryHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private GalleryUserInformation userInformation;

    private View userInfoLayout;
    private ImageView headImageView;
    private ImageView headFlagImageView;

    private ViewGroup userheadLayout;
    private ViewGroup userNameLayout;
    private ViewGroup attentionTvLayout;

    private IconFontView closeBtn;
    private TextView usernameTv;
    private TextView usercontentTv;
    private TextView attentionTv;

    private GalleryHeadOperationView headOperationView;

    private OnClickHeadInfoListener headInfoListener;

    /**
     * Reuses the shared background drawable shape and only replaces its fill color with tintColor.
     */
    private GradientDrawable getContentBackground(int tintColor) {
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.common_gallery_head_view_content_bg);
        gradientDrawable.setColor(tintColor);
        return gradientDrawable;
    }

    /**
     * Parses colorString, falling back to defaultColor when it is empty or unparseable. Example:
     * "red" gives red, "" or "zz" gives defaultColor, which therefore must itself be a valid
     * color.
     */
    private int getParseColor(String colorString, String defaultColor) {
        try {
            if (!TextUtils.isEmpty(colorString)) {
                return Color.parseColor(colorString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.parseColor(defaultColor);
    }

    /**
     * Returns the pixel width text would take with the view's current paint, truncated to int, or
     * 0 when either argument is null.
     */
    private static int getTextViewLength(TextView textView, String text) {
        if (text == null || textView == null) {
            return 0;
        }
        TextPaint textPaint = textView.getPaint();
        float textLength = textPaint.measureText(text);
        return (int) textLength;
    }

    private void init() {
        Activity activity = CTVideoPlayerUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        // Inflates with the activity rather than the raw context.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.common_view_gallery_head_view, this, true);
        headOperationView = rootView.findViewById(R.id.gallery_image_head_operation_view);

        closeBtn = rootView.findViewById(R.id.gallery_image_close_icon);
        headImageView = rootView.findViewById(R.id.gallery_image_head_icon_iv);
        headFlagImageView = rootView.findViewById(R.id.gallery_image_head_flag_icon_iv);
        usernameTv = rootView.findViewById(R.id.gallery_image_head_username_tv);
        usercontentTv = rootView.findViewById(R.id.gallery_image_head_usercontent_tv);
        attentionTv = rootView.findViewById(R.id.gallery_image_head_attention_tv);
        attentionTvLayout = rootView.findViewById(R.id.gallery_image_head_attention_layout);

        userheadLayout = findViewById(R.id.gallery_image_head_userhead_layout);
        userNameLayout = findViewById(R.id.gallery_image_head_username_layout);
        userInfoLayout = findViewById(R.id.gallery_image_head_userinfo_layout);


        closeBtn.setOnClickListener(this);
        userheadLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        attentionTvLayout.setOnClickListener(this);

        // The close button starts hidden; only setHeadInfoData with an option can reveal it.
        closeBtn.setVisibility(GONE);
        // userInformation is still null here, so every user element starts hidden.
        initUserInfoVisibility();
        // Caps the attention label at the measured width of the fixed sample string plus 2 pixels,
        // so longer titles cannot widen the button.
        attentionTv.setMaxWidth(2 + getTextViewLength(attentionTv, "关注关注关"));
    }

    private void initUserInfoVisibility() {

        // 用户头像
        if (userInformation != null && !TextUtils.isEmpty(userInformation.getAvatarUrl())) {
            headImageView.setVisibility(VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(new ColorDrawable(Color.WHITE));
            builder.showImageOnFail(new ColorDrawable(Color.WHITE));
            builder.showImageOnLoading(new ColorDrawable(Color.WHITE));
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setTapToRetryEnabled(false);
            // Clips the avatar to rounded corners, a 32dp radius converted to pixels, with a white
            // border setting and white placeholders while loading or on failure.
            RoundParams roundParams = new RoundParams(DeviceUtil.getPixelFromDip(32), 0.0f, Color.WHITE);
            builder.setRoundParams(roundParams);

            CtripImageLoader.getInstance().displayImage(userInformation.getAvatarUrl(), headImageView, builder.build());
        } else {
            headImageView.setVisibility(GONE);
        }

        // 用户认证图标
        if (userInformation != null && !TextUtils.isEmpty(userInformation.getVFlagUrl())) {
            headFlagImageView.setVisibility(VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(new ColorDrawable(Color.WHITE));
            builder.showImageOnFail(new ColorDrawable(Color.WHITE));
            builder.showImageOnLoading(new ColorDrawable(Color.WHITE));
            // The badge keeps its aspect ratio with FIT_CENTER instead of cropping like the
            // avatar.
            builder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            builder.setTapToRetryEnabled(false);

            CtripImageLoader.getInstance().displayImage(userInformation.getVFlagUrl(), headFlagImageView, builder.build());
        } else {
            headFlagImageView.setVisibility(GONE);
        }

        // 用户名
        if (userInformation != null && !TextUtils.isEmpty(userInformation.getName())) {
            usernameTv.setVisibility(VISIBLE);
            usernameTv.setText(userInformation.getName());
        } else {
            usernameTv.setVisibility(GONE);
        }

        // 文案区域
        if (userInformation != null && !TextUtils.isEmpty(userInformation.getContent())) {
            usercontentTv.setVisibility(VISIBLE);
            usercontentTv.setText(userInformation.getContent());
            String textColorString = userInformation != null ? userInformation.getContentColor() : null;
            String bgColorString = userInformation != null ? userInformation.getContentBgColor() : null;
            // Missing or invalid colors fall back to the defaults; the background default is the
            // text color with a 0x33 alpha prefix, giving a translucent tint.
            usercontentTv.setTextColor(getParseColor(textColorString, "#FFC054"));
            usercontentTv.setBackground(getContentBackground(getParseColor(bgColorString, "#33FFC054")));
        } else {
            usercontentTv.setVisibility(GONE);
        }

        // 关注按钮文案，外部没有设置则隐藏
        if (userInformation != null && !TextUtils.isEmpty(userInformation.getAttentionTitle())) {
            attentionTvLayout.setVisibility(VISIBLE);
            attentionTv.setText(userInformation.getAttentionTitle());
        } else {
            attentionTvLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn) {  //关闭按钮
            if (headInfoListener != null) {
                headInfoListener.onCloseBtnClick();
            }
        } else if (view == userheadLayout || view == userNameLayout) {  //点击头像相关区域,用户头像和用户昵称
            if (userInformation != null && !TextUtils.isEmpty(userInformation.getAvatarJumpUrl())) {
                CCOpenUri.openUri(getContext(), userInformation.getAvatarJumpUrl());
            }
            if (headInfoListener != null) {
                headInfoListener.onClickUserHead();
            }
        } else if (view == attentionTvLayout) { //点击关注按钮
            // Clearing the title means any later initUserInfoVisibility call on this same
            // information keeps the button hidden.
            userInformation.setAttentionTitle(null);
            attentionTvLayout.setVisibility(GONE);
            if (headInfoListener != null) {
                headInfoListener.onClickAttention();
            }
        }
    }

    public boolean onLongClickDialog(Bitmap bitmap) {
        // Delegates to the operation view, which builds the long-press menu from its own button
        // flags.
        return headOperationView.onLongClickDialog(bitmap);
    }

    /**
     * Both option and imageItem are dereferenced directly here, so neither may be null.
     */
    public void setHeadInfoData(GalleryView.GalleryOption option, ImageItem imageItem) {
        this.userInformation = imageItem.userInformation;
        headOperationView.setVisibility(View.VISIBLE);
        headOperationView.setButtonsData(option, imageItem);
        // The close button's visibility follows isShowLeftBackButton on every call.
        closeBtn.setVisibility(option.isShowLeftBackButton ? VISIBLE : GONE);
        initUserInfoVisibility();
    }

    public void setHeadUserInfoLayoutVisibility(boolean visibility) {
        // Uses INVISIBLE instead of GONE so the bar keeps its layout height when the user info is
        // hidden.
        this.userInfoLayout.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    public void setOnClickHeadInfoListener(OnClickHeadInfoListener headInfoListener) {
        this.headInfoListener = headInfoListener;
    }

    public void setOnClickHeadOperationListener(GalleryHeadOperationView.OnClickHeadOperationListener listener) {
        this.headOperationView.setOnClickHeadOperationListener(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * 只显示用户信息，隐藏顶部操作按钮和关闭按钮
     */
    public void setHeadInfoData(GalleryUserInformation userInformation) {
        // Unlike the option-based overload, this hides the operation view and close button and
        // leaves the buttons' stored data unchanged.
        this.userInformation = userInformation;
        headOperationView.setVisibility(View.GONE);
        closeBtn.setVisibility(GONE);
        initUserInfoVisibility();
    }
}
