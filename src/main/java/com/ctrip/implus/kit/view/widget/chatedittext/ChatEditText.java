/*
 * Extends AppCompatEditText with one settable paused-message listener and a flag that records
 * whether a text context-menu action, such as cut, copy or paste, has passed through
 * onTextContextMenuItem.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

public class ChatEditText extends AppCompatEditText implements MenuItem.OnMenuItemClickListener {

    private Context mContext = null;

    public ChatEditText(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private OnCTChatMessagePausedListener pausedListener;
    private boolean sOnTextContextMenuItemWorks;


    /**
     * Replaces any previously set listener; only one is kept.
     */
    public void addOnCTChatMessagePausedListener(OnCTChatMessagePausedListener pausedListener) {
        this.pausedListener = pausedListener;
    }


    public OnCTChatMessagePausedListener getPausedListener() {
        return pausedListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Set before delegating and never cleared in this class, so once true it stays true.
        sOnTextContextMenuItemWorks = true;
        return super.onTextContextMenuItem(id);
    }

    private void init() {
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false, so the menu item's click is not consumed here.
        return false;
    }

    /**
     * Declares no methods, so it only marks objects passed to addOnCTChatMessagePausedListener.
     */
    public interface OnCTChatMessagePausedListener {

    }
}
