/*
 * Auto-complete field whose text and hint may be given as keys starting with "key.", shown as the
 * string Shark returns for the view's application id. setText resolves text keys and remembers the
 * last one; invalidate resolves a key hint and remembers it in hintKey. The superclass constructor
 * can set text before init builds the application-id helper, so that text waits in cachedText
 * until init replays it. The app id and its attribute flag are saved and restored with the view
 * state.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.appid.SharkApplicationHelper;
import com.ctrip.ibu.localization.shark.sharkeditor.I18nEditEventProxy;
import com.ctrip.ibu.localization.shark.sharkeditor.SharkEditor;
import com.ctrip.ibu.localization.shark.util.I18nConstant;
import com.ctrip.ibu.localization.shark.util.I18nViewUtil;

/**
 * Description : 国际化自动填充文本框
 */
@SuppressWarnings("ALL")
public class I18nAutoCompleteTextView extends AppCompatAutoCompleteTextView implements II18nView {

    private I18nEditEventProxy eventProxy;
    /**
     * This field has no initializer, so a key stored while the superclass constructor runs is kept
     * until init replays it.
     */
    private CharSequence cachedText;
    private String textKey;

    private String hintKey;
    private SharkApplicationHelper sharkApplicationHelper;

    public I18nAutoCompleteTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public I18nAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public I18nAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        sharkApplicationHelper = SharkApplicationHelper.create(context, attrs, defStyleAttr, defaultSharkApplicationId());

        if (!TextUtils.isEmpty(cachedText)) {
            setText(cachedText);
            cachedText = null;
        }

        // Calling invalidate here resolves a key hint that came from the layout attributes.
        invalidate();
    }

    private boolean isModifyHint() {
        return null != getHint() && getHint().length() != 0 && I18nViewUtil.getInstance().isMultiLanKey(getHint().toString());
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

    public String getHintKey() {
        return hintKey;
    }

    @Override
    public Context getI18nContext() {
        return getContext();
    }

    @Override
    public String getI18nText() {
        return Shark.getStringWithAppid(getSharkApplicationId(), getI18nKey());
    }

    @Override
    public void invalidate() {
        // The helper check is needed because the superclass constructor can call invalidate before
        // init runs. Once the hint holds translated text it no longer starts with "key.", so later
        // calls skip this block while hintKey keeps the key.
        if (isModifyHint() && null != sharkApplicationHelper) {

            CharSequence hint = getHint();
            hintKey = hint.toString();
            String hintText = Shark.getStringWithAppid(getSharkApplicationId(), hintKey);

            // If the lookup still returns a key, the hint stays as the raw key and is looked up
            // again on the next invalidate. With SharkEditor enabled, the hint shows the editor's
            // getTextWithoutBindID result for the key instead.
            if (!I18nViewUtil.getInstance().isMultiLanKey(hintText)) {
                setHint(SharkEditor.INSTANCE.getEnable() ? SharkEditor.INSTANCE.getTextWithoutBindID(hint.toString()) : hintText);
            }
        }

        super.invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text is stored as "" and leaves textKey unchanged.
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }

        // Keys are shown raw in the layout editor. Non-key text passes through as-is and keeps any
        // earlier textKey, so getI18nText still returns that key's string.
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
    public void setSharkApplicationId(String sharkAppId) {
        sharkApplicationHelper.setSharkApplicationId(sharkAppId);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Only state built by onSaveInstanceState is unwrapped; any other state goes to the
        // superclass unchanged.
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
    public void setPreviewText(String previewText) {
        // The preview goes into the hint, not the text.
        setHint(previewText);
    }

    @Override
    public TextView getI18nView() {
        return this;
    }

}
