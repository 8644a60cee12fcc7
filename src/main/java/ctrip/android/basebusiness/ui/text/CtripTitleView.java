/*
 * Builds a title bar in code as a RelativeLayout, with an optional left back button, a centred
 * title and subtitle (or a centre tab group instead), and an optional right button. Each
 * constructor first runs initFromAttributes, which fills the fields from XML attributes or fixed
 * defaults and sets the status bar style from the background. It then runs setupChildViews, which
 * turns those fields into child views. Clicks on the buttons go to onClick, which dispatches by
 * view id to the listeners, logs through UBTLogUtil and can send a back key to the hosting
 * Activity. Public setters later swap or restyle the buttons and title through the shared fields
 * mLeftBtnView, mRightBtnView, mTitleTextView and mBtnBgDrawable.
 */
package ctrip.android.basebusiness.ui.text;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.ui.button.CtripTitleGroupButton;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.List;

public class CtripTitleView extends RelativeLayout implements View.OnClickListener {
    public static final int BTN_DEFAULT_HEIGHT = 55;
    public static final int BTN_DEFAULT_WIDTH = 55;
    private static final int BTN_ICON_DEFAULT_SIZE = 24;
    /**
     * Fixed ids given to the left button, title container and right button; onClick tells the
     * views apart only by these ids, so each must stay distinct.
     */
    private static final int ID_LEFT_BUTTON = 4097;
    private static final int ID_RIGHT_BUTTON = 4099;
    private static final int ID_TITLE = 4098;
    /**
     * Dip margin taken from each side of the screen width to get nTitleWidth, the pixel width used
     * both for the title TextView and for its overflow check.
     */
    public static final int PADDING_TITLE = 70;
    private static final int RIGHT_BTN_ICON_DEFAULT_MARGIN = 15;
    public static final int TITLE_TEXT_DEFAULT_STYLE = R.style.CtripTitleViewTitleStyleNormal;
    public static final int SUB_TITLE_TEXT_DEFAULT_STYLE = R.style.CtripTitleViewSubTitleStyle;
    public static final int TITLE_TEXT_DEFAULT_STYLE_SMALL = R.style.CtripTitleViewTitleStyleSmall;
    private static final int BTN_TEXT_DEFAULT_STYLE = R.style.CtripTitleViewButtonStyle;
    private static final int BTN_TEXT_SMALL_STYLE = R.style.CtripTitleViewButtonStyleSmall;
    private static final int LEFT_BTN_DEFAULT_BG = R.drawable.common_btn_title_left_bg_selector;
    private static final int RIGHT_BTN_DEFAULT_BG =LEFT_BTN_DEFAULT_BG;  // 默认标题见图标、背景一致
    private boolean bShowLeftBtn;
    private boolean bShowLine;
    private boolean bShowRightBtnBg;
    private boolean bShowShadow;
    private CtripTitleGroupButton ctripTitleGroupButton;
    /**
     * Background for the right button; setTitleLeftButtonText also reuses it for a text left
     * button, and setTitleButtonText fills it with the default selector when it is null.
     */
    private Drawable mBtnBgDrawable;
    private Drawable mBtnLeftBgDrawable;
    private Drawable mBtnLeftDrawable;
    private IconFontView mBtnLeftIconfont;
    private String mBtnLeftText;
    private Drawable mBtnRightDrawable;
    private Drawable mBtnRightInnerDrawable;
    private Drawable mBtnRightMidDrawable;
    private String mBtnRightText;
    /**
     * Current left button view, or null when the left button is hidden; replaced by
     * setBtnLeftDrawable.
     */
    private View mLeftBtnView;
    private OnRightInnerButtonClickListener mOnRightInnerButtonClickListener;
    private OnTitleClickListener mOnTitleClickListener;
    /**
     * Current right button view; setTitleBtnView, setTitleButtonText and
     * setTitleButtonIfRightBtnNull may create or replace it, and it stays null when the
     * inner-button layout is built instead.
     */
    private View mRightBtnView;
    private String mSubTitleText;
    private TextView mSubTitleTextView;
    private String mTitleText;
    private TextView mTitleTextView;
    private int nBtnLeftHeight;
    private int nBtnLeftWidth;
    private int nBtnRightHeight;
    private int nBtnRightWidth;
    private int nBtnTextPadding;
    /**
     * Text appearance for text buttons; -1 means no attribute was given, and the default style is
     * applied in that case.
     */
    private int nBtnTextStyleId;
    private int nSubTextStyleId;
    private int nTextStyleId;
    private int nTitleTextSmallStyleId;
    /**
     * Title width in pixels, computed in setupChildViews before any setTitleText call, since the
     * overflow check divides text into normal and small style against it.
     */
    private int nTitleWidth;
    /**
     * When true, a left button click also sends a back key to the Activity after the listener
     * runs.
     */
    private boolean bLeftButtonBack;


    /**
     * The centre tab group is created only when this is true, so every method that touches
     * ctripTitleGroupButton checks this flag first.
     */
    private boolean isShowCenterGroupBtn;


    /**
     * Wraps the icon-font left button in a FrameLayout and stores that frame as mLeftBtnView; when
     * mBtnLeftIconfont is null, mLeftBtnView is left untouched. The return value is the 55 dip
     * button width in pixels in both cases, and the caller adds the view to the layout.
     */
    private int initDefaultLeftIconBtnView() {
        // 初始化iconfont按钮
        if (mBtnLeftIconfont != null) {
                // The glyph string and size are fixed here; setLeftButtonIconfontColor can change
                // the colour afterwards.
                mBtnLeftIconfont.setText("\uE015");
                mBtnLeftIconfont.setTextColor(Color.WHITE);
                mBtnLeftIconfont.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                // The glyph area is a 24 dip square, centred inside a frame whose width the caller
                // sets to 55 dip.
                int btnIconSize = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), BTN_ICON_DEFAULT_SIZE);

