package ctrip.base.ui.emoticonkeyboard.input.widget.quickreply;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.input.config.QuickReplyConfig;

import org.jetbrains.annotations.NotNull;

/**
 * The row of quick replies above the input field; a tap hands the reply's text to the listener.
 */
public class CTInputQuickReplyWidget extends RecyclerView {

    private final QuickReplyAdapter mAdapter = new QuickReplyAdapter();
    private EmoticonKeyboardTraceManager mTraceManager;
    private QuickReplyAdapter.OnItemClickListener mOnItemClickListener;
    private boolean mSlideTraced;

    public CTInputQuickReplyWidget(@NonNull Context context) {
        super(context);
        final int interval = EmoticonKeyboardUtils.dp2px(context, 4);
        int padding = EmoticonKeyboardUtils.dp2px(context, 8);
        setPadding(padding, padding, padding, 0);
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                outRect.left = outRect.right = interval;
            }
        });
        mAdapter.setOnItemClickListener(new QuickReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull View view, int position, @NotNull String quickReplyText) {
                if (mTraceManager != null) {
                    mTraceManager.traceInputPannelSingleQuickReplyClick(position);
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, quickReplyText);
                }
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // One slide trace per shown list.
                if (newState == SCROLL_STATE_DRAGGING && !mSlideTraced && mTraceManager != null) {
                    mSlideTraced = true;
                    mTraceManager.traceInputPannelQuickReplySlide();
                }
            }
        });
        setAdapter(mAdapter);
    }

    public void setOnItemClickListener(QuickReplyAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setTraceManager(EmoticonKeyboardTraceManager traceManager) {
        mTraceManager = traceManager;
    }

    public void setQuickReplyConfig(QuickReplyConfig config) {
        mSlideTraced = false;
        mAdapter.setData(config == null ? null : config.quickReplyList);
        if (mTraceManager != null && config != null && config.quickReplyList != null) {
            for (int i = 0; i < config.quickReplyList.size(); i++) {
                mTraceManager.traceInputPannelSingleQuickReplyShow(i);
            }
        }
    }
}
