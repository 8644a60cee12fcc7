/*
 * Extends ToggleButton so that the text, the on label and the off label, when they are
 * multi-language keys, are shown as strings looked up through Shark under the view's Shark
 * application id. The id lives in a SharkApplicationHelper built in init, which runs only after
 * the super constructor returns. A key that arrives through setText before then is held in
 * cachedText and applied once the helper exists. The last key resolved is kept in textKey for
 * getI18nKey, and the application id is carried across save and restore by II18nView.SavedState.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.appid.SharkApplicationHelper;
import com.ctrip.ibu.localization.shark.sharkeditor.I18nEditEventProxy;
import com.ctrip.ibu.localization.shark.util.I18nConstant;
import com.ctrip.ibu.localization.shark.util.I18nViewUtil;

/**
 * ToggleButton with multi-language supports.
 */
public class I18nToggleButton extends ToggleButton implements II18nView {

    private I18nEditEventProxy eventProxy;
    private SharkApplicationHelper sharkApplicationHelper;
    /**
     * Shared by setText, setTextOn and setTextOff, so it holds whichever key was resolved last; it
     * stays null until a key is seen.
     */
    private String textKey;
    /**
     * Non-null only between a key reaching setText before init and init applying it.
     */
    private CharSequence cachedText;
    private Context context;

    /**
     * Maps null to an empty label and a key (outside the layout editor) to its Shark string,
     * recording the key in textKey; any other text is returned unchanged.
     */
    private CharSequence getI18nText(CharSequence originText) {
        CharSequence i18Text;
        if (originText == null) {
            i18Text = "";
        } else if (I18nViewUtil.getInstance().isMultiLanKey(originText.toString()) && !isInEditMode()) {
            textKey = originText.toString();
            i18Text = Shark.getStringWithAppid(getSharkApplicationId(), textKey);
        } else {
            i18Text = originText;
        }
        return i18Text;
    }

    /**
     * Must run after the super constructor: the helper is created first so the cached text and the
     * re-applied on and off labels are looked up with its application id. Because the labels are
     * applied after the text, a key among them replaces the text's key in textKey.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        sharkApplicationHelper = SharkApplicationHelper.create(context, attrs, defStyleAttr, defaultSharkApplicationId());

        if (!TextUtils.isEmpty(cachedText)) {
            setText(cachedText);
            cachedText = null;
        }

        setTextOn(getTextOn());
        setTextOff(getTextOff());
    }

    /**
     * May be overridden by subclasses.
     *
     * @return default Shark ApplicationId.
     */
    @Override
    public String defaultSharkApplicationId() {
        return I18nConstant.INSTANCE.getDefaultSharkID();
    }

    public I18nToggleButton(Context context) {
        super(context);

        this.context = context;
        init(context, null, 0);

    }

    public I18nToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init(context, attrs, 0);
    }

    public I18nToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init(context, attrs, defStyle);
    }

    @Override
    public Context getI18nContext() {
        return context;
    }

    @Override
    public TextView getI18nView() {
        return this;
    }

    @Override
    public String getI18nKey() {
        return textKey;
    }

    @Override
    public String getI18nText() {
        // Looks the stored key up again instead of returning the displayed text, so a changed
        // application id is reflected.
        return Shark.getStringWithAppid(getSharkApplicationId(), getI18nKey());
    }

    @Override
    public String getSharkApplicationId() {
        return sharkApplicationHelper.getSharkApplicationId();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only state written by onSaveInstanceState is unwrapped; any other Parcelable goes
        // straight to the superclass.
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
        final Parcelable superState = super.onSaveInstanceState();
        final II18nView.SavedState ss = new II18nView.SavedState(superState);
        ss.sharkAppid = sharkApplicationHelper.getSharkApplicationId();
        // The attribute flag is saved next to the id so that restore hands the helper both values.
        ss.attrIdEnable = sharkApplicationHelper.sharkApplicationIdAttrEnable();
        return ss;
    }

    @Override
    public void setPreviewText(String previewText) {
        setText(previewText);
    }

    @Override
    public void setSharkApplicationId(String sharkApplicationId) {
        sharkApplicationHelper.setSharkApplicationId(sharkApplicationId);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text clears the view and never reaches the key check.
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }

        // Plain text, and keys inside the layout editor, are shown as given.
        if (!I18nViewUtil.getInstance().isMultiLanKey(text.toString()) || isInEditMode()) {
            super.setText(text, type);

        } else if (sharkApplicationHelper == null) {
            // called from the super constructor before init(); applied later in init()
            cachedText = text;
            // A blank is shown meanwhile so the raw key is not displayed before init resolves it.
            super.setText("", type);

        } else {
            textKey = text.toString();
            String i18Text = Shark.getStringWithAppid(getSharkApplicationId(), text.toString());
            super.setText(i18Text, type);
        }
    }

    @Override
    public void setTextOff(CharSequence text) {
        // Both labels pass through getI18nText, so a null label becomes empty and a key label is
        // resolved and recorded in textKey.
        super.setTextOff(getI18nText(text));
    }

    @Override
    public void setTextOn(CharSequence text) {
        super.setTextOn(getI18nText(text));
    }

    @Override
    public boolean sharkApplicationIdAttrEnable() {
        return sharkApplicationHelper.sharkApplicationIdAttrEnable();
    }
}
