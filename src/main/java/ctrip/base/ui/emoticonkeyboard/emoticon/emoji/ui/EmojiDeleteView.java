/*
 * Draws a delete key as a FrameLayout with a white, rounded, grey-bordered background and a
 * centred icon. Three copies of the same drawable are tinted for the normal, pressed and disabled
 * looks, and the icon is swapped on touch and by setEnabled. The key starts with the disabled
 * look.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

/**
 * A delete button for emoticons.
 */
public class EmojiDeleteView extends FrameLayout {

    private Drawable mDeleteDrawableNormal;
    private Drawable mDeleteDrawablePressed;
    private Drawable mDeleteDrawableDisable;
    private ImageView mImageView;
    /**
     * This flag is kept apart from View's enabled state, because setEnabled below does not call
     * super; it changes only the icon, and the view stays clickable.
     */
    private boolean isEnable = false;

    public EmojiDeleteView(@NonNull Context context) {
        this(context, null);
    }

    private void init() {
        setClickable(true);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(EmoticonKeyboardUtils.dp2px(getContext(), 6));
        drawable.setStroke(EmoticonKeyboardUtils.dp2px(getContext(), 1), Color.parseColor("#DDDDDD"));
        setBackground(drawable);

        mImageView = new ImageView(getContext());
        mDeleteDrawableNormal = getContext().getDrawable(R.drawable.emoticon_keyboard_delete_ic);
        mDeleteDrawableNormal.setTint(Color.parseColor("#333333"));
        mDeleteDrawablePressed = getContext().getDrawable(R.drawable.emoticon_keyboard_delete_ic);
        mDeleteDrawablePressed.setTint(Color.parseColor("#999999"));
        mDeleteDrawableDisable = getContext().getDrawable(R.drawable.emoticon_keyboard_delete_ic);
        mDeleteDrawableDisable.setTint(Color.parseColor("#CCCCCC"));
        // Starts with the disabled icon to match isEnable being false.
        mImageView.setImageDrawable(mDeleteDrawableDisable);

        // The icon is getAdapterPx(50) wide with wrap_content height, centred in the frame.
        LayoutParams params = new LayoutParams(EmoticonKeyboardUtils.getAdapterPx(50), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mImageView.setLayoutParams(params);

        addView(mImageView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnable) {
                    mImageView.setImageDrawable(mDeleteDrawablePressed);
                } else {
                    mImageView.setImageDrawable(mDeleteDrawableDisable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isEnable) {
                    mImageView.setImageDrawable(mDeleteDrawableNormal);
                } else {
                    mImageView.setImageDrawable(mDeleteDrawableDisable);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the enabled state of the delete button icon.
     *
     * @param enabled Whether the button is enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // No-op when the state is unchanged, so the icon is not reset needlessly.
        if (isEnable == enabled) return;
        if (enabled) {
            mImageView.setImageDrawable(mDeleteDrawableNormal);
        } else {
            mImageView.setImageDrawable(mDeleteDrawableDisable);
        }
        isEnable = enabled;
    }

    /**
     * Both constructors end here, and init runs only after super has set up the view.
     */
    public EmojiDeleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
