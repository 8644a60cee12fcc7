/*
 * Builds its layout in code: a full-screen SurfaceView, an ImageView stacked over it for the
 * optional outline picture, and a shoot button at the bottom. The camera is opened in onResume and
 * released in onPause, while the surface callbacks track the holder. The preview starts from
 * whichever of the two becomes ready last. A tap captures one JPEG, writes it to a file named by
 * time and finishes with its path. It finishes with RESULT_CANCELED when there is no camera or the
 * write fails.
 */
package ctrip.android.basebusiness.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.business.imageloader.CtripImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * The in-app camera: the preview with an outline picture over it ("portrait_url", for example
 * where a face or a card goes); a shot is saved under DCIM/Ctrip and its path returned as
 * "image-path".
 */
public class CtripCameraActivity extends CtripBaseActivity implements SurfaceHolder.Callback {
    /**
     * Null while the activity is paused or after Camera.open failed.
     */
    private Camera camera;
    /**
     * Set while the preview surface exists; null after surfaceDestroyed.
     */
    private SurfaceHolder holder;
    /**
     * Blocks a second takePicture before the first picture callback runs; reset when onPause
     * releases the camera.
     */
    private boolean capturing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ImageView mask = new ImageView(this);
        mask.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after the preview, so the mask is drawn on top of it.
        root.addView(mask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        String portraitUrl = getIntent().getStringExtra("portrait_url");
        if (!TextUtils.isEmpty(portraitUrl)) {
            CtripImageLoader.getInstance().displayImage(portraitUrl, mask);
        }
        Button shoot = new Button(this);
        shoot.setText("拍照");
        shoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On any exception camera ends up null, so a later tap cancels and finishes.
        try {
            camera = Camera.open();
            // The surface may not exist yet; surfaceCreated then starts the preview.
            if (holder != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            capturing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Covers the other order: the surface is created after onResume has opened the camera.
        holder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    void takePicture() {
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A tap while a capture is still in flight is ignored.
        if (capturing) {
            return;
        }
        capturing = true;
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Ctrip");
                folder.mkdirs();
                File photo = new File(folder, DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    // A null data array still produces an empty file, which is returned as a
                    // success.
                    out.write(data == null ? new byte[0] : data);
                    setResult(RESULT_OK, new Intent().putExtra("image-path", photo.getAbsolutePath()));
                } catch (Exception e) {
                    setResult(RESULT_CANCELED);
                }
                // Finishes on both outcomes; the caller receives the result set just above.
                finish();
            }
        });
    }
}
