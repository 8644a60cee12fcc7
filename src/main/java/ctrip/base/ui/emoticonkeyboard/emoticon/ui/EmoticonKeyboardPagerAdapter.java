/*
 * Feeds one EmojiEmoticonWidget page per EmoticonPackage to a ViewPager. Pages are built lazily in
 * instantiateItem and cached by position in mPages. Because destroyItem does nothing, a page built
 * once stays in place. The click and delete-touch listeners given to each page read the adapter's
 * current fields when they fire, so those setters still take effect after pages exist. The trace
 * manager is only handed over when a page is built. All pages share one RecycledViewPool.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.ui;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonPackage;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiEmoticonWidget;

import java.util.List;

@SuppressWarnings ("deprecation")
class EmoticonKeyboardPagerAdapter extends PagerAdapter
{
    // Null until setData runs; getCount reports 0 pages in that case.
    private       List <EmoticonPackage>  mData;
    // True when there is more than one package; each page gets this value only when it is built.
    private       boolean                 mIsShowTabLayout;
    private       OnEmoticonClickListener mOnEmoticonClickListener;
    private       View.OnTouchListener    mOnDeleteTouchListener;
    private       EmoticonKeyboardTraceManager mEmoticonKeyboardTraceManager;
    // Shared across pages so item views of one page can be reused by another.
    private final RecyclerView.RecycledViewPool
                                          mRecycledViewPool = new RecyclerView.RecycledViewPool ();
    private final SparseArray <EmojiEmoticonWidget> mPages = new SparseArray <> ();
    
    EmoticonKeyboardPagerAdapter ()
    {
        // Caps pooled views of view type 1001 at 24 for the shared pool.
        this.mRecycledViewPool.setMaxRecycledViews (1001, 24);
    }
    
    @Override
    public int getCount ()
    {
        return this.mData == null ? 0 : this.mData.size ();
    }
    
    @Override
    public boolean isViewFromObject (@NonNull View view, @NonNull Object object)
    {
        // Each page object returned by instantiateItem is the page view itself.
        return view == object;
    }
    
    @NonNull
    @Override
    public Object instantiateItem (@NonNull ViewGroup container, int position)
    {
        // Reuses the page already built for this position in this container. Pages are never
        // removed, since destroyItem does nothing.
        EmojiEmoticonWidget emoticonWidget = this.mPages.get (position);
        // A cached page attached to a different parent is not reused, and a fresh page is built
        // for this container.
        if (emoticonWidget != null && emoticonWidget.getParent () != container)
        {
            emoticonWidget = null;
        }
        if (emoticonWidget == null)
        {
            emoticonWidget = new EmojiEmoticonWidget (
                    container.getContext (), this.mIsShowTabLayout, this.mRecycledViewPool);
            emoticonWidget.setOnEmoticonClickListener (new OnEmoticonClickListener ()
            {
                @Override
                public void onEmoticonClick (Emoticon emoticon)
                {
                    // Looked up at click time, so a listener set later still receives clicks from
                    // pages built earlier.
                    if (EmoticonKeyboardPagerAdapter.this.mOnEmoticonClickListener == null)
                    {
                        return;
                    }
                    
                    EmoticonKeyboardPagerAdapter.this.mOnEmoticonClickListener
                            .onEmoticonClick (emoticon);
                }
            });
            // Assumes setData has run and position is below its size.
            emoticonWidget.setData (this.mData.get (position));
            emoticonWidget.setOnDeleteTouchListener (new View.OnTouchListener ()
            {
                @Override
                public boolean onTouch (View v, MotionEvent event)
                {
                    // With no listener set, returning false leaves the touch unconsumed.
                    if (EmoticonKeyboardPagerAdapter.this.mOnDeleteTouchListener == null)
                    {
                        return false;
                    }
    
                    return EmoticonKeyboardPagerAdapter.this.mOnDeleteTouchListener
                            .onTouch (v, event);
                }
            });
            emoticonWidget.setTraceManager (mEmoticonKeyboardTraceManager);
            
            // Each page fills the container in both directions.
            container.addView (
                    emoticonWidget,
                    new ViewGroup.LayoutParams (
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
            // Replaces any older page cached at this position, so the next call finds this one.
            this.mPages.put (position, emoticonWidget);
        }
        
        return emoticonWidget;
    }
    
    @Override
    public void destroyItem (@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        // do nothing
    }
    
    public void setData (List <EmoticonPackage> data)
    {
        this.mData = data;
        // data must not be null; for example a list of 3 gives true and a list of 1 gives false.
        this.mIsShowTabLayout = data.size () > 1;
        
        // Tells the ViewPager to query getCount again.
        this.notifyDataSetChanged ();
    }
    
    public void setOnEmoticonClickListener (OnEmoticonClickListener listener)
    {
        this.mOnEmoticonClickListener = listener;
    }
    
    public void setOnDeleteTouchListener (View.OnTouchListener listener)
    {
        this.mOnDeleteTouchListener = listener;
    }
    
    public void setTraceManager (EmoticonKeyboardTraceManager emoticonKeyboardTraceManager)
    {
        this.mEmoticonKeyboardTraceManager = emoticonKeyboardTraceManager;
    }
}
