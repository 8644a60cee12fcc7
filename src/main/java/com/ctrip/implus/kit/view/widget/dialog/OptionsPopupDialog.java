/*
 * Popup for picking a star colour, with its view rebuilt each time the dialog starts. initView
 * inflates the layout and adds one tappable image per entry of Constants.starColors, skipping the
 * current starIndex. It also sets the window width to the screen width minus a margin on each
 * side. Tapping an image dismisses the popup and reports that entry's index to the listener set
 * with setOptionsPopupDialogListener.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.Constants;

/**
 * 星标选择弹出框
 */

public class OptionsPopupDialog extends AlertDialog {

    private Context mContext;
    private OnOptionsItemClickedListener mItemClickedListener;
    private int starIndex;

    public OptionsPopupDialog(Context context, int starIndex) {
        super(context);
        this.mContext = context;
        this.starIndex = starIndex;
    }

    private void addStarView(LinearLayout ll){
        for (int i = 0; i < Constants.starColors.length; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(mContext, 40),
                    DensityUtils.dp2px(mContext, 30));
            layoutParams.rightMargin = DensityUtils.dp2px(mContext, 10);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The current star is left out, so only the other choices appear; for example, with
            // five colours and starIndex 2, the indices 0, 1, 3 and 4 are shown.
            if(i != starIndex){
                // Index 0 uses the implus_star_all drawable only when a positive starIndex is
                // current; with a negative starIndex it is drawn as a coloured oval like the
                // others.
                if(i == 0 && starIndex > 0){
                    imageView.setImageResource(R.drawable.implus_star_all);
                }else {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.OVAL);
                    // Each entry of starColors must be a string that Color.parseColor accepts, or
                    // building the view throws.
                    int color = Color.parseColor(Constants.starColors[i]);
                    gradientDrawable.setColor(color);
                    gradientDrawable.setSize(DensityUtils.dp2px(mContext, 15), DensityUtils.dp2px(mContext, 15));
                    imageView.setImageDrawable(gradientDrawable);
                }
                imageView.setClickable(true);
                // A copy of i for the listener; the reported value is the position in starColors,
                // not the position among the views actually shown.
                int count = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss runs before the callback, so the listener is notified after the
                        // popup has begun closing.
                        dismiss();
                        if (mItemClickedListener != null) {
                            mItemClickedListener.onOptionsItemClicked(count);
                        }
                    }
                });
                ll.addView(imageView, layoutParams);
            }
        }
    }

    private int getPopupWidth() {
        int px = (int) mContext.getResources().getDimension(R.dimen.implus_popup_dialog);
        // For example, a 1080 px wide screen with a 40 px dimension gives a popup 1000 px wide.
        return getScreenWidth() - 2 * px;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initView() {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Window window = this.getWindow();
        View view = inflater.inflate(R.layout.implus_star_select, null);
        LinearLayout llStars = FindViewUtils.findView(view, R.id.ll_star_container);
        addStarView(llStars);
        this.setContentView(view);
        // 弹窗宽度按屏幕留边计算，高度自适应
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = this.getPopupWidth();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public static OptionsPopupDialog newInstance(Context context, int starIndex) {
        return new OptionsPopupDialog(context, starIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Building the view in onStart means that a listener set before show is in place, and each
        // start replaces the content with a fresh set of stars.
        initView();
    }

    public OptionsPopupDialog setOptionsPopupDialogListener(OnOptionsItemClickedListener listener) {
        this.mItemClickedListener = listener;
        return this;
    }

    public interface OnOptionsItemClickedListener {
        void onOptionsItemClicked(int starIndex);
    }
}
