/*
 * Shows a title-less message dialog with a positive and a negative button that closes when touched
 * outside. Each button first calls the listener stored for it, if any, and then dismisses the
 * dialog. Listeners are read at click time, so they may be set before or after showing. setSingle
 * and setText work on views that exist only once onCreateView has run.
 */
package ctrip.android.view.h5v2.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ctrip.android.view.h5.R;

public class CommonDialog extends DialogFragment{
    private View rootView;
    private TextView mTvContent;
    private Button negtiveBn;
    private OnClickListener negtiveListener;
    private OnClickListener positiveListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(true);
        // initview must run after this inflate, because it looks up the message and button views
        // in rootView.
        rootView = inflater.inflate(R.layout.hybrid_layout_dialog, container);
        initview();
        return rootView;
    }

    private void initview(){
        mTvContent = (TextView) rootView.findViewById(R.id.message);
        negtiveBn = (Button) rootView.findViewById(R.id.negtive);
        Button postiveBn = (Button) rootView.findViewById(R.id.positive);
        negtiveBn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then only dismisses the dialog.
                if(negtiveListener!=null)
                    negtiveListener.onClick(v);
                CommonDialog.this.dismiss();
            }
        });
        postiveBn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveListener!=null)
                    positiveListener.onClick(v);
                CommonDialog.this.dismiss();
            }
        });
    }

    public void setNegtiveButton(OnClickListener listener){
        negtiveListener = listener;
    }

    public void setPositiveButton(OnClickListener listener){
        positiveListener = listener;
    }

    /**
     * GONE rather than INVISIBLE removes the negative button from the layout, so only the positive
     * button takes space.
     */
    public void setSingle(boolean isSingle){
        if(isSingle){
            negtiveBn.setVisibility(View.GONE);
        }else{
            negtiveBn.setVisibility(View.VISIBLE);
        }
    }

    public void setText(CharSequence s){
        mTvContent.setText(s);
    }
}
