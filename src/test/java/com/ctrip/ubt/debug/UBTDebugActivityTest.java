/*
 * Opens UBTDebugActivity under Robolectric and checks its tabbed layout: debug mode comes on, the
 * pager holds three pages, and tapping the log tab moves the pager and recolours the tab labels.
 */
package com.ctrip.ubt.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ctrip.ubt.mobile.R;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.common.DispatcherContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: the UBT debug screen opens with its three tabs, laid out with the first commit's fixed ids.
 */
@RunWith(RobolectricTestRunner.class)
public class UBTDebugActivityTest {

    @Test
    public void opensWithTabsAndSwitchesPages() {
        // The context is initialised before building, since setup runs the activity from onCreate
        // through onResume at once.
        DispatcherContext.getInstance().initUBTContext(RuntimeEnvironment.getApplication());
        UBTDebugActivity activity = Robolectric.buildActivity(UBTDebugActivity.class).setup().get();
        // Idling the main looper lets posted work such as fragment commits finish, so fragment
        // views like the API list exist for findViewById.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("opening the screen turns debug mode on", UBTInitiator.getInstance().getUBTDebugMode());
        ViewPager pager = activity.findViewById(R.id.ubtdebug_page_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // the API tab's list offers a test message of each type
        ListView msgList = activity.findViewById(R.id.apifragment_lv_msglist);
        assertNotNull(msgList);
        assertEquals(5, msgList.getAdapter().getCount());

        activity.findViewById(R.id.ubtdebug_tab_log_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The log tab is the third page, index 2; the selected label turns blue while the API
        // label stays black.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.BLUE, ((TextView) activity.findViewById(R.id.ubtdebug_log_tv)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.ubtdebug_api_tv)).getCurrentTextColor());
        // Views from both the log and config fragments are found, so more than the current page's
        // fragment stays attached.
        assertNotNull(activity.findViewById(R.id.logfragment_bt_readlog));
        assertNotNull(activity.findViewById(R.id.configfragment_lv_configlist));
    }
}
