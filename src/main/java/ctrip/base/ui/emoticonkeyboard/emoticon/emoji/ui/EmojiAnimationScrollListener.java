/*
 * Fades emoticon cells in a grid of 8 cells per row as they slide under the delete view. On each
 * scroll it picks a cell in the last visible row and measures how far that cell's centre sits
 * above the delete view's top. That distance becomes an alpha between 0.1 and 1, which is applied
 * to the cell and to the position just before it. It then steps up through earlier rows and
 * restores them to full opacity. The faded view it picks is kept for getAlphaLeftTopEmojiView.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView animation for Emoticon
 */
class EmojiAnimationScrollListener extends RecyclerView.OnScrollListener {

    private static final float EMOJI_MIN_ALPHA = 0.1F;
    private final RecyclerView mRecyclerView;
    private final GridLayoutManager mGridLayoutManager;
    private final View mDeleteView;
    private View mAlphaLeftTopEmojiView;
    private int mEmojiTopSpace;

    public EmojiAnimationScrollListener(RecyclerView recyclerView, View deleteView) {
        mRecyclerView = recyclerView;
        // The RecyclerView must already have a GridLayoutManager, or this cast fails. The call
        // with dy 0 starts every visible child fully opaque.
        mGridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        mDeleteView = deleteView;
        onScrolled(mRecyclerView, 0, 0);
    }

    private void fixLayoutAlphaError() {
        int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            mRecyclerView.getChildAt(i).setAlpha(1.0F);
        }
    }

    private void setPositionViewAlpha(int position, float alpha) {
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return;
        holder.itemView.setAlpha(alpha);
    }

    public View getAlphaLeftTopEmojiView() {
        return mAlphaLeftTopEmojiView;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A zero dy, as in the constructor call, resets all visible children to opaque and does no
        // fading.
        if (dy == 0) {
            fixLayoutAlphaError();
            return;
        }
        int nEmoticonIndex = mGridLayoutManager.findLastVisibleItemPosition();
        if (nEmoticonIndex == RecyclerView.NO_POSITION || nEmoticonIndex == 0) {
            return;
        }
        // Move to the first item of the last visible row unless it is the last column
        nEmoticonIndex -= nEmoticonIndex % 8 < 7 ? nEmoticonIndex % 8 : 0;
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(nEmoticonIndex);
        if (viewHolder == null) return;
        View itemView = viewHolder.itemView;
        // Positive while the cell's centre is above the delete view's top. With height 80, delete
        // top 500 and cell top 440, voffset is 20 and the alpha is 20 / 40 = 0.5.
        int voffset = mDeleteView.getTop() - (itemView.getTop() + itemView.getHeight() / 2);
        if (voffset > 0) {
            float alpha = alphaCheck(voffset / (itemView.getHeight() / 2F));
            View targetView = itemView;
            // A cell at a multiple of 8 also fades the position just before it.
            if (nEmoticonIndex % 8 == 0) {
                targetView = mRecyclerView.findViewHolderForAdapterPosition(nEmoticonIndex - 1).itemView;
            }
            if (itemView.getAlpha() != alpha) {
                itemView.setAlpha(alpha);
                targetView.setAlpha(alpha);
            }
            // Nothing is remembered once the cell is fully opaque.
            if (alpha == 1) {
                mAlphaLeftTopEmojiView = null;
            } else {
                mAlphaLeftTopEmojiView = targetView;
            }
        } else {
            if (itemView.getAlpha() != EMOJI_MIN_ALPHA) {
                itemView.setAlpha(EMOJI_MIN_ALPHA);
                if (nEmoticonIndex % 8 == 0) {
                    setPositionViewAlpha(nEmoticonIndex - 1, EMOJI_MIN_ALPHA);
                }
            }
            // Steps up one row. A multiple of 8 goes back 8; remainder 7 goes back 7 and lands on
            // a multiple of 8, so 23 becomes 16 and 16 becomes 8.
            if (nEmoticonIndex % 8 == 0) {
                nEmoticonIndex -= 8;
            } else {
                nEmoticonIndex -= 7;
            }
            if (nEmoticonIndex <= 0) return;
            viewHolder = mRecyclerView.findViewHolderForAdapterPosition(nEmoticonIndex);
            if (viewHolder == null) return;
            itemView = viewHolder.itemView;
            RecyclerView.ViewHolder lastHolder = mRecyclerView.findViewHolderForAdapterPosition(nEmoticonIndex - 1);
            // Falls back to the cell itself when the previous position has no holder.
            View lastView = lastHolder != null ? lastHolder.itemView : itemView;
            voffset = mDeleteView.getTop() - (itemView.getTop() + itemView.getHeight() / 2);
            if (voffset > 0) {
                float alpha = alphaCheck(voffset / (itemView.getHeight() / 2F));
                if (itemView.getAlpha() != alpha) {
                    itemView.setAlpha(alpha);
                    lastView.setAlpha(alpha);
                }
            } else {
                if (itemView.getAlpha() != EMOJI_MIN_ALPHA) {
                    itemView.setAlpha(EMOJI_MIN_ALPHA);
                    lastView.setAlpha(EMOJI_MIN_ALPHA);
                }
            }
            mAlphaLeftTopEmojiView = lastView;
        }
        // For a downward scroll, each mEmojiTopSpace of dy moves up one more row and makes that
        // row's cell and its previous position opaque. With dy 100 and a space of 60 the loop runs
        // twice. With a space of 0 it stops only at index 0 or when a holder is missing.
        while (dy > 0) {
            dy -= mEmojiTopSpace;
            nEmoticonIndex -= 8;
            if (nEmoticonIndex <= 0) break;
            viewHolder = mRecyclerView.findViewHolderForAdapterPosition(nEmoticonIndex);
            if (viewHolder == null) return;
            if (viewHolder.itemView.getAlpha() != 1) {
                viewHolder.itemView.setAlpha(1F);
                setPositionViewAlpha(nEmoticonIndex - 1, 1F);
            }
        }
    }

    public void setEmojiTopSpace(int emojiTopSpace) {
        this.mEmojiTopSpace = emojiTopSpace;
    }

    /**
     * Clamps to the range 0.1 to 1.
     */
    private float alphaCheck(float alpha) {
        if (alpha < EMOJI_MIN_ALPHA) {
            alpha = EMOJI_MIN_ALPHA;
        } else if (alpha > 1) {
            alpha = 1;
        }
        return alpha;
    }
}
