/*
 * Gates app startup on a one-time privacy agreement whose flag lives in a private
 * SharedPreferences file. A lazily built singleton reads that flag; showAgreementIfNeeded either
 * calls back at once or shows CTBootPermissionDialog. The dialog's positive button stores the
 * flag, then runs the callback and dismisses. Its negative button ends the process. After one
 * agreement, later launches skip the dialog.
 */
package android.bookingcar.ctrip.driver.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

/**
 * APP启动权限控制
 *
 */
public class AppBootUtils {

    /**
     * Holder idiom: the nested class is loaded, and the singleton built, only on the first
     * getInstance call, and class initialisation makes that construction thread-safe.
     */
    private static class InstanceHolder {
        public static AppBootUtils instance = new AppBootUtils();
    }

    public static AppBootUtils getInstance() {
        return AppBootUtils.InstanceHolder.instance;
    }

    private AppBootUtils() {

    }

    /**
     * Initialised together with the singleton, so the foundation context must already be set
     * before getInstance is first called.
     */
    private SharedPreferences bootPrefs = FoundationContextHolder.getContext().getSharedPreferences("global_app_boot", Context.MODE_PRIVATE);


    public boolean isAgreed() {
        return bootPrefs.getBoolean("checkAppBootAgreement", false);
    }

    /**
     * rs is called without a null check when already agreed, so it must be non-null on that path;
     * inside the dialog listener it is checked.
     */
    public void showAgreementIfNeeded(Activity activity, AppBootAgreementCallback rs) {
        if (isAgreed()) {
            rs.onAgreed();
        } else {
            CTBootPermissionDialog bootPermissionDialog = new CTBootPermissionDialog(activity);
            bootPermissionDialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logCode("c_private_agree_continue");
                    // apply() writes to disk asynchronously but updates the in-memory value at
                    // once, so isAgreed returns true immediately afterwards.
                    bootPrefs.edit().putBoolean("checkAppBootAgreement", true).apply();
                    if (rs != null) {
                        rs.onAgreed();
                    }
                    bootPermissionDialog.dismiss();
                }
            });

            bootPermissionDialog.setNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled, so declining ends the whole process instead
                    // of leaving the app without consent.
                    System.exit(0);
                }
            });


            bootPermissionDialog.show();
            HashMap data = new HashMap();
            data.put("status", false);
        }
    }

    public interface AppBootAgreementCallback {
        void onAgreed();
    }
}