                FrameLayout fl = new FrameLayout(getContext());
                if (mBtnLeftBgDrawable == null)
                    mBtnLeftBgDrawable = getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
                fl.setBackgroundDrawable(mBtnLeftBgDrawable);
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(btnIconSize, btnIconSize);
                lp.gravity = Gravity.CENTER;
                fl.addView(mBtnLeftIconfont, lp);

                mLeftBtnView = fl;
            }

        int btnWidth = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), BTN_DEFAULT_WIDTH);
        return btnWidth;
    }

    /**
     * Fills the fields from the XML attributes, or sets fixed defaults when attrs is null. With
     * null attrs, bShowLeftBtn and bLeftButtonBack are not touched, so they keep the values the
     * caller set, or false.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CtripTitleView);
            this.mTitleText = ta.getString(R.styleable.CtripTitleView_title_text);
            this.mSubTitleText = ta.getString(R.styleable.CtripTitleView_subtitle_text);
            // The value -1 marks a style as not given; setTitleText and setSubTitleText then use
            // their default styles.
            this.nTextStyleId = ta.getResourceId(R.styleable.CtripTitleView_title_text_appearance, -1);
            this.nSubTextStyleId = ta.getResourceId(R.styleable.CtripTitleView_subtitle_text_appearance, -1);
            this.nTitleTextSmallStyleId = ta.getResourceId(R.styleable.CtripTitleView_title_text_appearance_small, -1);

            this.bShowLeftBtn = ta.getBoolean(R.styleable.CtripTitleView_title_show_left_btn, true);
            // Left button attributes are read only when the button is shown. If no drawable is
            // given, the IconFontView is created, and its presence makes setupChildViews take the
            // icon-font path. The back-arrow drawable stored next to it is used only if
            // initIconBtnView later runs.
            if (this.bShowLeftBtn) {
                this.mBtnLeftText = ta.getString(R.styleable.CtripTitleView_title_btn_left_text);
                this.nBtnLeftWidth = ta.getDimensionPixelSize(R.styleable.CtripTitleView_title_btn_left_width, 0);
                this.nBtnLeftHeight = ta.getDimensionPixelSize(R.styleable.CtripTitleView_title_btn_left_height, 0);
                this.mBtnLeftDrawable = ta.getDrawable(R.styleable.CtripTitleView_title_btn_left_drawable);
                if (this.mBtnLeftDrawable == null) {
                    this.mBtnLeftIconfont = new IconFontView(context);
                    this.mBtnLeftDrawable = getResources().getDrawable(R.drawable.common_btn_back_arrow);
                }
                // The left background always becomes the default selector here, because no
                // attribute is read for it.
                this.mBtnLeftBgDrawable = getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
            }

            this.bShowRightBtnBg = ta.getBoolean(R.styleable.CtripTitleView_title_show_right_btn_bg, false);
            this.mBtnRightText = ta.getString(R.styleable.CtripTitleView_title_btn_text);
            this.mBtnRightDrawable = ta.getDrawable(R.styleable.CtripTitleView_title_btn_drawable);
            // Width and height of the right icon default to 24 dip each when their attributes are
            // missing.
            int dp = DeviceUtil.getPixelFromDip(context.getResources().getDisplayMetrics(), 24.0F);
            this.nBtnRightWidth = ta.getDimensionPixelSize(R.styleable.CtripTitleView_title_btn_width, dp);
            this.nBtnRightHeight = ta.getDimensionPixelSize(R.styleable.CtripTitleView_title_btn_height, dp);
            this.nBtnTextPadding = ta.getDimensionPixelSize(R.styleable.CtripTitleView_title_btn_text_padding, 0);
            this.nBtnTextStyleId = ta.getResourceId(R.styleable.CtripTitleView_title_btn_text_appearance, -1);
            this.mBtnBgDrawable = ta.getDrawable(R.styleable.CtripTitleView_title_btn_bg);
            this.bShowShadow = ta.getBoolean(R.styleable.CtripTitleView_title_bg_show_shadow, true);
            this.bShowLine = ta.getBoolean(R.styleable.CtripTitleView_title_bg_show_line, false);
            this.bLeftButtonBack = ta.getBoolean(R.styleable.CtripTitleView_title_leftbutton_back, true);


            this.isShowCenterGroupBtn = ta.getBoolean(R.styleable.CtripTitleView_title_center_group, false);

            this.mBtnRightMidDrawable = ta.getDrawable(R.styleable.CtripTitleView_title_btn_right_mid_drawable);   //  中间红色气泡icon图
            this.mBtnRightInnerDrawable = ta.getDrawable(R.styleable.CtripTitleView_title_btn_right_inner_drawable);   //  中间红色气泡icon图

            // Recycle must come after the last read from ta, because the array must not be used
            // once recycled.
            ta.recycle();

            // With no background, the default title bar drawable is set and the status bar is
            // styled for it. Otherwise the background is cast to ColorDrawable. A background that
            // is not a colour throws, and the catch logs it and leaves the status bar as it is.
            // Only white and #f7f7f7 change the status bar; any other colour changes nothing.
            if (getBackground() == null) {
                setBackgroundResource(R.drawable.common_pic_titlebar);
                //默认蓝色背景，statusBar为深色，字体为白色
                if (context instanceof Activity) {
                    CtripStatusBarUtil.setStatusBarForBlueTitleBar((Activity) context);
                }
            } else {
                try {
                    int bgColor = ((ColorDrawable) getBackground().mutate()).getColor();
                    if (bgColor == Color.WHITE && context instanceof Activity) {
                        CtripStatusBarUtil.setStatusBarForWhiteTitleBar((Activity) context);
                    } else if (bgColor == Color.parseColor("#f7f7f7") && context instanceof Activity) {
                        CtripStatusBarUtil.setStatusBarForH5GrayThemeTitleBar((Activity) context);
                    }
                } catch (Exception e) {
                    LogUtil.e("CtripTitleView", "set status bar error.");
                    e.printStackTrace();
                }
            }

            // This check runs after the background branch, so for a title bar inflated as hidden
            // it overrides the status bar style chosen above.
            if ((getVisibility() == GONE || getVisibility() == INVISIBLE) && (context instanceof Activity)) {
                //当前页面状态栏使用空间的时候，如果view是gone的，则恢复状态栏颜色
                CtripStatusBarUtil.setDefaultStatusBarColor((Activity) context);
            }

        } else {
            // Defaults for code construction: the title uses the normal style rather than -1, and
            // the right size is WRAP_CONTENT. The right background is preset, so
            // setTitleButtonText later skips its resizing branch. No right text or drawable is
            // set, so setupChildViews creates no right button.
            this.bShowShadow = false;
            setBackgroundResource(R.drawable.common_pic_titlebar);
            this.mTitleText = null;
            this.nTextStyleId = TITLE_TEXT_DEFAULT_STYLE;
            this.nSubTextStyleId = -1;
            this.nTitleTextSmallStyleId = -1;
            this.mBtnLeftText = null;
            this.mBtnLeftBgDrawable = getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
            this.mBtnRightText = null;
            this.mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
            this.nBtnRightWidth = LayoutParams.WRAP_CONTENT;
            this.nBtnRightHeight = LayoutParams.WRAP_CONTENT;
            this.nBtnTextStyleId = -1;
        }
    }

    /**
     * Builds the plain drawable left button: a 24 dip square view with mBtnLeftDrawable as its
     * background, centred in a frame with the left background, and stored as mLeftBtnView. A null
     * drawable is replaced by the back arrow first. It returns the 55 dip width in pixels but does
     * not add the view; callers do that.
     */
    private int initIconBtnView() {
        View viewInside = new View(getContext());
        if (mBtnLeftDrawable == null)
                mBtnLeftDrawable = getResources().getDrawable(R.drawable.common_btn_back_arrow);
            viewInside.setBackgroundDrawable(mBtnLeftDrawable);
            viewInside.setId(0x101);
            int btnIconSize = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(),BTN_ICON_DEFAULT_SIZE);

            FrameLayout fl = new FrameLayout(getContext());
            if(mBtnLeftBgDrawable == null)
                mBtnLeftBgDrawable=getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
            fl.setBackgroundDrawable(mBtnLeftBgDrawable);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(btnIconSize, btnIconSize);
            lp.gravity = Gravity.CENTER;
            fl.addView(viewInside,lp);

            mLeftBtnView = fl;

        int btnWidth = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), BTN_DEFAULT_WIDTH);
        return btnWidth;
    }

    private boolean isOverTextView(String text, TextView textView, int maxWidth) {
        return (int) textView.getPaint().measureText(text.toString()) >= maxWidth;
    }

    /**
     * The key is sent only when the view's context is an Activity; with any other context the
     * click does nothing beyond the listener call.
     */
    private void sendKeyBackEvent() {
        Context context = getContext();
        if ((context instanceof Activity)) {
            // A back key, dispatched through the decor view, so the
            // Activity handles it like a back key press. Only a down event is sent.
            KeyEvent backEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((Activity) context).getWindow().getDecorView().dispatchKeyEvent(backEvent);
        }
    }

    /**
     * Creates the children in a fixed order: bottom line, title block, left button, centre group,
     * then the right button or buttons, and finally logs a trace. mTitleTextView and nTitleWidth
     * must be set before setTitleText is called here, because that method measures against both.
     */
    private void setupChildViews(Context context) {
        int leftBtnWidth = 0;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        View lineView;
        LinearLayout titleLayout;
        TextView titleTextView;
        RelativeLayout.LayoutParams layoutParams;
        TextView subTitleTextView;
        View rightIconView;
        if (bShowLine) {
            // A 1px full-width line aligned to the parent bottom.
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lineView = new View(context);
            lineView.setBackgroundColor(Color.parseColor("#d2d2d2"));
            addView(lineView, layoutParams);
        }
        titleLayout = new LinearLayout(context);
        // The container is not clickable and gets no listener, so the
        // ID_TITLE branch in onClick is only reached by a view given this id and this listener
        // elsewhere.
        titleLayout.setId(ID_TITLE);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setClickable(false);
        titleTextView = new TextView(context);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setClickable(false);
        // Example: on a 1080 px wide screen where 70 dip converts to 210 px, nTitleWidth is 1080 -
        // 2 * 210 = 660 px.
        nTitleWidth = (displayMetrics.widthPixels - 2 * DeviceUtil.getPixelFromDip(displayMetrics, PADDING_TITLE));
        titleLayout.addView(titleTextView, new LinearLayout.LayoutParams(nTitleWidth, LayoutParams.WRAP_CONTENT));
        subTitleTextView = new TextView(context);
        subTitleTextView.setGravity(Gravity.CENTER);
        titleTextView.setSingleLine(true);
        titleLayout.addView(subTitleTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This centres the title block within the whole bar, not between the buttons.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


        addView(titleLayout, layoutParams);
        mTitleTextView = titleTextView;
        mSubTitleTextView = subTitleTextView;

        // An empty title is skipped, leaving the view blank. The subtitle setter runs in every
        // case, so an empty or null subtitle sets its view to GONE.
        if (!StringUtil.emptyOrNull(mTitleText)) setTitleText(mTitleText);
        setSubTitleText(mSubTitleText);

        // With no left text, the icon-font path wins when mBtnLeftIconfont exists, which happens
        // only when the XML gave no left drawable; otherwise the drawable path is used. Left text
        // produces a TextView button instead.
        if (bShowLeftBtn) {
            if (TextUtils.isEmpty(mBtnLeftText)) {

            if(mBtnLeftIconfont!=null){
                leftBtnWidth = initDefaultLeftIconBtnView();
                }else {
                    leftBtnWidth = initIconBtnView();
                }

            } else {
                TextView leftTextView = new TextView(context);
                leftTextView.setId(ID_LEFT_BUTTON);
                leftTextView.setGravity(Gravity.CENTER);
                leftTextView.setSingleLine(true);
                leftTextView.setEllipsize(TextUtils.TruncateAt.END);
                leftTextView.setText(mBtnLeftText);
                if (nBtnTextStyleId != -1) {
                    leftTextView.setTextAppearance(context, nBtnTextStyleId);
                } else {
                    leftTextView.setTextAppearance(context, BTN_TEXT_DEFAULT_STYLE);
                }
                if (mBtnLeftBgDrawable == null)
                    mBtnLeftBgDrawable = context.getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
                leftTextView.setBackgroundDrawable(mBtnLeftBgDrawable);
                mLeftBtnView = leftTextView;
                // The text button width uses BTN_DEFAULT_HEIGHT, which has the same 55 dip value
                // as the icon buttons' width.
                leftBtnWidth = DeviceUtil.getPixelFromDip(displayMetrics, BTN_DEFAULT_HEIGHT);
            }
        } else {
            mLeftBtnView = null;
            leftBtnWidth = LayoutParams.WRAP_CONTENT;
        }

        // The id is set again on every path so that onClick can recognise the left button
        // whichever view type was built.
        if (mLeftBtnView != null) {
            mLeftBtnView.setId(ID_LEFT_BUTTON);
            mLeftBtnView.setClickable(true);
            mLeftBtnView.setOnClickListener(this);
            layoutParams = new RelativeLayout.LayoutParams(leftBtnWidth, LayoutParams.MATCH_PARENT);
            // This pins the left button to the parent's left and top, with full height.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            addView(mLeftBtnView, layoutParams);
        }

        // The centre group replaces the title: a 180 dip wide tab group with an 8 dip top margin
        // and the blue theme, while titleLayout is set to GONE. Tab texts and theme can be changed
        // later through initCenterGroupButton.
        if (isShowCenterGroupBtn) {
            FrameLayout centerLayout = new FrameLayout(context);
            ctripTitleGroupButton = new CtripTitleGroupButton(context);

            int centerGroupMinWidth = DeviceUtil.getPixelFromDip(displayMetrics, 180);
            CtripTitleGroupButton.TitleGroupColorEnum c=CtripTitleGroupButton.TitleGroupColorEnum.BLUE_TITLE_BAR;
            ctripTitleGroupButton.setTheme(c);

            ctripTitleGroupButton.setGravity(Gravity.CENTER_HORIZONTAL);

            FrameLayout.LayoutParams centerlayoutParams = new FrameLayout.LayoutParams(centerGroupMinWidth, LayoutParams.MATCH_PARENT);
            centerlayoutParams.bottomMargin = 0;
            centerlayoutParams.topMargin = DeviceUtil.getPixelFromDip(displayMetrics, 8);
            centerlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            centerLayout.addView(ctripTitleGroupButton, centerlayoutParams);

            RelativeLayout.LayoutParams centerlayoutRelativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            centerlayoutRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);//居中
            centerlayoutRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(centerLayout, centerlayoutRelativeParams);

            titleLayout.setVisibility(View.GONE);
        }


        // When an inner drawable is given, two image buttons sit in a nested layout at the right
        // edge: the main one is pinned right, and the inner one is placed to its left with 3 dip
        // margins. mRightBtnView is not set on this path, so the setters that act on mRightBtnView
        // do not reach these two images.
        if (mBtnRightInnerDrawable != null) {//有中间的icon气泡
            ImageView rightBTn = null,midBTn= null;
            RelativeLayout rightlayout = new RelativeLayout(context);
            int padding = DeviceUtil.getPixelFromDip(displayMetrics, 2);


                    midBTn = new ImageView(context);
                    // This resource id is what onClick checks before its id switch, so the inner
                    // button calls only OnRightInnerButtonClickListener.
                    midBTn.setId(R.id.title_right_inner_button);
                    midBTn.setImageDrawable(mBtnRightInnerDrawable);
                    midBTn.setClickable(true);
                    midBTn.setOnClickListener(this);
                    midBTn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    midBTn.setPadding(padding, padding, padding, padding);


            rightBTn = new ImageView(context);
            rightBTn.setId(ID_RIGHT_BUTTON);
            rightBTn.setClickable(true);
            rightBTn.setOnClickListener(this);
            // mBtnRightDrawable may be null here; the image is then empty but still clickable.
            rightBTn.setImageDrawable(mBtnRightDrawable);
            rightBTn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightBTn.setPadding(padding, padding, padding, padding);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            int margin = DeviceUtil.getPixelFromDip(displayMetrics, 3);
            lp.rightMargin = margin;
            lp.leftMargin = margin;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rightBTn.setLayoutParams(lp);
            rightlayout.addView(rightBTn, lp);

            lp= new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = margin;
            lp.leftMargin = margin;
            lp.addRule(RelativeLayout.LEFT_OF, rightBTn.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            midBTn.setLayoutParams(lp);
            rightlayout.addView(midBTn, lp);

            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            addView(rightlayout, layoutParams);

        } else {
            // An icon-only right button is built when there is no text and a drawable exists. With
            // bShowRightBtnBg, the icon keeps the attribute size inside a 55 dip wide, full-height
            // frame with no margin. Without it, the icon itself takes that size and gets a 15 dip
            // right margin.
            int rightBtnMargin = 0;
            if (TextUtils.isEmpty(mBtnRightText) && (mBtnRightDrawable != null)) {
                rightIconView = new View(context);
                rightIconView.setBackgroundDrawable(mBtnRightDrawable);

                if (bShowRightBtnBg) {
                    int height = nBtnRightHeight;
                    int width = nBtnRightWidth;
                    FrameLayout fl = new FrameLayout(context);
                    if (mBtnBgDrawable == null) {
                        mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
                    }
                    fl.setBackgroundDrawable(mBtnBgDrawable);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(width, height);
                    lp.gravity = Gravity.CENTER;
                    fl.addView(rightIconView, lp);

                    nBtnRightWidth =  DeviceUtil.getPixelFromDip(displayMetrics, BTN_DEFAULT_HEIGHT);;
                    nBtnRightHeight = LayoutParams.MATCH_PARENT;
                    mRightBtnView = fl;
                    rightBtnMargin = 0;
                } else {
                    rightBtnMargin = DeviceUtil.getPixelFromDip(displayMetrics, RIGHT_BTN_ICON_DEFAULT_MARGIN);
                    mRightBtnView = rightIconView;
                }
            } else {
                // Text is handled by setTitleButtonText, which creates and adds its own view; the
                // parent check below keeps that view from being added a second time.
                if (!TextUtils.isEmpty(mBtnRightText)) {
                    setTitleButtonText(mBtnRightText);
                }
            }

            // Only a view not yet attached is added, with the size fields as they now stand and
            // the margin chosen above.
            if ((mRightBtnView != null) && (mRightBtnView.getParent() == null)) {
                mRightBtnView.setId(ID_RIGHT_BUTTON);
                mRightBtnView.setClickable(true);
                mRightBtnView.setOnClickListener(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nBtnRightWidth, nBtnRightHeight);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                lp.rightMargin = rightBtnMargin;
                addView(mRightBtnView, lp);
            }
        }

        // A trace is logged once each time a title bar builds its children.
        UBTLogUtil.logTrace("o_titlebar_call", null);
    }


    /**
     * Does nothing unless the centre group was enabled. A null or empty list leaves the tabs as
     * they are, and a null theme keeps the current one.
     */
    public void initCenterGroupButton(List<String> slist, CtripTitleGroupButton.TitleGroupColorEnum tgce) {
        if (isShowCenterGroupBtn) {
            if (slist != null && slist.size() > 0) {
                ctripTitleGroupButton.setTabItemArrayText(slist);
            }
            if (tgce != null) ctripTitleGroupButton.setTheme(tgce);
        }


    }

    /**
     * Every button click lands here. The inner button is checked first and returns at once, so it
     * neither logs nor triggers the back key.
     */
    public void onClick(View view) {

        if(R.id.title_right_inner_button == view.getId()){
            if(mOnRightInnerButtonClickListener != null){
                mOnRightInnerButtonClickListener.onClick();
            }
            return;
        }
        switch (view.getId()) {
            default:
                return;
            // Order matters: the action is logged, the listener's onLogoClick runs, and then a
            // back key is sent if bLeftButtonBack is set, so the listener sees the click before
            // the Activity handles back.
            case ID_LEFT_BUTTON:  //通过用户日志工具记录至ubt上
                UBTLogUtil.logAction("c_back", null);
                if (mOnTitleClickListener != null){
                    mOnTitleClickListener.onLogoClick(view);
                }
                if (bLeftButtonBack) {
                    sendKeyBackEvent();
                }
                return;
            // The right button logs its action and then calls onButtonClick; nothing else happens
            // here.
            case ID_RIGHT_BUTTON:
                UBTLogUtil.logAction("c_finish", null);
                //通过用户日志工具记录至ubt上
                if (null != mOnTitleClickListener) {
                    mOnTitleClickListener.onButtonClick(view);
                }
                return;
            case ID_TITLE:
                if (null != mOnTitleClickListener) {
                    mOnTitleClickListener.onTitleClick(view);
                }
                return;
        }
    }

    /**
     * Rebuilds the left button on the plain drawable path, whatever kind it was before, with a
     * fixed 55 dip width. A null drawable falls back to the back arrow. Because initIconBtnView
     * always assigns mLeftBtnView, this also adds a left button to a bar built without one.
     */
    public void setBtnLeftDrawable(Drawable drawable)
    {
        mBtnLeftDrawable = drawable;
        if (mLeftBtnView != null)
        {
            removeView(mLeftBtnView);
        }
        initIconBtnView();
        if (mLeftBtnView != null){
        mLeftBtnView.setId(ID_LEFT_BUTTON);
        mLeftBtnView.setClickable(true);
        mLeftBtnView.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(),BTN_DEFAULT_HEIGHT), LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        addView(mLeftBtnView, layoutParams);
        }
    }

    /**
     * Resources.getColor returns a single colour int, so only the resource's default colour is
     * applied; setTitleButtonTextColor takes a full ColorStateList instead.
     */
    public void setBtnRightTextColor()
    {
        if ((mRightBtnView != null) && ((this.mRightBtnView instanceof TextView)))
        {
            TextView rightTextView = (TextView)this.mRightBtnView;
            int color = getResources().getColor(R.color.common_title_right_btn_comm_text_selector);
            rightTextView.setTextColor(color);
        }
    }

    public void setLeftButtonContentDescription(String buttonDesc){
        mLeftBtnView.setContentDescription(buttonDesc);
    }

    /**
     * Only the icon-font left button is affected; for the other button kinds this does nothing.
     */
    public void setLeftButtonIconfontColor(int color){
        if (mBtnLeftIconfont != null) {
            mBtnLeftIconfont.setTextColor(color);
        }
    }

    public void setLeftButtonVisible(int visibility)
    {
        if (this.mLeftBtnView != null){
            mLeftBtnView.setVisibility(visibility);
        }
    }

    /**
     * The listener is stored only when the centre group exists; otherwise it is dropped.
     */
    public void setOnCenterTabItemClickListener(CtripTitleGroupButton.OnTabItemSelectedListener listener) {
        if (isShowCenterGroupBtn) {
            ctripTitleGroupButton.setOnTabItemSelectedListener(listener);
        }

    }

    public void setOnRightInnerButtonClickListener(OnRightInnerButtonClickListener onRightInnerButtonClickListener){
        this.mOnRightInnerButtonClickListener = onRightInnerButtonClickListener;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener)
    {
        mOnTitleClickListener = listener;
    }

    /**
     * Returns early before setupChildViews has run. Text that is null or empty hides the subtitle.
     * Other text makes it visible and reapplies the style on each call, using the default style
     * when none was given.
     */
    public void setSubTitleText(String text)
    {
        if (mSubTitleTextView == null) {
            return;
        }
        if (StringUtil.emptyOrNull(text)) {
            mSubTitleTextView.setVisibility(View.GONE);
        } else {
            mSubTitleTextView.setVisibility(View.VISIBLE);
            int styleId = nSubTextStyleId;
            if (styleId == -1) {
                styleId = SUB_TITLE_TEXT_DEFAULT_STYLE;
            }

            mSubTitleTextView.setTextAppearance(getContext(), styleId);
            mSubTitleTextView.setText(text);
        }
    }

    /**
     * Passes 0 for both dip sizes to the three-argument overload.
     */
    public void setTitleBtnView(View view) {
        setTitleBtnView(view, 0.0F, 0.0F);
    }

    /**
     * Does nothing when there is no right button; otherwise it toggles between VISIBLE and GONE.
     */
    public void setTitleBtnVisibleIfNull(boolean visible) {
        if (mRightBtnView == null) {
            return;
        }
        if (visible) {
            mRightBtnView.setVisibility(View.VISIBLE);
        } else {
            mRightBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * A nonzero id is loaded and passed to the Drawable overload.
     */
    public void setTitleButtonBackground(int resId) {
        if (resId != 0) {
            setTitleButtonBackground(getResources().getDrawable(resId));
        } else {
            setTitleButtonDrawable(null);
        }
    }

    /**
     * A nonzero id is loaded as a drawable; an id of 0 passes null, which clears the right
     * button's compound drawable or image.
     */
    public void setTitleButtonDrawable(int resId) {
        if (resId != 0) {
            setTitleButtonDrawable(getResources().getDrawable(resId));
        } else {
            setTitleButtonDrawable(null);
        }
    }

    public void setTitleButtonEnable(boolean enabled){
        mRightBtnView.setEnabled(enabled);
    }

    /**
     * Creates a TextView right button when none exists or the current one is detached, sized
     * nBtnRightWidth by full height and pinned right. The drawable then goes on its left compound
     * slot at intrinsic size, and the stored background is reapplied when there is one.
     */
    public void setTitleButtonIfRightBtnNull(int resId) {
        if ((this.mRightBtnView == null) || (this.mRightBtnView.getParent() == null)) {
            this.mRightBtnView = new TextView(getContext());
            this.mRightBtnView.setId(ID_RIGHT_BUTTON);
            this.mRightBtnView.setClickable(true);
            this.mRightBtnView.setOnClickListener(this);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(this.nBtnRightWidth, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(this.mRightBtnView, layoutParams);
        }
        TextView rightTextView = (TextView) this.mRightBtnView;
        // resId must be a valid drawable resource id, since no 0 check is done here.
        Drawable drawable = getResources().getDrawable(resId);
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (this.mBtnBgDrawable != null) {
            rightTextView.setBackgroundDrawable(this.mBtnBgDrawable);
        }
    }

    /**
     * An id of 0 passes null, which setTitleButtonText ignores, so the button text stays
     * unchanged.
     */
    public void setTitleButtonText(int resId) {
        if (resId != 0) {
            setTitleButtonText(getResources().getString(resId));
        } else {
            setTitleButtonText(null);
        }
    }

    /**
     * A null list is ignored, as is a right button that is not a TextView.
     */
    public void setTitleButtonTextColor(ColorStateList colors) {
        if (colors == null) {
            return;
        }
        if ((this.mRightBtnView instanceof TextView)) {
            ((TextView) this.mRightBtnView).setTextColor(colors);
        }
    }

    public void setTitleButtonVisibility(int visibility) {
        if (mRightBtnView != null) {
            mRightBtnView.setVisibility(visibility);
        }
    }

    /**
     * Same as the two-argument form without animation.
     */
    public void setTitleButtonVisible(boolean visible) {
        setTitleButtonVisible(visible, false);
    }

    /**
     * An id of 0 passes null, which on a text left button clears its text, click listener and
     * background.
     */
    public void setTitleLeftButtonText(int resId) {
        if (resId != 0) {
            setTitleLeftButtonText(getResources().getString(resId));
        } else {
            setTitleLeftButtonText(null);
        }
    }

    /**
     * An id of 0 passes null, which setTitleText ignores, so the title is left as it is.
     */
    public void setTitleText(int resId) {
        if (resId != 0) {
            setTitleText(getResources().getString(resId));
        } else {
            setTitleText(null);
        }
    }

    /**
     * Applies the style directly and skips the overflow check; the next setTitleText call replaces
     * it with the normal or small style.
     */
    public void setTitleTextAppearance(int styleId) {
        mTitleTextView.setTextAppearance(getContext(), styleId);
    }

    /**
     * A maxLines of 0 or less is ignored. A value of 1 keeps single-line mode. Larger values, for
     * example 2, allow wrapping up to that many lines, and overflow is ellipsized at the end.
     */
    public void setTitleTextMultiLine(int maxLines) {
        if ((maxLines > 0) && (mTitleTextView != null)) {
            if (maxLines > 1) {
                mTitleTextView.setSingleLine(false);
                mTitleTextView.setMaxLines(maxLines);
            } else {
                mTitleTextView.setSingleLine(true);
            }
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Adds the view centred over the bar without removing or hiding the existing title block.
     */
    public void setTitleView(View view) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(view, layoutParams);
    }

    /**
     * Removes the old right button after clearing its listener; a null view stops there, leaving
     * no right button. The local size variables shadow the fields, so nBtnRightWidth and
     * nBtnRightHeight keep their old values, which setTitleButtonText still uses for its overflow
     * check. setOnClickListener also makes the view clickable.
     */
    public void setTitleBtnView(View imageView, float widthDp, float heightDp) {
        if (mRightBtnView != null) {
            mRightBtnView.setOnClickListener(null);
            removeView(mRightBtnView);
            mRightBtnView = null;
        }
        if (imageView == null) {
            return;
        }
        int nBtnRightWidth = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(),widthDp);
        int nBtnRightHeight = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(),heightDp);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(nBtnRightWidth, nBtnRightHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(imageView, layoutParams);
        imageView.setId(ID_RIGHT_BUTTON);
        imageView.setOnClickListener(this);
        mRightBtnView = imageView;
    }

    /**
     * A fade animation is attached only when animate is true and the visibility actually changes.
     * Example: a visible button hidden with animate true gets the fade-out and becomes GONE; one
     * that is already GONE just stays GONE.
     */
    public void setTitleButtonVisible(boolean visible, boolean animate) {
        if (visible) {
            if ((this.mRightBtnView.getVisibility() != View.VISIBLE) && (animate)) {
                this.mRightBtnView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.common_fade_in));
            }
            this.mRightBtnView.setVisibility(View.VISIBLE);
        } else {
            if ((this.mRightBtnView.getVisibility() == View.VISIBLE) && (animate)) {
                this.mRightBtnView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.common_fade_out));
            }
            this.mRightBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * For a TextView, the drawable goes in the left compound slot and the stored background is
     * reapplied. For an ImageView, it becomes the image, and the stored background is set only if
     * the view has none. Any other view type, or null, is ignored.
     */
    private void setTitleButtonDrawable(Drawable drawable) {
        if ((this.mRightBtnView instanceof TextView)) {
            TextView textView = (TextView) this.mRightBtnView;
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            if (this.mBtnBgDrawable != null) {
                textView.setBackgroundDrawable(this.mBtnBgDrawable);
            }
        } else if ((this.mRightBtnView instanceof ImageView)) {
            ImageView imageView = (ImageView) this.mRightBtnView;
            imageView.setImageDrawable(drawable);
            if ((this.mBtnBgDrawable != null) && (imageView.getBackground() == null)) {
                imageView.setBackgroundDrawable(this.mBtnBgDrawable);
            }
        }
    }

    /**
     * Applies only to TextView or ImageView buttons. The old drawable's callback is cleared before
     * it is replaced. When the button has already been measured, its width is fixed to that
     * measured width so the new background cannot resize it; for example, a measured 165 px stays
     * 165 px. Before the first layout the measured width is 0, and the width is left as it is.
     */
    public void setTitleButtonBackground(Drawable drawable) {
        if (((this.mRightBtnView instanceof TextView)) || ((this.mRightBtnView instanceof ImageView))) {
            if (mBtnBgDrawable != null) {
                mBtnBgDrawable.setCallback(null);
                mBtnBgDrawable = null;
            }
            mBtnBgDrawable = drawable;
            mRightBtnView.setBackgroundDrawable(drawable);
            if (drawable != null) {
                int measuredWidth = mRightBtnView.getMeasuredWidth();
                if (measuredWidth > 0) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) mRightBtnView.getLayoutParams();
                    layoutParams.width = measuredWidth;
                    mRightBtnView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Null or empty text is ignored, and so is any call off the main thread, with no error. When
     * there is no right button, a TextView is created that is 55 dip wide and full height, uses
     * the attribute padding and is added at the right. After that, a TextView button gets the
     * style, text, listener and background, and a non-TextView button keeps everything except that
     * creation step.
     */
    public void setTitleButtonText(CharSequence text) {
        if ((text == null) || (text.length() == 0)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams layoutParams;
        int padding;

        if (mRightBtnView == null) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            padding = nBtnTextPadding;
            textView.setPadding(padding, 0, padding, 0);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setId(ID_RIGHT_BUTTON);
            textView.setTextColor(getResources().getColorStateList(R.color.common_title_btn_comm_text_selector));
            textView.setClickable(true);
            mRightBtnView = textView;
            nBtnRightWidth = DeviceUtil.getPixelFromDip(displayMetrics, BTN_DEFAULT_HEIGHT);
            nBtnRightHeight = LayoutParams.MATCH_PARENT;
            mRightBtnView.setOnClickListener(this);
            layoutParams = new RelativeLayout.LayoutParams(nBtnRightWidth, nBtnRightHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(mRightBtnView, layoutParams);
        }

        if ((mRightBtnView instanceof TextView)) {
            TextView textView = (TextView) mRightBtnView;
            textView.setIncludeFontPadding(false);
            // Example: if nBtnRightWidth is 165 px and the text measures 170 px in the default
            // style, the check is true and the small style is used. With an attribute style, no
            // measuring is done.
            if (nBtnTextStyleId == -1) {
                textView.setTextAppearance(getContext(), BTN_TEXT_DEFAULT_STYLE);
                if (isOverTextView(text.toString(), textView, nBtnRightWidth)) {
                    textView.setTextAppearance(getContext(), BTN_TEXT_SMALL_STYLE);
                }
            } else {
                textView.setTextAppearance(getContext(), nBtnTextStyleId);
            }
            textView.setText(text);
            // The listener and background are cleared and then set again, so the button ends with
            // this as its listener and the background chosen below.
            textView.setOnClickListener(null);
            textView.setBackgroundDrawable(null);
            textView.setOnClickListener(this);
            // The first time no background is stored, the default selector is taken and the button
            // is resized to 55 dip by full height.
            if (mBtnBgDrawable == null) {
                    mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
                nBtnRightWidth = DeviceUtil.getPixelFromDip(displayMetrics, BTN_DEFAULT_HEIGHT);
                nBtnRightHeight = LayoutParams.MATCH_PARENT;
                layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.width = nBtnRightWidth;
                layoutParams.height = nBtnRightHeight;
                textView.setLayoutParams(layoutParams);
            }

            textView.setBackgroundDrawable(mBtnBgDrawable);
            // A right drawable from the attributes is applied last, so it replaces the background
            // just set.
            if (mBtnRightDrawable != null) {
                textView.setBackgroundDrawable(mBtnRightDrawable);
            }
        }
    }

    /**
     * Only a left button built as a TextView, which happens when left text was given, is changed;
     * icon buttons ignore this. Empty text also removes the click listener and background, so the
     * button no longer responds.
     */
    public void setTitleLeftButtonText(CharSequence text) {
        if ((this.mLeftBtnView instanceof TextView)) {
            TextView textView = (TextView) this.mLeftBtnView;
            textView.setText(text);
            if ((text == null) || (text.length() == 0)) {
                textView.setOnClickListener(null);
                textView.setBackgroundDrawable(null);
            } else {
                textView.setOnClickListener(this);
                if (mBtnBgDrawable != null) {
                    textView.setBackgroundDrawable(mBtnBgDrawable);
                }
            }
        }
    }

    /**
     * Null is ignored, while empty text is set. Text wider than the title width switches to the
     * small style, measured again. If it still does not fit, it is aligned left and vertically
     * centred so the start stays visible. Otherwise it stays centred.
     */
    public void setTitleText(CharSequence text) {
        if (text == null) {
            return;
        }
        // The first measure uses whatever appearance the view has now, which is the small style if
        // a previous title overflowed. Example: with nTitleWidth 660 px, text measuring 700 px
        // switches to the small style. If it then measures 620 px it is centred; otherwise it is
        // left-aligned.
        if (isOverTextView(text.toString(), this.mTitleTextView, this.nTitleWidth)) {
            int styleId = this.nTitleTextSmallStyleId;
            if (styleId == -1) {
                styleId = TITLE_TEXT_DEFAULT_STYLE_SMALL;
            }
            this.mTitleTextView.setTextAppearance(getContext(), styleId);
            if (isOverTextView(text.toString(), this.mTitleTextView, this.nTitleWidth)) {
                this.mTitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                this.mTitleTextView.setGravity(Gravity.CENTER);
            }
        } else {
            if (this.nTextStyleId != -1) {
                this.mTitleTextView.setTextAppearance(getContext(), this.nTextStyleId);
            } else {
                this.mTitleTextView.setTextAppearance(getContext(), TITLE_TEXT_DEFAULT_STYLE);
            }
            this.mTitleTextView.setGravity(Gravity.CENTER);
        }

        this.mTitleTextView.setText(text);
    }

    /**
     * colorId is a colour resource id, resolved to its single colour value.
     */
    public void setBtnRightTextColor(int colorId) {
        if ((mRightBtnView != null) && ((this.mRightBtnView instanceof TextView))) {
            ((TextView) this.mRightBtnView).setTextColor(getResources().getColor(colorId));
        }
    }


    /**
     * Uses the null-attribute path, in which bShowLeftBtn and bLeftButtonBack stay false, so this
     * bar has no left button.
     */
    public CtripTitleView(Context context) {
        this(context, null);
    }

    /**
     * initFromAttributes must run before setupChildViews, because every child is built from the
     * fields it sets.
     */
    public CtripTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
        setupChildViews(context);
    }
    /**
     * 构造函数
     * @param context 上下文
     * @param showLeftBtn 是否显示左侧按钮
     */
    public CtripTitleView(Context context, boolean showLeftBtn) {
        // The flags are set before initFromAttributes because its null-attribute path does not
        // assign them; showLeftBtn also decides whether the left button sends the back key.
        super(context);
        this.bShowLeftBtn = showLeftBtn;
        this.bLeftButtonBack = showLeftBtn;
        initFromAttributes(context, null);
        setupChildViews(context);
    }

    /**
     * Receives the clicks that onClick dispatches: onButtonClick for the right button, onLogoClick
     * for the left, and onTitleClick for a view with the title id.
     */
    public static abstract interface OnTitleClickListener
    {
        public abstract void onButtonClick(View view);

        public abstract void onLogoClick(View view);

        public abstract void onTitleClick(View view);
    }

    /**
     * Empty implementation, so callers can override only the callbacks they need.
     */
    public static class SimpleTitleClickListener implements CtripTitleView.OnTitleClickListener {

        public void onButtonClick(View view) {
        }

        public void onLogoClick(View view) {
        }

        public void onTitleClick(View view) {
        }


    }

    /**
     * Called for the right inner image button; no view is passed.
     */
    public static abstract interface OnRightInnerButtonClickListener
    {
        public abstract void onClick();
    }
}
