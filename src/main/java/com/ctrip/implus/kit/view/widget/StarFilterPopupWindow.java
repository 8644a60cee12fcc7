/*
 * Popup that shows one clickable icon per entry of Constants.starColors. Position 0 shows the
 * all-stars image and each later entry shows a 15dp oval in that colour. Building the popup dims
 * the host activity window to 0.8 alpha, and the dismiss listener restores it to 1 and reports
 * onViewDismiss. Tapping an icon dismisses the popup and then passes the icon's position to the
 * listener. The context must be an Activity because it is cast for the window dimming.
 */
package com.ctrip.implus.kit.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.utils.Constants;

public class StarFilterPopupWindow extends PopupWindow {

    private Context context;

    /**
     * May be null; every callback checks for this first.
     */
    private OnOptionsItemClickedListener listener;

    public StarFilterPopupWindow(Context context, OnOptionsItemClickedListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        initalize();
    }

    private void initalize() {
        LinearLayout starsLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.implus_popup_star_filter, null);
        // Icons are added before the layout becomes the content view, so the wrap-content size
        // includes them.
        addStarView(starsLayout);
        setContentView(starsLayout);

        initWindow();
    }

    private void initWindow() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // Transparent, so only the inflated layout's own styling shows around the icons.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        backgroundAlpha((Activity) context, 0.8f);

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) context, 1f);

                if (listener != null) {
                    listener.onViewDismiss();
                }
            }
        });
    }

    private void addStarView(LinearLayout startsLayout) {
        // Each icon is 25dp square with 10dp top, left and right margins, and only the last gets a
        // 10dp bottom margin, giving even 10dp spacing top to bottom.
        for (int i = 0; i < Constants.starColors.length; i++) {
            // Copied to a final local so the click listener reports this icon's position and not
            // the loop's last value.
            final int index = i;
            ImageView starIcon = new ImageView(context);
            LinearLayout.LayoutParams starlp = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 25), DensityUtils.dp2px(context, 25));
            starlp.topMargin = DensityUtils.dp2px(context, 10);
            if (i == Constants.starColors.length - 1) {
                starlp.bottomMargin = DensityUtils.dp2px(context, 10);
            }
            starlp.leftMargin = DensityUtils.dp2px(context, 10);
            starlp.rightMargin = DensityUtils.dp2px(context, 10);
            starIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            if (i == 0) {
                starIcon.setImageResource(R.drawable.implus_star_all);
            } else {
                GradientDrawable myGrad = new GradientDrawable();
                myGrad.setShape(GradientDrawable.OVAL);
                // parseColor throws IllegalArgumentException for a malformed entry; starColors[0]
                // is never parsed.
                myGrad.setColor(Color.parseColor(Constants.starColors[i]));
                myGrad.setSize(DensityUtils.dp2px(context, 15), DensityUtils.dp2px(context, 15));
                starIcon.setImageDrawable(myGrad);
            }
            starIcon.setClickable(true);

            starIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first restores the activity's alpha before the selection is
                    // handed on.
                    dismiss();

                    if (listener != null) {
                        listener.onOptionsItemClicked(index);
                    }
                }
            });
            startsLayout.addView(starIcon, starlp);
        }
    }

    private void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Sets the opacity of the activity's entire window, which produces the dimmed look behind
        // the popup.
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * The index passed is the icon's position in starColors, where 0 means the all-stars option.
     */
    public interface OnOptionsItemClickedListener {

        void onOptionsItemClicked(int index);

        void onViewDismiss();
    }
}
