package ctrip.business.pic.picupload;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entry point for picking or shooting images; each instance registers itself under its id so the
 * picker and camera activities can find it again and hand back results.
 */
public final class ImagePicker {

    /**
     * Result record for one image; every string field starts as "" rather than null, so unset
     * fields read as empty.
     */
    public static class ImageInfo implements Serializable {

        private static final long serialVersionUID = 1323186001744529729L;

        public String imagePath = "";

        public String beforeEditImageCompressedPath = "";

        public String thumbnailPath = "";

        public String originImagePath = "";

        public String beforeEditImagePath = "";

        public String nativePath = "";

        public String servicePath = "";

        public boolean isFromCamera = false;

        public String uploadedFileName = "";

        public String filterName = "";

        public String filterStrength = "";

        public String filterCategory = "";

        public String filterModelName = "";
    }

    /**
     * Upper bound in bytes for a compressed image: 200 * 1024 = 204800. ImagePickerActivity also
     * clamps any larger or non-positive size back to this value.
     */
    public static final int DEFAULT_MAX_FILE_SIZE = 200 * 1024;

    public static final int REQUEST_CODE_CAMERA = 0x456;

    public static final int REQUEST_TAKE_PHOTO_PREVIEW = 0x110;

    public static final int REQUEST_CODE_CROP_IMAGE = 0x123;

    public static final int REQUEST_CODE_EDIT_IMAGE = 0x125;
    public static final int REQUEST_CODE_EDIT_IMAGE_FROM_CAMERA = 0x127;
    public static final int REQUEST_CTRIP_CAMERA = 0x457;

    /**
     * Only checks that the path is non-empty; the file type is never examined.
     */
    public static boolean isSupportImg(String path){
        return !StringUtil.emptyOrNull(path);
    }


    protected final int PERMISSION_REQUEST_CODE_CAMER = 101;
    /**
     * instances of picker, using picker's id as key
     */
    private static HashMap<String, ImagePicker> instances;

    static {
        instances = new HashMap<String, ImagePicker>();
    }

    /**
     * return the instance of picker specified by id
     *
     * @param pickerId
     *            picker's id
     * @return instance of picker
     */
    public static ImagePicker findInstance(String pickerId) {
        // Returns null when no picker has this id, either because it was never registered or
        // because cleanUp() has already run.
        return instances.get(pickerId);
    }

    private String id;
    /**
     * the activity, which start this picker
     */
    private Activity context;
    /**
     * callback interface to be invoked when image selected or canceled
     */
    private ImagePickerCallback callback;

    private ImagePickerMenuWindow menuWindow;

    private boolean bCameraCanEdit;

    /**
     * ctor
     */
    public ImagePicker(Activity context) {
        this.context = context;
        // The id is the creation time in milliseconds, so two pickers built in the same
        // millisecond share an id; the second replaces the first in the map and both use the same
        // temp folder.
        this.id = Long.toString(System.currentTimeMillis());
        ImagePicker.instances.put(id, this);
        // Creates the temp folder at once, so later thumbnail and scaled files have a place to be
        // written.
        File file = new File(ImagePicker.this.getTempFolderPath());
        file.mkdirs();
    }

    /**
     * do cleaning work when the picker has finished
     */
    public void cleanUp() {
        String tempDirPath = getTempFolderPath();
        File file = new File(tempDirPath);
        if (file.exists()) {
            FileUtil.deleteFolderAndFile(file);
        }
        ImagePicker.instances.remove(id);
    }

    public void openImagePickerAndCrop(int maxSelectCount, int cropMaxFileSize, boolean canEdit, ImagePickerAndCropCallback imagePickerAndCropCallback){
    }

    /**
     * return the path of temporate folder. The images will list here before compress
     *
     * @return folder path
     */
    String getTempFolderPath() {
        // Folder name is "pickertemp" followed by the id; for example, id 1700000000000 gives
        // FileUtil.FOLDER + "pickertemp1700000000000".
        return FileUtil.FOLDER + "pickertemp" + id;
    }

    /**
     * start activity of image picker
     *
     * @param maxSelectCount
     *            the maximum number of image to select
     * @param callback
     *            callback to notify the status of selection
     */
    public void openImagePicker(int maxSelectCount, ImagePickerCallback callback) {
        openImagePicker(maxSelectCount, DEFAULT_MAX_FILE_SIZE, false, callback);
    }

