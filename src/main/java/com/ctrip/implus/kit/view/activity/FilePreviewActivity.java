package com.ctrip.implus.kit.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import ctrip.android.imlib.nodb.sdk.utils.FileUtil;

/**
 * The page of a file message: its name and size; a tap opens it in an app that can show it (the
 * local copy when there is one, otherwise its link).
 */
public class FilePreviewActivity extends AppCompatActivity {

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
        sizeView.setText(FileUtil.formatFileSize(intent.getLongExtra(FILE_SIZE, 0)));
        root.addView(sizeView);
        setContentView(root);
        setTitle(name);
        root.setOnClickListener(v -> open(intent.getStringExtra(FILE_PATH), intent.getStringExtra(FILE_URL), name));
    }

    private void open(String path, String url, String name) {
        Uri uri = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            uri = Uri.fromFile(new File(path));
        } else if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        if (uri == null) return;
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, FileUtil.generateFileMediaType(FileUtil.getFileType(name)));
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (view.resolveActivity(getPackageManager()) != null) {
            startActivity(view);
        }
    }
}
