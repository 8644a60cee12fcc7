package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.reactnative.utils.RNUtils;
import ctrip.android.reactnative.views.recyclerview.CRNRecyclerViewLayout;

/**
 * A CRN page shows a list (CRNListView): JS gives the rows and the cell module, and each row
 * shown runs the cell module with its section and row; the refresh header above them is closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNListViewTest {

    @Test
    public void listRunsCellModuleForEachRowShown() throws Exception {
        Application app = CRNTestSupport.init();
        Intent intent = new Intent(app, CRNBaseActivity.class);
        // The CRN URL names the Orders module with CRNType 1, and setup() takes the activity
        // through create, start and resume.
        RNUtils.fillIntentWithCRNURL(intent, new CRNURL("/rn_driver/_crn_config?CRNModuleName=Orders&CRNType=1"));
        CRNBaseActivity activity = Robolectric.buildActivity(CRNBaseActivity.class, intent).setup().get();
        ReactInstanceManager manager = activity.getReactInstanceManager();

        // rowIdentities holds one array per section: here one section whose rows are order-1 and
        // order-2, paired with the single section id today.
        WritableArray rows = Arguments.createArray();
        rows.pushString("order-1");
        rows.pushString("order-2");
        WritableArray rowIdentities = Arguments.createArray();
        rowIdentities.pushArray(rows);
        WritableArray sections = Arguments.createArray();
        sections.pushString("today");
        WritableMap source = Arguments.createMap();
        source.putArray("rowIdentities", rowIdentities);
        source.putArray("sectionIdentities", sections);
        // The identities sit one level down, under dataSource.dataSource, in the props given to
        // the view.
        WritableMap dataSource = Arguments.createMap();
        dataSource.putMap("dataSource", source);
        WritableMap props = Arguments.createMap();
        props.putString("reactModuleForCell", "OrderCell");
        props.putDouble("rowHeight", 60);
        props.putMap("dataSource", dataSource);

        // createView with tag 101 builds the native view from these props the way a JS request
        // would.
        View list = manager.getCatalystInstance().getNativeModule(UIManagerModule.class).createView(101, "CRNListView", props);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(list, new ViewGroup.LayoutParams(-1, -1));
        // An exact measure and layout give the list a size so rows can be bound, and idling the
        // main looper then runs work posted during layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> cells = new ArrayList<>();
        // Each recorded call is an array whose second item is the JS method name and whose third
        // is its argument array. For runApplication, the first argument is the module name and the
        // second holds initialProps.
        for (Object[] call : manager.getCatalystInstance().jsCalls) {
            Object[] args = (Object[]) call[2];
            if ("runApplication".equals(call[1]) && "OrderCell".equals(args[0])) {
                ReadableMap initialProps = ((ReadableMap) args[1]).getMap("initialProps");
                cells.add(initialProps.getInt("section") + ":" + initialProps.getInt("row"));
            }
        }
        // Both rows of section 0 ran, in row order.
        assertEquals(List.of("0:0", "0:1"), cells);
        // the pull-to-refresh header (row 0) stays closed until pulled
        assertEquals(0, ((CRNRecyclerViewLayout) list).getRecyclerView().getChildAt(0).getHeight());
    }
}
