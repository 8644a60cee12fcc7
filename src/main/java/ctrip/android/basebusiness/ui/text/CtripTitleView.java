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

/**
 * Title bar with an optional left button, a centred title and subtitle or a centred group button,
 * and a right button. Clicks are routed through the ids given to the children here.
 */
public class CtripTitleView extends RelativeLayout implements View.OnClickListener {
    public static final int BTN_DEFAULT_HEIGHT = 55;
    public static final int BTN_DEFAULT_WIDTH = 55;
    private static final int BTN_ICON_DEFAULT_SIZE = 24;
    private static final int ID_LEFT_BUTTON = 4097;
    private static final int ID_RIGHT_BUTTON = 4099;
    private static final int ID_TITLE = 4098;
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
    private Drawable mBtnBgDrawable;
    private Drawable mBtnLeftBgDrawable;
    private Drawable mBtnLeftDrawable;
    private IconFontView mBtnLeftIconfont;
    private String mBtnLeftText;
    private Drawable mBtnRightDrawable;
    private Drawable mBtnRightInnerDrawable;
    private Drawable mBtnRightMidDrawable;
    private String mBtnRightText;
    private View mLeftBtnView;
    private OnRightInnerButtonClickListener mOnRightInnerButtonClickListener;
    private OnTitleClickListener mOnTitleClickListener;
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
    private int nBtnTextStyleId;
    private int nSubTextStyleId;
    private int nTextStyleId;
    private int nTitleTextSmallStyleId;
    private int nTitleWidth;
    private boolean bLeftButtonBack;


    private boolean isShowCenterGroupBtn;


