/*
 * Button whose label may be given as a key starting with "key.", shown as the string Shark returns
 * for the view's application id. The key is kept so that getI18nText can fetch its string again.
 * Text that arrives from the superclass constructor before init creates the application-id helper
 * waits in cachedText and is replayed at the end of init. Line spacing from the layout attributes,
 * and from any style set later through setTextAppearance, is passed to TextViewAppearanceCompat.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.appid.SharkApplicationHelper;
import com.ctrip.ibu.localization.shark.sharkeditor.I18nEditEventProxy;
import com.ctrip.ibu.localization.shark.util.I18nConstant;
import com.ctrip.ibu.localization.shark.util.I18nViewUtil;

/**
 * description : 国际化TextView
 */
@SuppressWarnings("ALL")
public class I18nButton extends AppCompatButton implements II18nView {

    /**
     * This is assigned only after the superclass constructor returns, so getI18nContext returns
     * null if called from inside that constructor.
     */
    private Context context;
    /**
     * This field has no initializer, so a key stored during the superclass constructor survives
     * until init replays it.
     */
    private CharSequence cachedText;
    private String textKey;
    private SharkApplicationHelper sharkApplicationHelper;

    private I18nEditEventProxy eventProxy;

    public I18nButton(Context context) {
        super(context);
        this.context = context;
        init(context, null, 0);
    }

    public I18nButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public I18nButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TextViewAppearanceCompat.applyLineSpacingFromAttrs(this, attrs, defStyleAttr);
        sharkApplicationHelper = SharkApplicationHelper.create(context, attrs, defStyleAttr, defaultSharkApplicationId());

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

    /**
     * The string found for the resource id goes back through setText, where a result that itself
     * starts with "key." would be looked up again.
     */
    public void setText(@StringRes int resId, Object... formatArgs) {
        setText(Shark.getStringWithAppid(getSharkApplicationId(), resId, formatArgs));
    }

    /**
     * textKey is set before the formatted text is shown. By Java's overload rules, a call with a
     * single String and no format arguments resolves to setText(CharSequence) and never reaches
     * this method.
     */
    public void setText(String key, Object... formatArgs) {
        textKey = key;
        setText(Shark.getStringWithAppid(getSharkApplicationId(), key, formatArgs));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }

        // Outside the layout editor a key is looked up. While the helper is still null (the
        // superclass constructor is running), the key is cached and "" is shown. Non-key text
        // leaves textKey as it was.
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
        if (state instanceof II18nView.SavedState) {
            II18nView.SavedState savedState = (II18nView.SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Restores the app id and attribute flag only after the superclass has taken its own
            // part of the wrapped state.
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
        // The preview replaces the label through setText, so a preview that starts with "key." is
        // itself looked up.
        setText(previewText);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Line spacing is applied after the superclass call so that it acts on the newly set
        // appearance.
        TextViewAppearanceCompat.applyLineSpacingStyle(this, resId);
    }

    @Override
    public TextView getI18nView() {
        return this;
    }

}
