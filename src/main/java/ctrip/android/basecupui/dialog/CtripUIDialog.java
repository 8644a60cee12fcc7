/*
 * Builds a modal alert dialog from a CtripUIDialogConfig and shows it on request. The constructor
 * calls create() at once, which fills the title and message, then picks one button section by
 * dialog type and hides the others. initButtonClick then binds each button to the config's text
 * and listener for its slot. The dialog field is shared by create(), the click handlers and
 * show(). A click through initButtonClick nulls that field, so show() displays nothing afterwards.
 * For the TEXT_NOTIFICATION type, show() ignores this dialog and opens a separate notification
 * dialog instead.
 */
package ctrip.android.basecupui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basecupui.R;
import ctrip.foundation.FoundationContextHolder;

public class CtripUIDialog {
    /**
     * Read once by create() at construction, and again by show() for the dialog type and custom
     * view, so later changes to other config values never reach the built dialog.
     */
    private CtripUIDialogConfig ctripUIDialogConfig;
    private Dialog dialog;
    /**
     * Holds either the Activity passed in or the current activity. It is used to inflate the
     * layout, to build the Dialog and to build the notification dialog.
     */
    private Context context;
    private TextView titleView;
    private TextView messageTextView;
    /**
     * The four button sections below are alternatives: each create helper makes exactly one
     * visible and hides the other three.
     */
    private LinearLayout btn1RootView;
    private LinearLayout btn2HorizontalRootView;
    private LinearLayout btn2VerticalRootView;
    private LinearLayout btn3VerticalRootView;
    private ImageView bannerImgView;

    /**
     * A Dialog needs an Activity context to get a window, so an application or service context is
     * replaced by the current activity before anything is built.
     */
    public CtripUIDialog(@NonNull Context context, @NonNull CtripUIDialogConfig ctripUIDialogConfig) {
        if (!(context instanceof Activity)) {
            context = FoundationContextHolder.getCurrentActivity();
        }
        this.context = context;
        this.ctripUIDialogConfig = ctripUIDialogConfig;
        create();
    }

