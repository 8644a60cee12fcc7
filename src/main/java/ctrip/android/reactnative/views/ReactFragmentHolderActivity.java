/*
 * Opens a bare activity that makes an asynchronous Bus call to "myctrip/choose_region" and passes
 * its result on to a listener supplied by the caller. The listener is kept in a static field
 * between start and onCreate, so only one pending request can be held at a time. Delivering a
 * result clears the listener and closes the activity. Leaving with the back key closes the
 * activity without calling the listener.
 */
package ctrip.android.reactnative.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;

public class ReactFragmentHolderActivity extends CtripBaseActivity {
    private static BusObject.AsyncCallResultListener asyncCallResultListener;
    //打开进行闭环答复的activity
    public static void start(Activity activity, BusObject.AsyncCallResultListener busObject) {
        // A second start before the first result arrives replaces this listener, and the earlier
        // caller is never answered.
        asyncCallResultListener = busObject;
        Intent intent = new Intent(activity, ReactFragmentHolderActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.asyncCallData(ReactFragmentHolderActivity.this, "myctrip/choose_region", new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String s, Object... objects) {
                //转发结果后释放静态监听并关闭页面
                if (asyncCallResultListener != null) {
                    asyncCallResultListener.asyncCallResult(s, objects);
                }
                asyncCallResultListener = null;
                ReactFragmentHolderActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The activity is closed, but the key event still goes on to the superclass.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
