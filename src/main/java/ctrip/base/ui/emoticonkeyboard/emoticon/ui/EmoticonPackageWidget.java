/*
 * Shows emoticon packages in a paging view and writes picked emoticons into one bound EditText.
 * init builds the pager and its adapter and routes the adapter's click and delete-touch callbacks
 * back into this widget. It then posts a deferred setLoadExtraEmoticon call, which shows either
 * all packages with a bottom tab bar or only the first package. bindEditText attaches a text
 * watcher that keeps the current page's delete button state matched to whether the text is empty,
 * plus a key listener that fans out to registered listeners. The handler turns a held delete
 * button into repeated DEL key events. Tracing goes to an optional trace manager that is also
 * pushed into pages.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonPackage;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiEmoticonWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表情包部件，用以显示表情包用户界面，并提供表情包选择功能.
 * <p>
 * 使用该部件时需注意：
 * 1. 调用 {@link #bindEditText} 时必须传入一个 {@link EditText}
 * 2. 调用 {@link #addBindEditTextOnKeyListener} 与 {@link #removeBindEditTextOnKeyListener}
 *    时需注意调用时机和及时移除不再使用的对象
 */
@SuppressWarnings("unused")
public class EmoticonPackageWidget extends FrameLayout
{
    /**
     * Sent on touch down with a 700 ms delay; if it is still queued at touch up, the press counts
     * as a short tap.
     */
    private static final int WHAT_PRE_DELETE_BIND_EDIT_TEXT_TEXT_ACTION_DOWN = 1000;
    /**
     * Sent by the handler itself every 40 ms to repeat deletion while the button is held.
     */
    private static final int WHAT_PRE_DELETE_BIND_EDIT_TEXT_TEXT_LONG_PRESS  = 1001;
    
