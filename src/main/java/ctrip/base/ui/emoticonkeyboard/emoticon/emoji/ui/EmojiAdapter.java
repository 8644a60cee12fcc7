/*
 * Shows a list of emoticons as cells in a RecyclerView grid, with an optional title row placed
 * before them. When data comes from an EmoticonPackage, its name becomes the title at adapter
 * position 0 and every emoticon moves down by one, which getEmoticonPosition undoes. getSpanSize
 * lets the title span 8 columns while each emoticon takes 1. Click listeners are attached once per
 * holder and read the holder's current position when tapped, so rebinding never has to replace
 * them.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonPackage;

import java.util.List;

/**
 * RecyclerAdapter for Emoticon
 */
public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_EMOJI = 1001;
    private static final int VIEW_TYPE_TITLE = 1000;
    private final Context mContext;
    private List<Emoticon> mData = null;
    private String mTitle;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildLongClickListener mOnItemLongClickListener;

    public EmojiAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public List<Emoticon> getData() {
        return mData;
    }

    /**
     * Maps an adapter position to an index in mData. With a title, position 3 becomes index 2;
     * without one it is returned unchanged.
     */
    public int getEmoticonPosition(int position) {
        return mTitle != null ? position - 1 : position;
    }

    /**
     * Expects an emoticon position, because the title row has no item; with a title, position 0
     * would map to index -1.
     */
    public Emoticon getItem(int position) {
        position = getEmoticonPosition(position);
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        // Returns zero until data is set, even if a title exists; otherwise the title adds one
        // row, so 20 emoticons with a title give 21.
        return mData == null ? 0 : mData.size() + (mTitle != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mTitle != null && position == 0) {
            return VIEW_TYPE_TITLE;
        }
        return VIEW_TYPE_EMOJI;
    }

    /**
     * Span 8 fills the whole row that EmojiAnimationScrollListener assumes is 8 cells wide, so the
     * title sits on its own line.
     */
    public int getSpanSize(int position) {
        if (position == 0 && mTitle != null) {
            return 8;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmojiHolder) {
            final EmojiHolder emojiHolder = (EmojiHolder) holder;
            final EmojiImageView icEmoticon = emojiHolder.icEmoticon;
            // Listeners are installed only the first time a holder binds to this adapter. Later
            // binds reuse them, which works because they read the position when tapped rather than
            // capturing it here.
            if (emojiHolder.belongAdapter != this) {
                emojiHolder.belongAdapter = this;
                icEmoticon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener == null) {
                            return;
                        }
                        int position = emojiHolder.getAdapterPosition();
                        // -1 is RecyclerView.NO_POSITION, returned while the holder is being
                        // removed or a layout is pending.
                        if (position == -1) return;
                        // The listener receives the data index, not the adapter position.
                        mOnItemClickListener.onItemClick(v, getEmoticonPosition(position));
                    }
                });
                icEmoticon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnItemLongClickListener == null) {
                            return false;
                        }
                        int position = emojiHolder.getAdapterPosition();
                        if (position == -1) return false;
                        // The listener's return value decides whether the long press is consumed.
                        return mOnItemLongClickListener.onItemChildLongClick(v, position);
                    }
                });
            }
            icEmoticon.setEmoticon(getItem(position));
            // A recycled cell may still be faded by the scroll listener, so it is made opaque
            // again when it is bound.
            if (icEmoticon.getAlpha() != 1.0F) {
                icEmoticon.setAlpha(1.0F);
            }
        } else if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).tvTitle.setText(mTitle);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The title is a plain TextView with 12dp text and equal top and bottom padding from
        // getAdapterPx(28).
        if (viewType == VIEW_TYPE_TITLE) {
            TextView textTitle = new TextView(mContext);
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textTitle.setTextColor(Color.parseColor("#333333"));
            int padding = EmoticonKeyboardUtils.getAdapterPx(28);
            textTitle.setPadding(0, padding, 0, padding);
            return new TitleHolder(textTitle);
        } else {
            return new EmojiHolder(new EmojiImageView(mContext));
        }
    }

    /**
     * The package name becomes the title, and a null name leaves no title row.
     * notifyDataSetChanged rebinds every row because the count and all positions may shift.
     */
    public void setData(EmoticonPackage emoticonSet) {
        mTitle = emoticonSet.name;
        mData = emoticonSet.emoticons;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemChildLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Clears the title, so adapter positions and data indexes are the same.
     */
    public void setData(List<Emoticon> data) {
        mTitle = null;
        mData = data;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(View view, int position);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView;
        }
    }

    static class EmojiHolder extends RecyclerView.ViewHolder {
        EmojiImageView icEmoticon;
        /**
         * Records which adapter installed this holder's listeners, so that a holder bound by
         * another adapter gets new ones.
         */
        EmojiAdapter belongAdapter;

        public EmojiHolder(@NonNull View itemView) {
            super(itemView);
            icEmoticon = (EmojiImageView) itemView;
        }
    }

}
