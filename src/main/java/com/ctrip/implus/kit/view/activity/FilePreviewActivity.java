/*
 * Builds a plain vertical page from the intent extras, showing a file's name and formatted size,
 * and uses the name as the title. The local path comes from FILE_PATH or, when that is empty, from
 * the message record found by local id and message id. A tap anywhere on the page hands an
 * ACTION_VIEW intent to an app that can show the file. It uses the local file when it exists on
 * disk and the FILE_URL link otherwise.
 */
package com.ctrip.implus.kit.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.io.File;

import ctrip.android.imlib.nodb.sdk.utils.FileUtil;

/**
 * The page of a file message: its name and size; a tap opens it in an app that can show it (the
 * local copy when there is one, given or stored with the message, otherwise its link).
 */
public class FilePreviewActivity extends AppCompatActivity {

    /**
     * These are the keys of the intent extras this page reads. The two message ids are consulted
     * only when FILE_PATH is empty.
     */
    public static final String FILE_NAME = "FILE_NAME";
    public static final String FILE_URL = "FILE_URL";
    public static final String FILE_SIZE = "FILE_SIZE";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String MSG_ID = "MSG_ID";
    public static final String MSG_LOCAL_ID = "MSG_LOCAL_ID";
    public static final String SELF_MESSAGE = "SELF_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra(FILE_NAME);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(name);
        root.addView(nameView);
        TextView sizeView = new TextView(this);
        // A missing size reads as 0 and is formatted like any other value.
        sizeView.setText(FileUtil.formatFileSize(intent.getLongExtra(FILE_SIZE, 0)));
        root.addView(sizeView);
        setContentView(root);
        setTitle(name);
        String path = intent.getStringExtra(FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            path = storedPath(intent.getStringExtra(MSG_LOCAL_ID), intent.getStringExtra(MSG_ID));
        }
        // The lambda below cannot capture path because it is reassigned, so this final copy is
        // taken after the fallback lookup.
        final String localPath = path;
        root.setOnClickListener(v -> open(localPath, intent.getStringExtra(FILE_URL), name));
    }

    /** The local copy that the message's stored record names, if any. */
    private static String storedPath(String localId, String msgId) {
        // The result is null when no message is stored for these ids or when its content is not a
        // file message.
        Message message = MessageRecord.getSharedInstance().getMessage(localId, msgId);
        return message != null && message.getContent() instanceof FileMessage ? ((FileMessage) message.getContent()).getFilePath() : null;
    }

    private void open(String path, String url, String name) {
        Uri uri = null;
        // The local copy is used only if it is still on disk. A path to a deleted file falls back
        // to the link, and with neither, the tap does nothing.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        } else if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        if (uri == null) return;
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The MIME type is chosen from the file name's type, not from the Uri, so a link without
        // an extension still gets a type.
        view.setDataAndType(uri, FileUtil.generateFileMediaType(FileUtil.getFileType(name)));
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without an app that handles the type, the tap does nothing, because startActivity would
        // throw ActivityNotFoundException.
        if (view.resolveActivity(getPackageManager()) != null) {
            startActivity(view);
        }
    }
}
