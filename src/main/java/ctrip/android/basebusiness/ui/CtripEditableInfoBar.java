/*
 * A single form row laid out horizontally: a title label, an editable field and optional trailing
 * image icons. The constructor first reads XML attributes into the protected fields and then
 * builds the children from those fields, so the fields must be set before setupChildViews runs.
 * Most public setters forward to the wrapped edit widget or to its inner EditText.
 * setTitleViewDrawable switches the row into a radio-like selection mode. In that mode the
 * selected flag picks the title and value styles, controls whether the edit icon shows, and
 * decides which SelectCheckRoomListener callback a title click fires.
 */
package ctrip.android.basebusiness.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.ui.keyboard.CtripKeyboardType;
import ctrip.android.basebusiness.ui.text.CtripEditText;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.imm.CtripInputMethodManager;
import ctrip.foundation.util.DeviceUtil;

/**
 * Children are added in order: the title first, the edit widget second, then any ImageViews.
 * hidenRightEditIcon finds icons by the ImageView type, not by index.
 */
public class CtripEditableInfoBar extends LinearLayout {
    //!-------------默认属性
    protected static final int TITLE_DEFAULT_STYLE = R.style.CtripEditableInfoBarTitleTextStyle;
    protected static final int EDITTEXT_DEFAULT_STYLE = R.style.CtripEditTextDefaultStyle;
    /**
     * This is a color resource id, not a color value. setupChildViews resolves it with
     * getResources().getColor before passing it to the edit widget.
     */
    protected static final int EDITTEXT_HINT_COLOR = R.color.common_edit_text_defalut_hint_color;


    //！-----------是否有箭头、是否为必填字段、标题和编辑框内容的style，如果为空则使用默认
    protected boolean bIsNecessary;
    /**
     * Read only inside setupChildViews, so it takes effect only when the children are built.
     */
    protected boolean bHasArrow;

    protected int nTitleStyle = TITLE_DEFAULT_STYLE;
    protected String mTiltleValue; //标题内容

    /**
     * Only the attribute branch assigns this field. Without attributes it stays 0, and 0 is what
     * gets passed to setEditTextStyle.
     */
    protected int nEditStyle;
    protected String mHintValue; //Edit hint内容
    protected int nEditInputType = InputType.TYPE_CLASS_TEXT; //Edit input type
    /**
     * The sentinel -1 means no LengthFilter is installed. A value such as 11 installs a filter
     * that stops input at 11 characters.
     */
    protected int nEditMaxLength = -1; //Edit max length ,-1为不设限制
    protected int nHintColor = EDITTEXT_HINT_COLOR;
    protected boolean bIsNeedClear = true; //false为不需要



    //!--------------swichbar里的一些可选属性------------------------------------//

    protected int nIconHeight = 0;
    /**
     * Icon size in pixels, 0 when no attribute gives it. It is passed unchanged to
     * setCompoundDrawable together with the direction index held in nDrawableDirection.
     */
    protected int nIconWidth = 0;
    protected int nDrawableDirection = 0;
    /**
     * Both constructor paths default this to 8 dip converted to pixels with the display metrics.
     */
    protected int nDrawablePadding;
    protected Drawable mIconDrawable; //标题的icon

    protected CtripTextView mTitleTextView;
    protected CtripEditText mEditText;

    /**
     * Receives title clicks in selection mode. While it is null, those clicks do nothing.
     */
    private CtripEditableInfoBar.SelectCheckRoomListener mTitleViewCallBackListener;

    /**
     * Gates the title click callbacks. Setting it false also disables the inner EditText.
     */
    private boolean isCanSelect = true;

    /**
     * The selected state in selection mode. It decides which callback a title click fires and
     * whether the edit icon hides when focus is lost.
     */
    private boolean isRadioSelect = false;

    public CtripEditableInfoBar(Context context) {
        // Passing null attributes sends initFromAttributes into its else branch, so only the
        // drawable padding is computed and every other field keeps its initializer.
        this(context, null);
    }

