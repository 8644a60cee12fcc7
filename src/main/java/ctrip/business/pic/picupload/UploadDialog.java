/*
 * Shows a modal upload-progress dialog with a rotating icon and a "done/total" counter, then a
 * success or failure state that closes itself after a delay and reports to a CloseUpload listener.
 * showUploadDialog builds the dialog and its views on the first call and only re-shows it later,
 * so it must run before setDialogState or hideDialog, which use those fields directly. Tapping the
 * close icon calls onCloseDialog and marks the upload as cancelled. A later success state then
 * reports onDialogFailed instead of onDialogSuccess.
 */
package ctrip.business.pic.picupload;

import android.app.Activity;
import android.app.Dialog;
import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 上传图片Dialog
 */
public class UploadDialog {
    private Dialog mDialog;
    private Context mContext;
    private ImageView mCloseIcon;
    private ImageView mUploadIcon;
    private TextView mUploadStatusText;
    private TextView mUploadText;
    private CloseUpload mCloseUpload;
    private int mMaxNum;
    private Animation animation;
    //是否取消操作
    private boolean isCancle = false;

    public static final int LOADING_STATUS = 1;
    public static final int LOAD_SUCCESS_STATUS = 2;
    public static final int LOAD_FAILED_STATUS = 3;

    /**
     * Exceptions from dismiss are ignored, so a late call after the window is gone does not crash.
     */
    public void hideDialog() {
        if (mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void setmCloseUpload(CloseUpload mCloseUpload) {
        this.mCloseUpload = mCloseUpload;
    }

    /**
     * type is one of the three status constants, and any other value changes nothing. number is
     * the count shown in the loading state.
     */
    public void setDialogState(int type, int number) {
        switch (type) {
            case LOADING_STATUS:
                //加载中
                mCloseIcon.setVisibility(View.VISIBLE);

                //设置进度
                mUploadStatusText.setVisibility(View.VISIBLE);
                // With mMaxNum = 5 and number = 2, the label reads "2/5".
                mUploadStatusText.setText(number + "/" + mMaxNum);
                mUploadText.setText("\u4e0a\u4f20\u4e2d");
                // Starts the spin only when it is not already running, so repeated progress
                // updates do not restart the rotation.
                if (!animation.hasStarted() || animation.hasEnded()) {
                    mUploadIcon.setImageResource(R.drawable.upload_dialog_icon_loading);
                    mUploadIcon.startAnimation(animation);
                }
                break;
            case LOAD_SUCCESS_STATUS:
                //加载成功
                mCloseIcon.setVisibility(View.INVISIBLE);
                mUploadIcon.clearAnimation();
                mUploadIcon.setImageResource(R.drawable.upload_dialog_icon_successful);
                mUploadStatusText.setVisibility(View.GONE);
                mUploadText.setText("\u4e0a\u4f20\u6210\u529f");
                // The no-argument Handler binds to the calling thread's Looper, so this state must
                // be set from a thread that has one. Success waits 2000 ms and failure waits 1000
                // ms before closing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (mCloseUpload != null) {
                            // A cancel tap before success is reported as a failure.
                            if (isCancle) {
                                mCloseUpload.onDialogFailed();
                                isCancle = false;
                            } else {
                                mCloseUpload.onDialogSuccess();
                            }
                        }
                    }
                }, 2000);
                break;
            case LOAD_FAILED_STATUS:
                //加载失败
                mCloseIcon.setVisibility(View.INVISIBLE);
                mUploadIcon.clearAnimation();
                mUploadIcon.setImageResource(R.drawable.upload_dialog_icon_failure);
                mUploadStatusText.setVisibility(View.GONE);
                mUploadText.setText("\u4e0a\u4f20\u5931\u8d25");
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        if (mCloseUpload != null) {
                            mCloseUpload.onDialogFailed();
                        }
                        // Reset even without a listener, so the next upload starts uncancelled.
                        isCancle = false;
                    }
                }, 1000);
                break;
            default:
        }
    }

    /**
     * context must be an Activity, because it is cast to one to inflate the layout and check
     * isFinishing.
     */
    public void showUploadDialog(Context context, int type, int number) {
        if (mDialog == null) {
            Activity activity = (Activity) context;
            View view = activity.getLayoutInflater().inflate(R.layout.upload_dialog, null);
            mDialog = new Dialog(context, R.style.dialog);
            mDialog.setContentView(view);
            // Back presses cannot close the dialog, so it ends only through the delayed callbacks
            // or hideDialog.
            mDialog.setCancelable(false);
            mDialog.getWindow();
            mCloseIcon = view.findViewById(R.id.close_icon);
            mUploadIcon = view.findViewById(R.id.upload_status_icon);
            mUploadStatusText = view.findViewById(R.id.upload_status);
            mUploadText = view.findViewById(R.id.upload_text);
            //关闭按钮
            mCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCloseUpload != null) {
                        mCloseUpload.onCloseDialog();
                        // The cancel flag is set only when a listener exists, so without one the
                        // tap has no effect.
                        isCancle = true;
                    }
                }
            });
            // One full turn around the icon's centre every 4000 ms, repeated until clearAnimation
            // is called.
            animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setFillAfter(true);
            animation.setDuration(4000);
            if (!activity.isFinishing()) {
                mDialog.show();
            }
        } else {
            // Re-shows the existing dialog unless it is already visible or the activity is
            // finishing.
            if ((mDialog != null) && (!mDialog.isShowing()) && (!((Activity) context).isFinishing())) {
                mDialog.show();
            }

        }
        //设置状态
        mMaxNum = number;
        setDialogState(type, 0);
    }

    public interface CloseUpload {
        //关闭Dialog
        void onCloseDialog();

        //上传失败
        void onDialogFailed();

        //上传成功
        void onDialogSuccess();
    }

}
