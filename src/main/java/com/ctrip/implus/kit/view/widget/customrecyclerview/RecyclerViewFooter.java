/*
 * Load-more footer row that inflates a footer layout, fixes its content area at 60dp high with
 * 14dp hint text, and switches display through setState. Each state shows the hint with a
 * localized message, and only STATE_LOADING also shows the progress bar. RecyclerViewEn picks this
 * view up as the last visible item and drives its state.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;

public class RecyclerViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    public final static int STATE_ERROR = 3;
    public final static int STATE_NO_DATA = 4;
    /**
     * Stored by every constructor, but setState reads strings through getContext().
     */
    private Context mContext;
    private View mFooterView;
    private TextView mHintView;
    private View mProgressBar;
    private View mFooterContentView;


    public RecyclerViewFooter(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }


    /**
     * Run by all three constructors after super, so the child views exist before setState can be
     * called.
     */
    private void initView(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Inflated without a parent, so its layout params are assigned explicitly below.
        mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.implus_recycler_item_footer, null);
        addView(mFooterView);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mFooterView.setLayoutParams(layoutParams2);

        mFooterContentView = mFooterView.findViewById(R.id.rl_footer_content);
        // This cast requires rl_footer_content to sit inside a LinearLayout in the inflated
        // layout.
        LayoutParams layoutParams3 = (LayoutParams) mFooterContentView.getLayoutParams();
        layoutParams3.height = DensityUtils.dp2px(context, 60);
        mFooterContentView.setLayoutParams(layoutParams3);

        mProgressBar = mFooterContentView.findViewById(R.id.pb_footer);
        mHintView = (TextView) mFooterContentView.findViewById(R.id.tv_footer_hint_text);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    public RecyclerViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public RecyclerViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    public void setState(int state) {
        // Both views are hidden first, so each branch only turns on what its state needs.
        mHintView.setVisibility(INVISIBLE);
        mProgressBar.setVisibility(INVISIBLE);
        mHintView.setVisibility(INVISIBLE);

        if (state == STATE_READY) {
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_load_more));
        } else if (state == STATE_LOADING) {
            mProgressBar.setVisibility(VISIBLE);
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_loading));
        } else if (state == STATE_NO_DATA) {
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_no_more_data));
        } else if (state == STATE_ERROR) {
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_load_data_error));
        } else {
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_pull_to_load_more));
        }
    }

}
