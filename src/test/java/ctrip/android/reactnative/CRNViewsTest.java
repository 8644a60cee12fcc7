package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ctrip.android.reactnative.utils.RNUtils;

/**
 * Views a CRN page makes from JS: HTML text (CRNHtmlText) tells the page its lines and height, and
 * a scroll parent (CRNScrollParentView) scrolls on a drag only while scrollEnabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNViewsTest {

    /**
     * Opens the Orders CRN page and runs the activity through create, start and resume, giving a
     * React instance whose UI manager can create views.
     */
    private CRNBaseActivity openPage() {
        Application app = CRNTestSupport.init();
        Intent intent = new Intent(app, CRNBaseActivity.class);
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=Orders&CRNType=1"));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
    }

    @Test
    public void htmlTextReportsTheLinesAndHeightOfEachNewText() {
        CRNBaseActivity activity = openPage();
        CatalystInstance catalyst = activity.getReactInstanceManager().getCatalystInstance();
        UIManagerModule ui = catalyst.getNativeModule(UIManagerModule.class);
        WritableMap props = Arguments.createMap();
        // One line of HTML with bold text; once the view is added and the looper idled, its latest
        // reported layout is taken.
        props.putString("html", "Pick-up at <b>9:00</b>");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ui.createView(301, "CRNHtmlText", props));
        shadowOf(Looper.getMainLooper()).idle();
        ReadableMap first = lastTextLayout(catalyst);
        props = Arguments.createMap();
        // Two br tags split the text into three lines, so the same view, updated by tag 301, must
        // report three lines and a greater height.
        props.putString("html", "Pick-up at <b>9:00</b><br>Gate 4<br>Call on arrival");
        ui.updateView(301, props);
        shadowOf(Looper.getMainLooper()).idle();

        ReadableMap second = lastTextLayout(catalyst);
        assertEquals(1, first.getInt("lineCount"));
        assertEquals(3, second.getInt("lineCount"));
        assertTrue(second.getDouble("height") > first.getDouble("height"));
    }

    /**
     * Scans every recorded JS call and keeps the payload of the last receiveEvent whose event name
     * is onTextLayout, so each read sees the newest layout. Returns null if none was sent.
     */
    private static ReadableMap lastTextLayout(CatalystInstance catalyst) {
        ReadableMap layout = null;
        for (Object[] call : catalyst.jsCalls) {
            Object[] args = (Object[]) call[2];
            if ("receiveEvent".equals(call[1]) && "onTextLayout".equals(args[1])) layout = (ReadableMap) args[2];
        }
        return layout;
    }

    @Test
    public void scrollParentScrollsOnDragOnlyWhileScrollEnabled() {
        UIManagerModule ui = openPage().getReactInstanceManager().getCatalystInstance().getNativeModule(UIManagerModule.class);
        // Created with no props, so the first drag runs with the view's default scroll setting.
        ViewGroup parent = (ViewGroup) ui.createView(302, "CRNScrollParentView", Arguments.createMap());
        View content = new View(parent.getContext());
        // Content 3000 pixels tall inside a 1280 viewport leaves up to 1720 pixels to scroll.
        content.setMinimumHeight(3000);
        parent.addView(content);
        parent.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 720, 1280);

        // The first drag must scroll, and its offset is kept so the second drag can be shown to
        // change nothing.
        drag(parent);
        int scrolled = parent.getScrollY();
        assertTrue(scrolled > 0);
        WritableMap props = Arguments.createMap();
        props.putBoolean("scrollEnabled", false);
        // scrollEnabled false is applied to the same view by tag 302.
        ui.updateView(302, props);
        drag(parent);
        assertEquals(scrolled, parent.getScrollY());
    }

    /**
     * Presses at y 1000, then moves up through 900, 800, 700, 600 and 500 at 100 to 500 ms after
     * the press (1000 minus y), then lifts at 500 at 600 ms. The finger travels 500 pixels up,
     * which raises scrollY. Afterwards the looper is idled so posted work runs.
     */
    private static void drag(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 1000, 0));
        for (int y = 900; y >= 500; y -= 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000 - y, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 300, 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
