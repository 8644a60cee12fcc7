package com.huawei.ohos.localability.base;

import app.shell.local.ability.impl.TappedDialogFragment;
import app.shell.UpdateDialogFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * Transparent-style host activity that shows the tapped or update dialog chosen by the intent
 * extras and closes itself when the user leaves.
 */
public class AlertDialogActivity extends FragmentActivity implements TappedDialogFragment.TappedDialogListener,
    UpdateDialogFragment.UpdateDialogListener {

    /**
     * Dialog fragment.
     */
    public DialogFragment dialogFragment;

    /**
     * Fragment manager.
     */
    public FragmentManager fragmentManager;

    /**
     * Closes dialog receiver object.
     */
    public CloseDialogReceiver closeReceiver;

    /**
     * Set by a dialog so that the next user-leave hint does not finish the activity.
     */
    public boolean suppressFinish = false;

    /**
     * Show update dialog.
     *
     * @param bundle Bundle of data to pass to dialog.
     */
    public final void showUpdateDialog(Bundle bundle) {
        dialogFragment = new UpdateDialogFragment();
        // The same bundle that selected the dialog also supplies its arguments.
        dialogFragment.setArguments(bundle);// Bundle to pass in dialog
        // Show Dialog
        dialogFragment.show(fragmentManager, "UpdateFragment");
    }

    /**
     * Display startup prompt dialog.
     *
     * @param bundle Bundle of data to pass to dialog.
     */
    public final void showTappedDialog(Bundle bundle) {
        dialogFragment = new TappedDialogFragment();
        dialogFragment.setArguments(bundle);// Bundle to pass in dialog
        // Show Dialog
        dialogFragment.show(fragmentManager, "TappedFragment");
    }

    /**
     * Makes the next onUserLeaveHint keep the activity, so closing a dialog does not also finish
     * it.
     */
    @Override
    public void onDialogClosed() {
        suppressFinish = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the Intent of this Activity uses the incoming Bundle
        Bundle bundle = getIntent().getExtras();
        // With no extras, no dialog is shown and fragmentManager stays null.
        if (bundle == null) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // fragment manager
        fragmentManager = getSupportFragmentManager();
        // 1 selects the tapped dialog and 2 the update dialog; a missing key reads as 0 and any
        // other value shows nothing.
        int fragmentType = bundle.getInt("dialogName");
        if (fragmentType == 1) {
                // Construct a prompt dialog
                showTappedDialog(bundle);
        } else if (fragmentType == 2) {
            showUpdateDialog(bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    /**
     * Dismisses the shown dialog and shows the one requested by the new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so the getIntent call below sees the new extras instead of the first
        // intent.
        setIntent(intent);
        // Dismissing first keeps only one dialog on screen, because dialogFragment is then
        // replaced.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        // Get the Intent of this Activity uses the incoming Bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // fragment manager
        fragmentManager = getSupportFragmentManager();
        int fragmentType = bundle.getInt("dialogName");
        if (fragmentType == 1) {
            // Construct a prompt dialog
            showTappedDialog(bundle);
        } else if (fragmentType == 2) {
            showUpdateDialog(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first stops a second registration of the receiver on repeated resumes.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        // The receiver is registered in onResume but only unregistered in onDestroy, so it stays
        // active while paused.
        closeReceiver = new CloseDialogReceiver(this);
        IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver, closeDialogFilter);
    }

    @Override
    public void onUserLeaveHint() {
        // The flag is consumed once, so only the leave hint right after onDialogClosed is ignored.
        if (!suppressFinish) {
            finish();
        } else {
            suppressFinish = false;
        }
    }

    /**
     * Broadcast receiver that process the incoming CLOSE_SYSTEM_DIALOGS.
     */
    public static class CloseDialogReceiver extends BroadcastReceiver {

        /**
         * Reference to parent Activity.
         */
        public WeakReference<Activity> activityRef;

        public CloseDialogReceiver(Activity context) {
            // A weak reference lets the activity be collected even if the receiver outlives it.
            activityRef = new WeakReference<Activity>(context);
        }

        /**
         * Real message handling.
         *
         * @param context The application Context
         * @param intent The received broadcast Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A cleared or already finishing activity is left alone.
            if ((activityRef.get() != null) &&
                    (!activityRef.get().isFinishing()) &&
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");

                // HOME or RECENT key cancels the dialog
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    activityRef.get().finish();
                }
            }
        }
    }
}
