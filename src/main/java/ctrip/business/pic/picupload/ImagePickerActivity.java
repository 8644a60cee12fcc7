/*
 * Shows the image picker screen and passes its results back to the ImagePicker that launched it.
 * onCreate reads the launch options into fields, limits the per-image size, and places an
 * ImagePickerFragment in an empty layout, with the camera mask URL as its only argument.
 * Selections and cancels given to this activity go to the ImagePicker registered under the picker
 * id, found with ImagePicker.findInstance. A single path is first wrapped in an ImageInfo, with a
 * thumbnail and a scaled copy written to that picker's temp folder. Camera and crop results in
 * onActivityResult take the same route, and then the activity finishes.
 */
package ctrip.business.pic.picupload;

import android.bookingcar.zuchebao.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.KeyEvent;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.business.pic.support.GSBaseActivity;
import ctrip.business.pic.support.GalleryHelper;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ImagePickerActivity extends GSBaseActivity {

    public static final String PARAM_PICKER_ID = "PARAM_PICKER_ID";
    public static final String PARAM_MAX_SELECT_COUNT = "PARAM_MAX_SELECT_COUNT";

    public static final String PARAM_PICKER_TYPE = "PARAM_PICKER_TYPE";
    public static final String PARAM_PICKER_PUBLIC = "PARAM_PICKER_PUBLIC";

    public static final String PARAM_MAX_IMAGE_FILE_SIZE = "PARAM_MAX_IMAGE_FILE_SIZE";
    public static final String PARAM_CAN_EDIT = "PARAM_CAN_EDIT";

    public static final String PARAM_PICKER_CHANNEL = "PARAM_PICKER_CHANNEL";
    public static final String PARAM_CAMERA_MASK_IMAGE_URL = "PARAM_CAMERA_MASK_IMAGE_URL";
    public static final String PARAM_IS_SHOW_CAMERA = "PARAM_IS_SHOW_CAMERA";

    public static final String PARAM_IS_WHITE_TITLE = "PARAM_IS_WHITE_TITLE";
    public static final String PARAM_IS_JUMP_AlBUM = "PARAM_IS_JUMP_AlBUM";
    public static final String PARAM_PICKER_PICINFO = "PARAM_PICKER_PICINFO";
    public static final String FORCE_UPLOAD = "force_upload";

    /**
     * Static, so every instance shares it and the last activity created sets it; getPickerType
     * returns this shared value, not a per-instance one.
     */
    public static int pickerType;
    private String pickerID;
    private int maxSelectCount;
    private int maxImageFileSize;
    private boolean canEdit;
    private boolean isPublic;
    private boolean needPicInfo;
    private boolean isForceUpload;
    private String channel;
    private boolean isShowCamera;
    private boolean isWhiteTitle;

    private boolean isJumpAlbum;
    private ImagePickerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is not given to the superclass, so fragments are not restored by the
        // system; a new fragment is always created below.
        super.onCreate(null);

        setContentView(R.layout.common_empty_layout);

        Intent intent = getIntent();
        if(intent != null) {
            pickerID = intent.getStringExtra(PARAM_PICKER_ID);
            // When the extra is missing, one image may be selected.
            this.maxSelectCount = intent.getIntExtra(PARAM_MAX_SELECT_COUNT, 1);
            this.maxImageFileSize =
                    intent.getIntExtra(PARAM_MAX_IMAGE_FILE_SIZE,
                            ImagePicker.DEFAULT_MAX_FILE_SIZE);

            // 不大于0或大于200kb，取200kb
            if(maxImageFileSize <= 0 || maxImageFileSize > ImagePicker.DEFAULT_MAX_FILE_SIZE){
                // For example, a request for 512000 bytes, or 0, becomes 204800 bytes, while
                // 102400 is kept.
                maxImageFileSize = ImagePicker.DEFAULT_MAX_FILE_SIZE;
            }

            this.canEdit = intent.getBooleanExtra(PARAM_CAN_EDIT, false);
            // Unlike most flags here, this one defaults to true when the extra is absent; isPublic
            // also defaults to true.
            this.isShowCamera = intent.getBooleanExtra(PARAM_IS_SHOW_CAMERA, true);
            this.isWhiteTitle = intent.getBooleanExtra(PARAM_IS_WHITE_TITLE, false);
            this.isJumpAlbum = intent.getBooleanExtra(PARAM_IS_JUMP_AlBUM, false);

            // Type 1 makes a crop result carry native and remote paths instead of image data; only
            // ImagePicker's upload entry passes a caller-chosen type, and the others pass 0.
            pickerType = intent.getIntExtra(PARAM_PICKER_TYPE,0);
            this.channel = intent.getStringExtra(PARAM_PICKER_CHANNEL);
            this.isPublic = intent.getBooleanExtra(PARAM_PICKER_PUBLIC,true);
            this.needPicInfo = intent.getBooleanExtra(PARAM_PICKER_PICINFO,false);
            this.isForceUpload = intent.getBooleanExtra(FORCE_UPLOAD,false);
        }


        Bundle bundle = new Bundle();
        // With no intent, the fragment gets an empty mask URL.
        bundle.putString(PARAM_CAMERA_MASK_IMAGE_URL, intent != null ? intent.getStringExtra(PARAM_CAMERA_MASK_IMAGE_URL) : "");
        fragment = new ImagePickerFragment();
        fragment.setArguments(bundle);
        // onKeyDown looks the fragment up by this same tag.
        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment, "IMAGE_PICKER_FRAGMENT");
    }

    /**
     * The picker's callback hears of the cancel before the activity closes.
     */
    public void backEvents() {
        onImagePickerCanceled();
        finish();
    }

    public boolean isShowCamera() {
        return isShowCamera;
    }

    public boolean isWhiteTitle() {
        return isWhiteTitle;
    }

    public boolean isJumpAlbum() {
        return isJumpAlbum;
    }

    public boolean isPublic() { return isPublic; }

    public boolean isNeedPicInfo(){return needPicInfo; }

    public boolean isForceUpload() {
        return isForceUpload;
    }
    /**
     * return the path of temporate folder. The images will list here before compress
     *
     * @return folder path
     */
    String getTempFolderPath() {
        // Returns null when no picker is registered under the id, for example after its cleanUp
        // has removed it.
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            return picker.getTempFolderPath();
        }
        return null;
    }

    int getMaxSelectCount() {
        return maxSelectCount;
    }

    int getMaxImageFileSize() {
        return maxImageFileSize;
    }

    boolean getCanEdit() {
        return canEdit;
    }

    public int getPickerType() {
        return pickerType;
    }

    public String getChannel(){return channel;}

    void onImagePickerCanceled() {
        // With no registered picker, the cancel goes nowhere.
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerCanceled();
        }
    }

    void onImagePickerSelected(ArrayList<ImagePicker.ImageInfo> imageInfoList) {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerSelected(imageInfoList);
        }
    }

    /**
     * Builds a one-element list, so callers get the same callback as a multi-selection.
     */
    void onImagePickerSelected(String path) {
        ArrayList<ImagePicker.ImageInfo> imageInfoArray = new ArrayList<ImagePicker.ImageInfo>();
        ImagePicker.ImageInfo info = new ImagePicker.ImageInfo();
        info.originImagePath = path;
        String imageName = GalleryHelper.getFileName(info.originImagePath);
        // Both outputs use the source file's name with a thumbnail_ or scaled_ prefix, inside the
        // picker's temp folder, which cleanUp deletes.
        String tempThumbFilePath = getTempFolderPath() + "/" + "thumbnail_" + imageName;
        String tempScaledFilePath = getTempFolderPath() + "/" + "scaled_" + imageName;
        try {
            info.thumbnailPath =
                    ImagePickerUtil.createThumbnail(info.originImagePath, tempThumbFilePath,
                            100);
            // The scaled copy is compressed toward the size limit that was clamped in onCreate.
            info.imagePath =
                    ImagePickerUtil.compressImageByScaleSize(info.originImagePath,
                            tempScaledFilePath, getMaxImageFileSize(), false);
        }catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        imageInfoArray.add(info);
        onImagePickerSelected(imageInfoArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than OK and CANCELED go only to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // An empty path finishes the activity without reporting either a selection or a
                // cancel.
                case ImagePicker.REQUEST_CTRIP_CAMERA:// cameraActivity截取图片
                {
                    String path = data.getStringExtra("image-path");
                    if(!StringUtil.emptyOrNull(path)){
                        onImagePickerSelected(path);
                    }
                    finish();
                    break;
                }

                case ImagePicker.REQUEST_CODE_CROP_IMAGE:
                    // The remote picker has already produced both paths, so no local file is
                    // written or compressed.
                    if(getPickerType()==1){
                        ArrayList<ImagePicker.ImageInfo> imageList = new ArrayList<>();
                        ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
                        imageInfo.nativePath = data.getStringExtra("image_native_path");
                        imageInfo.servicePath = data.getStringExtra("image_remote_path");
                        imageList.add(imageInfo);
                        onImagePickerSelected(imageList);
                        finish();
                        return;
                    }
                    // Otherwise the result carries either a bitmap under "data" or a file path,
                    // and the bitmap takes precedence.
                    Bitmap photo = data.getParcelableExtra("data");
                    String tmp = data.getStringExtra("image-path");
                    //切图成功
                    if (photo != null) {
                        // The cropped bitmap is saved under a Ctrip folder in the public DCIM
                        // directory.
                        String tmpPath = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                .getAbsolutePath() + "/Ctrip/";
                        File desDir = new File(tmpPath);
                        if (!desDir.exists()) {
                            desDir.mkdirs();
                        }
                        // The name comes from the current time on a 12-hour clock. If a file of
                        // that name already exists, nothing is written, no selection is reported,
                        // and the activity stays open.
                        String filePath =
                                tmpPath
                                        + DateFormat.format("yyyyMMdd_hhmmss",
                                        Calendar.getInstance(Locale.CHINA))
                                        + ".jpg";
                        File file = new File(filePath);
                        if (!file.exists()) {
                            try {
                                if (file.createNewFile()) {

                                    OutputStream opStream =
                                            new BufferedOutputStream(new FileOutputStream(file));
                                    try {
                                        // At quality 100, a false return from compress becomes an
                                        // IOException; it is caught and printed, and the activity
                                        // does not finish.
                                        if (!photo.compress(Bitmap.CompressFormat.JPEG, 100,
                                                opStream)) {
                                            throw new IOException();
                                        }
                                        onImagePickerSelected(filePath);
                                        finish();
                                    } finally {
                                        // The bitmap is recycled and the stream closed whether or
                                        // not the write succeeded.
                                        photo.recycle();
                                        opStream.close();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (tmp != null) {
                        onImagePickerSelected(tmp);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            onImagePickerCanceled();
            finish();
        }
        // The superclass receives every result, including the cases already handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel is reported only while the picker fragment is visible, and the superclass
        // still handles the back key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && getSupportFragmentManager().findFragmentByTag("IMAGE_PICKER_FRAGMENT").isVisible()) {
            onImagePickerCanceled();
        }
        return super.onKeyDown(keyCode, event);
    }
}
