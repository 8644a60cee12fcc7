/*
 * Shows one emoji package as an eight-column RecyclerView grid, with a delete button pinned to the
 * bottom-right corner, and reports taps to a click listener and a trace manager. A long press on
 * an opaque emoji adds an enlarged preview to the window's decor view and sets a flag. From then
 * on dispatchTouchEvent sends every event to checkEmoticonIntroduce, which maps the finger to a
 * grid position and moves the preview until up or cancel removes it. The preview reads data at
 * adapter position minus one, so position 0 holds no emoji. The row and column sizes used for that
 * mapping are measured only in setData's posted task.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonPackage;

/**
 * Emoji表情子页面
 */
public class EmojiEmoticonWidget extends FrameLayout {

    // 每行8个表情
    public static final int SPAN_COUNT = 8;
    // 表情包介绍
    private EmojiIntroduceView mEmojiIntroduceView;
    //  根view，用来进行控件全局处理
    private ViewGroup mDecorView;
    // 是否在展示
    private boolean mIsShowingEmoticonIntroduce;
    // 当前展示位置
    private int mCurrentPosition = -1;
    // 内容RecyclerView
    private RecyclerView mRvEmoji;
    // 内容适配器
    private EmojiAdapter mEmojiAdapter;
    // 删除按钮
    private EmojiDeleteView mDeleteView;
    // 监听RecyclerView滚动
    private EmojiAnimationScrollListener mEmojiAnimationScrollListener;
    // 表情点击监听
    private OnEmoticonClickListener mOnEmoticonClickListener;
    // 上下两个留白
    private int mItemTopBottomOffset;
    // 每项间的左右间隔距离
    private int mItemLeftRightInterval;
    // 垂直每项占控件高度
    private int mItemVerticalSpace;
    // 水平每项占控件宽度
    private int mItemHorizontalSpace;
    // 最后一行的第一个位置
    private int mLastRowFirstPosition;
    /**
     * Eight-span layout whose span sizes come from the adapter; during a preview drag it also
     * supplies the first visible position.
     */
    private GridLayoutManager mGridLayoutManager;
    // 第一个展示项viewHolder，用于在按压时判断，并不控制实际布局内容
    private RecyclerView.ViewHolder mFirstVisibleViewHolder;
    // 第一个展示项
    private int mFirstVisibleItemPosition;
    // 埋点
    private EmoticonKeyboardTraceManager mTraceManager;

