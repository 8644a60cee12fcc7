/*
 * Builds a two-button dialog: the primary button runs the caller's allow listener and the minor
 * button runs the refuse listener. The caller decides what each listener does.
 */
package ctrip.android.view.h5.util;

import android.app.Activity;

import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;

/**
 * Tells the user why a page wants the address book before the system asks for the permission:
 * allow goes on to read the contacts, refuse lets the page know.
 */
public class ContactPermissionUtil {

    public static void showPermissionDialog(Activity activity, IBaseDialogInterface.IbuttonOnClickListener allowListener,
                                            IBaseDialogInterface.IbuttonOnClickListener refuseListener) {
        // A null or finishing activity shows nothing and calls neither listener, so the caller
        // gets no answer in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The horizontal two-choice type gives the dialog a title, a body text and two
        // side-by-side buttons, which the setters below fill in.
        CtripUIDialogConfig config = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
        config.setTitle("通讯录权限");
        config.setText("选择联系人需要读取您的通讯录");
        config.setPrimaryBtnText("允许");
        config.setMinorBtn0Text("拒绝");
        // The listeners are attached as given; if either is null, that button has no callback from
        // here.
        config.setPrimaryBtnClickListener(allowListener);
        config.setMinorBtn0ClickListener(refuseListener);
        new CtripUIDialog(activity, config).show();
    }
}
