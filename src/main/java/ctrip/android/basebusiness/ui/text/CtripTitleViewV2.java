/*
 * A title bar that inflates one shared layout into itself and sets it up from XML attributes: a
 * theme name, a title, and for the left slot and three right slots either an icon-font code or a
 * drawable. The constructor's order matters. setupChildViews finds every child and wires them all
 * to one shared click listener, and only then does initFromAttributes fill the slots and call
 * setNavBarStyle. That method colours the bar through setThemeStyleColor and changes the status
 * bar when the context is an Activity. The shared listener picks the stored callback by view id
 * and logs an action through UBTLogUtil, tagged with the theme name.
 */
package ctrip.android.basebusiness.ui.text;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.NativeTitleBarEnum;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义TitleView控件，使用同一套布局
 */
public class CtripTitleViewV2 extends RelativeLayout {
    /**
     * Theme name read from XML. It becomes "blue" when it is empty or when there are no
     * attributes, and it is sent as "style" in every logged event. setNavBarStyle never updates
     * it.
     */
    private String titleViewTheme;
    private String mTitleText;
    private String mSubTitleText;
    private boolean showBgRoundShape = false; // 是否显示透明色下 Title 按钮图标的背景圆
    /**
     * Drawable for each slot, used only when that slot's icon-font code is empty.
     */
    private Drawable mImgLeftDrawable;
    private Drawable mImgRight1Drawable;
    private Drawable mImgRight2Drawable;
    private Drawable mImgRight3Drawable;

    /**
     * Icon-font codes from XML; a non-empty code takes precedence over the drawable of the same
     * slot.
     */
    private String leftIconfontCode;
    private String right1IconfontCode;
    private String right2IconfontCode;
    private String right3IconfontCode;

    /**
     * Callbacks run by clickListener. Each setter ignores null, so once a callback is set, its
     * setter cannot clear it.
     */
    private OnTitleViewClickListener mLeftClick, mCenterClick, mRight1Click, mRight2Click,
            mRight3Click;
    private TextView mTitleTextView;
    private TextView mRight1ibadge;
    private TextView mRight2ibadge;
    private ImageView mCenterImgView;
    private ImageView mLeftImgView;
    private ImageView mRight1ImgView;
    private ImageView mRight2ImgView;
    private ImageView mRight3ImgView;

    private IconFontView mLeftIconfontView;
    private View mLeftBgRoundView;
    private IconFontView mRight1IconfontView;
    private IconFontView mRight2IconfontView;
    private View mRight2BgRoundView;
    private IconFontView mRight3IconfontView;
    private View mRight3BgRoundView;

    // 透明状态栏时需要占位的View
    private View transparentPaddingView;

    /**
     * Content container inside the inflated layout; setThemeStyleColor paints this container's
     * background, not the bar's own.
     */
    private RelativeLayout rootView;

    // 标记当前NavBar
    private NativeTitleBarEnum currentNativeTitleBarEnum;

