/*
 * Exercises the input panel dialog through CRNInputPannelDialogPlugin as a page would. setUp
 * points the foundation context at the application, starts the image loader and the emoticon
 * library and builds a FragmentActivity. It also installs a router switch handler that only
 * records opened URLs, and tearDown removes it again. show() calls showInputPannel, idles, takes
 * the latest dialog and lays out its window at 1080 by 1920, so the RecyclerViews have child views
 * to click. The panel returns its result through a CallbackImpl, whose recorded calls the tests
 * read.
 */
package ctrip.base.ui.emoticonkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bookingcar.ctrip.driver.foundation.ImageLoaderInitUtil;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.crn.CRNInputPannelDialogPlugin;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiEmoticonWidget;
import ctrip.base.ui.emoticonkeyboard.input.CTInputPannelDialog;
import ctrip.base.ui.emoticonkeyboard.input.widget.CTInputOutEmojiWidget;
import ctrip.base.ui.emoticonkeyboard.input.widget.quickreply.CTInputQuickReplyWidget;
import ctrip.base.ui.emoticonkeyboard.kpswitch.KPSwitchFrameLayout;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.crouter.CTRouter;

/**
 * The CRN "InputPannel" plugin as a page calls it: the input panel dialog opens, takes text, emoji,
 * quick replies and @ mentions, switches between keyboard and emoji panel, and sends the result
 * back to the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CTInputPannelDialogTest {

    private FragmentActivity activity;
    /**
     * One plugin instance per test, so a second showInputPannel call with the same pageid can hand
     * back the same dialog, as the second test checks.
     */
    private final CRNInputPannelDialogPlugin plugin = new CRNInputPannelDialogPlugin();
    /**
     * URLs the switch handler was asked to open, newest last.
     */
    private final List<String> openedPages = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        // the image loader as the app's start sets it, and the host's start of the emoticon library
        ImageLoaderInitUtil.initImageLoader(app);
        CTEmoticon.init(app);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the @ user list is a page outside the panel: it is only told its URL here
        CTRouter.setSwitchHandler(new CTRouter.ISwitchHandler() {
            public boolean switchToOpenUrl() {
                return true;
            }

            public boolean switchOpenUrl(Context context, String url, String title) {
                openedPages.add(url);
                return true;
            }

            public boolean switchToGoToH5Container() {
                return false;
            }

            public boolean switchGoToH5Container(Context c, String u, String t, String p, boolean h, boolean s, String l) {
                return false;
            }
        });
    }

    @After
    public void tearDown() {
        // The handler is shared router state, so it is cleared to keep it from reaching other
        // tests.
        CTRouter.setSwitchHandler(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures at exactly 1080 by 1920 and places the view at the origin.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type, visiting children in index order; null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private CTInputPannelDialog show(WritableMap params, CallbackImpl callback) {
        plugin.showInputPannel(activity, "showInputPannel", params, callback);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here unless the newest dialog is an open input panel, so a call that opened
        // nothing is caught at once.
        assertTrue(dialog instanceof CTInputPannelDialog);
        assertTrue(dialog.isShowing());
        layout(dialog.getWindow().getDecorView());
        return (CTInputPannelDialog) dialog;
    }

    @Test
    public void typedTextEmojiQuickReplyAndMentionGoBackToThePage() throws Exception {
        // quickReplyList gives the two quick replies in order; the first one is clicked below.
        WritableMap quickReply = Arguments.createMap();
        WritableArray replies = Arguments.createArray();
        replies.pushString("马上到");
        replies.pushString("请稍等");
        quickReply.putArray("quickReplyList", replies);
        WritableMap params = Arguments.createMap();
        params.putString("pageid", "10650");
        params.putString("biztype", "driver");
        params.putString("inputHint", "说点什么");
        params.putBoolean("isShowOutEmoji", true);
        params.putMap("quickReplyConfig", quickReply);
        // canAT with atListUrl: the @ button opens that URL with a source= token, which the test
        // reads as the rest of the URL.
        params.putBoolean("canAT", true);
        params.putString("atListUrl", "https://m.example.invalid/at/list?group=7");
        CallbackImpl callback = new CallbackImpl();

        CTInputPannelDialog dialog = show(params, callback);

        EditText input = dialog.findViewById(R.id.et_input);
        TextView send = dialog.findViewById(R.id.tv_send);
        assertEquals("说点什么", input.getHint().toString());
        // Send is disabled while the input is empty and enables once text is in.
        assertFalse(send.isEnabled());
        input.append("已到");
        assertTrue(send.isEnabled());

        // a quick reply is added to the text
        RecyclerView quickReplies = find(dialog.getWindow().getDecorView(), CTInputQuickReplyWidget.class);
        layout(quickReplies);
        ((TextView) quickReplies.getChildAt(0)).performClick();
        assertEquals("已到马上到", input.getText().toString());

        // the emoji row above the input
        RecyclerView outEmoji = find(dialog.getWindow().getDecorView(), CTInputOutEmojiWidget.class);
        layout(outEmoji);
        // The first out-emoji cell inserts its code, [Happy], at the end of the text.
        outEmoji.getChildAt(0).performClick();
        assertEquals("已到马上到[Happy]", input.getText().toString());

        // switch to the emoji panel and pick from it, then back to the keyboard
        KPSwitchFrameLayout kps = dialog.findViewById(R.id.kps);
        ImageView switchButton = dialog.findViewById(R.id.iv_menu_keyboard_switch);
        // The switch button brings up the emoji panel, and a second press below goes back to the
        // keyboard.
        switchButton.performClick();
        idle();
        assertTrue(kps.isShowPanel());
        layout(dialog.getWindow().getDecorView());
        RecyclerView panelEmoji = find(find(kps, EmojiEmoticonWidget.class), RecyclerView.class);
        layout(panelEmoji);
        // the panel lists the package name first, then its emoji
        panelEmoji.getChildAt(2).performClick();
        assertEquals("已到马上到[Happy][Joyful]", input.getText().toString());
        switchButton.performClick();
        // the keyboard coming up lays the window out again: the panel folds away
        kps.requestLayout();
        layout(dialog.getWindow().getDecorView());
        assertFalse(kps.isShowPanel());

        // @: the user list page opens with a source token and answers with the picked user
        dialog.findViewById(R.id.iv_menu_at).performClick();
        String page = openedPages.get(openedPages.size() - 1);
        // The token after source= must come back with the picked user in the event below.
        String source = page.substring(page.indexOf("source=") + "source=".length());
        JSONObject user = new JSONObject().put("id", "u9").put("name", "张三");
        // The pick arrives as a CTInputPannel_select_at_user_event message carrying the source
        // token and the user; the panel then appends @, the name and a space.
        CtripEventCenter.getInstance().sendMessage("CTInputPannel_select_at_user_event",
                new JSONObject().put("source", source).put("userInfo", user));
        idle();
        assertTrue(input.getText().toString().endsWith("@张三 "));

        send.performClick();
        idle();

        // The second argument of the first recorded call is the result map: the full text, and
        // atUsers holding the mentioned user's id.
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        assertEquals("已到马上到[Happy][Joyful]@张三 ", result.getString("text"));
        ReadableArray atUsers = result.getArray("atUsers");
        assertEquals(1, atUsers.size());
        assertEquals("u9", atUsers.getMap(0).getString("id"));
        // After sending, the dialog is closed and its input emptied.
        assertFalse(dialog.isShowing());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aPageKeepsItsPanelUntilReleasedAndPresetMentionsAreSent() {
        WritableMap user = Arguments.createMap();
        user.putString("id", "l4");
        user.putString("name", "李四");
        WritableArray atUsers = Arguments.createArray();
        atUsers.pushMap(user);
        WritableMap params = Arguments.createMap();
        params.putString("pageid", "p1");
        params.putString("inputText", "@李四 你好");
        params.putArray("atUsers", atUsers);
        // keyboard_emoji opens the panel on the emoji side at once.
        params.putString("keyboardType", "keyboard_emoji");
        CallbackImpl callback = new CallbackImpl();

        CTInputPannelDialog dialog = show(params, callback);
        assertTrue(((KPSwitchFrameLayout) dialog.findViewById(R.id.kps)).isShowPanel());
        // Preset inputText and atUsers are sent unchanged, the mention in the text keeping its
        // user in atUsers.
        dialog.findViewById(R.id.tv_send).performClick();
        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        assertEquals("@李四 你好", result.getString("text"));
        assertEquals("l4", result.getArray("atUsers").getMap(0).getString("id"));

        // without a page id nothing opens
        WritableMap noPage = Arguments.createMap();
        noPage.putString("inputText", "x");
        // With no pageid, showInputPannel opens no dialog, so the latest dialog is still the first
        // one, closed by its send.
        plugin.showInputPannel(activity, "showInputPannel", noPage, new CallbackImpl());
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // the same page gets its panel back with the text left in it, an empty text clears it, until it releases it
        EditText input = dialog.findViewById(R.id.et_input);
        // The same pageid p1 with no inputText gets the same dialog back, with the draft left in
        // it.
        input.setText("草稿");
        WritableMap again = Arguments.createMap();
        again.putString("pageid", "p1");
        assertEquals(dialog, show(again, new CallbackImpl()));
        assertEquals("草稿", input.getText().toString());
        // An inputText that is present but empty clears the draft.
        again.putString("inputText", "");
        show(again, new CallbackImpl());
        assertEquals("", input.getText().toString());
        // releaseInputPannel drops the dialog kept for p1 and dismisses it, so the next show for
        // p1 builds a new one.
        plugin.releaseInputPannel(activity, "releaseInputPannel", again, new CallbackImpl());
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(show(again, new CallbackImpl()) != dialog);
    }
}
