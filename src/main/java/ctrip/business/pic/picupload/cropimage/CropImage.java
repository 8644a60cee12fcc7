/*
 * Everything is driven by Intent extras: "image-path", "aspectX"/"aspectY", "outputX"/"outputY",
 * "scale", "return-data" and the PARAM_PICKER_* settings. onCreate only previews: it runs crop
 * once and shows the result over a black screen, with the button in the bottom end corner. The
 * button runs finishWithCrop, which crops again from the file and writes a JPEG beside the source.
 * It then either finishes at once or, for picker type 1, waits for CtripFileUploader before
 * setting the result.
 */
package ctrip.business.pic.picupload.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.business.pic.picupload.CtripFileUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 裁剪图片: shows the picture with the part that will be kept (the largest centred area of the
 * aspect ratio asked, aspectX:aspectY) and, on "完成", saves that part, scaled to outputX x outputY
 * when given, and returns its path ("image-path", and the bitmap as "data" when return-data is
 * set). A picker of type 1 uploads the crop and returns its local and remote paths instead.
 */
public class CropImage extends CtripBaseActivity {
    /**
     * Read once in onCreate; both crop and finishWithCrop decode from this path.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("image-path");
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With no path, or a file that can't be read, crop gives null and the preview stays empty,
        // but the button is still shown.
        Bitmap cropped = crop();
        if (cropped != null) {
            preview.setImageBitmap(cropped);
        }
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCrop();
            }
        });
        root.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    /** The largest centred part of the picture with the asked aspect ratio, scaled to the asked size. */
    Bitmap crop() {
        Bitmap source = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (source == null) {
            return null;
        }
        int aspectX = getIntent().getIntExtra("aspectX", 0);
        int aspectY = getIntent().getIntExtra("aspectY", 0);
        int width = source.getWidth();
        int height = source.getHeight();
        // A missing or non-positive aspect keeps the whole picture. The long casts keep the
        // products from overflowing int. Example: 4000 x 3000 at 1:1 gives 4000 > 3000, so the
        // width becomes 3000 and the cut starts at x = 500.
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        int outputX = getIntent().getIntExtra("outputX", 0);
        int outputY = getIntent().getIntExtra("outputY", 0);
        // Scaling needs both output sides and "scale" not set to false, so 300 x 0 keeps the
        // cropped size. The crop's own ratio is ignored, so an output of another ratio stretches
        // the picture.
        if (outputX > 0 && outputY > 0 && getIntent().getBooleanExtra("scale", true)) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }

    void finishWithCrop() {
        // Decodes and crops again instead of reusing the preview, so the saved picture follows the
        // file and the extras as they are now.
        Bitmap cropped = crop();
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The crop goes next to the source as "crop_" plus the source's name, so an earlier crop
        // of the same file is overwritten.
        final String croppedPath = new File(new File(imagePath).getParentFile(), "crop_" + new File(imagePath).getName()).getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(croppedPath)) {
            // Always JPEG at quality 90, whatever the source's format, while the file name keeps
            // the source's extension.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Intent result = new Intent();
        result.putExtra("image-path", croppedPath);
        if (getIntent().getBooleanExtra("return-data", false)) {
            result.putExtra("data", cropped);
        }
        // Any picker type other than 1, including a missing extra that reads as 0, returns here
        // with the local path only.
        if (getIntent().getIntExtra("PARAM_PICKER_TYPE", 0) != 1) {
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
        option.filePath = croppedPath;
        option.channel = getIntent().getStringExtra("PARAM_PICKER_CHANNEL");
        option.isPublic = getIntent().getBooleanExtra("PARAM_PICKER_PUBLIC", false);
        // When the extra is missing, maxSize falls back to the option's own default.
        option.maxSize = getIntent().getIntExtra("PARAM_MAX_IMAGE_FILE_SIZE", option.maxSize);
        new CtripFileUploader().uploadImageFileList(Collections.singletonList(option), new CtripFileUploader.ExtraConfig(),
                new CtripFileUploader.UploadFileListCallBack() {
                    @Override
                    public void complete(ArrayList<CtripFileUploader.UploadResultInfo> resultInfos) {
                        // Only the first upload result is used. An empty or null list, or a failed
                        // upload, ends as RESULT_CANCELED, even though the crop file was written.
                        CtripFileUploader.UploadResultInfo info = resultInfos == null || resultInfos.isEmpty() ? null : resultInfos.get(0);
                        if (info != null && info.uploadResult) {
                            result.putExtra("image_native_path", info.localFilePath);
                            result.putExtra("image_remote_path", info.remoteFilePath);
                            setResult(RESULT_OK, result);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }

                    // Progress is ignored; the screen stays open until complete runs.
                    @Override
                    public void process(CtripFileUploader.UploadResultInfo info) {
                    }
                });
    }
}
