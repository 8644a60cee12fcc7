/*
 * One item of the bottom tab bar, showing the icon and title of a CTImageEditMode. setView stores
 * the mode so click handlers can read it back through getMode; until setView is called, getMode
 * returns null.
 */
package ctrip.business.pic.edit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.CTImageEditMode;

/**
 * @Package: ctrip.business.pic.edit.widget
 * @Description:图片编辑，底部按钮view
 * @关键类：CTImageEditTabItemView
 * @描述: 底部按钮view
 */
public class CTImageEditTabItemView extends FrameLayout {

    private View mIconView;
    private TextView mTitleView;
    private CTImageEditMode mMode;

    public CTImageEditTabItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.common_image_edit_bottom_tab_item_layout, this, true);
        mIconView = rootView.findViewById(R.id.image_edit_icon_view);
        mTitleView = rootView.findViewById(R.id.image_edit_text_tv);
    }

    public CTImageEditMode getMode() {
        return mMode;
    }

    /**
     * Disabled only dims the icon and title to half opacity; clickability is unchanged.
     */
    public void setEnableState(boolean enable) {
        mIconView.setAlpha(enable ? 1f : 0.5f);
        mTitleView.setAlpha(enable ? 1f : 0.5f);
    }

    public void setView(CTImageEditMode mode) {
        this.mMode = mode;
        // The icon is applied as the view's background, not as an image source.
        mIconView.setBackgroundResource(mode.getIconRes());
        mTitleView.setText(mode.getTitleRes());
    }

}
