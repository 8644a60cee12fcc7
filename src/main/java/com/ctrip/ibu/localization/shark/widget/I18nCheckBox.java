/*
 * Check box whose label may be given as a key starting with "key.", shown as the string Shark
 * returns for the view's application id, with the key remembered for getI18nText. The superclass
 * constructor may set the label before init creates the application-id helper. Such a key is
 * parked in cachedText and set again at the end of init. The view's saved state wraps the
 * superclass state together with the app id and its attribute flag.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.appid.SharkApplicationHelper;
import com.ctrip.ibu.localization.shark.sharkeditor.I18nEditEventProxy;
import com.ctrip.ibu.localization.shark.util.I18nConstant;
import com.ctrip.ibu.localization.shark.util.I18nViewUtil;

/**
 * description : 国际化TextView
 */
@SuppressWarnings("ALL")
public class I18nCheckBox extends AppCompatCheckBox implements II18nView {

    /**
     * This is set after the superclass constructor returns, so it is still null for any
     * getI18nContext call made during that constructor.
     */
    private Context context;
    /**
     * This field has no initializer, so a value stored while the superclass constructor runs is
     * not reset before init reads it.
     */
    private CharSequence cachedText;
    private String textKey;
    private SharkApplicationHelper sharkApplicationHelper;

    private I18nEditEventProxy eventProxy;

    public I18nCheckBox(Context context) {
        super(context);
        this.context = context;
        init(context, null, 0);
    }

    public I18nCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public I18nCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        sharkApplicationHelper = SharkApplicationHelper.create(context, attrs, defStyleAttr, defaultSharkApplicationId());

        // Replays a key that setText could not resolve earlier; a successful replay goes through
        // setText again and sets textKey.
        if (!TextUtils.isEmpty(cachedText)) {
            setText(cachedText);
            cachedText = null;
        }
    }

    @Override
    public String getI18nKey() {
        return textKey;
    }

    @Override
    public String defaultSharkApplicationId() {
        return I18nConstant.INSTANCE.getDefaultSharkID();
    }

    @Override
    public String getSharkApplicationId() {
        return sharkApplicationHelper.getSharkApplicationId();
    }

    @Override
    public Context getI18nContext() {
        return context;
    }

    @Override
    public void setSharkApplicationId(String sharkAppId) {
        sharkApplicationHelper.setSharkApplicationId(sharkAppId);
    }

    public void setText(@StringRes int resId, Object... formatArgs) {
        // The looked-up string is passed to setText; if it still starts with "key." it is treated
        // as a key there.
        setText(Shark.getStringWithAppid(getSharkApplicationId(), resId, formatArgs));
    }

    public void setText(String key, Object... formatArgs) {
        // The key is recorded before the formatted result is shown. A lone String argument with no
        // format arguments binds to setText(CharSequence) instead, under Java's overload rules.
        textKey = key;
        setText(Shark.getStringWithAppid(getSharkApplicationId(), key, formatArgs));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty or null input shows "" and keeps the previous textKey.
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }

        // In the layout editor keys are displayed raw. Plain text is shown directly and does not
        // clear textKey.
        if (I18nViewUtil.getInstance().isMultiLanKey(text.toString()) && !isInEditMode()) {

            if (sharkApplicationHelper == null) {
                cachedText = text;
                super.setText("", type);
                return;
            }

            textKey = text.toString();
            super.setText(Shark.getStringWithAppid(getSharkApplicationId(), text.toString()), type);
        } else {
            super.setText(text, type);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not wrapped by onSaveInstanceState is handed to the superclass untouched.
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
        Parcelable parcelable = super.onSaveInstanceState();

        II18nView.SavedState savedState = new II18nView.SavedState(parcelable);
        savedState.sharkAppid = sharkApplicationHelper.getSharkApplicationId();
        savedState.attrIdEnable = sharkApplicationHelper.sharkApplicationIdAttrEnable();

        return savedState;
    }

    @Override
    public boolean sharkApplicationIdAttrEnable() {
        return sharkApplicationHelper.sharkApplicationIdAttrEnable();
    }

    @Override
    public String getI18nText() {
        return Shark.getStringWithAppid(getSharkApplicationId(), getI18nKey());
    }

    @Override
    public void setPreviewText(String previewText) {
        // The preview becomes the label through setText, so it passes through the same key check.
        setText(previewText);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public TextView getI18nView() {
        return this;
    }

}
