package com.ctrip.implus.kit.view.activity;

import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.loggedIn;
import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.openGroupChat;
import static com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.ctrip.implus.vendor.view.activity.VendorConActivityTest;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The conversation search as the group list's header opens it: the driver types an order number and the
 * group chat of that order shows; a tap opens it in the vendor's chat screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        loggedIn(app);
    }

    /**
     * Returns the first child row whose tv_username text contains the text, or null if there is
     * none. Measuring and laying out at a fixed 1080 by 1920 first is what creates the child rows,
     * since a list that was never laid out has no children to search.
     */
    private static View rowShowing(RecyclerView rows, String text) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_username);
            if (name != null && name.getText().toString().contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anOrderNumberFindsItsGroupChatAndATapOpensIt() throws Exception {
        // Two order chats exist, so the search has something to leave out: only S7 should match.
        openGroupChat(app, "S7");
        openGroupChat(app, "K2");

        // the group list's header, pulled down, offers the search
        IMPlusVendor.getInstance().openConversationList(app);
        VendorConActivity conversations = Robolectric.buildActivity(VendorConActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> conversations.findViewById(R.id.rv_conversation_list) != null);
        RecyclerView groups = VendorConActivityTest.laidOut(conversations.findViewById(R.id.rv_conversation_list));
        // A drag from y 100 to y 500 (400 pixels down) with event times 0, 10 and 20 ms, fed
        // straight to the list to pull its header into view.
        groups.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        groups.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
        groups.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 500, 0));
        ShadowLooper.idleMainLooper();
        groups.findViewById(R.id.tv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The search page's content root: child 0 is taken as the input and child 1 as the result
        // list, in the order the layout holds them.
        ViewGroup root = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) root.getChildAt(0);
        RecyclerView rows = (RecyclerView) root.getChildAt(1);
        input.setText("S7");
        // The search runs on the keyboard's search action, not on each typed character.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rowShowing(rows, "Order S7") != null);
        // Exactly one result: the K2 chat must not match "S7".
        assertEquals(1, rows.getAdapter().getItemCount());

        rowShowing(rows, "Order S7").findViewById(R.id.rl_item_view).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VendorChatActivity.class.getName(), opened.getComponent().getClassName());
        // The chat screen gets the tapped conversation as a parcelable under the key CONVERSATION,
        // and its title must be the order's.
        Conversation conversation = opened.getParcelableExtra("CONVERSATION");
        assertEquals("Order S7", conversation.getTitle());
    }
}
