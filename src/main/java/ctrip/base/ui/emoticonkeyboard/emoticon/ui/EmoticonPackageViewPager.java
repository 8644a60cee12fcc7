/*
 * ViewPager that takes no space when measured with an exact 0x0 size, while still passing those
 * specs to every child. Any other size goes through normal ViewPager measuring.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

class EmoticonPackageViewPager extends ViewPager
{
    
    public EmoticonPackageViewPager (@NonNull Context context)
    {
        super (context);
    }
    
    public EmoticonPackageViewPager (@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super (context, attrs);
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        final int widthMode = MeasureSpec.getMode (widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize (widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode (heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize (heightMeasureSpec);
    
        if (widthMode == MeasureSpec.EXACTLY && widthSize == 0
                && heightMode == MeasureSpec.EXACTLY && heightSize == 0)
        {
            // an exact 0x0 size: still measure the children, then take no space
            int childCount = getChildCount ();
            for (int i = 0; i < childCount; i++)
            {
                View childAt = getChildAt (i);
                // Each child gets the same exact 0x0 specs.
                childAt.measure (widthMeasureSpec, heightMeasureSpec);
            }

            // The pager reports 0x0 no matter what the children measured.
            setMeasuredDimension (0, 0);
        }
        else
        {
            // For every other combination of modes and sizes, ViewPager's own measuring applies
            // unchanged.
            super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        }
    }
}