    // 绑定默认的监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Each image view and its icon-font twin share one branch, so both trigger the same
        // callback. The right-side log codes run in reverse: right3 logs "1", right2 logs "2" and
        // right1 logs "3".
        @Override
        public void onClick(View v) {
            if (R.id.common_titleview_btn_left == v.getId()
                    || R.id.common_titleview_btn_left_iconfont == v.getId()) {
                // The back action is logged before the callback or the fallback runs, so it is
                // recorded even when no left listener is set.
                UBTLogUtil.logAction("c_back", null);
                if (mLeftClick != null) {
                    mLeftClick.onClick();
                } else {
                    // With no left listener, the button acts like a system back press. It
                    // dispatches the ACTION_DOWN and ACTION_UP key events, and only when the context is an
                    // Activity.
                    sendKeyBackEvent();
                }
            }

            // The centre title text and the centre image both land here, and the log is written
            // even when no centre callback is set.
            if (R.id.common_titleview_text == v.getId() || R.id.common_titleview_imageView == v.getId()) {
                centerViewInvokeLog("maintitle");
                if (mCenterClick != null) {
                    mCenterClick.onClick();
                }
            }

            if (R.id.common_titleview_btn_right3 == v.getId()
                    || R.id.common_titleview_btn_right3_iconfont == v.getId()) {
                rightViewInvokeLog("1");
                if (mRight3Click != null) {
                    mRight3Click.onClick();
                }
            }
            if (R.id.common_titleview_btn_right2 == v.getId()
                    || R.id.common_titleview_btn_right2_iconfont == v.getId()) {
                rightViewInvokeLog("2");
                if (mRight2Click != null) {
                    mRight2Click.onClick();
                }
            }
            if (R.id.common_titleview_btn_right1 == v.getId()
                    || R.id.common_titleview_btn_right1_iconfont == v.getId()) {
                rightViewInvokeLog("3");
                if (mRight1Click != null) {
                    mRight1Click.onClick();
                }
            }
        }
    };

    /**
     * setupChildViews must run first because initFromAttributes writes into the child views it
     * looks up; with null attrs only the default theme is applied.
     */
    public CtripTitleViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChildViews();
        initFromAttributes(context, attrs);
    }

    /**
     * Passes null attributes, so the bar gets the blue theme and every slot stays as the layout
     * defines it.
     */
    public CtripTitleViewV2(Context context) {
        this(context, null);
    }

    /**
     * Logs a "c_titlebar_main" action with platform "Native", the current theme name and the given
     * type.
     */
    private void centerViewInvokeLog(String type) {
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("plantform", "Native");
        argMap.put("style", titleViewTheme);
        argMap.put("type", type);
        UBTLogUtil.logAction("c_titlebar_main", argMap);
    }

    /**
     * Reads every attribute in one pass and recycles the TypedArray before touching views. In each
     * slot a non-empty icon-font code wins; otherwise a non-null drawable switches the slot to its
     * image view, and with neither the slot keeps its layout defaults. The round background is
     * requested for the left slot whatever its content, for right3 and right2 only when they get
     * content, and never for right1.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CtripTitleViewV2);
            titleViewTheme = ta.getString(R.styleable.CtripTitleViewV2_titlev2_theme);
            mTitleText = ta.getString(R.styleable.CtripTitleViewV2_titlev2_text);
            mSubTitleText = ta.getString(R.styleable.CtripTitleViewV2_subtitlev2_text);
            showBgRoundShape = ta.getBoolean(R.styleable.CtripTitleViewV2_titlev2_show_bg_round_shape, false);
            mImgLeftDrawable = ta.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_left_drawable);
            mImgRight1Drawable = ta.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_right1_drawable);
            mImgRight2Drawable = ta.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_right2_drawable);
            mImgRight3Drawable = ta.getDrawable(R.styleable.CtripTitleViewV2_titlev2_btn_right3_drawable);

            leftIconfontCode = ta.getString(R.styleable.CtripTitleViewV2_titlev2_btn_left_iconfontcode);
            right1IconfontCode = ta.getString(R.styleable.CtripTitleViewV2_titlev2_btn_right1_iconfontcode);
            right2IconfontCode = ta.getString(R.styleable.CtripTitleViewV2_titlev2_btn_right2_iconfontcode);
            right3IconfontCode = ta.getString(R.styleable.CtripTitleViewV2_titlev2_btn_right3_iconfontcode);

            ta.recycle();

            // Empty theme falls back to "blue", the same style setNavBarStyle uses for any name it
            // does not match.
            if (TextUtils.isEmpty(titleViewTheme)) {
                titleViewTheme = "blue";
            }
            if (TextUtils.isEmpty(leftIconfontCode)) { //非 iconfont 布局
                if (mImgLeftDrawable != null) {
                    // Only the left slot hides its icon-font view when it switches to a drawable;
                    // the right slots just show their image view and leave the icon-font view's
                    // visibility as the layout sets it.
                    mLeftIconfontView.setVisibility(GONE);
                    mLeftImgView.setVisibility(VISIBLE);
                    mLeftImgView.setImageDrawable(mImgLeftDrawable);
                }
            } else {
                // The left icon-font view gets its text but its visibility is left unchanged,
                // unlike the right slots.
                mLeftIconfontView.setText(leftIconfontCode);
            }
            showRoundShape(mLeftBgRoundView);

            if (TextUtils.isEmpty(right3IconfontCode)) { //非 iconfont 布局
                if (mImgRight3Drawable != null) {
                    mRight3ImgView.setVisibility(VISIBLE);
                    mRight3ImgView.setImageDrawable(mImgRight3Drawable);
                    showRoundShape(mRight3BgRoundView);
                }
            } else {
                mRight3IconfontView.setText(right3IconfontCode);
                mRight3IconfontView.setVisibility(VISIBLE);
                showRoundShape(mRight3BgRoundView);
            }

            if (TextUtils.isEmpty(right2IconfontCode)) { //非 iconfont 布局
                if (mImgRight2Drawable != null) {
                    mRight2ImgView.setVisibility(VISIBLE);
                    mRight2ImgView.setImageDrawable(mImgRight2Drawable);
                    showRoundShape(mRight2BgRoundView);
                }
            } else {
                mRight2IconfontView.setText(right2IconfontCode);
                mRight2IconfontView.setVisibility(VISIBLE);
                showRoundShape(mRight2BgRoundView);
            }

            if (TextUtils.isEmpty(right1IconfontCode)) { //非 iconfont 布局
                if (mImgRight1Drawable != null) {
                    mRight1ImgView.setVisibility(VISIBLE);
                    mRight1ImgView.setImageDrawable(mImgRight1Drawable);
                }
            } else {
                mRight1IconfontView.setText(right1IconfontCode);
                mRight1IconfontView.setVisibility(VISIBLE);

            }

            // An empty title leaves the layout's own text in place; the subtitle is never shown
            // and is read only for logging.
            if (!TextUtils.isEmpty(mTitleText)) {
                mTitleTextView.setText(mTitleText);
            }
        } else {
            // 默认是蓝色主题
            titleViewTheme = "blue";
        }

        // 设置主题
        setNavBarStyle(titleViewTheme, context);

        // Logged once per construction, after the theme has been applied.
        titleViewInvokeLog();
    }

    /**
     * Logs a "c_finish" action with the slot code from clickListener under "action".
     */
    private void rightViewInvokeLog(String type) {
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("plantform", "Native");
        argMap.put("style", titleViewTheme);
        argMap.put("action", type);
        UBTLogUtil.logAction("c_finish", argMap);
    }

    /**
     * Both events go through the window's decor view, so the Activity's normal key handling sees a
     * full press and release.
     */
    private void sendKeyBackEvent() {
        Context mContext = getContext();
        if (mContext instanceof Activity) {
            KeyEvent backKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((Activity) mContext).getWindow().getDecorView().dispatchKeyEvent(backKeyDown);
            KeyEvent backKeyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            ((Activity) mContext).getWindow().getDecorView().dispatchKeyEvent(backKeyUp);
        }
    }

    /**
     * Applies one enum's colours: background on rootView, icon colour on the four icon-font views
     * and title colour on the title text. Drawables in the image views are not tinted.
     */
    private void setThemeStyleColor(NativeTitleBarEnum mNativeTitleBarEnum) {
        rootView.setBackgroundColor(mNativeTitleBarEnum.getBackgroundColor());
        mLeftIconfontView.setTextColor(mNativeTitleBarEnum.getIconColor());
        mRight1IconfontView.setTextColor(mNativeTitleBarEnum.getIconColor());
        mRight2IconfontView.setTextColor(mNativeTitleBarEnum.getIconColor());
        mRight3IconfontView.setTextColor(mNativeTitleBarEnum.getIconColor());
        mTitleTextView.setTextColor(mNativeTitleBarEnum.getTitleColor());
    }

    /**
     * Inflates with attachToRoot true, so the returned view is this bar itself and every lookup
     * searches its children.
     */
    private void setupChildViews() {
        View layout = LayoutInflater.from(getContext()).inflate(
                R.layout.common_ctrip_title_view_v2, this, true);
        rootView = (RelativeLayout) layout.findViewById(R.id.common_ctrip_titleviewv2_content);
        // 默认不占位
        transparentPaddingView = layout.findViewById(R.id.common_ctrip_titleviewv2_transparent_padding_view);
        // The status-bar spacer stays hidden until setNavBarStyle picks the transparent theme.
        transparentPaddingView.setVisibility(View.GONE);

        // center
        mTitleTextView = (TextView) layout.findViewById(R.id.common_titleview_text);
        mCenterImgView = (ImageView) layout.findViewById(R.id.common_titleview_imageView);
        mTitleTextView.setOnClickListener(clickListener);
        mTitleTextView.setVisibility(View.VISIBLE);
        mCenterImgView.setOnClickListener(clickListener);

        // left iconfont
        mLeftImgView = (ImageView) layout.findViewById(R.id.common_titleview_btn_left);
        // Only the left, right3 and right2 slots have a background-circle view; right1 has none.
        mLeftBgRoundView = layout.findViewById(R.id.left_roundel_for_transparent);
        mLeftIconfontView = (IconFontView) layout.findViewById(R.id.common_titleview_btn_left_iconfont);
        mLeftImgView.setOnClickListener(clickListener);
        mLeftIconfontView.setOnClickListener(clickListener);

        // right3 iconfont
        mRight3ImgView = ( ImageView)layout.findViewById(R.id.common_titleview_btn_right3);
        mRight3BgRoundView = layout.findViewById(R.id.right3_roundel_for_transparent);
        mRight3IconfontView = (IconFontView) layout.findViewById(R.id.common_titleview_btn_right3_iconfont);
        mRight3ImgView.setOnClickListener(clickListener);
        mRight3IconfontView.setOnClickListener(clickListener);

        // right2 iconfont
        mRight2ImgView = (ImageView) layout.findViewById(R.id.common_titleview_btn_right2);
        mRight2BgRoundView = layout.findViewById(R.id.right2_roundel_for_transparent);
        mRight2IconfontView = (IconFontView) layout.findViewById(R.id.common_titleview_btn_right2_iconfont);
        mRight2ImgView.setOnClickListener(clickListener);
        mRight2IconfontView.setOnClickListener(clickListener);

        // right1 iconfont
        mRight1ImgView = (ImageView)layout.findViewById(R.id.common_titleview_btn_right1);
        mRight1IconfontView = (IconFontView) layout.findViewById(R.id.common_titleview_btn_right1_iconfont);
        mRight1ImgView.setOnClickListener(clickListener);
        mRight1IconfontView.setOnClickListener(clickListener);

        mRight2ibadge = (TextView) layout.findViewById(R.id.ibadge_img_right2);
        mRight1ibadge = (TextView) layout.findViewById(R.id.ibadge_img_right1);
    }

    /**
     * Only ever shows a circle and never hides one; setAllTransparentBgRoundShapeInvisible does
     * the hiding.
     */
    private void showRoundShape(View v) {
        if (showBgRoundShape && v != null) {
            v.setVisibility(VISIBLE);
        }
    }

    /**
     * For example, theme "Transparent" logs main "transparent" because case is ignored. Theme
     * "blue" logs "main_sub_title" when a subtitle was set and "maintitle" when none was.
     */
    private void titleViewInvokeLog() {
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("plantform", "Native");
        argMap.put("style", titleViewTheme);
        String mainType = "transparent";
        if (!"transparent".equalsIgnoreCase(titleViewTheme)) {
            if (!TextUtils.isEmpty(mSubTitleText)) {
                mainType = "main_sub_title";
            } else {
                mainType = "maintitle";
            }
        }
        argMap.put("main", mainType);
        UBTLogUtil.logTrace("o_titlebar_call", argMap);
    }

    /**
     * 将透明色效果的 RoundShape 都设置为不可见
     */
    public void setAllTransparentBgRoundShapeInvisible() {
        // Visible circles are set to GONE so they stop taking space; right1 has no circle to hide.
        if (mLeftBgRoundView != null && mLeftBgRoundView.getVisibility() == View.VISIBLE) {
            mLeftBgRoundView.setVisibility(View.GONE);
        }

        if (mRight3BgRoundView != null && mRight3BgRoundView.getVisibility() == View.VISIBLE) {
            mRight3BgRoundView.setVisibility(View.GONE);
        }

        if (mRight2BgRoundView != null && mRight2BgRoundView.getVisibility() == View.VISIBLE) {
            mRight2BgRoundView.setVisibility(View.GONE);
        }
    }

    /**
     * 标题区域点击回调
     *
     * @param listener
     */
    public void setCenterTitleClickListener(OnTitleViewClickListener listener) {
        // A null listener is ignored, so any earlier callback stays in place.
        if (listener != null) {
            mCenterClick = listener;
        }
    }

    /**
     * Sets the accessibility description of the left icon-font button only, not of the left image
     * view.
     */
    public void setLeftIconfontDescription(CharSequence description) {
        mLeftIconfontView.setContentDescription(description);
    }

    /**
     * Overrides the icon colour from the theme until the next setNavBarStyle call.
     */
    public void setLeftIconfontTextColor(int color) {
        if (mLeftIconfontView != null) {
            mLeftIconfontView.setTextColor(color);
        }
    }

    /**
     * 左侧按钮点击回调
     *
     * @param listener
     */
    public void setLeftImgClickListener(OnTitleViewClickListener listener) {
        // Null is ignored; while no left listener is set, a tap falls back to sendKeyBackEvent.
        if (listener != null) {
            mLeftClick = listener;
        }
    }

    /**
     * Compares the name without regard to case against the white, gray and transparent enum names;
     * any other name falls back to blue. It stores the choice in currentNativeTitleBarEnum and
     * recolours the bar, and changes the status bar only for an Activity context. titleViewTheme
     * is not updated, so later events keep logging the original theme.
     */
    public void setNavBarStyle(String navBarStyle, Context context) {

        if (StringUtil.equalsIgnoreCase(NativeTitleBarEnum.WHITE_TITLE_BAR.getName(), navBarStyle)) {
            //设置白色标题栏
            currentNativeTitleBarEnum = NativeTitleBarEnum.WHITE_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                CtripStatusBarUtil.setStatusBarForWhiteTitleBar((Activity) context);
            }
        } else if (StringUtil.equalsIgnoreCase(NativeTitleBarEnum.GRAY_TITLE_BAR.getName(), navBarStyle)) {
            //设置灰色标题栏
            currentNativeTitleBarEnum = NativeTitleBarEnum.GRAY_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                CtripStatusBarUtil.setStatusBarForH5GrayThemeTitleBar((Activity) context);
            }
        } else if (StringUtil.equalsIgnoreCase(NativeTitleBarEnum.TRANSPARENT_TITLE_BAR.getName(), navBarStyle)) {
            //设置透明标题栏
            currentNativeTitleBarEnum = NativeTitleBarEnum.TRANSPARENT_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                // The spacer is set to the status-bar height so the bar's content sits below the
                // status bar once the window is made transparent. Choosing another theme later
                // leaves the spacer visible.
                ViewGroup.LayoutParams layoutParams = transparentPaddingView.getLayoutParams();
                layoutParams.height = CtripStatusBarUtil.getStatusBarHeight((Activity) context);
                transparentPaddingView.setLayoutParams(layoutParams);
                transparentPaddingView.setBackgroundColor(Color.TRANSPARENT);
                transparentPaddingView.setVisibility(View.VISIBLE);
                CtripStatusBarUtil.setTransparentForWindow((Activity) context);
            }

        } else {
            //默认设置为蓝色标题栏
            currentNativeTitleBarEnum = NativeTitleBarEnum.BLUE_TITLE_BAR;
            setThemeStyleColor(currentNativeTitleBarEnum);
            if (context instanceof Activity) {
                CtripStatusBarUtil.setStatusBarForBlueTitleBar((Activity) context);
            }
        }

    }

    /**
     * 右1点击回调
     *
     * @param listener
     */
    public void setRight1ImgClickListener(OnTitleViewClickListener listener) {
        if (listener != null) {
            mRight1Click = listener;
        }

    }

    /**
     * 右2回调
     *
     * @param listener
     */
    public void setRight2ImgClickListener(OnTitleViewClickListener listener) {
        if (listener != null) {
            mRight2Click = listener;
        }

    }

    /**
     * 右3回调
     *
     * @param listener
     */
    public void setRight3ImgClickListener(OnTitleViewClickListener listener) {
        if (listener != null) {
            mRight3Click = listener;
        }
    }

    /**
     * 设置 透明色 背景圆的 显示与隐藏
     *
     * @param showBgRoundShape
     */
    public void setShowTransparentBgRoundShape(boolean showBgRoundShape) {
        // showRoundShape reads this flag only while the constructor applies attributes, so setting
        // it afterwards changes no circle's visibility.
        this.showBgRoundShape = showBgRoundShape;
    }

    public void setTitleText(String titleText) {
        // Null or empty text is ignored, so this setter cannot clear the title.
        if(TextUtils.isEmpty(titleText)){
            return;
        }
        mTitleText = titleText;
        mTitleTextView.setText(mTitleText);
    }

    /**
     * 点击事件回调接口
     */
    public interface OnTitleViewClickListener {
        /**
         * Takes no arguments, so one callback shared by several slots cannot tell which slot was
         * tapped.
         */
        public void onClick();
    }
}
