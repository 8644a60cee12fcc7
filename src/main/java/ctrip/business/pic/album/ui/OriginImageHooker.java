/*
 * Wires an original-image checkbox and a preview button found inside a caller-supplied view, using
 * settings from the nested OriginImageParams builder. The constructor looks up the views once and
 * attaches the click handlers. Tapping the surrounding layout flips the checkbox through
 * setOriginSelected, which also swaps the icon glyph and color. The preview listener and the
 * select color are fetched from the params when they are used, while the item view and the
 * visibility flag only matter during construction. notifySelectCountChange updates the preview
 * label from the caller's selection count.
 */
package ctrip.business.pic.album.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;

/**
 * 是否选择原图
 */

public class OriginImageHooker {

    private OriginImageParams originImageParams;

    private CheckBox mChoosedBox;

    private LinearLayout mChooseOriginLayout;

    private IconFontView mChooseIconView;

    private TextView mPreViewTextView;

    public OriginImageHooker(OriginImageParams originImageParams) {
        this.originImageParams = originImageParams;
        initView();
    }

    /**
     * With no item view set, every view field stays null; isChooseOriginImage then returns false
     * and setOriginSelected returns at once.
     */
    private void initView() {
        View mItemView = originImageParams.getItemView();
        if (mItemView == null) {
            return;
        }

        View originImageLayout = mItemView.findViewById(R.id.pic_select_bottom_bar);
        mChooseIconView = mItemView.findViewById(R.id.pic_select_origin_image_choose);
        mChoosedBox = mItemView.findViewById(R.id.pic_select_origin_image);
        // The checkbox ignores direct taps, so its state changes only through setOriginSelected,
        // which the layout click below triggers.
        mChoosedBox.setClickable(false);
        mChooseOriginLayout = mItemView.findViewById(R.id.pic_select_origin_image_layout);
        mPreViewTextView = mItemView.findViewById(R.id.pic_select_preview);


        mChooseOriginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean choosed = mChoosedBox.isChecked();
                setOriginSelected(!choosed);
            }
        });

        mPreViewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originImageParams.getOnPreViewClickedListener() != null) {
                    originImageParams.getOnPreViewClickedListener().onClick(v);
                }
            }
        });

        if (originImageParams.showOriginImageAction) {
            originImageLayout.setVisibility(View.VISIBLE);
        } else {
            originImageLayout.setVisibility(View.GONE);
        }

    }

    public boolean isChooseOriginImage() {
        if (mChoosedBox == null) {
            return false;
        }

        return mChoosedBox.isChecked();
    }


    /**
     * A count above zero enables the label and appends the count in parentheses, so 3 gives 预览(3);
     * zero or less disables the label and shows the bare text.
     */
    public void notifySelectCountChange(int totalSelectCount) {
        if (totalSelectCount > 0) {
            mPreViewTextView.setText("预览" + "(" + totalSelectCount + ")");
            mPreViewTextView.setEnabled(true);
            mPreViewTextView.setTextColor(Color.parseColor("#333333"));
        } else {
            mPreViewTextView.setEnabled(false);
            mPreViewTextView.setText("预览");
            mPreViewTextView.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    /**
     * 设置原图
     */
    public void setOriginSelected(boolean isOrigin) {
        if (mChoosedBox == null) {
            return;
        }

        // Returning early on an unchanged state means the icon and its color are updated only when
        // the checked state actually flips.
        if (isOrigin == mChoosedBox.isChecked()) {
            return;
        }

        mChoosedBox.setChecked(isOrigin);


        if (isOrigin) {
            //选择原图，显示选中图标，颜色改为选中色
            mChooseIconView.setCode("\ued1e");
            mChooseIconView.setTextColor(originImageParams.getSelectColor());
        } else {
            //未选择原图，显示未选中图标，颜色改为深灰色
            mChooseIconView.setCode("\uee35");
            mChooseIconView.setTextColor(Color.parseColor("#666666"));
        }
    }


    /**
     * Each setter returns this for chaining. The item view and the visibility flag must be set
     * before the params are passed to the OriginImageHooker constructor, because they are read
     * only there.
     */
    public static class OriginImageParams {

        private boolean showOriginImageAction = false;
        private View itemView;
        private View.OnClickListener onPreViewClickedListener;
        private int selectColor;


        public View getItemView() {
            return itemView;
        }

        public View.OnClickListener getOnPreViewClickedListener() {
            return onPreViewClickedListener;
        }

        public int getSelectColor() {
            return selectColor;
        }

        public OriginImageParams setItemView(View itemView) {
            this.itemView = itemView;
            return this;
        }

        public OriginImageParams setShowOriginImageAction(boolean showOriginImageAction) {
            this.showOriginImageAction = showOriginImageAction;
            return this;
        }

        public OriginImageParams setOnPreViewClickedListener(View.OnClickListener onPreViewClickedListener) {
            this.onPreViewClickedListener = onPreViewClickedListener;
            return this;
        }

        public OriginImageParams setSelectColor(int selectColor) {
            this.selectColor = selectColor;
            return this;
        }
    }
}