    /**
     * Consulted in insertion order by the bound EditText's key listener; the first one returning
     * true stops the rest.
     */
    private       List <View.OnKeyListener> mOnKeyListeners          = new ArrayList<> (5);
    /**
     * Null means no choice has been applied yet; the deferred call in init only applies the XML
     * value while it is still null.
     */
    private       Boolean                   mIsLoadExtraEmoticon;
    private       ViewPager                 mViewPager;
    private       EmoticonTabLayout         mEmoticonTabLayout;
    private       OnEmoticonClickListener   mOnEmoticonClickListener;
    private       View.OnTouchListener      mOnDeleteTouchListener;
    private       EditText                  mBindEditText;
    private       EmoticonKeyboardPagerAdapter
                                            mEmoticonKeyboardPagerAdapter;
    private       EmoticonKeyboardTraceManager mTraceManager;
    /**
     * Runs on the main thread and treats both message codes the same. Holding delete for 1 s
     * deletes at about 700, 740, 780 and so on up to 980 ms, roughly 8 times, until touch up
     * clears the queue.
     */
    private final Handler                   mHandler                  =
            new Handler (Looper.getMainLooper ())
            {
                @Override
                public void handleMessage (@NonNull Message msg)
                {
                    super.handleMessage (msg);
    
                    if (EmoticonPackageWidget.this.mBindEditText == null)
                    {
                        return;
                    }
                    EmoticonPackageWidget.this.mBindEditText.dispatchKeyEvent (
                            new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    // Rescheduling from inside the handler keeps the repeat going until
                    // removeCallbacksAndMessages stops it.
                    EmoticonPackageWidget.this.mHandler.sendEmptyMessageDelayed (
                            WHAT_PRE_DELETE_BIND_EDIT_TEXT_TEXT_LONG_PRESS, 40L);
                }
            };
    private final TextWatcher               mTextWatcher              = new TextWatcher ()
    {
        @Override
        public void beforeTextChanged (CharSequence s, int start, int count, int after)
        {
            // empty, do nothing
        }
        
        @Override
        public void onTextChanged (CharSequence s, int start, int before, int count)
        {
            // Re-evaluates the delete button on every edit, so it goes disabled as soon as the
            // text becomes empty.
            EmoticonPackageWidget.this.setDeleteViewEnable ();
        }
        
        @Override
        public void afterTextChanged (Editable s)
        {
            // Runs after every edit to the bound EditText, including the ones made by
            // onEmoticonClick.
            CTEmoticon.replaceEditTextEmoticon (EmoticonPackageWidget.this.mBindEditText);
        }
    };
    
    public EmoticonPackageWidget (@NonNull Context context)
    {
        this (context, null);
    }
    
    public EmoticonPackageWidget (@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this (context, attrs, 0);
    }
    
    public EmoticonPackageWidget (
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        this.init (attrs);
    }
    
    private void init (AttributeSet attrs)
    {
        // The default is true both without attributes and when the attribute is absent.
        boolean isLoadExtraEmoticon = true;
        if (attrs != null)
        {
            TypedArray typedArray = this.getContext ().obtainStyledAttributes (
                    attrs, R.styleable.EmoticonPackageWidget);
            
            isLoadExtraEmoticon = typedArray.getBoolean (
                    R.styleable.EmoticonPackageWidget_ek_is_load_extra_emoticon, true);
            // The TypedArray must be recycled once its value has been read.
            typedArray.recycle ();
        }
        
        this.setBackgroundColor (Color.WHITE);
        
        // Pages are only built once the adapter has data, which setLoadExtraEmoticon supplies.
        this.mViewPager = new EmoticonPackageViewPager (this.getContext ());
        this.mEmoticonKeyboardPagerAdapter = new EmoticonKeyboardPagerAdapter ();
        this.mEmoticonKeyboardPagerAdapter.setOnEmoticonClickListener (new OnEmoticonClickListener ()
        {
            @Override
            public void onEmoticonClick (Emoticon emoticon)
            {
                // The emoticon is written into the bound EditText before the outer listener hears
                // about the click.
                EmoticonPackageWidget.this.onEmoticonClick (emoticon);
                
                if (EmoticonPackageWidget.this.mOnEmoticonClickListener == null)
                {
                    return;
                }
                
                EmoticonPackageWidget.this.mOnEmoticonClickListener.onEmoticonClick (emoticon);
            }
        });
        this.mEmoticonKeyboardPagerAdapter.setOnDeleteTouchListener (new View.OnTouchListener ()
        {
            @Override
            public boolean onTouch (View v, MotionEvent event)
            {
                // An outer delete listener takes over completely: the built-in long-press deletion
                // is skipped.
                if (EmoticonPackageWidget.this.mOnDeleteTouchListener != null)
                {
                    return EmoticonPackageWidget.this.mOnDeleteTouchListener.onTouch (v, event);
                }

                // Without a bound EditText there is nothing to delete, so the touch is left
                // unconsumed.
                if (EmoticonPackageWidget.this.mBindEditText == null)
                {
                    return false;
                }
                switch (event.getAction ())
                {
                    case MotionEvent.ACTION_DOWN:
                        // If the finger is still down after 700 ms, the handler starts deleting
                        // and repeating.
                        EmoticonPackageWidget.this.mHandler.sendEmptyMessageDelayed (
                                WHAT_PRE_DELETE_BIND_EDIT_TEXT_TEXT_ACTION_DOWN, 700L);
                        break;
                    
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The first message is still queued only when the finger was lifted or
                        // cancelled within 700 ms, so one DEL press is sent by hand.
                        if (EmoticonPackageWidget.this.mHandler.hasMessages (
                                WHAT_PRE_DELETE_BIND_EDIT_TEXT_TEXT_ACTION_DOWN))
                        {
                            // simulate short press
                            EmoticonPackageWidget.this.mBindEditText.dispatchKeyEvent (
                                    new KeyEvent (
                                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        // An UP is sent in every case so each DEL down, whether short or repeated,
                        // ends with a matching release.
                        EmoticonPackageWidget.this.mBindEditText.dispatchKeyEvent (
                                new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                        // Clears both pending codes, which stops the 40 ms repeat chain.
                        EmoticonPackageWidget.this.mHandler.removeCallbacksAndMessages (null);
                        break;
                    
                    default:
                        break;
                }
                // Consuming ACTION_DOWN keeps the later UP and CANCEL events of the gesture coming
                // to this listener.
                return true;
            }
        });
        this.mViewPager.setAdapter (this.mEmoticonKeyboardPagerAdapter);
        // Index 0 keeps the pager below the tab bar, which is added later and drawn on top.
        this.addView (this.mViewPager, 0);
        
        final boolean finalIsLoadExtraEmoticon = isLoadExtraEmoticon;
        // Deferred so a caller's own setLoadExtraEmoticon, made right after construction, wins
        // over the XML value. If the manager has no packages yet, the field stays null.
        this.post (new Runnable ()
        {
            @Override
            public void run ()
            {
                if (EmoticonPackageWidget.this.mIsLoadExtraEmoticon == null)
                {
                    EmoticonPackageWidget.this.setLoadExtraEmoticon (finalIsLoadExtraEmoticon);
                }
            }
        });
    }
    
    private void initTabLayout (final ViewPager viewPager)
    {
        // Built once; later switches between modes reuse the same tab bar and only re-add or
        // remove it.
        if (this.mEmoticonTabLayout != null)
        {
            return;
        }
        
        this.mEmoticonTabLayout = new EmoticonTabLayout (this.getContext ());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sits at the bottom; setLoadExtraEmoticon gives the pager a matching bottom padding so
        // pages are not covered.
        lp.gravity = Gravity.BOTTOM;
        this.mEmoticonTabLayout.setLayoutParams (lp);
        this.mEmoticonTabLayout.setOnTabSelectedListener (
                new EmoticonTabLayout.OnTabSelectedListener ()
                {
                    @Override
                    public void onTabSelected (int index, boolean isTouch)
                    {
                        // selectTab stores the new index before calling this, so the
                        // onPageSelected that follows calls selectTab with the same index and
                        // returns early, with no loop.
                        viewPager.setCurrentItem (index);
                        EmoticonPackageWidget.this.setDeleteViewEnable ();
                        if (EmoticonPackageWidget.this.mTraceManager != null)
                        {
                            EmoticonPackageWidget.this.mTraceManager.
                                    traceEmoticonSwitch (isTouch, index);
                        }
                    }
                });
        // Replaces any page change listener already on the pager. Swipes reach the tab bar with
        // isTouch false.
        viewPager.setOnPageChangeListener (new ViewPager.SimpleOnPageChangeListener ()
        {
            @Override
            public void onPageSelected (int position)
            {
                EmoticonPackageWidget.this.mEmoticonTabLayout.selectTab (position, false);
            }
        });
    }
    
    private boolean isDeleteViewEnable ()
    {
        // For example, with no bound EditText this gives true, with "" it gives false and with "a"
        // it gives true.
        return this.mBindEditText == null || this.mBindEditText.getText ().length () != 0;
    }
    
    private void setDeleteViewEnable ()
    {
        // Takes the pager child at the current item's index and only acts if it is an
        // EmojiEmoticonWidget.
        View currentView = this.mViewPager.getChildAt (this.mViewPager.getCurrentItem ());
        if (currentView instanceof EmojiEmoticonWidget)
        {
            EmojiEmoticonWidget emojiEmoticonWidget = (EmojiEmoticonWidget) currentView;
            emojiEmoticonWidget.setDeleteViewEnable (this.isDeleteViewEnable ());
        }
    }
    
    public void addBindEditTextOnKeyListener (@NonNull View.OnKeyListener listener)
    {
        // The same listener may be added more than once; remove takes out one entry per call.
        this.mOnKeyListeners.add (listener);
    }
    
    public void bindEditText (EditText editText)
    {
        // Stops the previously bound EditText from driving this widget's delete state and emoticon
        // replacement.
        if (this.mBindEditText != null)
        {
            this.mBindEditText.removeTextChangedListener (this.mTextWatcher);
        }
        this.mBindEditText = editText;
        // editText must not be null. This replaces any OnKeyListener the EditText already had.
        this.mBindEditText.setOnKeyListener (new View.OnKeyListener ()
        {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event)
            {
                // Only the release of DEL is traced, so a single press counts once.
                if (EmoticonPackageWidget.this.mTraceManager != null
                        && event.getAction () == KeyEvent.ACTION_UP
                        && event.getKeyCode () == KeyEvent.KEYCODE_DEL)
                {
                    EmoticonPackageWidget.this.mTraceManager.traceDeleteClick ();
                }

                // A listener returning true stops the ones after it and consumes the key.
                Iterator <View.OnKeyListener> it = EmoticonPackageWidget.this.mOnKeyListeners.iterator ();
                while (it.hasNext ())
                {
                    View.OnKeyListener listener = it.next ();
                    if (listener.onKey (v, keyCode, event))
                    {
                        return true;
                    }
                }
                return false;
            }
        });
        this.mBindEditText.addTextChangedListener (this.mTextWatcher);
        // Deferred to the next main-loop turn so the pager has a chance to attach its current page
        // first.
        this.post (new Runnable ()
        {
            @Override
            public void run ()
            {
                EmoticonPackageWidget.this.setDeleteViewEnable ();
            }
        });
    }

    public void onEmoticonClick (Emoticon emoticon)
    {
        if (this.mBindEditText == null)
        {
            return;
        }
    
        Editable editable = this.mBindEditText.getText ();
        int selectionStart = this.mBindEditText.getSelectionStart ();
        int selectionEnd = this.mBindEditText.getSelectionEnd ();
        // A negative selection, as reported when there is no cursor, is clamped to 0. For example,
        // with text "ab" and the cursor at 1, the code is inserted between "a" and "b".
        editable.replace (
                selectionStart < 0 ? 0 : selectionStart,
                selectionEnd < 0 ? 0 : selectionEnd, emoticon.code);
        // Collapses the selection so the cursor ends up at the end of the replaced range.
        this.mBindEditText.setSelection (this.mBindEditText.getSelectionEnd ());
    }
    
    public void removeBindEditTextOnKeyListener (@NonNull View.OnKeyListener listener)
    {
        this.mOnKeyListeners.remove (listener);
    }
    
    public void setBizType (String bizType)
    {
        // Ignored without a trace manager, so setTraceManager must be called before setBizType or
        // setPageId.
        if (this.mTraceManager == null)
        {
            return;
        }
        
        this.mTraceManager.setBizType (bizType);
    }
    
    /**
     * 设置是否加载自定义表情，默认为 true.
     */
    public void setLoadExtraEmoticon (boolean isLoadExtraEmoticon)
    {
        List <EmoticonPackage> data = EmoticonManager.getInstance ().getEmoticonPackages ();
        // With no packages loaded nothing changes, and mIsLoadExtraEmoticon keeps its previous
        // value.
        if (data.isEmpty ())
        {
            return;
        }
        
        // Asking for the mode already applied rebuilds nothing.
        if (this.mIsLoadExtraEmoticon != null &&
                this.mIsLoadExtraEmoticon == isLoadExtraEmoticon)
        {
            return;
        }

        List <EmoticonPackage> adapterData;
        // With 3 packages and true, all three are shown with tabs. With 1 package and true, the
        // else branch runs and false is stored.
        if (isLoadExtraEmoticon && data.size () > 1)
        {
            // A copy, so the adapter and tab bar do not hold the manager's own list.
            adapterData = new ArrayList<> (data.size ());
            adapterData.addAll (data);
            
            this.initTabLayout (this.mViewPager);
            this.mEmoticonTabLayout.setPackages (adapterData);
            if (this.mEmoticonTabLayout.getParent () == null)
            {
                this.addView (this.mEmoticonTabLayout);
            }
            // Leaves room for the bottom tab bar overlaid on the pager.
            this.mViewPager.setPadding (
                    0, 0, 0, EmoticonKeyboardUtils.getAdapterPx (88));
            this.mIsLoadExtraEmoticon = true;
        }
        else
        {
            adapterData = new ArrayList<> (1);
            // Only the first package is shown, and there is no tab bar.
            adapterData.add (data.get (0));
            
            if (this.mEmoticonTabLayout != null
                    && this.mEmoticonTabLayout.getParent () != null)
            {
                this.removeView (this.mEmoticonTabLayout);
            }
            this.mViewPager.setPadding (0, 0, 0, 0);
            this.mIsLoadExtraEmoticon = false;
        }
        // The adapter decides from the list size whether pages show the tab layout.
        this.mEmoticonKeyboardPagerAdapter.setData (adapterData);
    }
    
    public void setOnDeleteTouchListener (View.OnTouchListener listener)
    {
        this.mOnDeleteTouchListener = listener;
    }
    
    public void setOnEmoticonClickListener (OnEmoticonClickListener listener)
    {
        this.mOnEmoticonClickListener = listener;
    }
    
    public void setPageId (String pageId)
    {
        if (this.mTraceManager == null)
        {
            return;
        }
        this.mTraceManager.setPageId (pageId);
    }
    
    public void setTraceManager (EmoticonKeyboardTraceManager traceManager)
    {
        // The one-argument form also reports that the widget is in use.
        this.setTraceManager (traceManager, true);
    }
    
    public void setTraceManager (
            EmoticonKeyboardTraceManager traceManager, boolean isTraceEmoticonPackageWidgetUse)
    {
        this.mTraceManager = traceManager;
        this.mEmoticonKeyboardPagerAdapter.setTraceManager (traceManager);
        // Pages already built got the old manager from the adapter, so they are updated here;
        // later pages get it from the adapter.
        for (int i = 0; i < this.mViewPager.getChildCount (); i++)
        {
            View child = this.mViewPager.getChildAt (i);
            if (child instanceof EmojiEmoticonWidget)
            {
                ((EmojiEmoticonWidget) child).setTraceManager (traceManager);
            }
        }
        
        // Reported only after the new manager has been stored, and only when it is not null.
        if (isTraceEmoticonPackageWidgetUse)
        {
            if (this.mTraceManager != null)
            {
                this.mTraceManager.traceEmoticonPackageWidgetUse ();
            }
        }
    }
}
