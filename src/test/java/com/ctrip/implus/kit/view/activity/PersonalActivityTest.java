package com.ctrip.implus.kit.view.activity;

import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.loggedIn;
import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.top;
import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.fragment.AvatarEditFragment;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.kit.view.fragment.EmailSettingFragment;
import com.ctrip.implus.kit.view.fragment.NameEditFragment;
import com.ctrip.implus.kit.view.fragment.WorkLocaleSelectFragment;
import com.ctrip.implus.kit.view.fragment.WorkTimeSettingFragment;
import com.ctrip.implus.kit.view.widget.calendar.CalendarSelectActivity;
import com.ctrip.implus.kit.view.widget.calendar.WeekViewBase;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import ctrip.business.plugin.crn.CRNBaseImagePluginTest;
import stubs.server.ChatServer;
import stubs.server.StandInServer;

/**
 * The agent's own pages as the conversation list's settings button opens them: the profile with
 * the name the server holds, and its edit pages (name, working language, avatar from the photo
 * picker, email, working days from the calendar), each change kept by the server and shown on
 * the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    /** The names the agent gave itself on another device so far: the tests share one server. */
    private static int renamed;
    private Application app;
    /**
     * Returned by loggedIn in setUp; the avatar check reads the uploaded file and the HTTP base
     * URL from it.
     */
    private StandInServer server;
    private ChatServer chat;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        chat = ChatServer.register(StandInServer.shared());
        // the vendor lets its agent edit the profile, as its admin would
        for (String option : new String[]{"update_agent_nickname", "update_agent_avatar", "update_work_time", "send_silence_email_notice_entry"}) {
            // Set before loggedIn runs, so the options are already on the server when the login
            // happens; each one is turned on for driver01 only.
            chat.setAgentOption("driver01", option, true);
        }
        server = loggedIn(app);
    }

    private PersonalActivity openProfile() throws Exception {
        IMPlusVendor.getInstance().openConversationList(app);
        // Builds the vendor conversation list from the intent that openConversationList started,
        // rather than letting the platform launch it.
        VendorConActivity list = Robolectric.buildActivity(VendorConActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View settings = top(list, ConversationFragment.class).getView().findViewById(R.id.iv_setting);
        // the button shows once the agent's profile and switches came in
        waitFor(() -> settings.getVisibility() == View.VISIBLE);
        // meanwhile the agent renamed itself on another device: the profile shows the stored agent at once,
        // then that name when its own refresh from the server has come (which would undo a change made before);
        // a name the server has not held yet, as the stored agent holds what an earlier test left there
        String lily = "Lily" + (++renamed);
        // Done after the settings button appeared and before it is clicked, so the profile's later
        // refresh is what brings this name in.
        com.ctrip.implus.vendor.view.activity.VendorChatActivityTest.namesItself(server, "token-driver01", lily);
        settings.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), intent.getComponent().getClassName());
        PersonalActivity profile = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.tv_name);
        // Returning only after the refreshed name shows means each test's own edits start after
        // that refresh and cannot be overwritten by it.
        waitFor(() -> lily.equals(name.getText().toString()));
        return profile;
    }

    /** A finger's tap at (x, y) of the view: down and up. */
    private static void tap(View view, float x, float y) {
        // Both events carry the same down time, with the up's event time 50 ms after it, so the
        // pair reads as one short press at a single point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The up event posts the click rather than running it, so the main looper is idled to let
        // the click's work finish before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View view) {
        // Taps the centre: a view 200 by 80 pixels is tapped at (100, 40).
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void theAgentRenamesItselfAndPicksItsWorkingLanguage() throws Exception {
        PersonalActivity profile = openProfile();
        TextView name = profile.findViewById(R.id.tv_name);
        TextView language = profile.findViewById(R.id.tv_work_locale);
        // A working language that was never picked shows the not-set text.
        assertEquals(app.getString(R.string.key_implus_not_set), language.getText().toString());

        profile.findViewById(R.id.rl_agent).performClick();
        ShadowLooper.idleMainLooper();
        View edit = top(profile, NameEditFragment.class).getView();
        ((EditText) edit.findViewById(R.id.nick_name_input)).setText("Fleet_Lily");
        edit.findViewById(R.id.tv_menu_right).performClick();
        waitFor(() -> "Fleet_Lily".equals(name.getText().toString()));
        // The new nickname must also be what the server now stores for driver01, not only what the
        // profile shows.
        assertEquals("Fleet_Lily", chat.profile("driver01").getString("nickname"));

        profile.findViewById(R.id.rl_open_work_locale_tip).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView locales = top(profile, WorkLocaleSelectFragment.class).getView().findViewById(R.id.rv_reply_group_list);
        // A view holder for row 1 exists only once that row is attached, so the wait covers both
        // the loaded items and the layout.
        waitFor(() -> locales.getAdapter().getItemCount() > 0 && locales.findViewHolderForAdapterPosition(1) != null);
        // The second row of the list is the language expected below, shown as English (United
        // States) and stored as en-US.
        locales.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "English (United States)".equals(language.getText().toString()));
        assertEquals("en-US", chat.profile("driver01").getString("locale"));
    }

    @Test
    public void theAgentSetsItsAvatarFromThePhotoPickerAndItsEmailWithTheMailedCode() throws Exception {
        PersonalActivity profile = openProfile();

        profile.findViewById(R.id.riv_avatar).performClick();
        ShadowLooper.idleMainLooper();
        top(profile, AvatarEditFragment.class).getView().findViewById(R.id.tv_menu_right).performClick();
        // The avatar editor's right-hand menu starts the system content picker for a result, which
        // the test answers itself.
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The stream is registered before the result is delivered, so the page can read the picked
        // content URI when it handles the result.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(CRNBaseImagePluginTest.png(0x3366cc)));
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> chat.profile("driver01").getString("avatar") != null);
        String avatar = chat.profile("driver01").getString("avatar");
        // The substring keeps the URL from the base URL's last character onward; with a base
        // ending in a slash, the path handed to server.file starts with that slash. The stored
        // image must be 8 pixels wide.
        assertEquals(8, ImageIO.read(new ByteArrayInputStream(server.file(avatar.substring(server.httpBaseUrl().length() - 1)))).getWidth());
        waitFor(() -> app.getString(R.string.key_implus_update_avatar_success).equals(ShadowToast.getTextOfLatestToast()));

        View redDot = profile.findViewById(R.id.iv_email_setting_red_dot);
        TextView reminder = profile.findViewById(R.id.tv_opne_email_setting_tip);
        // The red dot shows while the agent has no email set; it is the state the test expects to
        // clear.
        waitFor(() -> redDot.getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.rl_open_email_tip).performClick();
        ShadowLooper.idleMainLooper();
        View email = top(profile, EmailSettingFragment.class).getView();
        ((EditText) email.findViewById(R.id.et_email_input)).setText("lily@fleet.test");
        // Sent as real touch events through tap, not performClick.
        tap(email.findViewById(R.id.tv_send_verity_code));
        waitFor(() -> chat.mailTo("lily@fleet.test") != null);
        ((EditText) email.findViewById(R.id.et_verity_code)).setText(chat.mailTo("lily@fleet.test"));
        email.findViewById(R.id.tv_menu_right).performClick();
        waitFor(() -> redDot.getVisibility() == View.GONE);
        assertEquals("lily@fleet.test", chat.profile("driver01").getString("email"));
        // Right after the email is saved, the reminder is still off.
        waitFor(() -> app.getString(R.string.key_implus_unopen_reminder).equals(reminder.getText().toString()));

        email.findViewById(R.id.switch_open_email_remind).performClick();
        waitFor(() -> app.getString(R.string.key_implus_open_reminder).equals(reminder.getText().toString()));
        // The switch's state reaches the server as the option send_silence_email_notice with value
        // "Y".
        assertEquals("Y", chat.agentOption("driver01", "send_silence_email_notice"));
    }

    @Test
    public void theAgentPicksWorkingDaysInTheCalendar() throws Exception {
        PersonalActivity profile = openProfile();
        TextView workTime = profile.findViewById(R.id.tv_time_setting_tip);
        // With no schedule stored on the server, the profile's work-time row shows the not-set
        // text.
        waitFor(() -> app.getString(R.string.key_implus_not_set).equals(workTime.getText().toString()));

        profile.findViewById(R.id.rl_working_time_tip).performClick();
        ShadowLooper.idleMainLooper();
        WorkTimeSettingFragment page = top(profile, WorkTimeSettingFragment.class);
        View loading = page.getView().findViewById(R.id.ll_loading);
        // The add button is used only after the page's loading view is gone, so the schedule it
        // loaded does not replace the pick.
        waitFor(() -> loading.getVisibility() == View.GONE);
        page.getView().findViewById(R.id.ll_add_work_date).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(profile).getNextStartedActivityForResult();
        // Made visible so the calendar's rows are laid out with real sizes and can receive the tap
        // below.
        CalendarSelectActivity calendar = Robolectric.buildActivity(CalendarSelectActivity.class, opened.intent).setup().visible().get();
        ViewGroup weeks = calendar.findViewById(R.id.calendar_list);
        // More than two children are needed for the three-in-a-row search below to have a
        // candidate.
        waitFor(() -> weeks.getChildCount() > 2);
        // the calendar scrolls to today's month a moment after it opens
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // a week row between two others of its month (the month's titles are rows of their own): its middle day is the month's
        WeekViewBase week = null;
        // Finds the first row whose neighbours on both sides are also week rows, so it lies inside
        // one month's block and not next to a month title. If none is found, week stays null and
        // the tap fails.
        for (int i = 1; i + 1 < weeks.getChildCount() && week == null; i++) {
            if (weeks.getChildAt(i - 1) instanceof WeekViewBase && weeks.getChildAt(i) instanceof WeekViewBase
                    && weeks.getChildAt(i + 1) instanceof WeekViewBase) {
                week = (WeekViewBase) weeks.getChildAt(i);
            }
        }
        // 3.5 item widths is the centre of the fourth of seven day cells: with cells 100 pixels
        // wide it taps x = 350, inside the cell from 300 to 400.
        tap(week, week.getItemWidth() * 3.5f, week.getHeight() / 2f);
        calendar.findViewById(R.id.tv_complete_calendar).performClick();
        // Confirming the choice finishes the calendar and leaves its chosen dates in the result
        // intent.
        assertTrue(calendar.isFinishing());
        Intent chosen = shadowOf(calendar).getResultIntent();
        String day = chosen.getStringArrayListExtra(CalendarSelectActivity.KEY_SELECTED_DATE).get(0);
        // The tapped day must lie within one whole month of today, as Period counts months. For
        // example, a day 20 days ahead counts as 0 months and passes. The message shows the day on
        // failure.
        assertTrue(day, Math.abs(Period.between(LocalDate.now(), LocalDate.parse(day)).toTotalMonths()) <= 1);
        // The calendar's result is handed back to the profile by hand, and the page must then show
        // its list of work dates.
        shadowOf(profile).receiveResult(opened.intent, Activity.RESULT_OK, chosen);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rv_work_date_show).getVisibility());

        page.getView().findViewById(R.id.tv_menu_right).performClick();
        // Saving turns the profile's row to the already-set text, and the first workday the server
        // stored must be the very day chosen.
        waitFor(() -> app.getString(R.string.key_implus_already_set).equals(workTime.getText().toString()));
        JSONObject saved = chat.schedule("driver01");
        assertEquals(day, saved.getJSONArray("workdays").getString(0));
    }
}
