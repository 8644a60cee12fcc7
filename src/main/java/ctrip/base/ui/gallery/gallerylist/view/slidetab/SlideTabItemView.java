/*
 * Renders one tab of the sliding tab strip: a name, an optional count in brackets and an indicator
 * view. The selected state changes the name's color, the value passed to
 * CComponTextUtil.setTextBold and the indicator's visibility. setTabName stores the model so that
 * the containing layout can read back the tab's name and index when it is clicked.
 */
package ctrip.base.ui.gallery.gallerylist.view.slidetab;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CComponTextUtil;

public class SlideTabItemView extends FrameLayout{

    private TextView mNameTv;

    private TextView mCountTv;

    private View mTabView;
    
    /**
     * Lets SlideTabLayout match tabs by firstTabName and report their index; it stays null until
     * setTabName is called.
     */
    private SlideTabItemModel mSlideTabItemModel;
    
    public SlideTabItemView(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context){
        View itemView = LayoutInflater.from(context).inflate( R.layout.common_galleryv2_slidetab_item_view, this, true);
        mNameTv = (TextView)itemView.findViewById(R.id.galleryv2_tab_item_name_tv);
        mCountTv = (TextView)itemView.findViewById(R.id.galleryv2_tab_item_count_tv);
        mTabView = itemView.findViewById(R.id.galleryv2_tab_item_icon_view);
        // Every item starts unselected. This runs inside the constructor after inflation, so the
        // override below already has its child views.
        setSelected(false);
    }

    public SlideTabItemModel getSlideTabItemModel()
    {
        return mSlideTabItemModel;
    }

    @Override
    public void setSelected(boolean selected){
        if (selected) {
            mNameTv.setTextColor(Color.parseColor("#333333"));
            CComponTextUtil.setTextBold(mNameTv, 1.5f);
        }
        else{
            mNameTv.setTextColor(Color.parseColor("#666666"));
            CComponTextUtil.setTextBold(mNameTv, 0.1f);
        }
        mNameTv.invalidate();
        // INVISIBLE rather than GONE keeps the indicator's space, so selecting a tab does not
        // shift its text.
        mTabView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setTabName(SlideTabItemModel itemModel){
        this.mSlideTabItemModel = itemModel;
        mNameTv.setText(itemModel.firstTabName);
        mCountTv.setText("(" + itemModel.count +")");
        // A count of zero or less hides the count view entirely; for example, count 0 shows only
        // the name and count 3 shows "(3)".
        if (itemModel.count <= 0) {
            mCountTv.setVisibility(View.GONE);
        }else{
            mCountTv.setVisibility(View.VISIBLE);
        }
    }
}
