/*
 * Shows a two-button dialog with the map_dialog style and its own window background, which cannot
 * be closed by touching outside it. onCreate inflates the layout and gives both buttons one shared
 * click listener. Each click dismisses the dialog and then reports to the optional callback:
 * sure_btn as positive, navigate_btn as negative.
 */
package ctrip.android.map.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ctrip.android.map.R;

public class GoogleMapTipsDialog extends Dialog {
    /**
     * Dismisses first, so the callback runs while the dialog is already closing; a null callback
     * only dismisses, and clicks from any other view do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId == R.id.sure_btn) {
                dismiss();
                if (null != callback) {
                    callback.onPositiveBtnClick();
                }
            } else if(vId == R.id.navigate_btn) {
                dismiss();
                if (null != callback) {
                    callback.onNegtiveBtnClick();
                }
            }
        }
    };
    TextView sureBtn;//知道了
    TextView navigatBtn; // 去使用百度地图导航

    DialogClickCallback callback;

    public interface DialogClickCallback{

        void onPositiveBtnClick();

        void onNegtiveBtnClick();
    }

    public GoogleMapTipsDialog(Context context, DialogClickCallback callback) {
        super(context, R.style.map_dialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.google_map_dialog_bg);
        setContentView(R.layout.google_map_tips_dialog);
        sureBtn = (TextView) findViewById(R.id.sure_btn);
        navigatBtn = (TextView) findViewById(R.id.navigate_btn);
        sureBtn.setOnClickListener(onClickListener);
        navigatBtn.setOnClickListener(onClickListener);
        this.setCanceledOnTouchOutside(false);
    }

}