    /**
     * start activity of image picker
     *
     *
     * @param maxSelectCount
     *            the maximum number of image to select
     * @param finalUploadMaxSize
     *            the maximum size in byte of each selected image
     * @param callback
     *            callback to notify the status of selection
     */
    public void openImageUpload(int maxSelectCount, int finalUploadMaxSize, String channel,boolean isPublic,boolean needPicInfo,ImagePickerCallback callback) {
        // Passes defaults to the full overload: no editing, no camera item, empty mask url, and
        // picker type 1.
        openImageUpload(maxSelectCount, finalUploadMaxSize, false, false, "", 1,channel,isPublic,needPicInfo,callback);
    }

    /**
     * open image picker
     *
     *
     * @param maxSelectCount
     *           max image selected
     *
     * @param isWhiteTitle
     *            whether the title bar is white
     * @param canEdit
     *            whether need can edit
     * @param cameraMaskImageUrl
     *            the url of mask image to be masked on top of the camera preview
     * @param imagePickerCallback
     *            callback
     */
    public void showMenu(int maxSelectCount, boolean isWhiteTitle, boolean canEdit,
            String cameraMaskImageUrl, ImagePickerCallback imagePickerCallback) {

        // A new menu window is made on every call, and the listener reaches it through the field;
        // calling again before a selection points menuWindow at the newer window.
        menuWindow = new ImagePickerMenuWindow(context);
        menuWindow.showPopupWindow();
        menuWindow.setOutsideTouchable(true);
        menuWindow.setOnMenuListener(new ImagePickerMenuWindow.OnMenuListener() {
            @Override
            public void selected(View view, int position) {
                // The menu closes before the chosen flow starts. Position 0 opens the camera and
                // position 1 opens the album; any other position only dismisses the menu.
                menuWindow.dismissPopupWindow();
                if (position == 0) {
                    openCamera(DEFAULT_MAX_FILE_SIZE, canEdit, "", imagePickerCallback);
                } else if (position == 1) {
                    // Album flow with the white title setting and isJumpAlbum true; the camera
                    // item is not shown in the list.
                    openImagePicker(maxSelectCount, DEFAULT_MAX_FILE_SIZE, canEdit, false, isWhiteTitle,
                            true, cameraMaskImageUrl, "", imagePickerCallback);
                }
            }
        });
    }

    /**
     * open image picker
     *
     * @param maxSelectCount
     *           max image selected
     * @param isWhiteTitle
     *            whether the title bar is white
     * @param canEdit
     *            whether need can edit
     * @param cameraMaskImageUrl
     *            the url of mask image to be masked on top of the camera preview
     * @param channel
     *            business channel
     * @param imagePickerCallback
     *            callback
     */
    public void showMenu(int maxSelectCount, boolean isWhiteTitle, boolean canEdit,
            String cameraMaskImageUrl, String channel, ImagePickerCallback imagePickerCallback) {

        menuWindow = new ImagePickerMenuWindow(context);
        menuWindow.showPopupWindow();
        menuWindow.setOnMenuListener(new ImagePickerMenuWindow.OnMenuListener() {
            @Override
            public void selected(View view, int position) {
                menuWindow.dismissPopupWindow();
                if (position == 0) {
                    openCamera(DEFAULT_MAX_FILE_SIZE, canEdit, channel, imagePickerCallback);
                } else if (position == 1) {
                    openImagePicker(maxSelectCount, DEFAULT_MAX_FILE_SIZE, canEdit, false, isWhiteTitle,
                            true, cameraMaskImageUrl, channel, imagePickerCallback);
                }
            }
        });
    }

