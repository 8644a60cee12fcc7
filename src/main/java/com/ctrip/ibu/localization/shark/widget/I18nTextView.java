/*
 * Shows a text view whose text can be a Shark key. Any text that I18nViewUtil treats as a key is
 * stored in textKey and displayed as the string Shark returns for this view's application id. The
 * id sits in a SharkApplicationHelper made in init from the layout attributes, with I18nConstant's
 * default as fallback, and is kept across saved instance state. Line spacing from attributes and
 * from text appearance styles is passed to TextViewAppearanceCompat. Key text that the base
 * constructor sets before init is held in cachedText and applied once the helper exists.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.appid.SharkApplicationHelper;
import com.ctrip.ibu.localization.shark.sharkeditor.I18nEditEventProxy;
import com.ctrip.ibu.localization.shark.util.I18nConstant;
import com.ctrip.ibu.localization.shark.util.I18nViewUtil;

public class I18nTextView extends AppCompatTextView implements II18nView {
    private Context context;

    //暂存初始化完成前设置的字符串
    private CharSequence cachedText;
    /**
     * Key of the text on screen, read by getI18nKey and looked up again by getI18nText. It is null
     * until key text is set after construction.
     */
    private String textKey;
    private SharkApplicationHelper sharkApplicationHelper;

    private I18nEditEventProxy eventProxy;

    public I18nTextView(Context context) {
        super(context);
        this.context = context;
        init(context, null, 0);
    }

    public I18nTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public I18nTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Takes the same attrs and style as the base constructor received, and runs before the
        // helper is created and before cached key text is replayed.
        TextViewAppearanceCompat.applyLineSpacingFromAttrs(this, attrs, defStyleAttr);

        sharkApplicationHelper = SharkApplicationHelper.create(context, attrs, defStyleAttr, defaultSharkApplicationId());

        // Any key text set by the base constructor was cached while the helper was null and is
        // applied now. This relies on cachedText having no field initializer, which would reset it
        // after the base constructor.
        if (!TextUtils.isEmpty(cachedText)) {
            setText(cachedText);
            cachedText = null;
        }
    }

    @Override
    public String defaultSharkApplicationId() {
        return I18nConstant.INSTANCE.getDefaultSharkID();
    }

    @Override
    public Context getI18nContext() {
        return context;
    }

    @Override
    public String getI18nKey() {
        return textKey;
    }

    @Override
    public String getI18nText() {
        return Shark.getStringWithAppid(getSharkApplicationId(), getI18nKey());
    }

    @Override
    public String getSharkApplicationId() {
        return sharkApplicationHelper.getSharkApplicationId();
    }

    @Override
    public TextView getI18nView() {
        return this;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only state from onSaveInstanceState below holds the application id; any other Parcelable
        // goes straight to the base class.
        if (state instanceof II18nView.SavedState) {
            II18nView.SavedState savedState = (II18nView.SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            sharkApplicationHelper.onRestoreInstanceState(savedState.sharkAppid, savedState.attrIdEnable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the base state with the helper's application id and attribute flag so recreation
        // restores both.
        II18nView.SavedState state = new II18nView.SavedState(superState);
        state.sharkAppid = sharkApplicationHelper.getSharkApplicationId();
        state.attrIdEnable = sharkApplicationHelper.sharkApplicationIdAttrEnable();
        return state;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setPreviewText(String text) {
        // Because text is a String, Java picks the fixed-arity setText(CharSequence) over the
        // varargs overloads, so key-form preview text is looked up and other text is shown as is.
        setText(text);
    }

    @Override
    public void setSharkApplicationId(String sharkApplicationId) {
        sharkApplicationHelper.setSharkApplicationId(sharkApplicationId);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text becomes an empty string, and textKey keeps its previous value.
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }

        String key = text.toString();
        // Keys are resolved only at runtime; the layout editor shows the raw key.
        if (I18nViewUtil.getInstance().isMultiLanKey(key) && !isInEditMode()) {
            //防止初次初始化调用到这里导致空指针
            if (sharkApplicationHelper == null) {
                // Still inside the base constructor: the key is held for init, and an empty string
                // is shown until then.
                cachedText = text;
                super.setText("", type);
                return;
            }
            //-- Shark unique identifier value, not modify it.
            textKey = key;
            //--
            super.setText(Shark.getStringWithAppid(getSharkApplicationId(), text.toString()), type);
        } else {
            super.setText(text, type);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // The base call runs first, then the same style resource goes to
        // TextViewAppearanceCompat.applyLineSpacingStyle, so its line-spacing result is applied
        // after the base call's.
        super.setTextAppearance(context, resId);
        TextViewAppearanceCompat.applyLineSpacingStyle(this, resId);
    }

    @Override
    public boolean sharkApplicationIdAttrEnable() {
        return sharkApplicationHelper.sharkApplicationIdAttrEnable();
    }

    public void setText(@StringRes int resid, Object... params) {
        // Formats a string resource with its arguments through Shark under this view's application
        // id and shows it; textKey is not changed.
        setText(Shark.getStringWithAppid(getSharkApplicationId(), resid, params));
    }

    /**
     * Sets textKey before the lookup so getI18nKey names the key, then shows Shark's formatted
     * string for it.
     */
    public void setText(String key, Object... args) {
        //-- Shark Unique identifier value, not modify it
        textKey = key;
        //--
        setText(Shark.getStringWithAppid(getSharkApplicationId(), key, args));
    }

}
