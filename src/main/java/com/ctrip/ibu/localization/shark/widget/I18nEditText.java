/*
 * Shows an edit text that replaces key-form text with the string Shark returns under its
 * application id, and does the same for its hint. The hint is swapped inside the invalidate
 * override, so the swap is tried on each redraw request and once more when init calls invalidate
 * after SharkApplicationHelper exists. Text set by the base constructor before init is held in
 * cachedText, and the application id in the helper is carried through saved instance state.
 * Preview text from the editor is put in the hint, not the text.
 */
package com.ctrip.ibu.localization.shark.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.appid.SharkApplicationHelper;
import com.ctrip.ibu.localization.shark.sharkeditor.I18nEditEventProxy;
import com.ctrip.ibu.localization.shark.sharkeditor.SharkEditor;
import com.ctrip.ibu.localization.shark.util.I18nConstant;
import com.ctrip.ibu.localization.shark.util.I18nViewUtil;

public class I18nEditText extends AppCompatEditText implements II18nView {

    private Context context;

    //暂存初始化完成前设置的字符串
    private CharSequence cachedText;
    private String textKey;
    /**
     * The key the current hint was resolved from, set in invalidate and returned by getHintKey. It
     * is null until a key-form hint is met with the helper in place.
     */
    private String hintKey;
    private SharkApplicationHelper sharkApplicationHelper;

    private I18nEditEventProxy eventProxy;

    public I18nEditText(Context context) {
        super(context);
        this.context = context;
        init(context, null, 0);
    }

    public I18nEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public I18nEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    /**
     * The base constructor can apply the text and hint before the helper exists, when both setText
     * and invalidate skip the lookup. So the cached text is replayed here, and this works only
     * because cachedText has no field initializer that would clear it after the base constructor.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        sharkApplicationHelper = SharkApplicationHelper.create(context, attrs, defStyleAttr, defaultSharkApplicationId());

        if (!TextUtils.isEmpty(cachedText)) {
            setText(cachedText);
            cachedText = null;
        }

        // Called explicitly so that a key-form hint from the layout is resolved now, not on the
        // first later redraw request.
        invalidate();
    }

    private boolean isModifyHint() {
        // True only for a non-empty hint in key form. Once the hint holds resolved text this is
        // false, and later invalidate calls do no lookup.
        return getHint() != null && getHint().length() != 0 && I18nViewUtil.getInstance().isMultiLanKey(getHint().toString());
    }

    @Override
    public String defaultSharkApplicationId() {
        return I18nConstant.INSTANCE.getDefaultSharkID();
    }


    public String getHintKey() {
        return hintKey;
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
    public void invalidate() {
        //判断 hint 如果是项目字段，需要进行替换
        CharSequence hint;
        if (isModifyHint()) {
            // Null while the base constructor is still running; the hint is then left for the
            // invalidate call made in init.
            if (sharkApplicationHelper != null) {
                hint = getHint();
                //-- Shark unique identifier value, not modify it.
                hintKey = hint.toString();
                //--
                String i18nHint = Shark.getStringWithAppid(getSharkApplicationId(), hintKey);
                // A lookup result that is still in key form leaves the hint as it is. In the plain
                // branch the new hint is not key-form, so an invalidate triggered by setHint finds
                // nothing to do and does not loop.
                if (!I18nViewUtil.getInstance().isMultiLanKey(i18nHint)) {
                    SharkEditor se = SharkEditor.INSTANCE;
                    if (se.getEnable()) {
                        // With the editor on, the hint comes from the editor helper applied to the
                        // resolved string.
                        setHint(se.getTextWithoutBindID(i18nHint));
                    } else {
                        hint = i18nHint;
                        setHint(hint);
                    }

                }
            }
        }
        // Runs on every path, so the base redraw request is always passed on.
        super.invalidate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof II18nView.SavedState) {
            II18nView.SavedState savedState = (II18nView.SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // The helper exists here, because state is restored only into a view that has finished
            // construction.
            sharkApplicationHelper.onRestoreInstanceState(savedState.sharkAppid, savedState.attrIdEnable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the base state with the helper's application id and attribute flag, the two fields
        // onRestoreInstanceState reads back.
        II18nView.SavedState state = new II18nView.SavedState(superState);
        state.sharkAppid = sharkApplicationHelper.getSharkApplicationId();
        state.attrIdEnable = sharkApplicationHelper.sharkApplicationIdAttrEnable();
        return state;
    }

    @Override
    public void setPreviewText(String text) {
        // Previews go to the hint; a key-form preview would be looked up by the next invalidate
        // call.
        setHint(text);
    }

    @Override
    public void setSharkApplicationId(String sharkApplicationId) {
        sharkApplicationHelper.setSharkApplicationId(sharkApplicationId);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null and empty text become an empty string, and textKey is left as it was.
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
            return;
        }

        String key = text.toString();
        // Resolution happens only at runtime; the layout editor shows the key text as written.
        if (I18nViewUtil.getInstance().isMultiLanKey(key) && !isInEditMode()) {
            //防止初次初始化调用到这里导致空指针
            if (sharkApplicationHelper == null) {
                // Still inside the base constructor: the key waits in cachedText for init, and the
                // field shows an empty string meanwhile.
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
    public boolean sharkApplicationIdAttrEnable() {
        return sharkApplicationHelper.sharkApplicationIdAttrEnable();
    }

}
