/*
 * Drives ViewExposureWeapon by hand. A TextView is registered for page "home" and given a size by
 * measure and layout, and a pre-draw is dispatched to start its exposure. Switching the activity
 * to another page and back ends that exposure and starts a new one, and removing the view ends the
 * second. The listener logs each start and end with the page taken from the watch id and the
 * exposure count, and the exact sequence is asserted.
 */
package ctrip.android.service.exposure;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.network.NetTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** View exposure tracking: a target view is exposed when drawn, paused on a page switch, ended when detached. */
@RunWith(RobolectricTestRunner.class)
public class ViewExposureTest {

    @Test
    public void targetViewExposureStartsPausesResumesAndEnds() {
        NetTestSupport.initFoundation();
        final List<String> events = new ArrayList<>();
        // INSTANCE() returns one shared object, so init replaces the listener for whatever used it
        // before.
        ViewExposureWeapon weapon = ViewExposureWeapon.INSTANCE();
        weapon.init(RuntimeEnvironment.getApplication(), new ViewExposureWeapon.ViewExposureListener() {
            @Override
            public void onViewExposed(ExposureViewInfo info) {
                // parseWatchId().second is the page name the view was registered with, "home"
                // here.
                events.add("end " + info.parseWatchId().second + " " + info.getExposureCount());
            }

            @Override
            public void onViewStartExposed(ExposureViewInfo info) {
                events.add("start " + info.parseWatchId().second + " " + info.getExposureCount());
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView target = new TextView(activity);
        target.setText("offer");
        root.addView(target, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        // measure(0, 0) passes UNSPECIFIED for both sizes, so the 200x100 layout params decide the
        // target's size before the 480x800 layout.
        root.measure(0, 0);
        root.layout(0, 0, 480, 800);

        // The registration is tied to the activity and the page "home", with extra data that plays
        // no part in the asserts.
        weapon.addTargetView(target, activity, "home", Collections.singletonMap("biz", "car"));
        weapon.changeToPage(activity, "home");
        // Exposure starts only on a pre-draw after the page is current, giving "start home 1".
        target.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(Collections.singletonList("start home 1"), events);

        // another page of the same activity pauses it; coming back resumes it
        weapon.changeToPage(activity, "detail");
        weapon.changeToPage(activity, "home");
        root.removeView(target);
        assertEquals(List.of("start home 1", "end home 1", "start home 2", "end home 2"), events);
    }
}