    public CtripEditableInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must run before setupChildViews, because building the children reads every field
        // assigned here.
        initFromAttributes(context, attrs);
        setupChildViews(context);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            // Any attribute missing from the XML falls back to the default given in each getter
            // call below.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtripEditableInfoBar);
            bIsNecessary = a.getBoolean(R.styleable.CtripEditableInfoBar_editableinfo_is_necessary, false);
            bHasArrow = a.getBoolean(R.styleable.CtripEditableInfoBar_editableinfo_need_arrow, false);
            bIsNeedClear = a.getBoolean(R.styleable.CtripEditableInfoBar_editableinfo_need_clear, true);

            nTitleStyle = a.getResourceId(R.styleable.CtripEditableInfoBar_editableinfo_title_appearance, TITLE_DEFAULT_STYLE);
            mTiltleValue = a.getString(R.styleable.CtripEditableInfoBar_editableinfo_title_value);

            nEditStyle = a.getResourceId(R.styleable.CtripEditableInfoBar_editableinfo_edit_appearance, EDITTEXT_DEFAULT_STYLE);
            mHintValue = a.getString(R.styleable.CtripEditableInfoBar_editableinfo_hint_value);
            nEditInputType = a.getInt(R.styleable.CtripEditableInfoBar_editableinfo_inputType, InputType.TYPE_CLASS_TEXT);
            nHintColor = a.getResourceId(R.styleable.CtripEditableInfoBar_editableinfo_hint_color, EDITTEXT_HINT_COLOR);
            nEditMaxLength = a.getInt(R.styleable.CtripEditableInfoBar_editableinfo_edit_maxLength, -1);

