/*
 * Checks the navigation button on the map screen. With map apps installed, it should offer them in
 * a dialog, and starting one hands that app the destination; with none installed, it shows a toast
 * and starts nothing. Packages go into Robolectric's package manager before the screen opens.
 * openMap builds the screen on one fixed point, and navigationButton reaches the button by
 * position in the view tree. After each click the main looper is idled so the dialog, toast or
 * started intent is in place before it is read.
 */
package ctrip.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.R;
import ctrip.android.map.model.MapType;
import ctrip.android.map.util.GeoUtils;
import ctrip.android.network.NetTestSupport;
import ctrip.geo.convert.GeoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen's navigation button hands the trip on to a map app the phone has. */
@RunWith(RobolectricTestRunner.class)
public class CtripUnitedMapNavigationTest {

    /**
     * Builds and resumes the map screen on the same point in each test, then drains the main
     * looper so posted setup work has run.
     */
    private CtripUnitedMapActivity openMap() {
        NetTestSupport.initFoundation();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CtripUnitedMapActivity.class);
        intent.putExtra(CtripUnitedMapActivity.LatitudeKey, 39.9087);
        intent.putExtra(CtripUnitedMapActivity.LongitudeKey, 116.3975);
        intent.putExtra(CtripUnitedMapActivity.LocationNameKey, "Pick-up point");
        intent.putExtra(CtripUnitedMapActivity.BizTypeKey, "car");
        CtripUnitedMapActivity activity = Robolectric.buildActivity(CtripUnitedMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen's own toolbar (the map view inside has one of its own, hidden). */
    private static View navigationButton(CtripUnitedMapActivity activity) {
        // A search by id from the content root could reach the map view's hidden toolbar; starting
        // from child 1 of the screen's root keeps the search within the screen's own toolbar.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return screen.getChildAt(1).findViewById(R.id.toolBarItem1);
    }

    /**
     * Registers the package with Robolectric's shadow package manager so the screen's check for
     * installed map apps finds it; only the name and version code are filled in.
     */
    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void navigationListsTheInstalledMapAppsAndStartsTheChosenOne() {
        install("com.autonavi.minimap", 800);
        install("com.baidu.BaiduMap", 900);
        CtripUnitedMapActivity activity = openMap();

        navigationButton(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        assertNotNull("no map list", list);
        // the two apps, then cancel
        assertEquals(3, list.getAdapter().getCount());
        // Item 0 is expected to be the app whose package is com.autonavi.minimap, and item 1 the
        // Baidu map app; the started intent below confirms which package item 0 launches.
        assertTrue(list.getAdapter().getItem(0).toString().contains("高德地图"));
        assertTrue(list.getAdapter().getItem(1).toString().contains("百度地图"));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no map app started", started);
        assertEquals("com.autonavi.minimap", started.getPackage());
        Uri uri = started.getData();
        assertEquals("androidamap", uri.getScheme());
        // The destination is converted as the code converts it for this map type, so dlat is
        // compared with the converted latitude within 1e-9 rather than with the raw GCJ02 value.
        CtripMapLatLng dest = GeoUtils.convertGeoTypeV2(new CtripMapLatLng(GeoType.GCJ02, 39.9087, 116.3975), MapType.GAODE);
        assertEquals(dest.getLatitude(), Double.parseDouble(uri.getQueryParameter("dlat")), 1e-9);
        assertEquals("Pick-up point", uri.getQueryParameter("dname"));
        assertEquals("2", uri.getQueryParameter("t"));
    }

    @Test
    public void withNoMapAppTheUserIsToldAndNothingStarts() {
        CtripUnitedMapActivity activity = openMap();
        // ShadowDialog keeps dialogs from earlier in the run, so a count equal to this one after
        // the click means no new dialog appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();

        navigationButton(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The toast uses a custom view, so its text is read from the toast_message view inside it.
        assertEquals(activity.getString(R.string.no_map_tip), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        // Null means no activity start was requested.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
