/*
 * Shows one filter category tab: a text label whose color marks selection, plus the category key
 * the tab carries so a click can report it.
 */
package ctrip.business.pic.edit.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;

public class CTFilterTabItemView extends FrameLayout {

    private String key;
    private TextView mNameTv;

    public CTFilterTabItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.common_multiple_edit_images_filter_tab_item, this, true);
        mNameTv = inflate.findViewById(R.id.filter_tab_item_name_tv);
        // Every new tab starts in the unselected color until a caller selects it.
        setSelected(false);
    }

    public String getTabKey() {
        return key;
    }

    @Override
    public void setSelected(boolean selected) {
        mNameTv.setTextColor(selected ? getResources().getColor(R.color.cc_white) : getResources().getColor(R.color.cc_white_a50));
    }

    public void setTabData(String name, String key) {
        this.key = key;
        mNameTv.setText(name);
    }

}
