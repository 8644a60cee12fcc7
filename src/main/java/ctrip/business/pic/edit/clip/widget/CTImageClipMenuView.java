/*
 * Builds the crop screen's bottom menu: a row of ratio option icons plus close, confirm and reset
 * buttons, with taps reported to a single ClipMenuListener. setData fills the row from a list of
 * scale types and tags each icon with its type. The selected icon is drawn at full alpha and the
 * rest at half alpha. The last type marked as selected is kept in currSelectedScaleType, which
 * confirm passes on. One onClick handles every child, telling the buttons apart by identity and
 * the option icons by their tag.
 */
package ctrip.business.pic.edit.clip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;

/**
 * 图片裁剪菜单view
 */
public class CTImageClipMenuView extends FrameLayout implements View.OnClickListener {
    /**
     * Holds one FrameLayout per option, each wrapping a single ImageView; setSelected relies on
     * this shape when it casts children.
     */
    private LinearLayout optionsContainer;
    private View closeBtn;
    private IconFontView confirmBtn;
    private View resetBtn;


    private ClipMenuListener mListener;
    /**
     * Changed only when setColorState receives a non-null type; stays null until then, and is the
     * value confirm reports.
     */
    private CTImageClipScaleType currSelectedScaleType;

    public CTImageClipMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this view, so the lookups search the inflated
        // children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_edit_images_clip_menu_view, this, true);
        optionsContainer = rootView.findViewById(R.id.mult_images_clip_options_container);
        closeBtn = rootView.findViewById(R.id.mult_images_clip_close);
        confirmBtn = rootView.findViewById(R.id.mult_images_clip_confirm);
        resetBtn = rootView.findViewById(R.id.mult_images_clip_reset_btn);

        closeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
    }

    /**
     * Alpha 1.0 marks the selected icon and 0.5 an unselected one; only the selected branch
     * records the type.
     */
    private void setColorState(ImageView imageView, CTImageClipScaleType scaleType) {
        // scaleType非空为选中态，scaleType为空为未选中态
        if (scaleType != null) {
            currSelectedScaleType = scaleType;
            imageView.setAlpha(1.0f);
        } else {
            imageView.setAlpha(0.5f);
        }
    }

    /**
     * Walks every option and highlights the one whose tag is the same instance as clickScaleType.
     * For example, with options A, B, C and a click on B, A and C go to 0.5, B goes to 1.0 and
     * currSelectedScaleType becomes B.
     */
    private void setSelected(CTImageClipScaleType clickScaleType) {
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            FrameLayout child = (FrameLayout) optionsContainer.getChildAt(i);
            ImageView childImageView = (ImageView) child.getChildAt(0);
            CTImageClipScaleType scaleType = (CTImageClipScaleType) childImageView.getTag();
            if (scaleType != null && scaleType == clickScaleType) {
                setColorState(childImageView, scaleType);
            } else {
                setColorState(childImageView, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons are matched by reference, so only the exact views found in initView trigger
        // these branches.
        if (v == closeBtn) {
            if (mListener != null) {
                mListener.onCloseClick();
            }
        } else if (v == confirmBtn) {
            if (mListener != null) {
                mListener.onConfirmClick(currSelectedScaleType);
            }
        } else if (v == resetBtn) {
            if (mListener != null) {
                mListener.onRestClick();
            }
        } else if (v instanceof ImageView) {
            // 裁剪比例选项按钮
            if (v.getTag() instanceof CTImageClipScaleType) {
                CTImageClipScaleType scaleType = (CTImageClipScaleType) v.getTag();
                // Tapping the option that is already selected does nothing: the listener is not
                // told, and the crop frame is not reset.
                if (scaleType != null && scaleType != currSelectedScaleType) {
                    setSelected(scaleType);
                    if (mListener != null) {
                        mListener.onClipOptionClick(scaleType);
                    }
                }
            }
        }
    }

    public void setClipMenuListener(ClipMenuListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the option row from scratch on each call; clipOptionDataList must be non-null, and
     * an empty list leaves the row empty.
     */
    public void setData(ArrayList<CTImageClipScaleType> clipOptionDataList, CTImageClipScaleType currScaleType) {
        optionsContainer.removeAllViews();

        for (CTImageClipScaleType scaleType : clipOptionDataList) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(scaleType.getIconRes());
            // This is an identity comparison, so if currScaleType is not in the list, no icon is
            // highlighted and currSelectedScaleType keeps its previous value.
            if (currScaleType != null && currScaleType == scaleType) {
                setColorState(imageView, scaleType);
            } else {
                setColorState(imageView, null);
            }
            // The tag is what onClick and setSelected read back to map an icon to its scale type.
            imageView.setTag(scaleType);
            imageView.setOnClickListener(this);
            // Each icon is a 32 dp square centred in its cell.
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(DeviceUtil.getPixelFromDip(32), DeviceUtil.getPixelFromDip(32));
            fp.gravity = Gravity.CENTER;
            FrameLayout container = new FrameLayout(getContext());
            container.addView(imageView, fp);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 on every cell splits the row's width equally among the options.
            lp.weight = 1;
            optionsContainer.addView(container, lp);
        }

    }

    /**
     * Every constructor runs initView, so the child views and click wiring exist before setData is
     * called.
     */
    public CTImageClipMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CTImageClipMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * onConfirmClick receives the currently highlighted type, which may be null if none was ever
     * selected.
     */
    public interface ClipMenuListener {
        void onCloseClick();

        void onConfirmClick(CTImageClipScaleType currSelectedScaleType);

        void onClipOptionClick(CTImageClipScaleType scaleType);

        void onRestClick();
    }
}
