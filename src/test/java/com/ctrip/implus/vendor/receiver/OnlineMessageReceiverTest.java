/*
 * Drives the background notification path end to end. setUp makes the app look cached to
 * ActivityManager, binds IMService and routes the chat gateway's plain http to StandInServer; each
 * test then logs in through IMPlusVendor and sends the message broadcast by hand. The assertions
 * read NotificationManager's shadow: one posted notification whose text and content intent name
 * the partner's chat, or none when the client is not initialized or the message is already read.
 * Login has to come before the broadcast for a notification to appear, and the release in setUp
 * clears a client left initialized by an earlier test.
 */
package com.ctrip.implus.vendor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.imlib.nodb.sdk.IMService;
import ctrip.android.network.NetTestSupport;
import ctrip.foundation.FoundationContextHolder;
import stubs.server.StandInServer;

/**
 * A chat message arriving while the app is in the background: the chat library's message
 * broadcast becomes a notification, and tapping it opens that partner's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMessageReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setApplication(app);
        FoundationContextHolder.setContext(app);
        // IMPlusClient is a singleton that outlives each test; releasing it here is what lets the
        // second test broadcast to a client that is not set up.
        if (IMPlusClient.getInstance().isInitialized()) {
            IMPlusClient.getInstance().release();
        }
        // the app runs in the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // setProcesses replaces the list ActivityManager reports, so this cached entry is the only
        // process the code sees for the package.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // the host's part: binding the chat service the chat SDK asks for
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                Robolectric.buildService(IMService.class).create().get().onBind(new Intent()));
        // the chat gateway its environment names (plain http) is the stand-in on this machine
        NetTestSupport.proxyPlainHttpTo(StandInServer.shared());
    }

    /** The broadcast the chat library sends for a received message (IMPlusChatManager). */
    private void broadcast(Message message) {
        // Limited to the app's package, with the Message as the "message" extra; the action has to
        // match the one the receiver is registered for.
        Intent intent = new Intent();
        intent.setPackage(app.getPackageName());
        intent.putExtra("message", message);
        intent.setAction("com.ctrip.implus.receiver.message");
        app.sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static Message textFrom(String partner, String text) throws Exception {
        Message message = MessageBuilder.createTextMessage(ConversationType.SINGLE, partner, "1106", text);
        // Set explicitly because only unread messages are expected to notify; the second test
        // flips this to READ.
        message.setReadStatus(MessageReadStatus.UNREAD);
        return message;
    }

    @After
    public void restore() {
        // Undoes the proxy from setUp, so plain http in later test classes is not routed to
        // StandInServer.
        NetTestSupport.clearProxy();
    }

    @Test
    public void aMessageBecomesANotificationThatOpensTheChat() throws Exception {
        // Login with this ConfigInfo initializes the client, which the next line checks before any
        // broadcast is sent.
        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        assertTrue(IMPlusClient.getInstance().isInitialized());

        broadcast(textFrom("agent02", "your car is ready"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("your car is ready", shadowOf(notification).getContentText().toString());
        // getSavedIntent unwraps the PendingIntent into the Intent it would start, so the target
        // is checked without tapping anything.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VendorChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("agent02", opened.getStringExtra("PARTNER_ID"));
        // The type travels as its int value; the -1 default makes a missing extra fail the
        // comparison.
        assertEquals(ConversationType.SINGLE.getValue(), opened.getIntExtra("CONVERSATION_TYPE", -1));
    }

    @Test
    public void nothingIsShownBeforeTheChatIsSetUpOrForAReadMessage() throws Exception {
        // There is no login yet and setUp released any client, so the receiver is expected to drop
        // this message.
        broadcast(textFrom("agent02", "early"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        IMPlusVendor.getInstance().login(app, new LoginInfo("driver01", "token-driver01", AccountType.B),
                new ConfigInfo("5114", "c1", "1.0", IMPlusEnv.FAT, false, true, "driver", UBTModeType.NOUSEUBT, false));
        Message read = textFrom("agent02", "already read");
        read.setReadStatus(MessageReadStatus.READ);
        // Now logged in, the READ status is the only difference from the first test, and it too
        // must leave no notification.
        broadcast(read);
        assertEquals(0, shadowOf(manager).size());
    }
}
