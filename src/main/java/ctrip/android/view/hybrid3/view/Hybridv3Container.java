/*
 * Hosts one Hybridv3Fragment in an activity. It copies selected launch intent extras into a new
 * Bundle for the fragment and offers the first back press to that fragment. initFragment runs
 * inside onCreate, and onKeyDown dereferences the hybridv3Fragment field that initFragment sets.
 */
package ctrip.android.view.hybrid3.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;

public class Hybridv3Container extends CtripBaseActivity {

    private static String tag = "CtripHybrid3-Hybridv3Container";
    public Hybridv3Fragment hybridv3Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Only the keys listed here are copied, so any other intent extra never reaches the
        // fragment. A missing string extra is stored as null, and the nav bar flag defaults to
        // false.
        Bundle bundle = new Bundle();
        String pageName = intent.getStringExtra("pagename");
        bundle.putString("guid", intent.getStringExtra("guid"));
        bundle.putString("type", intent.getStringExtra("type"));
        bundle.putString("url", intent.getStringExtra("url"));
        bundle.putString("callbackid", intent.getStringExtra("callbackid"));
        bundle.putString("pagename", pageName);
        bundle.putString("navBarStyle", intent.getStringExtra("navBarStyle"));
        bundle.putBoolean("hide nav bar flag",
                intent.getBooleanExtra("hide nav bar flag", false));
        initFragment(bundle);
        // The page name also becomes this activity's id in ActivityStack.
        ActivityStack.setActivityID(this, pageName);
        Hybridv3LogUtils.log(tag, "Hybridv3Container onCreate invoke......" + "webview guid is:" + intent.getStringExtra("guid"));
    }

    protected void initFragment(Bundle bundle) {
        hybridv3Fragment = new Hybridv3Fragment(bundle);
        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), hybridv3Fragment,
                "CtripHybrid3-Hybridv3Fragment");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is offered to the fragment. When onKeyBack
        // returns true the press is consumed; otherwise the default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (hybridv3Fragment.onKeyBack())
                return true;
            else
                return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }
}
