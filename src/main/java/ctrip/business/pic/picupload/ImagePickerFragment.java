/*
 * Runs the album and camera picking screen for an ImagePickerActivity host, which it reads in
 * onCreate for its limits, temp folder, picker type, channel and flags. Each chosen album image or
 * camera shot becomes an ImagePicker.ImageInfo with a thumbnail and a scaled copy written under
 * the temp folder. Depending on the host's settings, the result is handed back to the activity,
 * sent to the CropImage screen, or uploaded through CtripFileUploader while an UploadDialog shows
 * progress. For picker type 0, album images are processed on a background HandlerThread, which
 * posts message codes to ProcessHandler to show or hide the loading view. completeCount is shared
 * by the upload callbacks and must be reset between batches.
 */
package ctrip.business.pic.picupload;

import android.app.Activity;
import android.bookingcar.zuchebao.R;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.fragment.ExtendDestMultiPicChoiceFragment;
import ctrip.business.pic.listener.DestMultiPicChoiceListener;
import ctrip.business.pic.picupload.cropimage.CropImage;
import ctrip.business.pic.support.BaseAlbumFragment;
import ctrip.business.pic.support.DestBasePicChoiceFragment;
import ctrip.business.pic.support.GalleryHelper;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.UiHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册照片选择Fragment
 */
public class ImagePickerFragment extends BaseAlbumFragment {
    /**
     * Selection limit copied from the host in onCreate and read through getMaxPicNum by the choice
     * fragment; it stays 0 until onCreate has run.
     */
    private int mMaxPicCount = 0;
    /**
     * Host activity, cast in onCreate; almost every method dereferences it, so none of them may
     * run before onCreate.
     */
    private ImagePickerActivity pickerActivity;
    /**
     * Dialog of the latest upload; each uploadImage call replaces it, and onDestroy hides
     * whichever one is current.
     */
    private UploadDialog mDialog;
    // 临时目录
    private String tempFolder;
    /**
     * Count of files the uploader reported as successful in the current batch; complete compares
     * it with the result count to decide between success and failure.
     */
    private int completeCount = 0;

    /**
     * Called from every UploadDialog outcome, so a retried upload counts again from zero.
     */
    public void clearCompleteCount() {
        completeCount = 0;
    }

    /**
     * Code 0 shows the loading view and code 3 shows a failure toast; -1 and any other unmatched
     * code reach the default case, which removes the progress view. The public MSG_ codes fall
     * into cases that leave the view as it is.
     */
    private static final int WHAT_MSG_EXCEPTION = 3;
    public static final int MSG_PROCESS = 100;
    public static final int MSG_SUCCESS = 101;
    public static final int MSG_FAILED = 102;
    public static final int MSG_CREATE = 103;
    /**
     * Background thread for album processing; a new one is created and started on every done
     * action and replaces the previous reference.
     */
    HandlerThread thread;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the fragment; background runnables post codes here instead of touching views
     * themselves.
     */
    Handler ProcessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent just before type 0 processing starts, so the user sees a loading view while
                // thumbnails and scaled copies are written.
                case 0:
                    // Loading process..
                    showProcessView(false, "", false, false, false, "即将呈现", null);
                    break;

