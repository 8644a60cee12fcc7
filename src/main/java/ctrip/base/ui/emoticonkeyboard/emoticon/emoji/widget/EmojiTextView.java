package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon;

/**
 * Text view that shows bracketed emoticon tokens of its text as emoticon images, like EmojiEditText.
 */
public class EmojiTextView extends AppCompatTextView
{
    public EmojiTextView (@NonNull Context context)
    {
        super (context);
    }
    
    public EmojiTextView (@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super (context, attrs);
    }
    
    public EmojiTextView (@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
    }
    
    @Override
    public void setText (CharSequence text, BufferType type)
    {
        // Skipped in the layout editor preview, as EmojiEditText does.
        if (this.isInEditMode () || text == null)
        {
            super.setText (text, type);
            return;
        }
        super.setText (CTEmoticon.convertToSpannableString (this, text), type);
    }
}
