/*
 * Builds a centred horizontal row that holds a title label and a small square count badge, both
 * styled from fixed resources. initView creates the two children in order and sets the default
 * title. It then hides the badge by calling setFilterCount with zero. Later, setFilterCount shows
 * or hides the badge, and setFilterTitle or setFilterTitleStyle change the label.
 */
package ctrip.android.basebusiness.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;

public class CtripFilterButton extends LinearLayout{

	private static final int DEFAULT_TITLE_STR = R.string.filter_btn_title;
	private static final int DEFAULT_TITLE_STYLE = R.style.CtripFilterButtonTytleStyle;
	
	private static final int DEFAULT_FILTER_COUNT = 0;
	/**
	 * The badge side length and left gap are in dip and are converted to pixels through DeviceUtil
	 * before use.
	 */
	private static final int DEFAULT_FILTER_COUNT_WIDTH = 15;
	private static final int DEFAULT_FILTER_COUNT_MARGIN = 5;
	private static final int DEFAULT_FILTER_COUNT_STYLE = R.style.CtripFilterButtonCountTytleStyle;
	
	private static final int DEFAULT_FILTER_COUNT_BACKGROUND = R.drawable.common_filter_button_count_color;
	private static final int DEFAULT_FILTER_COUNT_EMPTY = R.drawable.common_icon_arrow_filter_selector;
	
	private TextView mTitleTxt;
	private TextView mFilterCountTxt;
	
	private int mFilterCountBackground;
	
	private int mFilterCountEmpty;
	
	public CtripFilterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
//		making title text
		mTitleTxt = new TextView(context);
		mTitleTxt.setTextAppearance(context, DEFAULT_TITLE_STYLE);
		addView(mTitleTxt);
		
//		making count textview
		mFilterCountTxt = new TextView(context);
		mFilterCountTxt.setTextAppearance(context, DEFAULT_FILTER_COUNT_STYLE);
		mFilterCountTxt.setGravity(Gravity.CENTER);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = DeviceUtil.getPixelFromDip(dm, DEFAULT_FILTER_COUNT_WIDTH);
		// Width and height both use the badge size, so the badge is square.
		LayoutParams params = new LayoutParams(width, width);
		int margin = DeviceUtil.getPixelFromDip(dm, DEFAULT_FILTER_COUNT_MARGIN);
		params.leftMargin = margin;
		addView(mFilterCountTxt, params);
		
		setFilterTitle(context.getResources().getString(DEFAULT_TITLE_STR));
		// The background must be set here because every later positive count applies it to the
		// badge.
		mFilterCountBackground = DEFAULT_FILTER_COUNT_BACKGROUND;
		mFilterCountEmpty = DEFAULT_FILTER_COUNT_EMPTY;
		setFilterCount(DEFAULT_FILTER_COUNT);
	}
	
	/**
	 * Only a positive count shows the badge. Zero or a negative count hides it with GONE, so it
	 * takes no space and the title stays centred in the row. Each positive count sets the size,
	 * background and centring again; for example, 3 shows the text "3" on the badge drawable.
	 */
	public void setFilterCount(int count){
		if(count > 0){
			mFilterCountTxt.setVisibility(View.VISIBLE);
			mFilterCountTxt.setText("" + count);
			mFilterCountTxt.setWidth(DeviceUtil.getPixelFromDip(DEFAULT_FILTER_COUNT_WIDTH));
			mFilterCountTxt.setHeight(DeviceUtil.getPixelFromDip(DEFAULT_FILTER_COUNT_WIDTH));
			mFilterCountTxt.setBackgroundResource(mFilterCountBackground);
			mFilterCountTxt.setGravity(Gravity.CENTER);
		}else{
			mFilterCountTxt.setVisibility(View.GONE);
			mTitleTxt.setGravity(Gravity.CENTER);
		}
	}
	
	public void setFilterTitle(String title){
		if(mTitleTxt != null)
			mTitleTxt.setText(title);
	}

	public void setFilterTitleStyle(int style) {
		if(mTitleTxt != null)
			mTitleTxt.setTextAppearance(getContext(), style);
	}
}