    /**
     * Builds the left button from the iconfont view, centred in a 24dp frame with the left
     * background. It returns the 55dp button width used for the left slot. If mBtnLeftIconfont is
     * null, mLeftBtnView is left as it was.
     */
    private int initDefaultLeftIconBtnView() {
        // 初始化iconfont按钮
        if (mBtnLeftIconfont != null) {
                mBtnLeftIconfont.setText("\uE015");
                mBtnLeftIconfont.setTextColor(Color.WHITE);
                mBtnLeftIconfont.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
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
     * Fills the fields that setupChildViews reads. With no AttributeSet it falls back to the
     * default background and styles. A style id of -1 means unset, and later code then uses the
     * class default style.
     */
    private void initFromAttributes(Context paramContext, AttributeSet paramAttributeSet) {
        if (paramAttributeSet != null) {
            TypedArray ta = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.CtripTitleView);
            this.mTitleText = ta.getString(R.styleable.CtripTitleView_title_text);
            this.mSubTitleText = ta.getString(R.styleable.CtripTitleView_subtitle_text);
            this.nTextStyleId = ta.getResourceId(R.styleable.CtripTitleView_title_text_appearance, -1);
            this.nSubTextStyleId = ta.getResourceId(R.styleable.CtripTitleView_subtitle_text_appearance, -1);
            this.nTitleTextSmallStyleId = ta.getResourceId(R.styleable.CtripTitleView_title_text_appearance_small, -1);

            this.bShowLeftBtn = ta.getBoolean(R.styleable.CtripTitleView_title_show_left_btn, true);
            if (this.bShowLeftBtn) {
                this.mBtnLeftText = ta.getString(R.styleable.CtripTitleView_title_btn_left_text);
                this.nBtnLeftWidth = ta.getDimensionPixelSize(R.styleable.CtripTitleView_title_btn_left_width, 0);
                this.nBtnLeftHeight = ta.getDimensionPixelSize(R.styleable.CtripTitleView_title_btn_left_height, 0);
                this.mBtnLeftDrawable = ta.getDrawable(R.styleable.CtripTitleView_title_btn_left_drawable);
                // With no left drawable in XML, an IconFontView is prepared. setupChildViews then
                // prefers it over the plain drawable, and the back arrow is only kept for
                // initIconBtnView.
                if (this.mBtnLeftDrawable == null) {
                    this.mBtnLeftIconfont = new IconFontView(paramContext);
                    this.mBtnLeftDrawable = getResources().getDrawable(R.drawable.common_btn_back_arrow);
                }
                this.mBtnLeftBgDrawable = getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
            }

            this.bShowRightBtnBg = ta.getBoolean(R.styleable.CtripTitleView_title_show_right_btn_bg, false);
            this.mBtnRightText = ta.getString(R.styleable.CtripTitleView_title_btn_text);
            this.mBtnRightDrawable = ta.getDrawable(R.styleable.CtripTitleView_title_btn_drawable);
            // 24dp is the default right-button size in pixels, used only when the XML omits the
            // width or height; at density 3 that is 72px.
            int dp = DeviceUtil.getPixelFromDip(paramContext.getResources().getDisplayMetrics(), 24.0F);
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

            ta.recycle();

            // With no background set, the default title bar image is applied and the status bar is
            // styled to match. This only works when the context is an Activity.
            if (getBackground() == null) {
                setBackgroundResource(R.drawable.common_pic_titlebar);
                //默认蓝色背景，statusBar为深色，字体为白色
                if (paramContext instanceof Activity) {
                    CtripStatusBarUtil.setStatusBarForBlueTitleBar((Activity) paramContext);
                }
            } else {
                // The colour check only works for a ColorDrawable background. Any other drawable
                // throws ClassCastException, which is caught and logged, and the status bar is
                // then left as it was.
                try {
                    // mutate() keeps the colour read from touching a drawable shared with other
                    // views.
                    int bgColor = ((ColorDrawable) getBackground().mutate()).getColor();
                    if (bgColor == Color.WHITE && paramContext instanceof Activity) {
                        CtripStatusBarUtil.setStatusBarForWhiteTitleBar((Activity) paramContext);
                    } else if (bgColor == Color.parseColor("#f7f7f7") && paramContext instanceof Activity) {
                        CtripStatusBarUtil.setStatusBarForH5GrayThemeTitleBar((Activity) paramContext);
                    }
                } catch (Exception e) {
                    LogUtil.e("CtripTitleView", "set status bar error.");
                    e.printStackTrace();
                }
            }

            // A hidden or gone title bar does not colour the status bar, so the default status bar
            // colour is restored.
            if ((getVisibility() == GONE || getVisibility() == INVISIBLE) && (paramContext instanceof Activity)) {
                //当前页面状态栏使用空间的时候，如果view是gone的，则恢复状态栏颜色
                CtripStatusBarUtil.setDefaultStatusBarColor((Activity) paramContext);
            }

        } else {
            // Code-built title bars get no shadow, the default background and WRAP_CONTENT
            // right-button size. The left-button flag stays as the constructor set it.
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
     * Builds the left button as a plain view showing mBtnLeftDrawable, centred in a 24dp frame
     * with the left background. It falls back to the back arrow when no drawable is set, and
     * returns the 55dp slot width.
     */
    private int initIconBtnView() {
        View viewInside = new View(getContext());
        if (mBtnLeftDrawable == null)
                mBtnLeftDrawable = getResources().getDrawable(R.drawable.common_btn_back_arrow);
            viewInside.setBackgroundDrawable(mBtnLeftDrawable);
            // 0x101 is the inner view's own id. The clickable id ID_LEFT_BUTTON goes on the outer
            // frame.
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

    /**
     * True when the measured text width in pixels reaches the limit, so text exactly the limit
     * wide counts as over. The width comes from the view's current paint, so the text appearance
     * must be applied first.
     */
    private boolean isOverTextView(String paramString, TextView paramTextView, int paramInt) {
        return (int) paramTextView.getPaint().measureText(paramString.toString()) >= paramInt;
    }

    private void sendKeyBackEvent() {
        Context localContext = getContext();
        if ((localContext instanceof Activity)) {
            // ACTION_DOWN (0) with KEYCODE_BACK (4), dispatched through the decor view, so the
            // Activity handles it like a back key press. Only a down event is sent.
            KeyEvent localKeyEvent = new KeyEvent(0, 4);
            ((Activity) localContext).getWindow().getDecorView().dispatchKeyEvent(localKeyEvent);
        }
    }

    /**
     * Builds the children in order: the bottom line, the centred title and subtitle, the left
     * button, the optional centre group, then the right button. The title text views must exist
     * before setTitleText runs, because it measures against them.
     */
    private void setupChildViews(Context paramContext) {
        int i = 0;
        DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
        View localView1;
        LinearLayout localLinearLayout;
        TextView localTextView1;
        RelativeLayout.LayoutParams localLayoutParams;
        TextView localTextView2;
        View localView2;
        if (bShowLine) {
            // A 1px full-width line aligned to the parent bottom (rule 12).
            localLayoutParams = new RelativeLayout.LayoutParams(-1, 1);
            localLayoutParams.addRule(12, -1);
            localView1 = new View(paramContext);
            localView1.setBackgroundColor(Color.parseColor("#d2d2d2"));
            addView(localView1, localLayoutParams);
        }
        localLinearLayout = new LinearLayout(paramContext);
        // This reuses ID_TITLE. The container is not clickable and gets no listener, so the
        // ID_TITLE branch in onClick is only reached by a view given this id and this listener
        // elsewhere.
        localLinearLayout.setId(4098);
        localLinearLayout.setGravity(17);
        localLinearLayout.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout.setClickable(false);
        localTextView1 = new TextView(paramContext);
        localTextView1.setGravity(17);
        localTextView1.setEllipsize(TextUtils.TruncateAt.END);
        localTextView1.setClickable(false);
        // Title width is the screen width minus 70dp on each side, leaving room for the buttons.
        // For example, 1080px at density 3 gives 1080 - 2*210 = 660px.
        nTitleWidth = (localDisplayMetrics.widthPixels - 2 * DeviceUtil.getPixelFromDip(localDisplayMetrics, PADDING_TITLE));
        localLinearLayout.addView(localTextView1, new LinearLayout.LayoutParams(nTitleWidth, -2));
        localTextView2 = new TextView(paramContext);
        localTextView2.setGravity(17);
        localTextView1.setSingleLine(true);
        localLinearLayout.addView(localTextView2, new LinearLayout.LayoutParams(-2, -2));
        localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 centres the title block within the whole bar, not between the buttons.
        localLayoutParams.addRule(13, -1);


        addView(localLinearLayout, localLayoutParams);
        mTitleTextView = localTextView1;
        mSubTitleTextView = localTextView2;

        // An empty title is skipped here, but the subtitle call always runs so that an empty
        // subtitle hides its view.
        if (!StringUtil.emptyOrNull(mTitleText)) setTitleText(mTitleText);
        setSubTitleText(mSubTitleText);

        if (bShowLeftBtn) {
            if (TextUtils.isEmpty(mBtnLeftText)) {

            if(mBtnLeftIconfont!=null){
                i = initDefaultLeftIconBtnView();
                }else {
                    i = initIconBtnView();
                }

            } else {
                TextView localTextView3 = new TextView(paramContext);
                localTextView3.setId(ID_LEFT_BUTTON);
                localTextView3.setGravity(17);
                localTextView3.setSingleLine(true);
                localTextView3.setEllipsize(TextUtils.TruncateAt.END);
                localTextView3.setText(mBtnLeftText);
                if (nBtnTextStyleId != -1) {
                    localTextView3.setTextAppearance(paramContext, nBtnTextStyleId);
                } else {
                    localTextView3.setTextAppearance(paramContext, BTN_TEXT_DEFAULT_STYLE);
                }
                if (mBtnLeftBgDrawable == null)
                    mBtnLeftBgDrawable = paramContext.getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
                localTextView3.setBackgroundDrawable(mBtnLeftBgDrawable);
                mLeftBtnView = localTextView3;
                // A text left button gets a 55dp-wide slot, using the height constant, which
                // equals the width.
                i = DeviceUtil.getPixelFromDip(localDisplayMetrics, BTN_DEFAULT_HEIGHT);
            }
        } else {
            mLeftBtnView = null;
            // No left button: the width is a placeholder, since nothing is added when mLeftBtnView
            // is null.
            i = LayoutParams.WRAP_CONTENT;
        }

        if (mLeftBtnView != null) {
            // Whatever form the left button took, it gets ID_LEFT_BUTTON here, because onClick
            // dispatches on that id.
            mLeftBtnView.setId(ID_LEFT_BUTTON);
            mLeftBtnView.setClickable(true);
            mLeftBtnView.setOnClickListener(this);
            localLayoutParams = new RelativeLayout.LayoutParams(i, -1);
            // Rules 9 and 10 pin the left button to the parent's left and top, with full height.
            localLayoutParams.addRule(9, -1);
            localLayoutParams.addRule(10, -1);
            addView(mLeftBtnView, localLayoutParams);
        }

        if (isShowCenterGroupBtn) {
            FrameLayout centerLayout = new FrameLayout(paramContext);
            ctripTitleGroupButton = new CtripTitleGroupButton(paramContext);

            // The group button is 180dp wide, 8dp below the top, and aligned to the bottom. The
            // normal title block is hidden, so only one centre element shows.
            int centerGroupMinWidth = DeviceUtil.getPixelFromDip(localDisplayMetrics, 180);
            CtripTitleGroupButton.TitleGroupColorEnum c=CtripTitleGroupButton.TitleGroupColorEnum.BLUE_TITLE_BAR;
            ctripTitleGroupButton.setTheme(c);

            ctripTitleGroupButton.setGravity(Gravity.CENTER_HORIZONTAL);

            FrameLayout.LayoutParams centerlayoutParams = new FrameLayout.LayoutParams(centerGroupMinWidth, -1);
            centerlayoutParams.bottomMargin = 0;
            centerlayoutParams.topMargin = DeviceUtil.getPixelFromDip(localDisplayMetrics, 8);
            centerlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            centerLayout.addView(ctripTitleGroupButton, centerlayoutParams);

            RelativeLayout.LayoutParams centerlayoutRelativeParams = new RelativeLayout.LayoutParams(-2, -2);
            centerlayoutRelativeParams.addRule(13, -1);//居中
            centerlayoutRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(centerLayout, centerlayoutRelativeParams);

            localLinearLayout.setVisibility(View.GONE);
        }


        // With an inner drawable, the right side becomes a small layout with the main button at
        // the far right and the inner button to its left. A right-side text is then not used.
        if (mBtnRightInnerDrawable != null) {//有中间的icon气泡
            ImageView rightBTn = null,midBTn= null;
            RelativeLayout rightlayout = new RelativeLayout(paramContext);
            int padding = DeviceUtil.getPixelFromDip(localDisplayMetrics, 2);


                    midBTn = new ImageView(paramContext);
                    midBTn.setId(R.id.title_right_inner_button);
                    midBTn.setImageDrawable(mBtnRightInnerDrawable);
                    midBTn.setClickable(true);
                    midBTn.setOnClickListener(this);
                    midBTn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    midBTn.setPadding(padding, padding, padding, padding);


            rightBTn = new ImageView(paramContext);
            rightBTn.setId(ID_RIGHT_BUTTON);
            rightBTn.setClickable(true);
            rightBTn.setOnClickListener(this);
            rightBTn.setImageDrawable(mBtnRightDrawable);
            rightBTn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightBTn.setPadding(padding, padding, padding, padding);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            int margin = DeviceUtil.getPixelFromDip(localDisplayMetrics, 3);
            lp.rightMargin = margin;
            lp.leftMargin = margin;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rightBTn.setLayoutParams(lp);
            rightlayout.addView(rightBTn, lp);

            lp= new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = margin;
            lp.leftMargin = margin;
            // LEFT_OF needs rightBTn's id, which must be set before this rule is added.
            lp.addRule(RelativeLayout.LEFT_OF, rightBTn.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            midBTn.setLayoutParams(lp);
            rightlayout.addView(midBTn, lp);

            localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
            localLayoutParams.addRule(15, -1);
            localLayoutParams.addRule(11, -1);
            addView(rightlayout, localLayoutParams);

        } else {
            int j = 0;
            // An icon-only right button is built only when there is no right text. Text takes the
            // setTitleButtonText path, which creates and adds its own view.
            if (TextUtils.isEmpty(mBtnRightText) && (mBtnRightDrawable != null)) {
                localView2 = new View(paramContext);
                localView2.setBackgroundDrawable(mBtnRightDrawable);

                if (bShowRightBtnBg) {
                    int height = nBtnRightHeight;
                    int width = nBtnRightWidth;
                    FrameLayout fl = new FrameLayout(paramContext);
                    if (mBtnBgDrawable == null) {
                        mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
                    }
                    fl.setBackgroundDrawable(mBtnBgDrawable);
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(width, height);
                    lp.gravity = Gravity.CENTER;
                    fl.addView(localView2, lp);

                    // Once wrapped in the background frame, the slot becomes 55dp wide and full
                    // height. The icon keeps the XML size inside it and gets no extra right
                    // margin.
                    nBtnRightWidth =  DeviceUtil.getPixelFromDip(localDisplayMetrics, BTN_DEFAULT_HEIGHT);;
                    nBtnRightHeight = LayoutParams.MATCH_PARENT;
                    mRightBtnView = fl;
                    j = 0;
                } else {
                    // A bare icon keeps the XML size and sits 15dp from the right edge.
                    j = DeviceUtil.getPixelFromDip(localDisplayMetrics, RIGHT_BTN_ICON_DEFAULT_MARGIN);
                    mRightBtnView = localView2;
                }
            } else {
                if (!TextUtils.isEmpty(mBtnRightText)) {
                    setTitleButtonText(mBtnRightText);
                }
            }

            // A view already attached by setTitleButtonText has a parent, so it is not added a
            // second time.
            if ((mRightBtnView != null) && (mRightBtnView.getParent() == null)) {
                mRightBtnView.setId(ID_RIGHT_BUTTON);
                mRightBtnView.setClickable(true);
                mRightBtnView.setOnClickListener(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nBtnRightWidth, nBtnRightHeight);
                lp.addRule(11, -1);
                lp.addRule(15, -1);
                lp.rightMargin = j;
                addView(mRightBtnView, lp);
            }
        }

        UBTLogUtil.logTrace("o_titlebar_call", null);
    }


    /**
     * Only acts when the centre group was enabled in XML, because ctripTitleGroupButton exists
     * only then. An empty list leaves the tab texts unchanged, and a null theme keeps the current
     * one.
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
     * The inner right button is checked first, since its id is outside the switch. Left logs
     * c_back, tells the listener, and then sends a back key unless bLeftButtonBack is false. The
     * listener always runs before the back event.
     */
    public void onClick(View paramView) {

        if(R.id.title_right_inner_button == paramView.getId()){
            if(mOnRightInnerButtonClickListener != null){
                mOnRightInnerButtonClickListener.onClick();
            }
            return;
        }
        switch (paramView.getId()) {
            default:
                return;
            case ID_LEFT_BUTTON:  //通过用户日志工具记录至ubt上
                UBTLogUtil.logAction("c_back", null);
                if (mOnTitleClickListener != null){
                    mOnTitleClickListener.onLogoClick(paramView);
                }
                if (bLeftButtonBack) {
                    sendKeyBackEvent();
                }
                return;
            case ID_RIGHT_BUTTON:
                UBTLogUtil.logAction("c_finish", null);
                //通过用户日志工具记录至ubt上
                if (null != mOnTitleClickListener) {
                    mOnTitleClickListener.onButtonClick(paramView);
                }
                return;
            case ID_TITLE:
                if (null != mOnTitleClickListener) {
                    mOnTitleClickListener.onTitleClick(paramView);
                }
                return;
        }
    }

    /**
     * Replaces the left button with a drawable-based one, even if it was text or iconfont before,
     * and re-adds it in a 55dp slot.
     */
    public void setBtnLeftDrawable(Drawable paramDrawable)
    {
        mBtnLeftDrawable = paramDrawable;
        if (mLeftBtnView != null)
        {
            removeView(mLeftBtnView);
        }
        initIconBtnView();
        if (mLeftBtnView != null){
        mLeftBtnView.setId(ID_LEFT_BUTTON);
        mLeftBtnView.setClickable(true);
        mLeftBtnView.setOnClickListener(this);
        // 55dp wide, full height, pinned left and top, matching the slot from setupChildViews.
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(),BTN_DEFAULT_HEIGHT), -1);
        localLayoutParams.addRule(9, -1);
        localLayoutParams.addRule(10, -1);
        addView(mLeftBtnView, localLayoutParams);
        }
    }

    public void setBtnRightTextColor()
    {
        if ((mRightBtnView != null) && ((this.mRightBtnView instanceof TextView)))
        {
            TextView localTextView = (TextView)this.mRightBtnView;
            int localColor = getResources().getColor(R.color.common_title_right_btn_comm_text_selector);
            localTextView.setTextColor(localColor);
        }
    }

    /**
     * mLeftBtnView is null when the left button is hidden, so this needs a left button to exist.
     */
    public void setLeftButtonContentDescription(String buttonDesc){
        mLeftBtnView.setContentDescription(buttonDesc);
    }

    public void setLeftButtonIconfontColor(int paramInt){
        if (mBtnLeftIconfont != null) {
            mBtnLeftIconfont.setTextColor(paramInt);
        }
    }

    public void setLeftButtonVisible(int paramInt)
    {
        if (this.mLeftBtnView != null){
            mLeftBtnView.setVisibility(paramInt);
        }
    }

    /**
     * Only applies when the centre group exists. Otherwise the listener is dropped.
     */
    public void setOnCenterTabItemClickListener(CtripTitleGroupButton.OnTabItemSelectedListener paramOnTabItemSelectedListener) {
        if (isShowCenterGroupBtn) {
            ctripTitleGroupButton.setOnTabItemSelectedListener(paramOnTabItemSelectedListener);
        }

    }

    public void setOnRightInnerButtonClickListener(OnRightInnerButtonClickListener onRightInnerButtonClickListener){
        this.mOnRightInnerButtonClickListener = onRightInnerButtonClickListener;
    }

    public void setOnTitleClickListener(OnTitleClickListener paramOnTitleClickListener)
    {
        mOnTitleClickListener = paramOnTitleClickListener;
    }

    /**
     * Does nothing before the child views exist. Null or empty text hides the subtitle. Otherwise
     * the XML style, or the default when it is -1, is applied before the text.
     */
    public void setSubTitleText(String paramString)
    {
        if (mSubTitleTextView == null) {
            return;
        }
        if (StringUtil.emptyOrNull(paramString)) {
            mSubTitleTextView.setVisibility(View.GONE);
        } else {
            mSubTitleTextView.setVisibility(View.VISIBLE);
            TextView localTextView = mSubTitleTextView;
            Context localContext = getContext();
            int i = nSubTextStyleId;
            if (i == -1) {
                i = SUB_TITLE_TEXT_DEFAULT_STYLE;
            }

            localTextView.setTextAppearance(localContext, i);
            mSubTitleTextView.setText(paramString);
        }
    }

    public void setTitleBtnView(View paramView) {
        setTitleBtnView(paramView, 0.0F, 0.0F);
    }

    /**
     * Does nothing when there is no right button. False makes it GONE, so it takes no layout
     * space.
     */
    public void setTitleBtnVisibleIfNull(boolean paramBoolean) {
        if (mRightBtnView == null) {
            return;
        }
        if (paramBoolean) {
            mRightBtnView.setVisibility(View.VISIBLE);
        } else {
            mRightBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * A resource id of 0 clears the right button drawable rather than its background.
     */
    public void setTitleButtonBackground(int paramInt) {
        if (paramInt != 0) {
            setTitleButtonBackground(getResources().getDrawable(paramInt));
        } else {
            setTitleButtonDrawable(null);
        }
    }

    public void setTitleButtonDrawable(int paramInt) {
        if (paramInt != 0) {
            setTitleButtonDrawable(getResources().getDrawable(paramInt));
        } else {
            setTitleButtonDrawable(null);
        }
    }

    public void setTitleButtonEnable(boolean paramBoolean){
        mRightBtnView.setEnabled(paramBoolean);
    }

    /**
     * Creates a text right button when none is attached, then puts the icon on its left. If
     * mRightBtnView is attached and is not a TextView, the cast throws ClassCastException.
     */
    public void setTitleButtonIfRightBtnNull(int paramInt) {
        if ((this.mRightBtnView == null) || (this.mRightBtnView.getParent() == null)) {
            this.mRightBtnView = new TextView(getContext());
            this.mRightBtnView.setId(ID_RIGHT_BUTTON);
            this.mRightBtnView.setClickable(true);
            this.mRightBtnView.setOnClickListener(this);
            RelativeLayout.LayoutParams localLayoutParams =
                    new RelativeLayout.LayoutParams(this.nBtnRightWidth, -1);
            localLayoutParams.addRule(11, -1);
            localLayoutParams.addRule(15, -1);
            addView(this.mRightBtnView, localLayoutParams);
        }
        TextView rightTextView = (TextView) this.mRightBtnView;
        // paramInt must be a valid drawable resource id, since no 0 check is done here.
        Drawable localDrawable = getResources().getDrawable(paramInt);
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(localDrawable, null, null, null);
        if (this.mBtnBgDrawable != null) {
            rightTextView.setBackgroundDrawable(this.mBtnBgDrawable);
        }
    }

    public void setTitleButtonText(int paramInt) {
        if (paramInt != 0) {
            setTitleButtonText(getResources().getString(paramInt));
        } else {
            setTitleButtonText(null);
        }
    }

    public void setTitleButtonTextColor(ColorStateList paramColorStateList) {
        if (paramColorStateList == null) {
            return;
        }
        if ((this.mRightBtnView instanceof TextView)) {
            ((TextView) this.mRightBtnView).setTextColor(paramColorStateList);
        }
    }

    public void setTitleButtonVisibility(int paramInt) {
        if (mRightBtnView != null) {
            mRightBtnView.setVisibility(paramInt);
        }
    }

    public void setTitleButtonVisible(boolean paramBoolean) {
        setTitleButtonVisible(paramBoolean, false);
    }

    public void setTitleLeftButtonText(int paramInt) {
        if (paramInt != 0) {
            setTitleLeftButtonText(getResources().getString(paramInt));
        } else {
            setTitleLeftButtonText(null);
        }
    }

    public void setTitleText(int paramInt) {
        if (paramInt != 0) {
            setTitleText(getResources().getString(paramInt));
        } else {
            setTitleText(null);
        }
    }

    public void setTitleTextAppearance(int paramInt) {
        mTitleTextView.setTextAppearance(getContext(), paramInt);
    }

    /**
     * Values of 0 or less, or a call before setup, change nothing. 1 means a single line, and n >
     * 1 allows up to n lines, with the end ellipsized.
     */
    public void setTitleTextMultiLine(int paramInt) {
        if ((paramInt > 0) && (mTitleTextView != null)) {
            if (paramInt > 1) {
                mTitleTextView.setSingleLine(false);
                mTitleTextView.setMaxLines(paramInt);
            } else {
                mTitleTextView.setSingleLine(true);
            }
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * The view is added centred on both axes, on top of the existing title block, which stays as
     * it is.
     */
    public void setTitleView(View paramView) {
        RelativeLayout.LayoutParams localLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, -2);
        localLayoutParams.addRule(14, -1);
        localLayoutParams.addRule(15, -1);
        addView(paramView, localLayoutParams);
    }

    /**
     * Width and height are in dp, and 0 becomes 0px. Any old right button is detached first, so a
     * null view just removes it. The new view gets ID_RIGHT_BUTTON so onClick treats it as the
     * right button.
     */
    public void setTitleBtnView(View imageView, float paramFloat1, float paramFloat2) {
        if (mRightBtnView != null) {
            mRightBtnView.setOnClickListener(null);
            removeView(mRightBtnView);
            mRightBtnView = null;
        }
        if (imageView == null) {
            return;
        }
        int nBtnRightWidth = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(),paramFloat1);
        int nBtnRightHeight = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(),paramFloat2);
        RelativeLayout.LayoutParams localLayoutParams =
                new RelativeLayout.LayoutParams(nBtnRightWidth, nBtnRightHeight);
        localLayoutParams.addRule(11, -1);
        localLayoutParams.addRule(15, -1);
        addView(imageView, localLayoutParams);
        imageView.setId(ID_RIGHT_BUTTON);
        imageView.setOnClickListener(this);
        mRightBtnView = imageView;
    }

    /**
     * The second flag fades in or out only when visibility actually changes. mRightBtnView must be
     * non-null.
     */
    public void setTitleButtonVisible(boolean paramBoolean1, boolean paramBoolean2) {
        if (paramBoolean1) {
            if ((this.mRightBtnView.getVisibility() != View.VISIBLE) && (paramBoolean2)) {
                this.mRightBtnView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.common_fade_in));
            }
            this.mRightBtnView.setVisibility(View.VISIBLE);
        } else {
            if ((this.mRightBtnView.getVisibility() == View.VISIBLE) && (paramBoolean2)) {
                this.mRightBtnView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.common_fade_out));
            }
            this.mRightBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * TextView buttons show the drawable on the left of the text. ImageView buttons show it as the
     * image and get the stored background only when they have none.
     */
    private void setTitleButtonDrawable(Drawable paramDrawable) {
        if ((this.mRightBtnView instanceof TextView)) {
            TextView localTextView = (TextView) this.mRightBtnView;
            localTextView.setCompoundDrawablesWithIntrinsicBounds(paramDrawable, null, null, null);
            if (this.mBtnBgDrawable != null) {
                localTextView.setBackgroundDrawable(this.mBtnBgDrawable);
            }
        } else if ((this.mRightBtnView instanceof ImageView)) {
            ImageView localImageView = (ImageView) this.mRightBtnView;
            localImageView.setImageDrawable(paramDrawable);
            if ((this.mBtnBgDrawable != null) && (localImageView.getBackground() == null)) {
                localImageView.setBackgroundDrawable(this.mBtnBgDrawable);
            }
        }
    }

    /**
     * Only TextView or ImageView right buttons take a new background. When the view has already
     * been measured, its current width is fixed so the new background does not resize it.
     */
    public void setTitleButtonBackground(Drawable paramDrawable) {
        if (((this.mRightBtnView instanceof TextView)) || ((this.mRightBtnView instanceof ImageView))) {
            if (mBtnBgDrawable != null) {
                // Clearing the callback detaches the old drawable before it is replaced.
                mBtnBgDrawable.setCallback(null);
                mBtnBgDrawable = null;
            }
            mBtnBgDrawable = paramDrawable;
            mRightBtnView.setBackgroundDrawable(paramDrawable);
            if (paramDrawable != null) {
                int i = mRightBtnView.getMeasuredWidth();
                if (i > 0) {
                    RelativeLayout.LayoutParams localRelativeLayout =
                            (RelativeLayout.LayoutParams) mRightBtnView.getLayoutParams();
                    localRelativeLayout.width = i;
                    mRightBtnView.setLayoutParams(localRelativeLayout);
                }
            }
        }
    }

    /**
     * Empty text and calls off the main thread are ignored, so setting text from a worker thread
     * does nothing.
     */
    public void setTitleButtonText(CharSequence paramCharSequence) {
        if ((paramCharSequence == null) || (paramCharSequence.length() == 0)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams localLayoutParams;
        int i;

        if (mRightBtnView == null) {
            TextView localTextView = new TextView(getContext());
            localTextView.setGravity(17);
            i = nBtnTextPadding;
            localTextView.setPadding(i, 0, i, 0);
            localTextView.setSingleLine(true);
            localTextView.setEllipsize(TextUtils.TruncateAt.END);
            localTextView.setId(ID_RIGHT_BUTTON);
            localTextView.setTextColor(getResources().getColorStateList(R.color.common_title_btn_comm_text_selector));
            localTextView.setClickable(true);
            mRightBtnView = localTextView;
            // A newly made text button is 55dp wide and full height, and that width is the limit
            // used to measure the text below.
            nBtnRightWidth = DeviceUtil.getPixelFromDip(localDisplayMetrics, BTN_DEFAULT_HEIGHT);
            nBtnRightHeight = LayoutParams.MATCH_PARENT;
            mRightBtnView.setOnClickListener(this);
            localLayoutParams = new RelativeLayout.LayoutParams(nBtnRightWidth, nBtnRightHeight);
            localLayoutParams.addRule(11, -1);
            localLayoutParams.addRule(15, -1);
            addView(mRightBtnView, localLayoutParams);
        }

        if ((mRightBtnView instanceof TextView)) {
            TextView localTextView = (TextView) mRightBtnView;
            localTextView.setIncludeFontPadding(false);
            // Without an XML style, the default style is tried first, and the small style is used
            // when the text reaches the button width.
            if (nBtnTextStyleId == -1) {
                localTextView.setTextAppearance(getContext(), BTN_TEXT_DEFAULT_STYLE);
                if (isOverTextView(paramCharSequence.toString(), localTextView, nBtnRightWidth)) {
                    localTextView.setTextAppearance(getContext(), BTN_TEXT_SMALL_STYLE);
                }
            } else {
                localTextView.setTextAppearance(getContext(), nBtnTextStyleId);
            }
            localTextView.setText(paramCharSequence);
            // The listener is cleared and then set again, so the button ends up with this view as
            // its only listener.
            localTextView.setOnClickListener(null);
            localTextView.setBackgroundDrawable(null);
            localTextView.setOnClickListener(this);
            // On the first text set with no background, the default background is stored and the
            // slot is set to 55dp by full height. Later calls keep the existing size.
            if (mBtnBgDrawable == null) {
                    mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
                nBtnRightWidth = DeviceUtil.getPixelFromDip(localDisplayMetrics, BTN_DEFAULT_HEIGHT);
                nBtnRightHeight = LayoutParams.MATCH_PARENT;
                localLayoutParams = (RelativeLayout.LayoutParams) localTextView.getLayoutParams();
                localLayoutParams.width = nBtnRightWidth;
                localLayoutParams.height = nBtnRightHeight;
                localTextView.setLayoutParams(localLayoutParams);
            }

            localTextView.setBackgroundDrawable(mBtnBgDrawable);
            // A right drawable given in XML replaces the background applied on the line above.
            if (mBtnRightDrawable != null) {
                localTextView.setBackgroundDrawable(mBtnRightDrawable);
            }
        }
    }

    /**
     * Only a text left button is changed. Empty text also removes its click handling and
     * background, so it no longer responds.
     */
    public void setTitleLeftButtonText(CharSequence paramCharSequence) {
        if ((this.mLeftBtnView instanceof TextView)) {
            TextView localTextView = (TextView) this.mLeftBtnView;
            localTextView.setText(paramCharSequence);
            if ((paramCharSequence == null) || (paramCharSequence.length() == 0)) {
                localTextView.setOnClickListener(null);
                localTextView.setBackgroundDrawable(null);
            } else {
                localTextView.setOnClickListener(this);
                if (mBtnBgDrawable != null) {
                    localTextView.setBackgroundDrawable(mBtnBgDrawable);
                }
            }
        }
    }

    /**
     * Null is ignored, while empty text is set. Text wider than the title width switches to the
     * small style, measured again. If it still does not fit, it is aligned left and vertically
     * centred (19) so the start stays visible. Otherwise it stays centred (17).
     */
    public void setTitleText(CharSequence paramCharSequence) {
        if (paramCharSequence == null) {
            return;
        }
        if (isOverTextView(paramCharSequence.toString(), this.mTitleTextView, this.nTitleWidth)) {
            TextView localTextView = this.mTitleTextView;
            Context localContext = getContext();
            int i = this.nTitleTextSmallStyleId;
            if (i == -1) {
                i = TITLE_TEXT_DEFAULT_STYLE_SMALL;
            }
            localTextView.setTextAppearance(localContext, i);
            if (isOverTextView(paramCharSequence.toString(), this.mTitleTextView, this.nTitleWidth)) {
                this.mTitleTextView.setGravity(19);
            } else {
                this.mTitleTextView.setGravity(17);
            }
        } else {
            // Fitting text always gets the normal style back, so an earlier switch to the small
            // style is undone.
            if (this.nTextStyleId != -1) {
                this.mTitleTextView.setTextAppearance(getContext(), this.nTextStyleId);
            } else {
                this.mTitleTextView.setTextAppearance(getContext(), TITLE_TEXT_DEFAULT_STYLE);
            }
            this.mTitleTextView.setGravity(17);
        }

        this.mTitleTextView.setText(paramCharSequence);
    }

    public void setBtnRightTextColor(int paramColorId) {
        if ((mRightBtnView != null) && ((this.mRightBtnView instanceof TextView))) {
            ((TextView) this.mRightBtnView).setTextColor(getResources().getColor(paramColorId));
        }
    }


    public CtripTitleView(Context context) {
        this(context, null);
    }

    /**
     * Attributes must be read before the children are built, because setupChildViews decides which
     * left and right buttons to create from the fields filled in here.
     */
    public CtripTitleView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initFromAttributes(paramContext, paramAttributeSet);
        setupChildViews(paramContext);
    }
    /**
     * 构造函数
     * @param paramContext 上下文
     * @param paramShowLeftBtn 是否显示左侧按钮
     */
    public CtripTitleView(Context paramContext, boolean paramShowLeftBtn) {
        // Without an AttributeSet the defaults from initFromAttributes apply, but the left button
        // flag and the back behaviour both follow the argument given here.
        super(paramContext);
        // This must be set before initFromAttributes, which leaves bShowLeftBtn untouched on the
        // null path, so the value passed here survives.
        this.bShowLeftBtn = paramShowLeftBtn;
        this.bLeftButtonBack = paramShowLeftBtn;
        initFromAttributes(paramContext, null);
        setupChildViews(paramContext);
    }

    public static abstract interface OnTitleClickListener
    {
        public abstract void onButtonClick(View paramView);

        public abstract void onLogoClick(View paramView);

        public abstract void onTitleClick(View paramView);
    }

    /**
     * A listener that does nothing, so callers override only the callbacks they need.
     */
    public static class SimpleTitleClickListener implements CtripTitleView.OnTitleClickListener {

        public void onButtonClick(View paramView) {
        }

        public void onLogoClick(View paramView) {
        }

        public void onTitleClick(View paramView) {
        }


    }

    public static abstract interface OnRightInnerButtonClickListener
    {
        public abstract void onClick();
    }
}