                // Expects msg.obj to be an ArrayList of album ImageInfo; each entry is converted
                // the same way as in the done actions, then returned to the host, and the activity
                // finishes.
                case 1:
                    ArrayList<ImageInfo> AbsAlbumInfoList = (ArrayList<ImageInfo>) msg.obj;
                    ArrayList<ImagePicker.ImageInfo> images = new ArrayList<ImagePicker.ImageInfo>();
                    String thumbnailPath, scaledPath;
                    for (ImageInfo info : AbsAlbumInfoList) {
                        ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
                        imageInfo.originImagePath = info.allPath;
                        String newFileName = GalleryHelper.getFileName(imageInfo.originImagePath);
                        // With N being the name from GalleryHelper.getFileName, the outputs are
                        // tempFolder + "/thumbnail_N" and tempFolder + "/scaled_N", so images with
                        // the same file name map to the same temp files.
                        thumbnailPath = tempFolder + "/thumbnail_" + newFileName;
                        scaledPath = tempFolder + "/scaled_" + newFileName;
                        // The catch sits around each image, so if one image fails it is still
                        // added with the paths that were not yet set, and the loop goes on to the
                        // next image.
                        try {
                            imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath,
                                    100);
                            imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath, scaledPath,
                                    pickerActivity.getMaxImageFileSize(), false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        images.add(imageInfo);
                    }
                    pickerActivity.onImagePickerSelected(images);
                    getActivity().finish();
                    break;
                case MSG_CREATE:
                    // Only reads the "pics" string list from the message bundle; no view is
                    // changed.
                    Bundle bundle = msg.getData();
                    ArrayList<String> pics = bundle.getStringArrayList("pics");
                    break;
                case MSG_FAILED:
                    break;
                case MSG_SUCCESS:
                    break;
                case MSG_PROCESS:
                    break;
                // Posted by background work when processing throws outside the per-image catch.
                case WHAT_MSG_EXCEPTION:
                    removeProcessView();
                    CommonUtil.showToast("获取图片失败");
                    break;
                // Covers -1, which callers send to hide the loading view once their work is done.
                default:
                    removeProcessView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 照相结束后回调结果
     */
    @Override
    public void cameraCallBack(String localFilePath) {
        // When editing is allowed, the photo goes straight to the 3:2 crop screen without local
        // processing; otherwise the picker type decides what happens.
        if (pickerActivity.getCanEdit()) {
            cropCameraImage(localFilePath);
        } else {
            ArrayList<ImagePicker.ImageInfo> images = new ArrayList<ImagePicker.ImageInfo>();
            ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
            imageInfo.originImagePath = localFilePath;
            String newFileName = GalleryHelper.getFileName(localFilePath);
            String thumbnailPath = tempFolder + "/thumbnail_" + newFileName;
            String scaledPath = tempFolder + "/scaled_" + newFileName;
            // Type 0 processes the photo on the calling thread, returns it and finishes the host.
            // Type 1 marks it as a camera image and then uploads it or returns it. Any other type
            // does nothing.
            if (pickerActivity.getPickerType() == 0) {
                try {
                    imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath, 100);
                    imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath, scaledPath,
                            pickerActivity.getMaxImageFileSize(), false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                images.add(imageInfo);
                // -1 reaches the default case of ProcessHandler and removes any progress view
                // still shown.
                ProcessHandler.sendEmptyMessage(-1);
                pickerActivity.onImagePickerSelected(images);
                pickerActivity.finish();
            } else if (pickerActivity.getPickerType() == 1) {
                try {
                    imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath, 100);
                    imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath, scaledPath,
                            pickerActivity.getMaxImageFileSize(), false);
                    imageInfo.isFromCamera = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                images.add(imageInfo);
                ProcessHandler.sendEmptyMessage(-1);
                // With forced upload the scaled copy (imagePath) is uploaded; the album flows
                // upload the original paths instead.
                if (pickerActivity.isForceUpload()) {
                    ArrayList<String> allPath = new ArrayList<String>();
                    allPath.add(imageInfo.imagePath);
                    // A null TextView means a failed upload does not relabel any button.
                    uploadImage(allPath, pickerActivity.getChannel(), pickerActivity.isPublic(), pickerActivity.isNeedPicInfo(), null);
                } else {
                    pickerActivity.onImagePickerSelected(images);
                    pickerActivity.finish();
                }

            }
        }
    }

    @Override
    public View initView(View contentView, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(contentView, container, savedInstanceState);
        // White theme gives a white bar with black text and a black-tinted camera icon; the other
        // theme gives a blue bar with white text. When the camera is off, the white theme hides
        // only the icon, while the blue theme hides the whole right area.
        if (pickerActivity.isWhiteTitle()) {
            itinerary_title_view.setBackgroundColor(Color.parseColor("#ffffff"));
            itinerary_title_text.setTextColor(Color.parseColor("#000000"));
            itinerary_left_text.setTextColor(Color.parseColor("#000000"));
            if (pickerActivity.isShowCamera()) {
                itinerary_right.setVisibility(View.VISIBLE);
                itinerary_right_icon.setImageResource(R.drawable.common_icon_itinerary_album_camera);
                itinerary_right_icon.setColorFilter(Color.BLACK);
            } else {
                itinerary_right_icon.setVisibility(View.GONE);
            }
        } else {
            itinerary_title_view.setBackgroundColor(Color.parseColor("#099fde"));
            itinerary_title_text.setTextColor(Color.parseColor("#ffffff"));
            itinerary_left_text.setTextColor(Color.parseColor("#ffffff"));
            if (pickerActivity.isShowCamera()) {
                itinerary_right.setVisibility(View.VISIBLE);
                itinerary_right_icon.setImageResource(R.drawable.common_icon_itinerary_album_camera);
            } else {
                itinerary_right.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void startCamera() {
        // The base class starts the camera first, then the action is logged with the host channel
        // under "BU".
        super.startCamera();
        HashMap<String, Object> map = new HashMap<>();
        map.put("BU", pickerActivity.getChannel());
        UBTLogUtil.logAction("c_img_photo", map);
    }

    @Override
    public ExtendDestMultiPicChoiceFragment getPicChoiceFragment(final int tempAlbumId, final ArrayList<ImageInfo> selectImgs,
                                                                 final BaseAlbumFragment temp, final String mDisplayName) {
        // The returned choice fragment gets all its data and actions from the listener below,
        // which captures this method's arguments and reads fragment fields at call time.
        ExtendDestMultiPicChoiceFragment imvp = new ExtendDestMultiPicChoiceFragment();
        DestMultiPicChoiceListener imageContentListener = new DestMultiPicChoiceListener() {
            @Override
            public int getAlbumId() {
                return tempAlbumId;
            }

            @Override
            public int getMaxPicNum() {
                // Read at call time, so it reflects the value set in onCreate, not the value when
                // the listener was built.
                return mMaxPicCount;
            }

            @Override
            public ArrayList<ImageInfo> getSelectImgs() {
                return selectImgs;
            }

            @Override
            public BaseAlbumFragment getPickerFragment() {
                return temp;
            }

            // Done action for the choice fragment. Only type 0 shows the loading view and posts
            // work to the new thread; type 1 crops or uploads directly on the calling thread.
            @Override
            public void haveDoneAction(final TextView haveDown) {
                if (pickerActivity.getPickerType() == 0) {
                    ProcessHandler.sendEmptyMessage(0);
                }
                // A new thread is started on every call, whatever the picker type.
                thread = new HandlerThread("pic");
                thread.start();
                if (pickerActivity.getPickerType() == 0) {
                    Handler h = new Handler(thread.getLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<ImagePicker.ImageInfo> images = new ArrayList<ImagePicker.ImageInfo>();
                                final ArrayList<String> allPath = new ArrayList<>();
                                String thumbnailPath, scaledPath;
                                for (ImageInfo info : selectImgs) {
                                    ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
                                    imageInfo.originImagePath = info.allPath;
                                    String newFileName = GalleryHelper.getFileName(imageInfo.originImagePath);
                                    thumbnailPath = tempFolder + "/thumbnail_" + newFileName;
                                    scaledPath = tempFolder + "/scaled_" + newFileName;
                                    try {
                                        // For channel "im" the thumbnail comes from
                                        // ImageUtils.createThumbnail; every other channel,
                                        // including null or empty, uses ImagePickerUtil with 100
                                        // as its third argument.
                                        if (!StringUtil.emptyOrNull(pickerActivity.getChannel()) && pickerActivity.getChannel().equals("im")) {
                                            imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, thumbnailPath);
                                        } else {
                                            imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath, 100);
                                        }

                                        imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath, scaledPath,
                                                pickerActivity.getMaxImageFileSize(), false);
                                        // Added only after both the thumbnail and the scaled copy
                                        // are made without throwing, so allPath holds the original
                                        // paths of images that processed fully, while images keeps
                                        // every entry.
                                        allPath.add(imageInfo.originImagePath);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    images.add(imageInfo);

                                }
                                // Hides the loading view before the crop screen opens or the
                                // result goes back.
                                ProcessHandler.sendEmptyMessage(-1);
                                // With editing on, only the first selected image is cropped (1:1,
                                // 360x360); the rest of the selection is dropped.
                                if (pickerActivity.getCanEdit()) {
                                    if (images.size() > 0) {
                                        ImagePicker.ImageInfo firstInfo = images.get(0);
                                        cropAlbumImage(firstInfo.originImagePath);
                                    }

                                } else {
                                    if (pickerActivity.getPickerType() == 0) {
                                        pickerActivity.onImagePickerSelected(images);
                                        pickerActivity.finish();
                                    } else if (pickerActivity.getPickerType() == 1) {
                                        // uploadImage builds and shows a dialog and may relabel
                                        // the TextView, so it goes through UiHandler instead of
                                        // running on the pic thread.
                                        UiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                uploadImage(allPath, pickerActivity.getChannel(), pickerActivity.isPublic(), pickerActivity.isNeedPicInfo(),
                                                        haveDown);
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                // Shows the failure toast through the handler, and the thread is
                                // quit only on this error path.
                                ProcessHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                                thread.quit();
                            }
                        }
                    });

                } else if (pickerActivity.getPickerType() == 1) {
                    // Type 1 makes no thumbnails: it crops the first image or uploads the original
                    // album paths as they are, and a failed upload relabels the passed-in
                    // TextView.
                    if (pickerActivity.getCanEdit()) {
                        if (selectImgs != null && selectImgs.size() > 0) {
                            cropAlbumImage(selectImgs.get(0).allPath);
                        }
                    } else {
                        final ArrayList<String> allPath = new ArrayList<>();
                        for (ImageInfo info : selectImgs) {
                            allPath.add(info.allPath);
                        }
                        uploadImage(allPath, pickerActivity.getChannel(), pickerActivity.isPublic(), pickerActivity.isNeedPicInfo(), haveDown);
                    }
                }
            }

            @Override
            public void initClickListener(final DestBasePicChoiceFragment.TitleView titleViews, final String tag) {
                // Right title button cancels the whole picker: it notifies the host, logs c_back,
                // and sets RESULT_OK with size 0 and position -1, so the caller can tell a cancel
                // apart by these extras, not by the result code.
                titleViews.album_pic_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity act = getActivity();
                        if (pickerActivity != null)
                            pickerActivity.onImagePickerCanceled();
                        UBTLogUtil.logAction("c_back", null);
                        Intent it = new Intent();
                        it.putExtra("size", 0);
                        it.putExtra("position", -1);
                        if (act != null)
                            act.setResult(Activity.RESULT_OK, it);

                        finishCurrentActivity();
                    }
                });
                // Back button sends the same cancel signal and result, but removes only this
                // choice fragment by its tag instead of finishing the activity.
                titleViews.album_pic_title_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity act = getActivity();
                        if (pickerActivity != null)
                            pickerActivity.onImagePickerCanceled();
                        UBTLogUtil.logAction("c_back", null);
                        Intent it = new Intent();
                        it.putExtra("size", 0);
                        it.putExtra("position", -1);
                        if (act != null)
                            act.setResult(Activity.RESULT_OK, it);
                        CtripFragmentExchangeController.removeFragment(pickerActivity.getSupportFragmentManager(), tag);
                    }
                });
                // Shared by the done button and the bottom bar. It runs the same flow as
                // haveDoneAction, except that type 0 quits the thread in finally and type 1
                // relabels mChoiceDone when an upload fails.
                View.OnClickListener haveDone = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pickerActivity.getPickerType() == 0) {
                            ProcessHandler.sendEmptyMessage(0);
                        }

                        thread = new HandlerThread("pic");
                        thread.start();
                        if (pickerActivity.getPickerType() == 0) {
                            Handler h = new Handler(thread.getLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ArrayList<ImagePicker.ImageInfo> images = new ArrayList<ImagePicker.ImageInfo>();
                                        String thumbnailPath, scaledPath;
                                        for (ImageInfo info : selectImgs) {
                                            ImagePicker.ImageInfo imageInfo = new ImagePicker.ImageInfo();
                                            imageInfo.originImagePath = info.allPath;
                                            String newFileName = GalleryHelper.getFileName(imageInfo.originImagePath);
                                            thumbnailPath = tempFolder + "/thumbnail_" + newFileName;
                                            scaledPath = tempFolder + "/scaled_" + newFileName;
                                            try {
                                                if (!StringUtil.emptyOrNull(pickerActivity.getChannel()) && pickerActivity.getChannel().equals("im")) {
                                                    imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, thumbnailPath);
                                                } else {
                                                    imageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imageInfo.originImagePath, thumbnailPath, 100);
                                                }

                                                imageInfo.imagePath = ImagePickerUtil.compressImageByScaleSize(imageInfo.originImagePath, scaledPath,
                                                        pickerActivity.getMaxImageFileSize(), false);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                            images.add(imageInfo);

                                        }
                                        // Editing hides the loading view and crops only the first
                                        // image; otherwise the images are handed to the host
                                        // before the view is hidden and the activity finishes.
                                        if (pickerActivity.getCanEdit()) {
                                            ProcessHandler.sendEmptyMessage(-1);
                                            if (images.size() > 0) {
                                                ImagePicker.ImageInfo firstInfo = images.get(0);
                                                cropAlbumImage(firstInfo.originImagePath);
                                            }
                                        } else {
                                            pickerActivity.onImagePickerSelected(images);
                                            ProcessHandler.sendEmptyMessage(-1);
                                            pickerActivity.finish();
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        ProcessHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                                    } finally {
                                        if (thread != null) {
                                            thread.quit();
                                        }
                                    }
                                }
                            });
                        } else if (pickerActivity.getPickerType() == 1) {
                            if (pickerActivity.getCanEdit()) {
                                if (selectImgs != null && selectImgs.size() > 0) {
                                    cropAlbumImage(selectImgs.get(0).allPath);
                                }
                            } else {
                                final ArrayList<String> allPath = new ArrayList<>();
                                for (ImageInfo info : selectImgs) {
                                    allPath.add(info.allPath);
                                }
                                uploadImage(allPath, pickerActivity.getChannel(), pickerActivity.isPublic(), pickerActivity.isNeedPicInfo(),
                                        titleViews.mChoiceDone);
                            }
                        }
                    }
                };
                titleViews.mChoiceDone.setOnClickListener(haveDone);
                titleViews.mPicBottom.setOnClickListener(haveDone);
                // Checked once, when the listeners are wired: an empty selection makes the done
                // button, the bottom bar and the counter unclickable.
                if (selectImgs.size() <= 0) {
                    titleViews.mChoiceDone.setClickable(false);
                    titleViews.mPicBottom.setClickable(false);
                    titleViews.mCountTv.setClickable(false);
                }
            }

            @Override
            public String getDisplayName() {
                return mDisplayName;
            }

            @Override
            public ArrayList<ImageInfo> getImageContent() {
                // Returns null, so callers of getImageContent get no content from this listener.
                return null;

            }

        };
        imvp.setDestMultiPicListener(imageContentListener);
        return imvp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fails with a ClassCastException if the host is not an ImagePickerActivity; the host
        // values are read before super.onCreate, so they are set before base setup runs.
        pickerActivity = (ImagePickerActivity) getActivity();
        tempFolder = pickerActivity.getTempFolderPath();
        // A null folder from the host falls back to "pickertemp" under FileUtil.FOLDER.
        if (tempFolder == null) {
            tempFolder = FileUtil.FOLDER + "/pickertemp/";
        }
        mMaxPicCount = pickerActivity.getMaxSelectCount();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the current upload dialog so it does not outlive the fragment; earlier dialogs
        // from replaced uploads are not tracked.
        if (mDialog != null) {
            mDialog.hideDialog();
        }
    }

    /**
     * Opens the crop screen for a camera shot with a 3:2 aspect ratio and passes the picker
     * settings under PARAM_ keys; the result, with request code 291, goes to the host activity,
     * not to this fragment.
     */
    void cropCameraImage(String imagePath) {
        Intent intent = new Intent(pickerActivity, CropImage.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("PARAM_MAX_IMAGE_FILE_SIZE", pickerActivity.getMaxImageFileSize());
        intent.putExtra("PARAM_PICKER_TYPE", pickerActivity.getPickerType());
        intent.putExtra("PARAM_PICKER_CHANNEL", pickerActivity.getChannel());
        intent.putExtra("PARAM_PICKER_PUBLIC", pickerActivity.isPublic());
        intent.putExtra("PARAM_PICKER_PICINFO", pickerActivity.isNeedPicInfo());

        pickerActivity.startActivityForResult(intent, 291);
    }

    /**
     * Album crop uses a fixed 1:1 ratio with 360x360 output and return-data set, and passes the
     * same PARAM_ settings and request code 291 as cropCameraImage.
     */
    void cropAlbumImage(String imagePath) {
        Intent intent = new Intent(pickerActivity, CropImage.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        intent.putExtra("return-data", true);
        intent.putExtra("PARAM_MAX_IMAGE_FILE_SIZE", pickerActivity.getMaxImageFileSize());
        intent.putExtra("PARAM_PICKER_TYPE", pickerActivity.getPickerType());
        intent.putExtra("PARAM_PICKER_CHANNEL", pickerActivity.getChannel());
        intent.putExtra("PARAM_PICKER_PUBLIC", pickerActivity.isPublic());
        intent.putExtra("PARAM_PICKER_PICINFO", pickerActivity.isNeedPicInfo());
        pickerActivity.startActivityForResult(intent, 291);
    }

    /**
     * Each call creates its own dialog and uploader and builds one upload option per path; success
     * is judged by counting successful process callbacks against the size of the final result
     * list.
     */
    void uploadImage(ArrayList<String> allPath, String channel, boolean isPublic, boolean needExif, TextView haveDown) {
        mDialog = new UploadDialog();
        final CtripFileUploader ctripFileUploader = new CtripFileUploader();
        // Closing the dialog cancels every pending upload, a failure relabels the given button
        // "重新上传" so the user can retry, and a success finishes the host; all three reset the
        // counter.
        mDialog.setmCloseUpload(new UploadDialog.CloseUpload() {
            @Override
            public void onCloseDialog() {
                mDialog.hideDialog();
                ctripFileUploader.cancelAll();
                clearCompleteCount();
            }

            @Override
            public void onDialogFailed() {
                if (haveDown != null) {
                    haveDown.setText("重新上传");
                }
                clearCompleteCount();
            }

            @Override
            public void onDialogSuccess() {
                pickerActivity.finish();
                clearCompleteCount();
            }
        });
        // 展示对话框
        mDialog.showUploadDialog(getActivity(), 1, allPath.size());
        ArrayList<CtripFileUploader.ImageUploadOption> imagePaths = new ArrayList<>();
        for (String path : allPath) {
            // Every option shares the same channel, flags and the host's maximum file size; only
            // filePath changes.
            CtripFileUploader.ImageUploadOption option = new CtripFileUploader.ImageUploadOption();
            option.channel = channel;
            option.maxSize = pickerActivity.getMaxImageFileSize();
            option.isPublic = isPublic;
            option.needExif = needExif;
            option.filePath = path;
            imagePaths.add(option);
        }
        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        // Uploads run concurrently only in the test environment; elsewhere the default ExtraConfig
        // is used.
        if (Env.isTestEnv()) {
            config.isConcurrent = true;
        }
        ctripFileUploader.uploadImageFileList(imagePaths, config, new CtripFileUploader.UploadFileListCallBack() {

            @Override
            public void process(CtripFileUploader.UploadResultInfo currentResultInfo) {
                // Only non-null, successful results are counted, and the dialog shows the new
                // count.
                if (currentResultInfo != null && currentResultInfo.uploadResult) {
                    completeCount = completeCount + 1;
                    mDialog.setDialogState(1, completeCount);
                    Env.isTestEnv();
                }
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> resultInfoList) {
                // A response is built for every result, failed ones included, with local path,
                // remote path and remote file name.
                ArrayList<ImagePicker.ImageInfo> responses = new ArrayList<>();
                for (int i = 0; i < resultInfoList.size(); i++) {
                    ImagePicker.ImageInfo imagePath = new ImagePicker.ImageInfo();
                    imagePath.nativePath = resultInfoList.get(i).localFilePath;
                    imagePath.servicePath = resultInfoList.get(i).remoteFilePath;
                    imagePath.uploadedFileName = resultInfoList.get(i).remoteFileName;
                    responses.add(imagePath);
                }
                // Success means every result was counted: for example, with 3 files of which 2
                // succeed, completeCount is 2 against a size of 3, so the dialog goes to state 3
                // and nothing is handed to the host.
                if (resultInfoList != null && completeCount == resultInfoList.size()) {
                    mDialog.setDialogState(2, 0);
                    pickerActivity.onImagePickerSelected(responses);
                } else {
                    mDialog.setDialogState(3, 0);
                }
                // Reset here as well, so a later batch on the same fragment starts counting from
                // zero.
                completeCount = 0;
                // In the test environment a toast reports that the whole batch has finished,
                // whatever the outcome.
                if (Env.isTestEnv()) {
                    CommonUtil.showToast("全部图片上传结束");
                }
            }
        });
    }
}
