/*
 * Square image view that loads one emoticon's image with CtripImageLoader from the URI that
 * EmoticonManager gives. A call to setEmoticon made before the view has a width is stored and
 * replayed on the next layout, so loading waits until the view is sized.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;

class EmojiImageView extends AppCompatImageView {

    /**
     * Shared by all instances: transparent placeholders while loading, on failure and for an empty
     * URI, caching in memory and on disk, no tap-to-retry and no fade.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnFail(new ColorDrawable(0))
            .showImageOnLoading(new ColorDrawable(0))
            .showImageForEmptyUri(new ColorDrawable(0))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .setTapToRetryEnabled(false)
            .setFadeDuration(0)
            .build();
    private Emoticon mEmoticon;

    public EmojiImageView(Context context) {
        super(context);
    }

    public EmojiImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Replays a stored emoticon once, then clears it so later layouts do not reload it.
        if (mEmoticon != null) {
            setEmoticon(mEmoticon);
        }
        mEmoticon = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec too, which makes the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setEmoticon(Emoticon emoticon) {
        if (getWidth() == 0) { // 延后到layout后再进行赋值
            mEmoticon = emoticon;
            return;
        }
        CtripImageLoader.getInstance().displayImage(EmoticonManager.getInstance().getEmojiURI(emoticon).toString(), EmojiImageView.this, OPTIONS);
    }

}
