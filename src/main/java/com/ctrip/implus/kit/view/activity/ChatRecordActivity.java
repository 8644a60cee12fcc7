/*
 * Takes a photo when the record view is tapped and a video when a long press starts, by handing
 * the shot to a camera app that writes into a file chosen here. shoot remembers the kind of shot
 * and its file in fields. onActivityResult answers only when the result is OK and the request code
 * matches the remembered kind. It then returns the kind and the file's absolute path to the caller
 * and closes the screen.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.camera.ChatRecordView;

import java.io.File;

/**
 * The chat's own shooting screen: a tap on the record button takes a photo, a long press records
 * a video. The shot itself is made by the device's camera app; the screen hands back
 * "result_data_type" (2 photo, 1 video) and "intent_path", the file shot.
 */
public class ChatRecordActivity extends AppCompatActivity implements ChatRecordView.OnStateChangedListener {

    public static final String RESULT_DATA_TYPE = "result_data_type";
    public static final String INTENT_PATH = "intent_path";
    /**
     * These kinds also serve as the request codes of startActivityForResult, so onActivityResult
     * can tell which shot answered.
     */
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_PHOTO = 2;

    /**
     * Both fields are set by shoot before the camera app starts and are read back in
     * onActivityResult. shotFile stays null until the first shot.
     */
    private File shotFile;
    private int shotType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.implus_activity_chat_record);
        ChatRecordView recordView = findViewById(R.id.record_view);
        recordView.setIsSupportVideo(true);
        recordView.setOnStateChangedListener(this);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
    }

    @Override
    public void onClick(View view) {
        shoot(TYPE_PHOTO, MediaStore.ACTION_IMAGE_CAPTURE, Environment.DIRECTORY_PICTURES, ".jpeg");
    }

    @Override
    public void onStartRecord() {
        shoot(TYPE_VIDEO, MediaStore.ACTION_VIDEO_CAPTURE, Environment.DIRECTORY_MOVIES, ".mp4");
    }

    @Override
    public void onEndRecord() {
    }

    private void shoot(int type, String action, String dirType, String suffix) {
        // The folder is the app's own external files folder for pictures or movies, created when
        // it does not exist yet.
        File dir = getExternalFilesDir(dirType);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        shotType = type;
        // The file is named by the current time in milliseconds plus the suffix, so a photo
        // becomes a millisecond count followed by ".jpeg".
        shotFile = new File(dir, System.currentTimeMillis() + suffix);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shotFile)
                : Uri.fromFile(shotFile);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // This flag lets the camera app write into the Uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, a shot never started, or an answer to a different request leaves this
        // screen open with no result set.
        if (resultCode != Activity.RESULT_OK || shotFile == null || requestCode != shotType) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(RESULT_DATA_TYPE, shotType);
        result.putExtra(INTENT_PATH, shotFile.getAbsolutePath());
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
