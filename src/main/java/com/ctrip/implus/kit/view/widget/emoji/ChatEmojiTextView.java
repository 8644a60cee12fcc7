/*
 * Text view that runs every text it receives through EmoUtils.wrapTextEmoji, using its own
 * context, before display.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 设置文本时将其中的表情转换为表情图片显示
 */
public class ChatEmojiTextView extends AppCompatTextView {
    public ChatEmojiTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // TextView's one-argument setText forwards to this overload, so plain
        // setText(CharSequence) calls are wrapped too.
        text = EmoUtils.wrapTextEmoji(getContext(), text);
        super.setText(text, type);
    }

    public ChatEmojiTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEmojiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
