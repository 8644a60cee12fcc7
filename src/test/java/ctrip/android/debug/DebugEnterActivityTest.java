package ctrip.android.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bookingcar.zuchebao.R;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import ctrip.ActivityShadow;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.android.debug.activity.DebugEnterActivity;
import ctrip.android.debug.activity.DebugMobileConfigActivity;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugEnterActivityTest {

    @Test
    public void floatDebugButtonOpensTheListThatOpensEachScreen() {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // as BaseLibsInit.initFoundation does; the manifest's UAT build shows the debug button
        CtripBaseActivity.setActivityShadowClz(ActivityShadow.class);
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = page.findViewById(android.R.id.content);
        CtripFloatDebugView debugView = (CtripFloatDebugView) content.getChildAt(content.getChildCount() - 1);
        debugView.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        debugView.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(DebugEnterActivity.class.getName(), started.getComponent().getClassName());
        DebugEnterActivity enter = Robolectric.buildActivity(DebugEnterActivity.class, started).setup().get();
        assertEquals(4, enter.getListView().getAdapter().getCount());
        shadowOf(enter.getListView()).performItemClick(2);
        Intent configPage = shadowOf(enter).getNextStartedActivity();
        assertEquals(DebugMobileConfigActivity.class.getName(), configPage.getComponent().getClassName());

        // the mobile config screen lists the stored configs and filters them by category
        CTKVStorage.getInstance().setString("BaseMobileConfigStorageSP", "PayConfig", "{\"enable\":true}");
        CTKVStorage.getInstance().setString("BaseMobileConfigStorageSP", "CTRouterConfig", "{\"enable\":false}");
        DebugMobileConfigActivity config = Robolectric.buildActivity(DebugMobileConfigActivity.class, configPage).setup().get();
        assertEquals(2, config.getListView().getAdapter().getCount());
        ((EditText) config.findViewById(R.id.filter_text_et)).setText("pay");
        assertEquals(1, config.getListView().getAdapter().getCount());
        assertEquals("Content:{\"enable\":true}", ((HashMap) config.getListView().getAdapter().getItem(0)).get("info"));
    }
}
