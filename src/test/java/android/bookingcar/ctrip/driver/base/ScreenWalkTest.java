/*
 * Walks from the launcher start through the agreement, the home, the map-app chooser and a React
 * Native page, in a 360 by 740 dp configuration with native graphics so views get real sizes. At
 * each screen, check idles the main looper, prints the view tree through walk and saves a PNG with
 * DriverAppStartTest.screenshot. It then fails with a list of every visible control or text that
 * has no size or lies outside the root. touch presses a view at its centre through the window's
 * root, and the walk only moves on by such touches or by direct bridge calls. The start reuses
 * StandInApplication, and the device setup comes from LocateUtilTest.
 */
package android.bookingcar.ctrip.driver.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import android.bookingcar.ctrip.driver.R;
import android.bookingcar.ctrip.driver.h5.utils.CarH5LocateUtil;
import android.bookingcar.ctrip.driver.h5.utils.CarH5UrlUtil;
import android.bookingcar.ctrip.driver.util.LocateUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

/**
 * The ways in from the start on a phone of 360 by 740 dp, drawn with native graphics: each screen's
 * controls and texts have a size, lie on the screen, and the walk goes on by touching them. Prints
 * each view's place and saves a picture of each screen under target/walk/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DriverAppStartTest.StandInApplication.class, qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void everyScreenFromTheStartFitsThePhoneAndAnswersTouches() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        View agreementRoot = agreement.getWindow().getDecorView();
        check("agreement", agreementRoot);
        touch(agreementRoot, agreement.findViewById(R.id.common_boot_permission_positive_btn));
        // The touch on the positive button must have dismissed the dialog before the home is
        // checked.
        assertTrue("the agreement stayed", !agreement.isShowing());

        WebView web = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        check("home", home.getWindow().getDecorView());

        // the page's navigation button: the map apps to choose from
        LocateUtilTest.aGpsFixAndTheBaiduMapApp(app);
        ((CarH5LocateUtil) shadowOf(web).getJavascriptInterface(CarH5LocateUtil.BRIDGE_NAME))
                .openThirdPartyNavigation("7701", "u1", 30.6586, 104.0647, "");
        // The navigation bridge above is called directly, not from page script. Idling lets the
        // main looper finish before the newest dialog, the chooser, is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog maps = ShadowDialog.getLatestDialog();
        check("map apps", maps.getWindow().getDecorView());
        AbsListView list = maps.findViewById(ctrip.android.map.R.id.content_list);
        // Touching the first row must start an activity, recorded on home, whose URI carries the
        // destination passed to the bridge.
        touch(maps.getWindow().getDecorView(), list.getChildAt(0));
        assertTrue(shadowOf(home).getNextStartedActivity().toUri(0).contains("destination=latlng:30.6586,104.0647"));

        // the page's link to a React-Native page
        ((CarH5UrlUtil) shadowOf(web).getJavascriptInterface(CarH5UrlUtil.BRIDGE_NAME))
                .openCRNUrl("/rn_fleet/_crn_config?CRNModuleName=Fleet&CRNType=1");
        // The CRN link's activity is read from the application's started activities, and the next
        // line builds whatever class that intent names, with the intent itself.
        Intent page = shadowOf(app).getNextStartedActivity();
        Activity crn = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        check("crn page", crn.getWindow().getDecorView());
    }

    /** Touches the view where it shows, through the window's root, as a finger would. */
    private static void touch(View root, View target) {
        // The point is the view's centre in window coordinates. For example, a 200 by 48 view at
        // (80, 600) is pressed at (180, 624). These coordinates only match because root is the
        // window's decor view.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events use the same point, with the up event 50 ms after the down event, so the
        // view receives a tap and not a move.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        // One second of simulated time lets the click handlers and any delayed work they post run
        // before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Prints each shown view's place, saves the screen's picture and fails on a control or text of no size or off the screen. */
    private static void check(String screen, View root) throws Exception {
        // The looper is idled first so layout has finished and the sizes read below are final.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> faults = new ArrayList<>();
        System.out.println("== " + screen + " " + root.getWidth() + "x" + root.getHeight());
        walk(root, root, 1, false, faults);
        File dir = new File("target", "walk");
        dir.mkdirs();
        DriverAppStartTest.screenshot(root, new File(dir, screen.replace(' ', '-') + ".png"));
        // Comparing with an empty list makes a failure print every fault on the screen at once,
        // labelled with the screen's name.
        assertEquals(screen, new ArrayList<String>(), faults);
    }

    /**
     * Not visible views return before any output or recursion, so their whole subtree is skipped.
     * scrolled is true under any scrolling ancestor, which turns off the off-screen check but not
     * the size check.
     */
    private static void walk(View root, View view, int depth, boolean scrolled, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // ids made at run time (View.generateViewId) name no resource
        String name = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? ""
                : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + " " + name + " " + at[0] + "," + at[1] + " "
                + view.getWidth() + "x" + view.getHeight() + text);
        boolean shows;
        // A web view that matches its parent in both directions is never flagged. One with any
        // other width or height goes through the size and screen checks.
        if (view instanceof WebView) {
            // the host lays out no web page: a web view only has to fill its place
            shows = view.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT
                    || view.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // A view counts as shown when it is clickable, a TextView with non-empty text, or an
            // ImageView with a drawable. Empty layout containers are printed but never flagged.
            shows = view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0
                    || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        }
        // A zero size is reported first, so a view with no size is never also reported as off the
        // screen. With a root 1080 wide, a view at x 1000 that is 100 wide ends at 1100 and is off
        // the screen.
        if (shows && (view.getWidth() == 0 || view.getHeight() == 0)) {
            faults.add(name + text + " has no size");
        } else if (shows && !scrolled && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth()
                || at[1] + view.getHeight() > root.getHeight())) {
            faults.add(name + text + " is off the screen");
        }
        // The children of a web view are not walked, which matches treating the web view as one
        // filled place.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            // Once a ScrollView, list or RecyclerView is passed, every descendant may lie beyond
            // the screen, so the flag stays true all the way down.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof AbsListView
                    || view instanceof androidx.recyclerview.widget.RecyclerView;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(root, ((ViewGroup) view).getChildAt(i), depth + 1, scrolls, faults);
            }
        }
    }
}