            //!-------------swichbar所需属性
            mIconDrawable = a.getDrawable(R.styleable.CtripEditableInfoBar_editableinfo_drawable);
            nDrawablePadding = a.getDimensionPixelSize(R.styleable.CtripEditableInfoBar_editableinfo_drawable_padding,
                    DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), 8f));
            nIconWidth = a.getDimensionPixelSize(R.styleable.CtripEditableInfoBar_editableinfo_drawable_width, 0);
            nIconHeight = a.getDimensionPixelSize(R.styleable.CtripEditableInfoBar_editableinfo_drawable_height, 0);
            nDrawableDirection = a.getInt(R.styleable.CtripEditableInfoBar_editableinfo_drawable_direction, 0);
            // Recycling hands the TypedArray back for reuse, so it must not be read after this
            // line.
            a.recycle();
        } else {
            nDrawablePadding = DeviceUtil.getPixelFromDip(getResources().getDisplayMetrics(), 8f);
        }
    }

    /**
     * Creates new children each time it is called and appends them with addView. It is public, but
     * the constructor already calls it once.
     */
    public void setupChildViews(Context context) {

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // Title Text
        mTitleTextView = new CtripTextView(context);
        // Lets the title take focus on touch. setTitleViewDrawable later turns this off.
        mTitleTextView.setFocusable(true);
        mTitleTextView.setFocusableInTouchMode(true);
        // Width 0 with weight 1, against weight 2 for the edit widget, splits the row's width one
        // to two. For example, 300px gives the title 100px and the edit widget 200px.
        LayoutParams titleText_lp = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.0f);
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleTextView.setTextAppearance(getContext(), nTitleStyle);
        if (mIconDrawable != null) {
            mTitleTextView.setCompoundDrawable(mIconDrawable, nDrawableDirection, nIconWidth, nIconHeight);
        }
        // The padding is applied whether or not an icon exists.
        mTitleTextView.setCompoundDrawablePadding(nDrawablePadding);

        // Setting the title through setTitleText makes the required marker apply when bIsNecessary
        // is true.
        setTitleText(mTiltleValue);
        this.addView(mTitleTextView, titleText_lp);


        // Edit Text
        mEditText = new CtripEditText(context);
        mEditText.setEditorHint(mHintValue);
        mEditText.setInputType(nEditInputType);
        mEditText.setEditTextStyle(nEditStyle);
        mEditText.setGravity(Gravity.CENTER_VERTICAL);

        mEditText.setContentDescription("edit_text_description");
        // The color is resolved here because the setter receives a color value, not a resource id.
        setEditorHintColor(getResources().getColor(nHintColor));
        // Resource 0 removes the background.
        mEditText.setBackgroundResource(0); //!-----Edit 背景色透明

        if (nEditMaxLength != -1) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(nEditMaxLength);
            mEditText.setEditorFilters(filters);
        }

        LayoutParams edit_text_lp = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 2.0f);

        this.addView(mEditText, edit_text_lp);


        // The arrow is appended after the edit widget, so it sits at the right end. Being an
        // ImageView, it is also shown and hidden by hidenRightEditIcon.
        if (bHasArrow) {
            ImageView mArrowImageView = new ImageView(context);
            mArrowImageView.setImageResource(R.drawable.common_icon_arrow);
            LayoutParams arrow_image_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            arrow_image_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            this.addView(mArrowImageView, arrow_image_lp);
        }
    }

    /**
     * unSelectEventCallBack fires when the bar is currently selected, and sendEventCallBack fires
     * when it is not.
     */
    public interface SelectCheckRoomListener {
        void unSelectEventCallBack(CtripEditableInfoBar bar);

        void sendEventCallBack(CtripEditableInfoBar bar);
    }

    public void setTitleText(String strTitle) {
        // bIsNecessary is read only here, so setIsNecessary affects the title only on the next
        // setTitleText call.
        if (bIsNecessary) {
            mTitleTextView.setCompoundDrawable(getResources().getDrawable(R.drawable.common_icon_required), 0, 0, 0);
        }
        mTitleTextView.setText(strTitle);
    }

    public void setTitleText(int strTitleId) {
        // An id of 0 is ignored and no resource lookup happens.
        if (strTitleId != 0) {
            setTitleText(getResources().getString(strTitleId));
        }
    }

    public void setTitleStyle(int resId) {
        mTitleTextView.setTextAppearance(getContext(), resId);
    }

    public void setEditorText(String strValue) {
        mEditText.setEditorText(strValue);
    }

    public void setEditorHint(String strValue) {
        mEditText.setEditorHint(strValue);
    }

    public void setEditorHint(int resId) {
        setEditorHint(getResources().getString(resId));
    }

    public void setEditorTextStyle(int resId) {
        mEditText.setEditTextStyle(resId);
    }

    public void setEditorHintColor(int resId) {
        mEditText.setEditorHintColor(resId);
    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels (sp).
     */
    public void setEditorTextSize(float size) {
        mEditText.getmEditText().setTextSize(size);
    }

    public void setEditorFilters(InputFilter[] filter) {
        if (filter != null)
            mEditText.setEditorFilters(filter);
    }

    public void cleanEditorText() {
        // Clears the field by writing an empty string.
        mEditText.setEditorText("");
    }

    public CtripEditText getEditText() {
        return mEditText;
    }

    //--------------------------通用--------------------------------------//

    public void setEditorWatchListener(TextWatcher watcher) {
        mEditText.setEditorWatchListener(watcher);
    }

    public void removeEditorWatchListener(TextWatcher watcher) {
        if (watcher != null)
            mEditText.removeEditorWatchListener(watcher);
    }

    public String getEditorText() {
        return mEditText.getEditorText();
    }

    public boolean isNecessary() {
        return bIsNecessary;
    }

    public void setIsNecessary(boolean b) {
        bIsNecessary = b;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state spreads to the container's clickability, the inner EditText and the title,
        // so all of them switch together.
        super.setEnabled(enabled);
        setClickable(enabled);
        mEditText.getmEditText().setEnabled(enabled);
        mTitleTextView.setEnabled(enabled);
    }

    /**
     * Each call with a non-null drawable appends one more ImageView. It starts INVISIBLE and has a
     * 10 dip right margin. A null drawable adds nothing.
     */
    public void setRightEditIcon(Drawable drawable) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (drawable != null) {
            ImageView mArrowImageView = new ImageView(getContext());
            mArrowImageView.setVisibility(View.INVISIBLE);
            mArrowImageView.setImageDrawable(drawable);
            LayoutParams arrow_image_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arrow_image_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            arrow_image_lp.rightMargin = DeviceUtil.getPixelFromDip(metrics, 10f);
            this.addView(mArrowImageView, arrow_image_lp);
        }
    }

    /**
     * The state is a View visibility constant, applied to every ImageView child: the arrow from
     * setupChildViews and each icon added by setRightEditIcon.
     */
    public void hidenRightEditIcon(int state) {
        for (int i = 0; i < getChildCount(); i++) {
            View image = getChildAt(i);
            if (image instanceof ImageView) {
                ((ImageView) image).setVisibility(state);
            }
        }
    }

    /**
     * Replaces both children's params with zero-width weighted ones. For example, weights 1 and 3
     * give the title a quarter of the width.
     */
    public void setLayoutParams(float leftWeight, float rightWeight) {
        LayoutParams pm = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT, leftWeight);
        mTitleTextView.setLayoutParams(pm);
        LayoutParams pm1 = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT, rightWeight);
        mEditText.setLayoutParams(pm1);


    }

    public boolean getCanSelect() {
        return isCanSelect;
    }

    public void setCanSelect(boolean canSelect) {
        isCanSelect = canSelect;
        // Only disables the field. Passing true does not enable it again.
        if (!canSelect) {
            mEditText.getmEditText().setEnabled(false);
        }
    }

    public boolean getCurrentSelectStatus() {
        return isRadioSelect;
    }

    /**
     * Changes only the flag. Styles, icon visibility and the EditText's enabled state stay as they
     * are, unlike in setTitleViewDrawable.
     */
    public void setCurrentSelectStatus(boolean currentSelected) {
        isRadioSelect = currentSelected;
    }

    /**
     * Switches into selection mode. The selected state sets the EditText's enabled state, the
     * styles and icon visibility. Each call adds another text watcher and another edit icon.
     */
    public void setTitleViewDrawable(Drawable iconDrawable, boolean currentSelected) {

        mTitleTextView.setFocusable(false);
        mTitleTextView.setFocusableInTouchMode(false);

        getmEditText().setEnabled(currentSelected);
        isRadioSelect = currentSelected;

        if (currentSelected) {
            setTitleAndValueStyle(R.style.CtripEditableInfoBarSelectTitleTextStyle, R.style.CtripEditableInfoBarSelectValueTextStyle);
        } else {
            setTitleAndValueStyle(R.style.CtripEditableInfoBarUnSelectTitleTextStyle, R.style.CtripEditableInfoBarUnSelectValueTextStyle);

        }

        // The clear button is hidden now, and mRoomInputTextWatch keeps hiding it after every
        // edit.
        showClearButton(false);

        mEditText.getmEditText().addTextChangedListener(mRoomInputTextWatch);
        // Replaces any focus listener on the inner EditText, so the edit icon follows focus from
        // here on.
        mEditText.getmEditText().setOnFocusChangeListener(mCtripEditorFocusChangedListener);

        Drawable drawable = getResources().getDrawable(R.drawable.common_icon_common_edit);
        setRightEditIcon(drawable);

        // The edit icon starts visible only when the bar is selected.
        hidenRightEditIcon(currentSelected ? View.VISIBLE : View.INVISIBLE);

        if (iconDrawable != null) {
            // The icon goes at direction index 0, using the pixel sizes read from the attributes.
            mTitleTextView.setCompoundDrawable(iconDrawable, 0, nIconWidth, nIconHeight);
            mTitleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: when the bar can be selected and is selected, a click fires
                    // unSelectEventCallBack. When it is not selected, the click fires
                    // sendEventCallBack. Neither path changes isRadioSelect, so the listener must
                    // update it through setCurrentSelectStatus or setTitleViewDrawable.
                    if (isCanSelect) {
                        if (isRadioSelect) {
                            if (mTitleViewCallBackListener != null) {
                                mTitleViewCallBackListener.unSelectEventCallBack(CtripEditableInfoBar.this);
                            }
                        } else {
                            if (mTitleViewCallBackListener != null) {
                                mTitleViewCallBackListener.sendEventCallBack(CtripEditableInfoBar.this);
                            }
                        }
                    }
                }
            });
        }
    }

    public void setTitleAndValueStyle(int titleStyle, int valueStyle) {
        setTitleStyle(titleStyle);
        getmEditText().setTextAppearance(getContext(), valueStyle);
        // The hint color is set again after the appearance is applied, so the hint keeps the
        // default hint color.
        getmEditText().setHintTextColor(getResources().getColor(R.color.common_edit_text_defalut_hint_color));
    }

    /**
     * Gaining focus shows every ImageView child. Losing focus hides them only when the bar is not
     * selected, so a selected bar keeps its edit icon.
     */
    private View.OnFocusChangeListener mCtripEditorFocusChangedListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View paramView, boolean hasFocus) {
            if (!hasFocus) {
                if(!isRadioSelect){
                    hidenRightEditIcon(View.INVISIBLE);
                }
            } else {
                hidenRightEditIcon(View.VISIBLE);
            }
        }
    };

    /**
     * Passing null stops title clicks from reaching any listener.
     */
    public void setSelectTitleViewListener(CtripEditableInfoBar.SelectCheckRoomListener callBackListener) {
        this.mTitleViewCallBackListener = callBackListener;

    }

    private TextWatcher mRoomInputTextWatch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every text change, so the clear button stays hidden while the user types.
            showClearButton(false);
        }
    };

    public void setCtripKeyboard(boolean canUseIndiKB) {
        mEditText.setCtripKeyboard(canUseIndiKB);
    }

    public void setCtripKeyboard(boolean canUseIndiKB, CtripKeyboardType type, View nextView) {
        mEditText.setCtripKeyboard(canUseIndiKB, type, nextView);
    }

    public void setCtripKeyboard(boolean canUseIndiKB, int type, View nextView) {
        mEditText.setCtripKeyboard(canUseIndiKB, type, nextView);
    }

    public void setCtripKeyboard(boolean canUseIndiKB, View nextView) {
        mEditText.setCtripKeyboard(canUseIndiKB, nextView);
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    /**
     * Removes the focus listener set by setTitleViewDrawable, after which icon visibility no
     * longer follows focus.
     */
    public void setClearFocusChangeListenerNull() {
        mEditText.getmEditText().setOnFocusChangeListener(null);
    }

    /**
     * Gives the title a fixed pixel width. The edit widget's weight of 1 then fills all the
     * remaining width.
     */
    public void setLabelWidth(int width) {
        LayoutParams lp = new LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        mTitleTextView.setLayoutParams(lp);

        LayoutParams editParams = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.0f);
        mEditText.setLayoutParams(editParams);
    }

    public EditText getmEditText() {
        return mEditText.getmEditText();
    }

    public CtripTextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setSelection(int numbers) {
        mEditText.setSelection(numbers);


    }

    public void setCleanImg(int resId, int nIconWidth, int nIconHeight) {
        mEditText.setCleanImg(resId, nIconWidth, nIconHeight);
    }

    public void setCleanImg(int resId) {
        mEditText.setCleanImg(resId);
    }

    public void showClearButton(boolean bShow) {
        mEditText.showClearButton(bShow);
    }

    public void setEditFrameBg(Drawable bg) {
        mEditText.setBackgroundDrawable(bg);
    }

    /**
     * Focus is requested on the wrapper, then the soft keyboard is shown for the inner EditText.
     */
    public void requestEditFocus() {
        if (mEditText != null) {
            mEditText.requestFocus();
            mEditText.requestFocus();
            CtripInputMethodManager.showSoftInput(mEditText.getmEditText());
        }
    }

    public void showCtripKeyboard() {
        mEditText.showCtripKeyboard();
    }

    public void hideCtripKeyboard() {
        mEditText.hideCtripKeyboard();
    }

    public void showTitleTextView(boolean isShow) {
        if (mTitleTextView != null) {
            // GONE frees the title's space, so the weighted edit widget takes that width.
            mTitleTextView.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setMaxLength(int maxLength) {
        if (mEditText != null) {
            mEditText.setInputMaxLength(maxLength);
        }
    }

    @Override
    public void clearFocus() {
        if (mEditText != null) {
            View mSenderPicEditInputClearText = mEditText.findViewById(257);
            if (mSenderPicEditInputClearText != null) {
                mSenderPicEditInputClearText.setVisibility(View.GONE);
            }
        }
        super.clearFocus();
    }
}
