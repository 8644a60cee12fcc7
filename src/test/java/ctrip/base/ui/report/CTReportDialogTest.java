/*
 * Points the HTTP layer at StandInServer's SOA base URL and opens the report dialog through
 * CTReportManager on a plain Activity. It then checks what a tap on a reason does: the callback
 * list, the dialog state, the toast and the report the server recorded. The server instance is
 * shared, so each test notes the report count before acting and reads only entries after it. The
 * dialog's RecyclerView is measured and laid out by hand so its rows exist as children before any
 * is looked up.
 */
package ctrip.base.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.commoncomponent.R;
import ctrip.android.http.HttpConfig;
import ctrip.android.httpv2.params.DefaultCTHTTPUrlPolicy;
import ctrip.android.network.NetTestSupport;
import ctrip.base.ui.report.model.CTReportModel;
import ctrip.base.ui.report.view.CTReportDialog;
import stubs.server.ReportOperations;
import stubs.server.StandInServer;

/**
 * The report dialog as a caller opens it (CTReportManager): it lists the reasons, and a pick
 * calls the caller back, closes, and sends the report to the report service (the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class CTReportDialogTest {

    private StandInServer server;
    private Activity activity;
    /**
     * Collects every model the dialog passes to the callback. JUnit makes a new instance for each
     * test, so it starts empty.
     */
    private final List<CTReportModel> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        NetTestSupport.initFoundation();
        // Debug mode is on, and getBaseUrl ignores the https flag, so every request goes to the
        // same server URL.
        HttpConfig.init(new HttpConfig.HttpConfigOptions().setDebugMode(true).setUrlPolicy(new DefaultCTHTTPUrlPolicy() {
            @Override
            public String getBaseUrl(boolean https) {
                return server.soaBaseUrl();
            }
        }));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RecyclerView open(CTReportConfig config) {
        // The callback is picked::add, so each pick is appended to picked in order.
        Dialog dialog = CTReportManager.showReportDialog(activity, config, false, picked::add);
        // The dialog returned by the manager is the one Robolectric saw shown last.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.common_report_rv);
        // A fixed 1080 width and at most 1920 height make the RecyclerView create and place its
        // rows. Without this it has no children and reason finds nothing. Only rows that fit
        // within the height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * Searches only the laid-out children. contentEquals compares against the CharSequence
     * directly and throws an AssertionError when no row matches.
     */
    private TextView reason(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.common_report_item_name_tv);
            if (name.contentEquals(tv.getText())) {
                return tv;
            }
        }
        throw new AssertionError("no reason " + name);
    }

    /**
     * The toast comes after the network reply, so this polls up to 400 times, idling the looper
     * and sleeping 25 ms each round, about 10 s in all. The text is read from the toast's custom
     * toast_message view.
     */
    private String awaitToast() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null) {
                return ((TextView) toast.getView().findViewById(ctrip.android.basebusiness.R.id.toast_message)).getText().toString();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no toast");
    }

    @Test
    public void pickingAReasonCallsBackClosesAndSendsTheReport() throws Exception {
        CTReportConfig config = new CTReportConfig();
        config.contentType = "2";
        config.contentId = "1001";
        config.businessId = "driver";
        // The count taken before acting is the index of the first report this test adds.
        int before = ReportOperations.reports(server).size();

        RecyclerView list = open(config);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("举报内容", ((TextView) dialog.findViewById(R.id.common_report_title_tv)).getText().toString());
        // All seven reasons are in the adapter, though only laid-out rows can be clicked.
        assertEquals(7, list.getAdapter().getItemCount());
        reason(list, "内容错误").performClick();

        assertEquals(1, picked.size());
        // The callback runs with the picked model before the dialog closes.
        assertEquals("5", picked.get(0).getReportType());
        assertFalse(dialog.isShowing());
        assertEquals("已收到您的反馈", awaitToast());
        JSONObject sent = ReportOperations.reports(server).get(before);
        // The string fields are sent as numbers: "1001" becomes 1001 and "2" becomes 2, while
        // reportType "5" arrives as 5.
        assertEquals(1001L, sent.getLongValue("contentId"));
        assertEquals(2L, sent.getLongValue("contentType"));
        assertEquals(5, sent.getIntValue("reportType"));
        assertEquals("driver", sent.getString("businessId"));
    }

    @Test
    public void aContentIdThatIsNoNumberIsLeftOutAndTheRefusalAsksToRetry() throws Exception {
        CTReportConfig config = new CTReportConfig();
        // Only contentId is set, and it has no numeric form. The server then records nothing and
        // the retry toast is shown.
        config.contentId = "post-17";
        int before = ReportOperations.reports(server).size();

        reason(open(config), "其他").performClick();

        assertEquals("网络异常，请重新提交", awaitToast());
        assertEquals(before, ReportOperations.reports(server).size());
        // The callback still receives the pick, with type "10001", even though the report is never
        // stored.
        assertEquals("10001", picked.get(0).getReportType());
    }

    @Test
    public void backClosesWithoutReporting() {
        CTReportConfig config = new CTReportConfig();
        config.contentId = "1";
        open(config);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Back closes the dialog without calling the callback, so picked stays empty.
        dialog.findViewById(R.id.common_report_back_btn).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(picked.isEmpty());
    }
}
