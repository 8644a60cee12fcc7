/*
 * Shows a message in a dialog with a positive button and an optional negative button. The dialog
 * dismisses itself after either button's listener runs. Listeners can be set at any time because
 * they are read only when a click happens. setText and setSingle use views that initview assigns,
 * so they need onCreateView to have run first.
 */
package ctrip.android.view.h5.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ctrip.android.view.h5.R;

/**
 * desc: 通用提示样式
 */
public class CommonDialog extends DialogFragment{

	private View rootView;

	private TextView mTvContent;

	private Button negtiveBn;

	private View.OnClickListener negtiveListener;

	private View.OnClickListener positiveListener;

	private void initview() {
		mTvContent = (TextView) rootView.findViewById(R.id.message);
		negtiveBn = (Button) rootView.findViewById(R.id.negtive);
		Button positiveBn = (Button) rootView.findViewById(R.id.positive);

		// Each button runs its registered listener, if there is one, and then dismisses. With no
		// listener set, a click only closes the dialog.
		negtiveBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negtiveListener != null) {
					negtiveListener.onClick(v);
				}
				CommonDialog.this.dismiss();
			}
		});
		positiveBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
				CommonDialog.this.dismiss();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes the title bar. A window feature must be requested before content is added, which
		// is why this comes before the inflate.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
		rootView = inflater.inflate(R.layout.hybrid_layout_dialog, container);
		initview();
		return rootView;
	}

	public void setNegtiveButton(View.OnClickListener listener) {
		negtiveListener = listener;
	}

	public void setPositiveButton(View.OnClickListener listener) {
		positiveListener = listener;
	}

	/**
	 * Passing true uses GONE rather than INVISIBLE, so the hidden negative button takes no space
	 * and the positive button stands alone.
	 */
	public void setSingle(boolean single) {
		if (single) {
			negtiveBn.setVisibility(View.GONE);
		} else {
			negtiveBn.setVisibility(View.VISIBLE);
		}
	}

	public void setText(CharSequence text) {
		mTvContent.setText(text);
	}

}