    /**
     * start activity of image picker
     *
     * @param maxSelectCount
     *            the maximum number of image to select
     * @param maxImageFileSize
     *            the maximum size in byte of each selected image
     * @param callback
     *            callback to notify the status of selection
     */
    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit,
        ImagePickerCallback callback) {
        openImagePicker(maxSelectCount, maxImageFileSize, canEdit, false,"", callback);
    }

    /**
     * start activity of image picker
     *
     * @param maxSelectCount
     *            the maximum number of image to select
     * @param maxImageFileSize
     *            the maximum size of image file to select[0, 200kb]
     * @param canEdit
     *            whether the selected image can edit
     * @param isShowCamera
     *            whether show 「take photo」 item on album list
     * @param cameraMaskImageUrl
     *            the url of mask image to be masked on top of the camera preview
     * @param callback
     *            callback to notify the status of selection
     */
    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit,
        boolean isShowCamera, String cameraMaskImageUrl, ImagePickerCallback callback) {
        // Delegates with the white title and jump album flags off and an empty channel.
        openImagePicker(maxSelectCount, maxImageFileSize, canEdit, isShowCamera, false, false, cameraMaskImageUrl, "",callback);
    }

    /**
     * start activity of image picker
     *
     * @param maxSelectCount
     *            the maximum number of image to select
     * @param maxImageFileSize
     *            the maximum size in byte of each selected image
     * @param canEdit
     *            whether the selected image can edit
     * @param isShowCamera
     *            whether show 「take photo」 item on album list
     * @param cameraMaskImageUrl
     *            the url of mask image to be masked on top of the camera preview
     * @param channel
     *            business channel
     * @param callback
     *            callback to notify the status of selection
     */
    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit,
        boolean isShowCamera, String cameraMaskImageUrl, String channel, ImagePickerCallback callback) {
        // Only the most recent callback is kept. Opening another flow before this one returns
        // redirects its result to the new callback.
        this.callback = callback;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, canEdit);
        intent.putExtra(ImagePickerActivity.PARAM_CAMERA_MASK_IMAGE_URL, cameraMaskImageUrl);
        intent.putExtra(ImagePickerActivity.PARAM_IS_SHOW_CAMERA, isShowCamera);
        // Picker type 0 marks plain selection; the upload overloads pass their own type, and
        // ImagePickerActivity treats crop results differently when the type is 1.
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_TYPE, 0);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_CHANNEL,channel);
        // Request code 1 is used for both picker and upload, so the caller's onActivityResult
        // cannot tell them apart by code.
        context.startActivityForResult(intent, 1);

        // add open album logic
        HashMap<String, Object> param = new HashMap<>();
        // Analytics event for opening the album; need_upload is false here and true in the upload
        // overload.
        param.put("need_upload", false);
        param.put("BU", channel);
        UBTLogUtil.logAction("c_img_photo_album", param);
    }

    /**
     * start activity of image picker
     *
     * @param maxSelectCount
     *            the maximum number of image to select
     * @param maxImageFileSize
     *            the maximum size in byte of each selected image
     * @param callback
     *            callback to notify the status of selection
     */
    public void openImageUpload(int maxSelectCount, int maxImageFileSize, boolean canEdit,
        boolean isShowCamera, String cameraMaskImageUrl,int pickerType,String channel,boolean isPublic,boolean needPicInfo,ImagePickerCallback callback) {
        openImageUpload(maxSelectCount, maxImageFileSize, canEdit, isShowCamera, cameraMaskImageUrl
                ,pickerType,channel,isPublic,needPicInfo,false,callback);
    }

    public void openImageUpload(int maxSelectCount, int maxImageFileSize, boolean canEdit,
                                       boolean isShowCamera, String cameraMaskImageUrl,int pickerType,String channel,boolean isPublic,boolean needPicInfo,boolean isForceUpload,ImagePickerCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, canEdit);
        intent.putExtra(ImagePickerActivity.PARAM_CAMERA_MASK_IMAGE_URL, cameraMaskImageUrl);
        intent.putExtra(ImagePickerActivity.PARAM_IS_SHOW_CAMERA, isShowCamera);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_TYPE, pickerType);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_CHANNEL,channel);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_PUBLIC,isPublic);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_PICINFO,needPicInfo);
        // Only the upload path sets the public, pic-info and force-upload extras. The picker paths
        // leave them out, so the activity falls back to isPublic true and the other two false.
        intent.putExtra(ImagePickerActivity.FORCE_UPLOAD, isForceUpload);
        context.startActivityForResult(intent, 1);

        // add open album logic
        HashMap<String, Object> param = new HashMap<>();
        param.put("BU", channel);
        param.put("need_upload", true);
        UBTLogUtil.logAction("c_img_photo_album", param);
    }
    /**
     * start activity of image picker
     *
     *
     * @param maxSelectCount
     *            the maximum number of image to select
     * @param maxImageFileSize
     *            the maximum size in byte of each selected image
     * @param callback
     *            callback to notify the status of selection
     */
    public void openImagePicker(int maxSelectCount, int maxImageFileSize, boolean canEdit,
        boolean isShowCamera, boolean isWhiteTitle, boolean isJumpAlbum, String cameraMaskImageUrl,String channel,ImagePickerCallback callback) {
        // Editing is switched off whenever more than one image may be chosen.
        if (maxSelectCount > 1 && canEdit) {
            // editing is only offered for a single selection
            canEdit = false;
        }
        this.callback = callback;
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_SELECT_COUNT, maxSelectCount);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, canEdit);
        intent.putExtra(ImagePickerActivity.PARAM_CAMERA_MASK_IMAGE_URL, cameraMaskImageUrl);
        intent.putExtra(ImagePickerActivity.PARAM_IS_SHOW_CAMERA, isShowCamera);
        intent.putExtra(ImagePickerActivity.PARAM_IS_WHITE_TITLE, isWhiteTitle);
        // The only overload that sends the white title and jump album extras; the others rely on
        // the activity defaults of false.
        intent.putExtra(ImagePickerActivity.PARAM_IS_JUMP_AlBUM, isJumpAlbum);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_TYPE, 0);
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_CHANNEL,channel);
        context.startActivityForResult(intent, 1);

        // add open album logic
        HashMap<String, Object> param = new HashMap<>();
        param.put("need_upload", false);
        param.put("BU", channel);
        UBTLogUtil.logAction("c_img_photo_album", param);
    }

    /**
     * start activity of camera
     *
     * @param callback
     *            callback to notify the status of image taking status
     */
    public void openCamera(boolean canEdit, ImagePickerCallback callback) {
        openCamera(DEFAULT_MAX_FILE_SIZE, canEdit,callback);
    }

    /**
     * start activity of camera
     *
     * @param maxImageFileSize
     *            the maximum size in byte of the image
     * @param callback
     *            callback to notify the status of image taking status
     */
    public void openCamera(int maxImageFileSize, boolean canEdit, ImagePickerCallback callback) {
        openCamera(maxImageFileSize, canEdit, "", callback);
    }

    /**
     * start activity of camera
     *
     * @param maxImageFileSize
     *            the maximum size in byte of the image
     * @param callback
     *            callback to notify the status of image taking status
     */
    public void openCamera(int maxImageFileSize, boolean canEdit, String channel, ImagePickerCallback callback) {
        this.callback = callback;
        // Stored in a field as well as sent in the intent; bCameraCanEdit has no other reader in
        // this file.
        this.bCameraCanEdit = canEdit;
        Intent intent = new Intent(context, CameraActivity.class);
        // Reuses ImagePickerActivity's extra keys, but the channel goes under the literal key
        // "PARAM_CHANNEL" rather than PARAM_PICKER_CHANNEL.
        intent.putExtra(ImagePickerActivity.PARAM_PICKER_ID, id);
        intent.putExtra(ImagePickerActivity.PARAM_MAX_IMAGE_FILE_SIZE, maxImageFileSize);
        intent.putExtra(ImagePickerActivity.PARAM_CAN_EDIT, bCameraCanEdit);
        intent.putExtra("PARAM_CHANNEL", channel);
        // Request code 2 is for the camera, which sets it apart from the picker's request code 1.
        context.startActivityForResult(intent, 2);
    }

    /**
     * when image picker be canceled, this method should be called. If THERE is a callback, the
     * 'onImagePickerCanceled()' would be invoke
     */
    void onImagePickerCanceled() {
        if (callback != null) {
            callback.onPickCancel();
        }
    }

    /**
     * when image picker be selected, this method should be called. If THERE is a callback, the
     * 'onImagePickerSelected()' would be invoke
     *
     * @param imageInfoList
     *            the list of path of image
     */
    void onImagePickerSelected(ArrayList<ImageInfo> imageInfoList) {
        // The list is passed to the callback as it is; it may hold entries whose thumbnail or
        // image path is still "" when processing failed.
        if (callback != null) {
            callback.onPickSuccess(imageInfoList);
        }
    }
}
