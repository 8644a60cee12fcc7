/*
 * Takes one photo with the system camera and hands it to the image picker identified by the
 * pickerID extra. onCreate reads the extras and, unless a capture path was restored, requests
 * camera and storage permissions; once both are held, startCamera picks an output file under DCIM
 * and launches the capture with request code 1110. onActivityResult then media-scans the photo,
 * tags it with the cached location, and either opens CropImage with code 291 when editing is
 * allowed or builds a thumbnail and a compressed copy in the picker's temp folder. The image, or a
 * cancellation, is reported through ImagePicker.findInstance(pickerID).
 */
package ctrip.business.pic.picupload;

import android.Manifest;
import android.bookingcar.zuchebao.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import androidx.core.content.PermissionChecker;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.business.pic.picupload.cropimage.CropImage;
import ctrip.business.pic.support.GalleryHelper;
import ctrip.common.util.ExifHelper;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CameraActivity extends CtripBaseActivity {

    private static final String TAG = "CameraActivity";

    /**
     * Intent extra keys that a caller uses to configure this activity; PARAM_PICKER_ID links back
     * to the ImagePicker that receives the result.
     */
    public static final String PARAM_PICKER_ID = "PARAM_PICKER_ID";
    public static final String PARAM_MAX_IMAGE_FILE_SIZE = "PARAM_MAX_IMAGE_FILE_SIZE";
    public static final String PARAM_CAN_EDIT = "PARAM_CAN_EDIT";
    public static final String PARAM_CHANNEL = "PARAM_CHANNEL";

    private String pickerID;
    private int maxImageFileSize;
    private boolean canEdit;
    private String channel;
    /**
     * Absolute path the camera writes to; it is saved across recreation so the result handler can
     * still find the file.
     */
    private String cameraImagePath;

    protected final int PERMISSION_REQUEST_CODE_CAMER = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_empty_layout);
        // A restored path means the camera was already launched before the activity was recreated.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }

        Intent intent = getIntent();
        if (intent != null) {
            pickerID = intent.getStringExtra(PARAM_PICKER_ID);
            // The size limit defaults to 200 KB (204800 bytes) and is clamped to that ceiling: 0,
            // a negative value or 500*1024 all become 204800, while 100*1024 is kept.
            maxImageFileSize = intent.getIntExtra(PARAM_MAX_IMAGE_FILE_SIZE, 200 * 1024);
            if (maxImageFileSize <= 0 || maxImageFileSize > 200 * 1024) {
                maxImageFileSize = 200 * 1024;
            }
            canEdit = intent.getBooleanExtra(PARAM_CAN_EDIT, false);
            channel = intent.getStringExtra(PARAM_CHANNEL);
        }

            // Only a fresh start begins the permission request; after recreation the pending
            // camera result is awaited instead of opening the camera again.
            if (cameraImagePath == null) {
                requestCameraPermission();
            }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the output path so it survives activity recreation.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    private void requestCameraPermission() {

        // Both permissions are required: the camera to capture, and external storage because the
        // photo is written to the public DCIM folder.
        final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        CTPermissionHelper.requestPermissions(this, permissions, true, new CTPermissionHelper.CTPermissionCallback() {


            @Override
            public void onPermissionCallback(String[] grantedPermissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                // Acts only when at least one permission was granted, then re-checks both directly
                // rather than relying on the granted array.
                if (grantedPermissions != null && grantedPermissions.length > 0) {
                    if (checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkHasPermissions(Manifest.permission.CAMERA)) {
                        startCamera();
                        LogUtil.e(TAG, "startCamera[1]==");
                    } else {
                        // If either camera or storage is not granted, the activity closes without
                        // launching the camera.
                        if (!checkHasPermissions(Manifest.permission.CAMERA) || !checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            finishCurrentActivity();
                        }
                    }
                }
            }

            @Override
            public void onPermissionsError(String error,
                                           String[] errorPermissions,
                                           CTPermissionHelper.PermissionResult[] permissionResults) {
                // Any permission error closes the activity without launching the camera.
                finishCurrentActivity();

            }
        });
    }

    /**
     * 调用照相机
     */
    private void startCamera() {
        try {
            Intent intent = new Intent();

            // Output goes to a subfolder of the public DCIM directory, which is created with a
            // single mkdir if absent.
            String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Ctrip/";
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }

            // The file name is the current time formatted as yyyyMMdd_hhmmss, followed by .jpg.
            String photoName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            cameraImagePath = folderPath + photoName;
            File photo = new File(cameraImagePath);
            // The Uri is passed as EXTRA_OUTPUT, so the camera writes the full-size image to
            // cameraImagePath instead of returning a small bitmap in the result.
            Uri imageUri = FileUtil.getFileUri(photo);

            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // Launches only if some app handles ACTION_IMAGE_CAPTURE; 1110 is the code that
            // onActivityResult matches for the capture.
            if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivityForResult(intent, 1110);
            }

        } catch (Throwable e) {
            // Any failure while preparing or launching the capture shows a localized
            // camera-launch-failed toast.
            e.printStackTrace();
            CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getCameraLaunchFailData()));
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, from the camera or from the crop screen, reports cancellation to the
        // picker and closes the activity.
        if (resultCode != RESULT_OK) {
            onImagePickerCanceled();
            finish();
            return;
        }

        // Crop result: CropImage returns the edited file's path in the image-path extra; with no
        // path, the method returns without delivering anything.
        if (requestCode == 291) {

            String path = data.getStringExtra("image-path");
            if (path == null)
                return;

            ArrayList<ImagePicker.ImageInfo> pickedImages = new ArrayList<ImagePicker.ImageInfo>();
            ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
            imageInfo.originImagePath = path;

            String fileName = GalleryHelper.getFileName(imageInfo.originImagePath);
            // The thumbnail and the scaled copy go to the picker's temp folder, named by prefixing
            // the source file name with thumbnail_ or scaled_.
            String tempThumbnailPath = getTempFolderPath() + "/" + "thumbnail_" + fileName;
            String tempScaledPath = getTempFolderPath() + "/" + "scaled_" + fileName;
            try {
                // The im channel builds the thumbnail with ImageUtils; every other channel,
                // including a null one, uses ImagePickerUtil with a fixed argument of 100.
                if (!StringUtil.emptyOrNull(channel) && channel.equals("im")) {
                    imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, tempThumbnailPath);
                } else {
                    imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, tempThumbnailPath, 100);
                }
                // The compressed copy is limited by the clamped maxImageFileSize from onCreate.
                imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath, tempScaledPath, getMaxImageFileSize(), false);

            } catch (Throwable e) {
                // Processing errors are only logged; the ImageInfo is still delivered with
                // whichever paths were set before the failure.
                e.printStackTrace();
            }

            pickedImages.add(imageInfo);
            onImagePickerSelected(pickedImages);
            finish();
            return;
        }

        // Camera result: the file at cameraImagePath must exist, otherwise a failure toast is
        // shown and nothing is delivered.
        if (requestCode == 1110) {
            File file = new File(cameraImagePath);
            if (!file.exists()) {
                CommonUtil.showToast("照相失败");
                return;
            }
            try {
                // 刷新相册中新照片
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(FileUtil.getFileUri(file));
                sendBroadcast(scanIntent);

                // The last cached coordinate, if any, is written into the photo's EXIF before
                // cropping or compression, so both paths start from a tagged original.
                CTCoordinate2D location = CTLocationUtil.getCachedCoordinate();
                if (location != null) {
                    ExifHelper.saveLatLngIntoExif(cameraImagePath, location.latitude,
                            location.longitude);
                }
                // With editing on, a square crop (aspectX and aspectY of 1, scale on) is opened,
                // and the flow resumes in the 291 branch.
                if (getCanEdit()) {
                    Intent intent = new Intent(this, CropImage.class);
                    intent.putExtra("image-path", cameraImagePath);
                    intent.putExtra("scale", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    startActivityForResult(intent, 291);
                    return;
                }


                // Without editing, the same thumbnail-and-compress steps as in the crop branch run
                // directly on the camera file.
                ArrayList<ImagePicker.ImageInfo> pickedImages = new ArrayList<ImagePicker.ImageInfo>();
                ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
                imageInfo.originImagePath = cameraImagePath;
                String fileName = GalleryHelper.getFileName(imageInfo.originImagePath);
                String tempThumbnailPath = getTempFolderPath() + "/" + "thumbnail_" + fileName;
                String tempScaledPath = getTempFolderPath() + "/" + "scaled_" + fileName;
                try {
                    if (!StringUtil.emptyOrNull(channel) && channel.equals("im")) {
                        imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, tempThumbnailPath);
                    } else {
                        imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, tempThumbnailPath, 100);
                    }
                    imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath, tempScaledPath, getMaxImageFileSize(), false);

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                pickedImages.add(imageInfo);
                onImagePickerSelected(pickedImages);
                finish();
                return;


            } catch (Throwable e) {
                // Failures in scanning, EXIF writing or opening the crop screen show the failure
                // toast without delivering an image.
                CommonUtil.showToast("照相失败");
                e.printStackTrace();
            }

            return;
        }


    }

    boolean getCanEdit() {
        return canEdit;
    }

    int getMaxImageFileSize() {
        return maxImageFileSize;
    }

    /**
     * Looks up the picker by pickerID on each call and returns null when no picker is registered
     * under that id.
     */
    String getTempFolderPath() {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            return picker.getTempFolderPath();
        }
        return null;
    }

    /**
     * Notifies the picker of cancellation; this is a no-op if the picker cannot be found.
     */
    void onImagePickerCanceled() {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerCanceled();
        }
    }

    /**
     * Hands the one-element list to the picker; this is a no-op when no picker matches pickerID.
     */
    void onImagePickerSelected(ArrayList<ImagePicker.ImageInfo> pickedImages) {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerSelected(pickedImages);
        }
    }

    /**
     * 检测是否有权限
     */
    private boolean checkHasPermissions(String permssion) {
        // A permission counts as held only when PermissionChecker reports PERMISSION_GRANTED; any
        // denied result counts as missing.
        int permissionCheck = PermissionChecker.checkSelfPermission(this, permssion);
        return permissionCheck == PermissionChecker.PERMISSION_GRANTED;
    }
}
