/*
 * One cell of the album image grid: it inflates its own layout, sizes the image square to a third
 * of the window width, and implements Checkable by showing either the selected-count text or the
 * select button.
 */
package ctrip.business.pic.support;

import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.foundation.util.DeviceUtil;

public class CheckedGridItemView extends RelativeLayout implements Checkable {


    private boolean mChecked;
    private TextView tv_selector;

    private View img_white_view;
    private ImageView mImgView = null;
    private ImageView mSecletView = null;
    private ImageView mSeclectBtn = null;


    /**
     * Number of grid columns used to derive the cell size.
     */
    private static final int columnNum = 3;
    private Context mContext;

    public CheckedGridItemView(Context context) {
        this(context, null, 0);
    }

    public CheckedGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.common_gs_itinerary_album_pic_item,
                this);

        mImgView = (ImageView) findViewById(R.id.img_view);
        img_white_view = findViewById(R.id.img_white_view);
        //根据屏幕大小，来设置图片显示大小
        int w = (DeviceUtil.getWindowWidth()) / columnNum;
        int h = w;
        w -= 5;
        h -= 5;

        // The cast requires the image's parent in the inflated layout to be a FrameLayout.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mImgView
                .getLayoutParams();
        param.width = w;
        param.height = h;
        mImgView.setLayoutParams(param);

        tv_selector = (TextView) findViewById(R.id.tv_selector);
        mSeclectBtn = (ImageView) findViewById(R.id.album_pic_select_btn);

    }

    public ImageView getImageView() {
        return mImgView;
    }


    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean ischecked) {
        // Checked shows tv_selector and hides the select button; unchecked does the reverse.
        mChecked = ischecked;

        if (!ischecked) {
            tv_selector.setVisibility(View.GONE);
            mSeclectBtn.setVisibility(View.VISIBLE);

        } else {
            tv_selector.setVisibility(View.VISIBLE);
            mSeclectBtn.setVisibility(View.GONE);

        }

    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void setImageView(Drawable d) {
        if (mImgView != null)
            mImgView.setImageDrawable(d);
    }

    public void setImageView(Bitmap bitmap) {

        if (mImgView != null)
            mImgView.setImageBitmap(bitmap);
    }

    /**
     * Sets the background, not the image drawable, so it shows behind any drawable set through
     * setImageView.
     */
    public void setImgResId(int resid) {

        if (mImgView != null)
            mImgView.setBackgroundResource(resid);
    }


}
