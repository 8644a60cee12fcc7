package com.ctrip.implus.kit.view.activity;

import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.loggedIn;
import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.top;
import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The agent's own pages as the conversation list's settings button opens them: the profile with
 * the name the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        loggedIn(app);
    }

    private PersonalActivity openProfile() {
        IMPlusVendor.getInstance().openConversationList(app);
        VendorConActivity list = Robolectric.buildActivity(VendorConActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        top(list, ConversationFragment.class).getView().findViewById(R.id.iv_setting).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
    }

    @Test
    public void theSettingsButtonOpensTheProfileTheServerHolds() throws Exception {
        PersonalActivity profile = openProfile();
        TextView name = profile.findViewById(R.id.tv_name);
        waitFor(() -> "driver01".equals(name.getText().toString()));
        assertEquals(app.getString(R.string.key_implus_not_set), ((TextView) profile.findViewById(R.id.tv_work_locale)).getText().toString());
    }
}
