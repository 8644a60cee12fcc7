/*
 * Checks that tapping the received-file page opens a local copy with ACTION_VIEW through a
 * FileProvider content URI that grants read permission. Each test writes a small file into the
 * app's files directory and registers a viewer activity whose filter accepts text/plain content
 * URIs, so the view intent can resolve. It then opens the page with the extras the chat passes.
 * The first test passes the file's path; the second leaves the path out and stores a file message
 * in a new database, so the page must reach the copy through the message ids.
 */
package com.ctrip.implus.kit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.ctrip.implus.lib.database.DatabaseManager;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A chat file that was received: tapping its page opens the local copy in a viewer app, through
 * the app's file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {

    @Test
    public void theLocalCopyIsHandedToAViewerThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = localFile(app);
        installViewer(app);

        Intent intent = new Intent(app, FilePreviewActivity.class);
        intent.putExtra(FilePreviewActivity.FILE_NAME, "contract.txt");
        intent.putExtra(FilePreviewActivity.FILE_URL, "https://files.example/contract.txt");
        // The size and path match the file just written, the case of a file already on the device.
        intent.putExtra(FilePreviewActivity.FILE_SIZE, file.length());
        intent.putExtra(FilePreviewActivity.FILE_PATH, file.getAbsolutePath());
        intent.putExtra(FilePreviewActivity.MSG_ID, "m-1");
        intent.putExtra(FilePreviewActivity.MSG_LOCAL_ID, "l-1");
        intent.putExtra(FilePreviewActivity.SELF_MESSAGE, false);
        Intent opened = tapAndOpen(intent);

        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content", opened.getData().getScheme());
        // The URI's authority is the one the app declares for its provider, not the file's path.
        assertEquals("android.bookingcar.zuchebao.fileprovider", opened.getData().getAuthority());
        // The flag is tested as a bit, because the intent may carry other flags alongside the read
        // grant.
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutAPathTheMessagesStoredCopyIsOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = localFile(app);
        installViewer(app);
        // A database name holding the current nanoTime is new on each run, so no earlier message
        // shares these ids.
        DatabaseManager.getInstance().init(app, "implus_test_" + System.nanoTime());
        // The stored message holds the file's absolute path; the page is expected to find it
        // through MSG_ID and MSG_LOCAL_ID alone.
        Message sent = MessageBuilder.creatFileMessage(ConversationType.SINGLE, "agent02", "car", "contract.txt", file.length(),
                file.getAbsolutePath());
        MessageRecord.getSharedInstance().insertMessage(sent);

        Intent intent = new Intent(app, FilePreviewActivity.class);
        intent.putExtra(FilePreviewActivity.FILE_NAME, "contract.txt");
        intent.putExtra(FilePreviewActivity.FILE_URL, "https://files.example/contract.txt");
        intent.putExtra(FilePreviewActivity.MSG_ID, sent.getMessageId());
        intent.putExtra(FilePreviewActivity.MSG_LOCAL_ID, sent.getLocalId());
        Intent opened = tapAndOpen(intent);

        assertEquals("content", opened.getData().getScheme());
        // A content URI's path ends with the file name; the path is also the assertion message, so
        // a failure shows it.
        assertTrue(opened.getData().getPath(), opened.getData().getPath().endsWith("/contract.txt"));
    }

    private static File localFile(Application app) throws Exception {
        // FileProvider keeps the folders of the first app it served in this JVM: read this app's afresh
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is reached by reflection and cleared before each
        // file is written.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        File file = new File(app.getFilesDir(), "contract.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text itself is never checked; the file's length is passed on as its size.
            out.write("rental contract".getBytes());
        }
        return file;
    }

    /** An app that shows text files, as a device has. */
    private static void installViewer(Application app) throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        // The filter below is what makes an ACTION_VIEW intent for a text/plain content URI
        // resolve to this activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Opens the page as the chat does and taps it; returns what it started. */
    private static Intent tapAndOpen(Intent intent) {
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page's first content child is the tap target.
        content.getChildAt(0).performClick();

        // The intent is read at once after the click, with no looper idle, so the page must start
        // the viewer during the click itself.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no viewer was opened", opened);
        return opened;
    }
}
