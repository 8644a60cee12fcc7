package com.ctrip.implus.kit.view.widget.chatedittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.AudioMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.FileMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.ImageMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.LocationMessageHolder;
import com.ctrip.implus.kit.location.LocationChooseActivity;
import com.ctrip.implus.kit.view.activity.PersonalActivity;
import com.ctrip.implus.kit.adapter.chatholder.TextMessageHolder;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;
import com.ctrip.implus.vendor.view.fragment.VendorGroupChatFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.business.pic.album.AlbumDevice;
import ctrip.business.pic.album.ui.PicSelectActivity;
import stubs.server.ChatFastReplyOperations;
import stubs.server.StandInServer;

/**
 * The chat's input bar in a chat with the operator, opened as the page's bridge opens it: the
 * more panel's album, camera, file and location, the emoji panel, the record button and the
 * quick replies, each answered as the user and the system would, ending in a message sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class ChatInputBarTest {

    /**
     * Set in setUp for each test; chat is the last VendorGroupChatFragment found among the
     * activity's fragments, and messages is its message list.
     */
    private Application app;
    private StandInServer server;
    private VendorChatActivity activity;
    private VendorGroupChatFragment chat;
    private RecyclerView messages;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Initialises the emulated album before any test adds pictures to it or opens it.
        AlbumDevice.init();
        // Microphone and network state are granted up front; the voice test revokes the microphone
        // itself to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE);
        server = com.ctrip.implus.kit.view.activity.GroupConSettingActivityTest.loggedIn(app);
        IMPlusVendor.getInstance().startB2OChat(app, "V100", "1106", "T1", "O9", "Order O9", "p1",
                Collections.<String, Object>singletonMap("car", "A1"));
        // startB2OChat only queues the activity start; the chat screen is built from that queued
        // intent.
        activity = Robolectric.buildActivity(VendorChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VendorGroupChatFragment) {
                chat = (VendorGroupChatFragment) fragment;
            }
        }
        messages = chat.getView().findViewById(R.id.rv_chat_messages);
        // The adapter is attached asynchronously, so each test starts only once it exists.
        waitFor(() -> messages.getAdapter() != null);
    }

    @Test
    public void thePicturePickedInTheAlbumIsSent() throws Exception {
        // Adds a 320×240 picture named IMG_7.jpg to the emulated album; the returned path gives
        // the size checked at the upload.
        String picture = AlbumDevice.addPicture("IMG_7.jpg", 7, 320, 240);
        // connected as the page's bridge connects
        IMPlusVendor.getInstance().connect(app, new LoginInfo("driver01", "token-driver01", AccountType.B), null);
        waitFor(() -> IMLoginManager.instance().isCompletedInited());
        // The count of image rows is taken before the send, so only a new row satisfies the later
        // wait.
        int before = shown(ImageMessageHolder.class);
        // The tests treat the more panel's grid as album, camera, file and location, at indices 0
        // to 3.
        tapMoreAction(0);

        PicSelectActivity album = AlbumDevice.openAlbum(activity, 2);
        // Ticks the select box of cell 1, taps its image, then confirms with the next button.
        AlbumDevice.tapCell(album, 1, ctrip.android.commoncomponent.R.id.pic_select_pic_unselect_imageview);
        AlbumDevice.tapCell(album, 1, ctrip.android.commoncomponent.R.id.pic_select_pic_imgview);
        AlbumDevice.tap(album.findViewById(ctrip.android.commoncomponent.R.id.preview_next_layout));

        waitFor(() -> shown(ImageMessageHolder.class) > before);
        // the picture goes through the chat's uploader to the upload service
        long size = new File(picture).length();
        // The upload is recognised by its path prefix and by a body at least as large as the
        // picture file.
        waitFor(() -> server.received().stream().anyMatch(r -> r.path.startsWith("/image/v1/api/") && r.body.length >= size));
    }

    @Test
    public void anEmojiTappedGoesIntoTheTextThatIsSent() throws Exception {
        EditText input = chat.getView().findViewById(R.id.chat_input);
        input.setText("ok ");
        // Puts the caret after "ok " so that the emoji is inserted there.
        input.setSelection(3);
        chat.getView().findViewById(R.id.ifv_emoji).performClick();
        idle();
        // The first list found inside the emoji pager is taken as the current page.
        RecyclerView page = findEmojiPage(chat.getView().findViewById(R.id.chat_emoji_pan));
        assertNotNull(page);
        waitFor(() -> page.findViewHolderForAdapterPosition(0) != null);
        page.findViewHolderForAdapterPosition(0).itemView.performClick();
        String typed = input.getText().toString();
        // The emoji's text form is not fixed here, so the test only checks that something was
        // appended after "ok ".
        assertTrue(typed, typed.length() > 3 && typed.startsWith("ok "));

        chat.getView().findViewById(R.id.ifv_send_message).performClick();
        waitFor(() -> texts().contains(typed));
        // A send clears the input field.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void thePhotoTakenWithTheCameraIsSent() throws Exception {
        int before = shown(ImageMessageHolder.class);
        tapMoreAction(1);

        // The camera action must start an image capture for a result.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the photo where it was asked to, and answers OK
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the app's external pictures dir under the last segment of the
        // output URI, which the test takes to name a file there.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writeJpeg(photo);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());

        waitFor(() -> shown(ImageMessageHolder.class) > before);
    }

    @Test
    public void theFilePickedInTheSystemChooserIsSentOnceConfirmed() throws Exception {
        // the device's document picker, on Wi-Fi
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, picker);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File pdf = new File(app.getCacheDir(), "rental-contract.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 contract".getBytes("UTF-8"));
        int before = shown(FileMessageHolder.class);
        tapMoreAction(2);

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        // Answers the chooser with a file URI to the PDF in the cache dir.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        idle();
        // the confirmation names whom it goes to, as the chat's title bar does; sending it
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The receiver name in the dialog must equal the chat's title text.
        assertEquals(((TextView) chat.getView().findViewById(R.id.tv_title)).getText().toString(),
                ((TextView) confirm.findViewById(R.id.dialog_receiver_name)).getText().toString());
        // The file is sent only after the confirmation's OK button is tapped.
        confirm.findViewById(R.id.dialog_ok).performClick();

        waitFor(() -> shown(FileMessageHolder.class) > before);
    }

    @Test
    public void thePlaceChosenOnTheLocationPageIsSent() throws Exception {
        int before = shown(LocationMessageHolder.class);
        tapMoreAction(3);

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocationChooseActivity.class.getName(), started.getComponent().getClassName());
        // the page answers with the place the user settled on, as it writes it
        JSONObject place = new JSONObject();
        place.put("lng", 121.47);
        place.put("lat", 31.23);
        place.put("poiname", "Hongqiao Airport T2");
        place.put("address", "Shenhong Road");
        place.put("country", "China");
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("location_result", place.toString()));

        waitFor(() -> shown(LocationMessageHolder.class) > before);
    }

    @Test
    public void holdingTheRecordButtonRecordsAndReleasingSendsTheVoice() throws Exception {
        int before = shown(AudioMessageHolder.class);
        // the microphone is asked for, and the record button shows once the user allows it
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        chat.getView().findViewById(R.id.ifv_voice).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Feeds the grant back to the activity as the system would after the dialog; the bar then
        // switches to the record button and hides the text input.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AudioRecordButton record = chat.getView().findViewById(R.id.recordButton);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.chat_input).getVisibility());

        // A long click starts recording, and the recording dialog's voice view shows while it
        // runs.
        record.performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice).getVisibility() == View.VISIBLE);
        // held well over the one second a voice message needs
        Thread.sleep(2500);
        idle();
        // A touch-up ends the press, which sends the recorded voice.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        waitFor(() -> shown(AudioMessageHolder.class) > before);
    }

    @Test
    public void aQuickReplyFromTheServerIsOfferedForWhatIsTypedAndSent() throws Exception {
        ChatFastReplyOperations.register(server).addGroup("Pick-up", "I am waiting at gate 3", "See you at the gate");
        EditText input = chat.getView().findViewById(R.id.chat_input);
        input.setText("gate 3");
        chat.getView().findViewById(R.id.iv_fast_reply).performClick();
        RecyclerView offered = waitForView(R.id.rv_input_tip);
        waitFor(() -> offered.getAdapter() != null && offered.getAdapter().getItemCount() == 1
                && offered.findViewHolderForAdapterPosition(0) != null);
        // Tapping the tip puts its full reply into the input, replacing what was typed.
        offered.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("I am waiting at gate 3", input.getText().toString());

        chat.getView().findViewById(R.id.ifv_send_message).performClick();
        waitFor(() -> texts().contains("I am waiting at gate 3"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theQuickReplySettingsListTheGroupsAndTheirRepliesFromTheServer() throws Exception {
        // The settings screen must list this group from the server and, once the group is opened,
        // both of its replies.
        ChatFastReplyOperations.register(server).addGroup("Returns", "Leave the key at the desk", "Fuel is full");
        PersonalActivity.start(app);
        PersonalActivity settings = Robolectric.buildActivity(PersonalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        settings.findViewById(R.id.rl_fast_reply_tip).performClick();
        idle();
        RecyclerView groups = settings.findViewById(R.id.rv_reply_group_list);
        rowWith(groups, "Returns").performClick();
        idle();

        RecyclerView replies = settings.findViewById(R.id.rv_fast_reply_list);
        assertNotNull(replies);
        rowWith(replies, "Leave the key at the desk");
        rowWith(replies, "Fuel is full");
    }

    /** The row of the list that shows the text, once the list shows it. */
    private static View rowWith(RecyclerView list, String shown) throws InterruptedException {
        // A one-slot array lets the lambda hand back the matched row; only children currently laid
        // out are searched, so the wait also covers a list that is still filling.
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i)).contains(shown)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private void tapMoreAction(int index) throws Exception {
        chat.getView().findViewById(R.id.iv_more).performClick();
        idle();
        RecyclerView grid = findGrid(chat.getView().findViewById(R.id.vp_panel));
        assertNotNull(grid);
        waitFor(() -> grid.findViewHolderForAdapterPosition(index) != null);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, the root included, and
     * null when there is none.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The emoji page is found the same way, as the first list inside the pager.
     */
    private static RecyclerView findEmojiPage(View pager) {
        return findGrid(pager);
    }

    /** How many rows of the given kind the chat's own adapter shows. */
    private int shown(Class<?> holderType) {
        // Counts without binding: creates a holder for each position's view type and tests its
        // class, so rows of other kinds are not counted.
        RecyclerView.Adapter adapter = messages.getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            count += holderType.isInstance(adapter.createViewHolder(messages, adapter.getItemViewType(i))) ? 1 : 0;
        }
        return count;
    }

    /** The texts of the chat's text rows, as its adapter binds them. */
    private String texts() {
        // Binds each text holder at its position so that its views carry the message, then joins
        // their texts with newlines; contains() on the result finds a sent text.
        RecyclerView.Adapter adapter = messages.getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(messages, adapter.getItemViewType(i));
            if (holder instanceof TextMessageHolder) {
                adapter.bindViewHolder(holder, i);
                texts.append(text(holder.itemView)).append('\n');
            }
        }
        return texts.toString();
    }

    private RecyclerView waitForView(int id) throws InterruptedException {
        // The view may be added to the fragment's tree later, so it is looked up again once it
        // exists.
        waitFor(() -> chat.getView().findViewById(id) != null);
        return chat.getView().findViewById(id);
    }

    private static String text(View view) {
        // Joins TextView texts depth-first in child order, with a space after each child of a
        // group; a group holding "a" and "b" gives "a b ".
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    private static void writeJpeg(File file) throws Exception {
        // Makes the parent dirs first so that ImageIO can create the file; the image is a blank
        // 64×48 RGB JPEG.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static void idle() {
        // Runs every task already due on the main looper, without advancing shadow time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s of wall time, so a condition that never holds fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Each round runs main-looper tasks due within 50 ms of shadow time, then sleeps 20 ms
            // of real time so that background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 30 s");
            }
        }
    }
}
