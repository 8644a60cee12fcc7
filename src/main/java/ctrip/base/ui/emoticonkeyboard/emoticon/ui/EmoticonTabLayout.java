/*
 * Horizontal bar of image tabs, one per emoticon package, with a thin line drawn across its top
 * edge. setPackages rebuilds all tabs, keeps each tab's normal and selected bitmaps in a
 * TabViewHolder, and marks the first tab selected without notifying the listener. selectTab swaps
 * the old and new tabs' images and background, then reports the index and whether a touch caused
 * it. setPackages must run before selectTab, since the holders list is created there.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonPackage;

import java.util.ArrayList;
import java.util.List;

class EmoticonTabLayout extends LinearLayout
{
    private Paint                   linePaint         = new Paint (Paint.ANTI_ALIAS_FLAG);
    private List<TabViewHolder>     tabViewHolders;
    /**
     * -1 means nothing is selected yet, so selectTab has no old tab to clear.
     */
    private int                     selectedIndex     = -1;
    private OnTabSelectedListener   tabSelectedListener;
    /**
     * A single drawable instance that only the currently selected tab uses as its background.
     */
    private final Drawable          selectedBackground = getContext ().getDrawable (R.drawable.emoticon_keyboard_tab_selected_bg);
    
    public EmoticonTabLayout(Context context) {
        this(context, null);
    }
    
    public EmoticonTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public EmoticonTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
    
        this.linePaint.setColor (Color.parseColor ("#E0E0E0"));
        // With anti-aliasing on, a 1 px stroke is used for the top divider line.
        this.linePaint.setStrokeWidth (1.0F);
        
        this.applyPadding ();
    }
    
    private void applyPadding ()
    {
        // 16 adapter px left and right, 12 adapter px top and bottom.
        int pxLeft = EmoticonKeyboardUtils.getAdapterPx (16);
        int pxTop = EmoticonKeyboardUtils.getAdapterPx (12);
        this.setPadding (pxLeft, pxTop, pxLeft, pxTop);
    }
    
    public void selectTab (int index, boolean isTouch)
    {
        // Re-selecting the current tab does nothing and does not notify the listener, which also
        // ends the pager-to-tab callback loop.
        if (this.selectedIndex == index)
        {
            return;
        }
        
        if (this.selectedIndex != -1)
        {
            this.tabViewHolders.get (this.selectedIndex).setSelectedState (false);
        }
        this.selectedIndex = index;
        // index must be within the holders list built by setPackages.
        this.tabViewHolders.get (this.selectedIndex).setSelectedState (true);
        
        if (this.tabSelectedListener != null)
        {
            // Called after the state is updated, so the listener can reach selectTab again with
            // the same index safely.
            this.tabSelectedListener.onTabSelected (this.selectedIndex, isTouch);
        }
    }
    
    public void setPackages (List<EmoticonPackage> packages)
    {
        // Old tab views are dropped, and the holders list is replaced below.
        this.removeAllViews ();
        
        // packages must not be empty, because tab 0 is selected at the end.
        final int viewNumber = packages.size ();
        // Each tab is 76 x 64 adapter px with a 20 adapter px gap on its right; the bitmaps are
        // requested at the tab width.
        final int viewWidthPx = EmoticonKeyboardUtils.getAdapterPx (76);
        final int viewHeightPx = EmoticonKeyboardUtils.getAdapterPx (64);
        final int cornerBgPaddingPx = EmoticonKeyboardUtils.getAdapterPx (16);
        final int cornerBgPaddingVerticalPx = EmoticonKeyboardUtils.getAdapterPx (6);
        final int viewSpacePx = EmoticonKeyboardUtils.getAdapterPx (20);
        this.tabViewHolders = new ArrayList<> (viewNumber);
        for (int i = 0; i < viewNumber; i++)
        {
            final int index = i;
            final EmoticonPackage emoticonPackage = packages.get (index);
    
            ImageView imageView = new ImageView (this.getContext ());
            LayoutParams lp = new LayoutParams (viewWidthPx, viewHeightPx);
            lp.rightMargin = viewSpacePx;
            Bitmap normalBitmap = EmoticonManager.getInstance ().getTabBitmap (
                    emoticonPackage.coverImgName, viewWidthPx);
            Bitmap selectedBitmap = EmoticonManager.getInstance ().getTabBitmap (
                    emoticonPackage.coverSelectImgName, viewWidthPx);
            imageView.setImageBitmap (normalBitmap);
            // The inset lets the selected background show around the bitmap, 16 adapter px at the
            // sides and 6 at top and bottom.
            imageView.setPadding (cornerBgPaddingPx, cornerBgPaddingVerticalPx, cornerBgPaddingPx, cornerBgPaddingVerticalPx);
            imageView.setLayoutParams (lp);
            imageView.setOnClickListener (new OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    // A tap passes isTouch true, which the listener uses to tell taps from swipes.
                    EmoticonTabLayout.this.selectTab (index, true);
                }
            });
    
            this.addView (imageView);
            this.tabViewHolders.add (new TabViewHolder (imageView, normalBitmap, selectedBitmap));
        }
        
        // Selects the first tab directly, without going through selectTab, so no listener call is
        // made.
        this.selectedIndex = 0;
        this.tabViewHolders.get (this.selectedIndex).setSelectedState (true);
    }
    
    @Override
    protected void dispatchDraw (Canvas canvas)
    {
        super.dispatchDraw (canvas);
        // Drawn after the children so the divider sits on top of them along the top edge.
        canvas.drawLine (0, 0, this.getWidth (), 0, this.linePaint);
    }

    public void setOnTabSelectedListener (OnTabSelectedListener listener)
    {
        this.tabSelectedListener = listener;
    }
    
    /**
     * Pairs a tab view with its two bitmaps so selection only swaps the image and background.
     */
    private class TabViewHolder
    {
        private final ImageView imageView;
        private final Bitmap    normalBitmap;
        private final Bitmap    selectedBitmap;
    
        public TabViewHolder (
                ImageView imageView, Bitmap normalBitmap, Bitmap selectedBitmap)
        {
            this.imageView = imageView;
            this.normalBitmap = normalBitmap;
            this.selectedBitmap = selectedBitmap;
        }
        
        public void setSelectedState (boolean isSelected)
        {
            if (isSelected)
            {
                this.imageView.setImageBitmap (this.selectedBitmap);
                // Selected tabs get both the selected bitmap and the shared background; unselected
                // tabs go back to the normal bitmap with no background.
                this.imageView.setBackground (EmoticonTabLayout.this.selectedBackground);
            }
            else
            {
                this.imageView.setImageBitmap (this.normalBitmap);
                this.imageView.setBackground (null);
            }
        }
    }
    
    public interface OnTabSelectedListener
    {
        void onTabSelected (int index, boolean isTouch);
    }
}
