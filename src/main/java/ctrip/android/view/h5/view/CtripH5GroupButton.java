/*
 * A segmented tab control built from a group of three radio buttons. Checking a button fires the
 * group's listener, which records the tab's index and passes it, with the tag at the same position
 * in tagNameList, to the registered OnTabItemSelectedListener. setDefaultTab and setSelectedButton
 * select tabs by checking buttons, so they report through that same path. Labels and tags are
 * configured separately. Once a listener is registered, the tag list needs at least index+1
 * entries before a tab is checked, or the lookup throws.
 */
package ctrip.android.view.h5.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ctrip.android.view.h5.R;

import java.util.ArrayList;
import java.util.List;

public class CtripH5GroupButton extends LinearLayout {

	/**
	 * Receives the checked position (0, 1 or 2) and the tag stored at that position.
	 */
	public interface OnTabItemSelectedListener {
		void onTabItemClicked(int index, String tag);
	}

	private OnTabItemSelectedListener onTabItemSelectedListener;

	/**
	 * Holds -1 until the first check event. After that, only the group listener writes it.
	 */
	private int index = -1; // RadioButton的索引值

	/**
	 * Owned copy of the tags. setTagNameList replaces its contents rather than keeping the
	 * caller's list.
	 */
	private ArrayList<String> tagNameList = new ArrayList<String>();

	private RadioGroup mRadioGroup;

	private RadioButton mRadioButton0, mRadioButton1, mRadioButton2;

	private void initRadioGroupListener() {
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Any other id, such as -1 when the group is cleared, changes neither the
						// index nor the listener.
						if (checkedId == R.id.radioButton0) {
							if (onTabItemSelectedListener != null) {
								onTabItemSelectedListener.onTabItemClicked(0,
										tagNameList.get(0));
							}
							// The index is updated after the callback, so getIndex still returns
							// the previous tab while the listener runs.
							index = 0;
						} else if (checkedId == R.id.radioButton1) {
							if (onTabItemSelectedListener != null) {
								onTabItemSelectedListener.onTabItemClicked(1,
										tagNameList.get(1));
							}
							index = 1;
						} else if (checkedId == R.id.radioButton2) {
							if (onTabItemSelectedListener != null) {
								onTabItemSelectedListener.onTabItemClicked(2,
										tagNameList.get(2));
							}
							index = 2;
						}
					}
				});
	}

	@SuppressLint("NewApi")
	private void setAlphaCompat(float alpha) {
		// An animation with equal start and end alpha, zero duration and fill-after holds the view
		// at a fixed opacity. This path is used on platforms without View.setAlpha.
		AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
		alphaAnimation.setDuration(0);
		alphaAnimation.setFillAfter(true);
		startAnimation(alphaAnimation);
	}

	public CtripH5GroupButton(Context context) {
		super(context);
		setupView();
	}

	public CtripH5GroupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	private void setupView() {
		// Inflated without a parent, so the layout root's own XML layout params are dropped and
		// the wrap_content params given to addView apply instead.
		View tabRadioView = inflate(getContext(), R.layout.common_h5_title_groupradio_layout, null);
		mRadioGroup = (RadioGroup) tabRadioView.findViewById(R.id.radio_group_switch);
		mRadioButton0 = (RadioButton) tabRadioView.findViewById(R.id.radioButton0);
        mRadioButton1 = (RadioButton) tabRadioView.findViewById(R.id.radioButton1);
        mRadioButton2 = (RadioButton) tabRadioView.findViewById(R.id.radioButton2);
        addView(tabRadioView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		initRadioGroupListener();
	}

	public int getIndex() {
		return index;
	}
	
	/**
	 * Any index other than 0 or 1, including negatives and values above 2, returns the third
	 * button.
	 */
	public RadioButton getRadioButton(int tabIndex){
		if(tabIndex == 0){
			return mRadioButton0;
		} else if(tabIndex ==1){
			return mRadioButton1;
		} else{
			return mRadioButton2;
		} 
	}

	/**
	 * Maps a 0–255 value to 0–1; for example, 102 gives 0.4. On Honeycomb and later, the float
	 * argument selects View's setAlpha(float) overload rather than recursing into this method.
	 */
	public void setAlpha(int alpha) {
		float alpha2 = (float) alpha / 255F;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setAlpha(alpha2);
		} else {
			setAlphaCompat(alpha2);
		}
	}

	/**
	 * Out-of-range values are ignored. A valid value checks the button, which fires the group
	 * listener and updates the index.
	 */
	public void setDefaultTab(int defaultTab) {
		switch (defaultTab) {
		case 0:
			mRadioGroup.check(R.id.radioButton0);
			break;
		case 1:
			mRadioGroup.check(R.id.radioButton1);
			break;
		case 2:
			mRadioGroup.check(R.id.radioButton2);
			break;
		default:
			break;
		}
	}

	public void setOnTabItemSelectedListener(
			OnTabItemSelectedListener onTabItemSelectedListener) {
		this.onTabItemSelectedListener = onTabItemSelectedListener;
	}

	/**
	 * Makes the chosen tab's text opaque white and the other two white at alpha 102 of 255 (40%).
	 * performClick then checks the button, which reaches the group listener. The branch is skipped
	 * when the target's selected state (isSelected, not its checked state) is already set.
	 */
	public void setSelectedButton(int index) {
		if (index == 0 && !mRadioButton0.isSelected()) {
			mRadioButton0.setTextColor(Color.WHITE);
			mRadioButton1.setTextColor(Color.argb(102, 255, 255, 255));
			mRadioButton2.setTextColor(Color.argb(102, 255, 255, 255));
			mRadioButton0.performClick();
		} else if (index == 1 && !mRadioButton1.isSelected()) {
			mRadioButton1.setTextColor(Color.WHITE);
			mRadioButton0.setTextColor(Color.argb(102, 255, 255, 255));
			mRadioButton2.setTextColor(Color.argb(102, 255, 255, 255));
			mRadioButton1.performClick();
		} else if (index == 2 && !mRadioButton2.isSelected()) {
			mRadioButton2.setTextColor(Color.WHITE);
			mRadioButton1.setTextColor(Color.argb(102, 255, 255, 255));
			mRadioButton0.setTextColor(Color.argb(102, 255, 255, 255));
			mRadioButton2.performClick();
		}
	}

	public void setTabItemArrayText(List<String> tabArrayText) {
		// A list of size 1 shows only the first tab; sizes above 3 change
		// nothing.
		if (tabArrayText.size() > 0 && tabArrayText.size() <= 3) {
			mRadioButton0.setText(tabArrayText.get(0));
			mRadioButton0.setVisibility(View.VISIBLE);
			if (tabArrayText.size() > 1) {
				mRadioButton1.setText(tabArrayText.get(1));
				mRadioButton1.setVisibility(View.VISIBLE);
			}
		}
		// This method only ever makes buttons visible. A later, shorter list leaves buttons shown
		// earlier still visible with their old text.
		if (tabArrayText.size() == 3) {
			mRadioButton2.setText(tabArrayText.get(2));
			mRadioButton2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the entries in place, so later changes to the caller's list do not affect the tags
	 * sent to the listener.
	 */
	public void setTagNameList(List<String> tagNameList) {
		this.tagNameList.clear();
		this.tagNameList.addAll(tagNameList);
	}

}
