/*
 * Keeps an AppCompatEditText in step with CTEmoticon: after each text change, once the base class
 * has handled it, the whole widget is handed to CTEmoticon.replaceEditTextEmoticon.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon;

public class EmojiEditText extends AppCompatEditText
{
    public EmojiEditText (@NonNull Context context)
    {
        super (context);
    }
    
    public EmojiEditText (@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super (context, attrs);
    }
    
    public EmojiEditText (@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onTextChanged (CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged (text, start, lengthBefore, lengthAfter);
        // The layout preview in an IDE runs in edit mode, so the emoticon call is skipped there
        // and only runs on a device.
        if (this.isInEditMode ())
        {
            return;
        }
        
        CTEmoticon.replaceEditTextEmoticon (this);
    }
}