    /**
     * An Activity context gives the decor view at once; any other context resolves it in a posted
     * task through EmojiContextWrapper, and until then showEmoticonIntroduceView does nothing. The
     * delete view is built first because the grid's decoration and scroll listener read it.
     */
    public EmojiEmoticonWidget(Context context, boolean isCompact, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context);
        if (getContext() instanceof Activity) {
            mDecorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    EmojiContextWrapper emojiContextWrapper = EmojiContextWrapper.getEmojiContextWrapper(EmojiEmoticonWidget.this);
                    if (emojiContextWrapper != null && emojiContextWrapper.getWindow() != null) {
                        mDecorView = (ViewGroup) emojiContextWrapper.getWindow().getDecorView();
                    }
                }
            });
        }
        initDeleteView(isCompact);
        initRecyclerView(recycledViewPool);
    }


    /**
     * Runs only while the preview is shown, and turns the finger's offset from the first visible
     * row into a row and a column. For example, with mItemVerticalSpace 100 and
     * mItemHorizontalSpace 60, a finger 250 px below that row's top and 130 px right of the
     * padding gives row 2 and column 2, so the position is first + 2*8 + 2.
     */
    private void checkEmoticonIntroduce(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The first visible holder is looked up once per gesture and cached until up or
                // cancel clears it.
                if (mFirstVisibleViewHolder == null) {
                    mFirstVisibleItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                    if (mFirstVisibleItemPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mFirstVisibleViewHolder = mRvEmoji.findViewHolderForAdapterPosition(mFirstVisibleItemPosition);
                }
                float topSpace;
                // When an emoji row comes first, offsets count from its top. The value -1 marks a
                // finger in the top gap while that row has already scrolled fully above the list,
                // and this hides the preview.
                if (mFirstVisibleViewHolder instanceof EmojiAdapter.EmojiHolder) {
                    if (motionEvent.getY() < mItemTopBottomOffset && mFirstVisibleViewHolder.itemView.getBottom() < 0) {
                        topSpace = -1f;
                    } else {
                        topSpace = motionEvent.getY() - mFirstVisibleViewHolder.itemView.getTop();
                    }
                } else {
                    // Otherwise the first visible item is the non-emoji position, so offsets count
                    // from its bottom and the position below is shifted by one.
                    topSpace = motionEvent.getY() - mFirstVisibleViewHolder.itemView.getBottom();
                }
                // Hides the preview above the first row, below the widget, or inside the area
                // marked by the scroll listener's faded view.
                if (topSpace < 0 || motionEvent.getY() > getHeight() || isNeedHideIntroduceView(motionEvent.getX(), motionEvent.getY())) {
                    getEmojiIntroduceView().setVisibility(INVISIBLE);
                    mCurrentPosition = -1;
                    return;
                }
                int top = (int) (topSpace / mItemVerticalSpace);
                int leftSpace = (int) (motionEvent.getX() - mRvEmoji.getPaddingLeft());
                // A touch left of the padding clamps to column 0.
                leftSpace = Math.max(0, leftSpace);
                int left = leftSpace / mItemHorizontalSpace;
                if (mFirstVisibleViewHolder instanceof EmojiAdapter.EmojiHolder) {
                    updateIntroduceView(mFirstVisibleItemPosition + top * SPAN_COUNT + left);
                } else {
                    updateIntroduceView(mFirstVisibleItemPosition + 1 + top * SPAN_COUNT + left);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception back to the parent and takes the preview off the decor view;
                // the popup object is kept for reuse.
                getParent().requestDisallowInterceptTouchEvent(false);
                mDecorView.removeView(mEmojiIntroduceView);
                mIsShowingEmoticonIntroduce = false;
                mFirstVisibleViewHolder = null;
                mCurrentPosition = -1;
                break;
            default:
        }
    }

    /**
     * Created lazily, once, and sized from child 1 of the grid, so that child must already be laid
     * out on first use.
     */
    private EmojiIntroduceView getEmojiIntroduceView() {
        if (mEmojiIntroduceView == null) {
            mEmojiIntroduceView = new EmojiIntroduceView(getContext(), mRvEmoji.getChildAt(1));
        }
        return mEmojiIntroduceView;
    }

    /**
     * The button is 118 by 80 adapted px at the bottom-end, 28 px from the right; compact mode
     * lowers its bottom margin from 72 to 36.
     */
    private void initDeleteView(boolean isCompact) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(EmoticonKeyboardUtils.getAdapterPx(118), EmoticonKeyboardUtils.getAdapterPx(80));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.rightMargin = EmoticonKeyboardUtils.getAdapterPx(28);
        if (isCompact) {
            layoutParams.bottomMargin = EmoticonKeyboardUtils.getAdapterPx(36);
        } else {
            layoutParams.bottomMargin = EmoticonKeyboardUtils.getAdapterPx(72);
        }
        mDeleteView = new EmojiDeleteView(getContext());
        mDeleteView.setLayoutParams(layoutParams);
        addView(mDeleteView);
    }

    private void initRecyclerView(RecyclerView.RecycledViewPool recycledViewPool) {
        mRvEmoji = new RecyclerView(getContext());
        // Each item gets half of 26 adapted px on both sides, so neighbours sit 26 apart. Padding
        // of 28 minus that half keeps the outer emojis 28 from the edges.
        mItemLeftRightInterval = EmoticonKeyboardUtils.getAdapterPx(26) / 2;
        int contentSpace = EmoticonKeyboardUtils.getAdapterPx(28) - mItemLeftRightInterval;
        mRvEmoji.setPadding(contentSpace, 0, contentSpace, 0);
        mItemTopBottomOffset = EmoticonKeyboardUtils.getAdapterPx(32);
        mRvEmoji.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = outRect.right = mItemLeftRightInterval;
                // Position 0 keeps only the side offsets and gets no bottom gap.
                int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (adapterPosition == 0) {
                    return;
                }
                // Last-row items get a bottom gap of the delete view's height plus its bottom
                // margin, so the final row can scroll clear of the button; other rows get the
                // fixed 32 px gap.
                if (adapterPosition >= mLastRowFirstPosition) {
                    outRect.bottom = mDeleteView.getHeight() + ((MarginLayoutParams) mDeleteView.getLayoutParams()).bottomMargin;
                } else {
                    outRect.bottom = mItemTopBottomOffset;
                }
            }
        });
        mEmojiAdapter = new EmojiAdapter(getContext());
        mEmojiAdapter.setOnItemLongClickListener(new EmojiAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(View view, int position) {
                // Faded items, with alpha other than 1, show no preview, but the method still
                // returns true so the press is consumed.
                if (view.getAlpha() != 1) {
                    return true;
                }
                showEmoticonIntroduceView(position);
                return true;
            }
        });
        mEmojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getAlpha() != 1) {
                    return;
                }
                // Looks up the emoticon by the position the adapter passes, traces its code if a
                // trace manager is set, then notifies the listener.
                Emoticon emoticon = mEmojiAdapter.getData().get(position);
                if (mTraceManager != null) {
                    mTraceManager.traceEmoticonClick(emoticon.code);
                }
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(emoticon);
                }
            }
        });
        mGridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mEmojiAdapter.getSpanSize(position);
            }
        });
        mRvEmoji.setLayoutManager(mGridLayoutManager);
        mRvEmoji.setRecycledViewPool(recycledViewPool);
        // The listener gets both the grid and the delete view; the widget later asks it for the
        // faded view and gives it the row height.
        mEmojiAnimationScrollListener = new EmojiAnimationScrollListener(mRvEmoji, mDeleteView);
        mRvEmoji.addOnScrollListener(mEmojiAnimationScrollListener);
        mRvEmoji.setAdapter(mEmojiAdapter);
        // Inserted at index 0 so the delete view, added earlier, is drawn above the grid.
        addView(mRvEmoji, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private boolean isNeedHideIntroduceView(float x, float y) {
        View alphaLeftTopEmojiView = mEmojiAnimationScrollListener.getAlphaLeftTopEmojiView();
        if (alphaLeftTopEmojiView == null) {
            return false;
        }
        // The threshold sits four thirds of an interval left of the faded view. With left 500 and
        // interval 13, x >= 483 together with y at or below its top hides the preview.
        return x >= (alphaLeftTopEmojiView.getLeft() - (4 * mItemLeftRightInterval) / 3)
                && y >= alphaLeftTopEmojiView.getTop();
    }

    private void showEmoticonIntroduceView(int position) {
        if (mDecorView == null) {
            return;
        }
        // Stops the parent from intercepting so the drag stays here, then sets the flag that
        // reroutes touch in dispatchTouchEvent before attaching the preview.
        getParent().requestDisallowInterceptTouchEvent(true);
        mIsShowingEmoticonIntroduce = true;
        mDecorView.addView(getEmojiIntroduceView());
        updateIntroduceView(position);
    }

    private void updateIntroduceView(int invokePosition) {
        RecyclerView.ViewHolder holder = mRvEmoji.findViewHolderForAdapterPosition(invokePosition);
        // A position with no holder on screen hides the preview and resets to -1.
        if (holder == null) {
            getEmojiIntroduceView().setVisibility(INVISIBLE);
            mCurrentPosition = -1;
            return;
        }
        // Repeated positions are skipped, so the preview is not refilled on every move within one
        // cell.
        if (mCurrentPosition == invokePosition) {
            return;
        }
        mCurrentPosition = invokePosition;
        getEmojiIntroduceView().showEmoticonNear(holder.itemView, mEmojiAdapter.getData().get(invokePosition - 1));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the preview is up, every event is consumed here and none reach the grid or the
        // delete view.
        if (mIsShowingEmoticonIntroduce) {
            checkEmoticonIntroduce(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getHeight() != 0 && isShown()) {
            // Calls the listener's onScrolled directly with dy -1, without scrolling, so whatever
            // it updates per scroll is also refreshed after each visible layout.
            mEmojiAnimationScrollListener.onScrolled(mRvEmoji, 0, -1);
        }
    }

    public void setData(EmoticonPackage emoticonPackage) {
        if (emoticonPackage == null) {
            return;
        }
        mEmojiAdapter.setData(emoticonPackage);
        // Finds the adapter position of the last row's first emoji. 20 emoticons leave 4 in the
        // last row, giving 20 - 3 = 17, which is data index 16 plus one; 16 emoticons fill the
        // last row and give 9.
        int lastRowSize = emoticonPackage.emoticons.size() % SPAN_COUNT;
        if (lastRowSize == 0) {
            lastRowSize = SPAN_COUNT;
        }
        mLastRowFirstPosition = emoticonPackage.emoticons.size() - (lastRowSize - 1);
        post(new Runnable() {
            @Override
            public void run() {
                // Item sizes are read from child 1 after the pending layout; with no child yet,
                // the spaces keep their old values, which start at 0.
                View view = mRvEmoji.getChildAt(1);
                if (view == null) {
                    return;
                }
                mItemVerticalSpace = view.getHeight() + mItemTopBottomOffset;
                mEmojiAnimationScrollListener.setEmojiTopSpace(mItemVerticalSpace);
                mItemHorizontalSpace = view.getWidth() + mItemLeftRightInterval * 2;
            }
        });
    }

    public void setDecorView(ViewGroup decorView) {
        mDecorView = decorView;
    }

    public void setDeleteViewEnable(boolean enable) {
        mDeleteView.setEnabled(enable);
    }

    public void setOnDeleteTouchListener(View.OnTouchListener onTouchListener) {
        mDeleteView.setOnTouchListener(onTouchListener);
    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener onEmoticonClickListener) {
        mOnEmoticonClickListener = onEmoticonClickListener;
    }

    public void setTraceManager(EmoticonKeyboardTraceManager traceManager) {
        mTraceManager = traceManager;
    }

}
