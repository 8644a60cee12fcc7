/*
 * A RecyclerView that lays emoticons out in an eight-column grid, sets its own padding and item
 * spacing, and passes a tapped item to an OnEmoticonClickListener. The grid, the decoration and
 * the EmojiAdapter are all built during construction, so setData and setOnEmoticonClickListener
 * can be called any time afterwards. The listener field is read at click time rather than
 * captured, so replacing it takes effect on the next tap.
 */
package ctrip.base.ui.emoticonkeyboard.input.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiAdapter;

import java.util.List;

public class CTInputOutEmojiWidget extends RecyclerView {

    private EmojiAdapter mAdapter;
    private OnEmoticonClickListener mOnEmoticonClickListener;

    public CTInputOutEmojiWidget(@NonNull Context context) {
        this(context, null);
    }

    public CTInputOutEmojiWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTInputOutEmojiWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Each item gets half of the 26-unit gap on both sides, so neighbours end up one full gap
        // apart. Subtracting that half from the 28-unit side padding puts the outer columns 28
        // units from the edge, because the padding plus the item's own half gap adds back to 28.
        final int itemLeftRightInterval = EmoticonKeyboardUtils.getAdapterPx(26) / 2;
        int leftRightPadding = EmoticonKeyboardUtils.getAdapterPx(28) - itemLeftRightInterval;
        int topPadding = 0;
        int bottomPadding = EmoticonKeyboardUtils.dp2px(getContext(), 6);
        setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = outRect.right = itemLeftRightInterval;
            }
        });

        setLayoutManager(new GridLayoutManager(getContext(), 8));

        mAdapter = new EmojiAdapter(getContext());
        mAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mOnEmoticonClickListener == null) {
                    return;
                }
                // Looked up in the adapter's data when the click happens, so it reflects the list
                // last passed to setData.
                Emoticon emoticon = mAdapter.getData().get(position);
                mOnEmoticonClickListener.onEmoticonClick(emoticon);
            }
        });
        setAdapter(mAdapter);
    }

    public void setData(final List<Emoticon> data) {
        mAdapter.setData(data);
    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener onEmoticonClickListener) {
        mOnEmoticonClickListener = onEmoticonClickListener;
    }
}