    private void create() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new Dialog(context, R.style.CtripAlertDialogStyle);
        View dialogView = inflater.inflate(R.layout.basecupui_ctrip_alert_dialog_layout, null);
        // The fixed-width layout params here are later overridden by setDialogSize, which sets the
        // window width directly.
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) dialogView.findViewById(R.id.alert_dialog_title);
        messageTextView = (TextView) dialogView.findViewById(R.id.alert_dialog_message);
        btn1RootView = (LinearLayout) dialogView.findViewById(R.id.alert_dialog_1btn_root);
        btn2HorizontalRootView = (LinearLayout) dialogView.findViewById(R.id.alert_dialog_2btn_root);
        btn2VerticalRootView = (LinearLayout) dialogView.findViewById(R.id.alert_dialog_2btn_vertical_root);
        btn3VerticalRootView = (LinearLayout) dialogView.findViewById(R.id.alert_dialog_3btn_vertical_root);
        bannerImgView = (ImageView) dialogView.findViewById(R.id.alert_dialog_banner_img);
        // Hidden by default; only the two IMG types make the banner visible again.
        bannerImgView.setVisibility(View.GONE);
        titleView.setText(ctripUIDialogConfig.getTitle());
        // TextUtils.isEmpty is true for both null and "", so either value hides the message line
        // instead of leaving a blank gap.
        if (TextUtils.isEmpty(ctripUIDialogConfig.getText())) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(ctripUIDialogConfig.getText());
        }
        // A null type or TEXT_NOTIFICATION matches none of these branches, so no section is chosen
        // and the sections keep whatever visibility the layout declares.
        if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_SINGLECHOICE_HORIZONTAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleSingleChoiceHorizontal(false);
        } else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleTwoChoiceHorizontal();
        } else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_IMG_TWOCHOICE_HORIZONTAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleImgTwoChoiceHorizontal();
        } else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_IMG_TWOCHOICE_VERTICAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleImgTwoChoiceVertical();
        }else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_MULTICHOICE_VERTICAL.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleMultiChoiceVertical();
        } else if (CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_SINGLECHOICE_HORIZONTAL_FORCE.equals(ctripUIDialogConfig.getDialogType())) {
            createTitleSingleChoiceHorizontal(true);
        }
        dialog.setContentView(dialogView);
        // The back key follows the config, but taps outside never cancel. Cancelling with back
        // does not null the dialog field, so show() can display the same dialog again.
        dialog.setCancelable(ctripUIDialogConfig.isCancelAble());
        dialog.setCanceledOnTouchOutside(false);
        setDialogSize(dialog);
    }

    /**
     * Uses the same two horizontal buttons as createTitleTwoChoiceHorizontal and adds the banner
     * above them. The drawable is taken from the config as is and may be null.
     */
    private void createTitleImgTwoChoiceHorizontal() {
        bannerImgView.setVisibility(View.VISIBLE);
        bannerImgView.setImageDrawable(ctripUIDialogConfig.getBannerImgDrawable());
        btn1RootView.setVisibility(View.GONE);
        btn2HorizontalRootView.setVisibility(View.VISIBLE);
        btn2VerticalRootView.setVisibility(View.GONE);
        btn3VerticalRootView.setVisibility(View.GONE);
        Button btnPrimary = (Button) btn2HorizontalRootView.findViewById(R.id.alert_dialog_2btn_primary);
        Button btnMinor = (Button) btn2HorizontalRootView.findViewById(R.id.alert_dialog_2btn_minor);
        initButtonClick(btnPrimary, 0);
        initButtonClick(btnMinor, 1);
    }

    private void createTitleImgTwoChoiceVertical() {
        bannerImgView.setVisibility(View.VISIBLE);
        bannerImgView.setImageDrawable(ctripUIDialogConfig.getBannerImgDrawable());
        btn1RootView.setVisibility(View.GONE);
        btn2HorizontalRootView.setVisibility(View.GONE);
        btn2VerticalRootView.setVisibility(View.VISIBLE);
        btn3VerticalRootView.setVisibility(View.GONE);
        Button btnPrimary = (Button) btn2VerticalRootView.findViewById(R.id.alert_dialog_2btn_vertical_primary);
        Button btnMinor = (Button) btn2VerticalRootView.findViewById(R.id.alert_dialog_2btn_vertical_minor);
        initButtonClick(btnPrimary, 0);
        initButtonClick(btnMinor, 1);
        // The remark line exists only in the vertical two-button section, so only this type reads
        // getRemarkDesc.
        TextView remarkTextView = (TextView) btn2VerticalRootView.findViewById(R.id.alert_dialog_2btn_vertical_remarkdesc);
        if (TextUtils.isEmpty(ctripUIDialogConfig.getRemarkDesc())) {
            remarkTextView.setVisibility(View.GONE);
        } else {
            remarkTextView.setVisibility(View.VISIBLE);
            remarkTextView.setText(ctripUIDialogConfig.getRemarkDesc());
        }
    }

    private void createTitleMultiChoiceVertical() {
        btn1RootView.setVisibility(View.GONE);
        btn2HorizontalRootView.setVisibility(View.GONE);
        btn2VerticalRootView.setVisibility(View.GONE);
        btn3VerticalRootView.setVisibility(View.VISIBLE);
        Button btnPrimary = (Button) btn3VerticalRootView.findViewById(R.id.alert_dialog_3btn_vertical_primary);
        Button btnMinor0 = (Button) btn3VerticalRootView.findViewById(R.id.alert_dialog_3btn_vertical_minor0);
        Button btnMinor1 = (Button) btn3VerticalRootView.findViewById(R.id.alert_dialog_3btn_vertical_minor1);
        // Slots map to config values in order: 0 is the primary button, 1 is minor button 0, and 2
        // is minor button 1.
        initButtonClick(btnPrimary, 0);
        initButtonClick(btnMinor0, 1);
        initButtonClick(btnMinor1,2);
    }

    /**
     * When boo is true (the FORCE type), the primary button only runs its listener. It neither
     * dismisses the dialog nor nulls the field, so the dialog stays open and the button can fire
     * again.
     */
    private void createTitleSingleChoiceHorizontal(boolean boo) {
        btn1RootView.setVisibility(View.VISIBLE);
        btn2HorizontalRootView.setVisibility(View.GONE);
        btn2VerticalRootView.setVisibility(View.GONE);
        btn3VerticalRootView.setVisibility(View.GONE);
        Button btnPrimary = (Button) btn1RootView.findViewById(R.id.alert_dialog_1btn_primary);
        if (boo){
            btnPrimary.setText(ctripUIDialogConfig.getPrimaryBtnText());
            btnPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ctripUIDialogConfig.getPrimaryBtnClickListener()!=null){
                        ctripUIDialogConfig.getPrimaryBtnClickListener().onClick();
                    }
                }
            });
        }else {
            initButtonClick(btnPrimary,0);
        }
    }

    private void createTitleTwoChoiceHorizontal() {
        btn1RootView.setVisibility(View.GONE);
        btn2HorizontalRootView.setVisibility(View.VISIBLE);
        btn2VerticalRootView.setVisibility(View.GONE);
        btn3VerticalRootView.setVisibility(View.GONE);
        Button btnPrimary = (Button) btn2HorizontalRootView.findViewById(R.id.alert_dialog_2btn_primary);
        Button btnMinor = (Button) btn2HorizontalRootView.findViewById(R.id.alert_dialog_2btn_minor);
        initButtonClick(btnPrimary, 0);
        initButtonClick(btnMinor, 1);
    }

    /**
     * btnType 0, 1 and 2 select the primary, minor0 and minor1 text and listener. Any other value
     * leaves the text "" with no listener. A null button, for example one whose id is missing from
     * the inflated section, is skipped.
     */
    private void initButtonClick(Button btn, int btnType) {
        if (btn != null) {
            String text = "";
            IBaseDialogInterface.IbuttonOnClickListener clickListener = null;
            if (btnType == 0) {
                text = ctripUIDialogConfig.getPrimaryBtnText();
                clickListener = ctripUIDialogConfig.getPrimaryBtnClickListener();
            } else if (btnType == 1) {
                text = ctripUIDialogConfig.getMinorBtn0Text();
                clickListener = ctripUIDialogConfig.getMinorBtn0ClickListener();
            } else if (btnType == 2) {
                text = ctripUIDialogConfig.getMinorBtn1Text();
                clickListener = ctripUIDialogConfig.getMinorBtn1ClickListener();
            }
            btn.setText(text);
            // Java only lets an anonymous class capture an effectively final local, so the
            // reassigned clickListener is copied first.
            IBaseDialogInterface.IbuttonOnClickListener finalClickListener = clickListener;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog == null) {
                        return;
                    }
                    // The listener runs before dismiss(), so it still sees the dialog on screen.
                    // An exception thrown there skips the dismiss and leaves the field set.
                    if (finalClickListener != null) {
                        finalClickListener.onClick();
                    }
                    dialog.dismiss();
                    // After the first click the field is null, so a second show() does nothing and
                    // a second fast click on any button is ignored.
                    dialog = null;
                }
            });
        }
    }

    /**
     * Sets the window width to 80% of the current activity's display width, truncated by the int
     * cast; for example, 1080 px gives 864 and 1079 px gives 863. Any exception, such as a null
     * window or no current activity, is printed and the window keeps its default width.
     */
    private void setDialogSize(Dialog dialog) {
        try {
            Window dialogWindow = dialog.getWindow();
            Display display = FoundationContextHolder.getCurrentActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (display.getWidth() * (0.8));
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (this.ctripUIDialogConfig == null) {
            return;
        }
        // The type is read at show time, so a config switched to TEXT_NOTIFICATION after
        // construction still takes this branch.
        if (CtripUIDialogConfig.CtripUIDialogType.TEXT_NOTIFICATION.equals(ctripUIDialogConfig.getDialogType())) {
            // A new notification dialog is built on every call, using the config's custom view.
            // The Dialog prepared in create() stays unused on this path.
            CtripNotificationDialog ctripNotificationDialog = new CtripNotificationDialog(context);
            ctripNotificationDialog.setCustomerView(this.ctripUIDialogConfig.getCustomerView());
            ctripNotificationDialog.show();
        } else {
            try {
                // The field is null once a non-FORCE button has been clicked, so later calls do
                // nothing. Exceptions from show() are printed and swallowed.
                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
