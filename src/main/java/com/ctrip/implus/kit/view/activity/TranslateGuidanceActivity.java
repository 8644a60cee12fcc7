/*
 * Shows a full-screen translation guidance page with no title bar and a white status bar. It is
 * opened from any context through start. Every call to finish, including the one from onClickKnow,
 * first saves false under "show_translate_tip_key".
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ctrip.implus.kit.R;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

public class TranslateGuidanceActivity extends AppCompatActivity {

    /**
     * 跳转页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TranslateGuidanceActivity.class);
        // A non-Activity context has no task of its own to launch into, so NEW_TASK is added. The
        // slide animation is applied only for an Activity caller, because
        // overridePendingTransition is an Activity method.
        boolean isNotActivity = !(context instanceof Activity);
        if (isNotActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (!isNotActivity) {
            ((Activity) context).overridePendingTransition(R.anim.implus_push_up_in, R.anim.implus_push_down_out);
        }
    }

    @Override
    public void finish() {
        // The flag is written here rather than in onClickKnow, so every call to finish records it
        // before the page closes.
        SharedPreferencesUtils.put(this, "show_translate_tip_key", false);
        super.finish();
    }

    public void onClickKnow(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21. Light mode is switched on so the status bar icons stay
        // visible against the white bar.
        if (CompatUtils.isLollipopCompatible()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        setContentView(R.layout.implus_activity_translate_guidance);
    }
}
