/*
 * Shows a popup with edit, flip and delete buttons above a tag. Each button forwards to the
 * listener, if one is set, and then dismisses the popup. The small triangle pointer can only be
 * placed after the popup has been laid out, so setTriangleViewPosition defers that work to a
 * one-shot global layout listener.
 */
package ctrip.business.pic.edit.tags;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import ctrip.android.commoncomponent.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * 编辑UGC作品自定义标签弹窗
 */
public class CTImageEditTagPopupWindow extends PopupWindow implements View.OnClickListener {

    private EditTagPopupWindowListener listener;
    private View editBtn;
    private View flipBtn;
    private View deleteBtn;
    private View triangleView;

    public CTImageEditTagPopupWindow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mContentView = inflater.inflate(R.layout.common_multiple_images_edit_tag_pop_layout, null);
        editBtn = mContentView.findViewById(R.id.edit_images_tag_pop_edit_tv);
        flipBtn = mContentView.findViewById(R.id.edit_images_tag_pop_flip_tv);
        deleteBtn = mContentView.findViewById(R.id.edit_images_tag_pop_delete_tv);
        triangleView = mContentView.findViewById(R.id.edit_images_tag_pop_triangle_view);

        editBtn.setOnClickListener(this);
        flipBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the window a background so that, with outside touches enabled, tapping elsewhere
        // closes the popup. Because it is not focusable, the window behind keeps focus.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(false);
    }

    /**
     * tagMarginLeft is a screen X. It is turned into an offset within the content and clamped so
     * the triangle stays at least 9 dp from the left edge and fully inside the right edge. For
     * example, at 3x density (margin 27), a triangle 30 wide, content 600 wide at screen X 100,
     * and tag X 90: -10 becomes 27, giving leftMargin 12.
     */
    private void setLeftMargin(float tagMarginLeft) {
        int[] location = new int[2];
        getContentView().getLocationOnScreen(location);
        int width = getContentView().getWidth();
        int num = (int) (tagMarginLeft - location[0]);

        int margin = DeviceUtil.getPixelFromDip(9);
        int circleWidth = margin + triangleView.getWidth();

        num = num < margin ? margin : num;
        num = num > width - circleWidth ? width - circleWidth : num;
        triangleView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();
        layoutParams.leftMargin = num - triangleView.getWidth() / 2;
        triangleView.setLayoutParams(layoutParams);
    }

    /**
     * Any exception from the platform dismiss is swallowed, so onClick and the tag view's detach
     * path never throw from here.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v == editBtn) {
            if (listener != null) {
                listener.onEdit();
            }
            dismiss();
        } else if (v == flipBtn) {
            if (listener != null) {
                listener.onFlip();
            }
            dismiss();
        } else if (v == deleteBtn) {
            if (listener != null) {
                listener.onDelete();
            }
            dismiss();
        }
    }

    public void setEditTagPopupWindowListener(EditTagPopupWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Width and screen location are zero before layout. The listener therefore removes itself on
     * its first callback and positions the triangle exactly once. With no content view, nothing
     * happens.
     */
    public void setTriangleViewPosition(final float tagMarginLeft) {
        if (getContentView() == null) {
            return;
        }
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setLeftMargin(tagMarginLeft);
            }
        });
    }

    /**
     * The popup itself calls only onEdit, onFlip and onDelete. onTouchMove is called by
     * CTImageEditTagView for every touch event it routes to the move helper.
     */
    public interface EditTagPopupWindowListener {
        void onEdit();

        void onFlip();

        void onDelete();

        void onTouchMove();
    }
}
