package ctrip.business.pic.album.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.pic.album.ui.adapter.PreViewSelectImageAdapter;

/**
 * 预览页底部已选图片列表的间距，并给当前预览中的那张画主题色边框
 */
public class SelectImageDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSpace;

    public SelectImageDecoration(int themeColor, int space) {
        mSpace = space;
        mPaint.setColor(themeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder instanceof PreViewSelectImageAdapter.SelectImageHolder
                    && ((PreViewSelectImageAdapter.SelectImageHolder) holder).isSelected()) {
                float half = mSpace / 2f;
                c.drawRect(child.getLeft() + half, child.getTop() + half, child.getRight() - half, child.getBottom() - half, mPaint);
            }
        }
    }
}
