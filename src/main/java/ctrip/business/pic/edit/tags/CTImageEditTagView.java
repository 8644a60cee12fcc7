/*
 * Shows one draggable tag label over an image: the model's text plus a dot on the left or right
 * side. Once setData has supplied a model and the image rectangle, every touch goes to
 * CTImageEditLableMoveHelper, which moves the view and calls onClickSelf on a tap to show the edit
 * popup. The listener set here is handed to each new popup and also told of every routed touch.
 * Any showing popup is dismissed when the view leaves its window.
 */
package ctrip.business.pic.edit.tags;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

/**
 * 编辑UGC作品自定义静态标签
 */
public class CTImageEditTagView extends FrameLayout {

    /**
     * Half the circle dimension in pixels, truncated to an int. The move helper uses it to shift
     * the stored X from the tag edge to the dot centre.
     */
    public int circleradius;
    private View leftCircleView;
    private View rightCircleView;
    private ViewGroup textContainer;
    private TextView textView;
    private View rootView;
    private CTAddTagModel mAddTagModel;
    private CTImageEditTagPopupWindow mPopupWindow;
    private CTImageEditTagPopupWindow.EditTagPopupWindowListener mListener;
    private CTImageEditLableMoveHelper mMoveHelper;
    private RectF rectF;


    public CTImageEditTagView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Attaches the inflated layout to this FrameLayout, so rootView is this view and the child
        // lookups search its children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_images_edit_tag_item_view, this, true);
        textView = rootView.findViewById(R.id.edit_images_tag_text_tv);
        textContainer = rootView.findViewById(R.id.edit_images_tag_text_container);
        leftCircleView = rootView.findViewById(R.id.edit_images_tag_left_circle_view);
        rightCircleView = rootView.findViewById(R.id.edit_images_tag_right_circle_view);

        mMoveHelper = new CTImageEditLableMoveHelper(this);
        circleradius = (int) (getResources().getDimensionPixelOffset(R.dimen.edit_images_tag_circle_size) / 2f);
    }

    public CTImageEditTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CTImageEditTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void parentLayout(View view) {
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) {
            View layout = (View) parent;
            if (layout.isLayoutRequested()) {
                int widthmesure = MeasureSpec.makeMeasureSpec(layout.getWidth(),
                        MeasureSpec.EXACTLY);
                int heightmesure = MeasureSpec.makeMeasureSpec(layout.getHeight(),
                        MeasureSpec.EXACTLY);
                if (widthmesure > 0 && heightmesure > 0) {
                    layout.measure(widthmesure, heightmesure);
                    layout.layout(layout.getPaddingLeft() + layout.getLeft(),
                            layout.getPaddingTop() + layout.getTop(),
                            layout.getWidth() + layout.getPaddingLeft() + layout.getLeft(),
                            layout.getHeight() + layout.getPaddingTop() + layout.getTop());
                } else {
                    LogUtil.d("parent_wh=0");
                }
            }
        }
    }

    /**
     * 如果Popup在展示那么隐藏
     */
    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * setShowRightOrLeft hides one circle with GONE, so a zero width on the left circle is taken
     * to mean the right one is the visible one.
     */
    public int getCircleViewWidth() {
        if (leftCircleView.getWidth() == 0) {
            return rightCircleView.getWidth();
        }
        return leftCircleView.getWidth();
    }

    public CTAddTagModel getCtAddTagModel() {
        return mAddTagModel;
    }

    public int getLeftImageWidth() {
        return findViewById(R.id.edit_images_tag_left_image_view).getWidth();
    }

    /**
     * Builds a fresh popup only when none is showing. The y offset lifts it from below
     * textContainer to 43 dp above its top. tagMarginLeft is the touch X inside this view, so
     * adding the view's screen X gives the screen X the triangle expects.
     */
    public void onClickSelf(float tagMarginLeft) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            mPopupWindow = new CTImageEditTagPopupWindow(getContext());
            mPopupWindow.setEditTagPopupWindowListener(mListener);
            mPopupWindow.showAsDropDown(textContainer, 0, -textContainer.getHeight() - DeviceUtil.getPixelFromDip(43));
            int[] location = new int[2];
            getLocationOnScreen(location);
            mPopupWindow.setTriangleViewPosition(tagMarginLeft + location[0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissPopupWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a model and a rectangle, the view behaves as a plain FrameLayout and cannot be
        // dragged. Otherwise the event counts as handled if either the helper or FrameLayout
        // consumed it.
        if (mAddTagModel != null && rectF != null) {
            boolean onTouch = mMoveHelper.onTouch(event, mAddTagModel, rectF);
            if (mListener != null) {
                mListener.onTouchMove();
            }
            return super.onTouchEvent(event) | onTouch;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Must be called before dragging works. The same RectF object is kept, so later changes the
     * caller makes to it affect the helper's bounds checks.
     */
    public void setData(CTAddTagModel ctAddTagModel, RectF rectF) {
        mAddTagModel = ctAddTagModel;
        this.rectF = rectF;
        textView.setText(ctAddTagModel.getITag());
        setShowRightOrLeft(ctAddTagModel.isRight());
    }

    public void setEditTagPopupWindowListener(CTImageEditTagPopupWindow.EditTagPopupWindowListener listener) {
        mListener = listener;
    }

    /**
     * 切换虚线和点的位置
     */
    public void setShowRightOrLeft(boolean isShowRight) {
        if (isShowRight) {
            leftCircleView.setVisibility(GONE);
            rightCircleView.setVisibility(VISIBLE);
        } else {
            leftCircleView.setVisibility(VISIBLE);
            rightCircleView.setVisibility(GONE);
        }
    }

    public void setTextViewWidth(int width) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = width;
        textView.setLayoutParams(layoutParams);
    }
}
