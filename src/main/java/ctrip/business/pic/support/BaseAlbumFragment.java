/*
 * An abstract album-picker fragment that lists the device's photo albums, opens a
 * subclass-supplied image-choice fragment for the album tapped, and can take a new photo with the
 * camera. initView inflates the layout, restores any pending camera file path, wires the title bar
 * and starts initAlbum, whose loader callback fills the list and its click handler. Every choice
 * fragment receives the same selectImages list and this fragment, and selection changes come back
 * through the reFreshSelectImages overloads. The camera path runs from the title's right button
 * through checkPermissions and startCamera to onActivityResult. That last step scans the new file,
 * writes the cached location into its EXIF data and hands the path to cameraCallBack.
 * mCameraImagePath is saved under KEY_VALUE so the pending photo can still be found after the
 * fragment is recreated.
 */
package ctrip.business.pic.support;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ctrip.implus.vendor.R;

import ctrip.android.basebusiness.camera.CtripCameraActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.component.CtripBaseFragment;
import ctrip.business.pic.album.core.AlbumManager;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.opt.Album;
import ctrip.business.pic.album.opt.AlbumCollection;
import ctrip.business.pic.album.opt.AlbumsAdapter;
import ctrip.business.pic.album.task.IAlbumTaskCallback;
import ctrip.business.pic.album.utils.ArgumentsUtil;
import ctrip.business.pic.fragment.ExtendDestMultiPicChoiceFragment;
import ctrip.business.pic.picupload.ImagePickerActivity;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.common.util.ExifHelper;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * 多张相册类：提供预览、选择图片功能
 */
public abstract class BaseAlbumFragment extends GSBaseFragment {
    /**
     * Title-bar views bound in initTitle; protected, so subclasses can reach them once initView
     * has run.
     */
    protected RelativeLayout itinerary_title_view;
    protected RelativeLayout itinerary_title_back;
    protected TextView itinerary_title_text;
    protected RelativeLayout itinerary_right;
    protected TextView itinerary_left_text;
    protected ImageView itinerary_right_icon;
    protected TextView itinerary_pic_cancle;

    /**
     * Subclass hook that builds the screen for one album from its id and display name, receiving
     * the shared selectImages list itself and this fragment as the jump target.
     */
    public abstract ExtendDestMultiPicChoiceFragment getPicChoiceFragment(int albumId,
                                                                          ArrayList<ImageInfo> imageInfos,
                                                                          BaseAlbumFragment jumpFragment,
                                                                          String name);

    /**
     * Receives the captured photo's absolute path from onActivityResult, or an empty string when
     * no output path was recorded.
     */
    public abstract void cameraCallBack(String imagePath);

    private static final String TAG = "BaseAlbumFragment";
    /**
     * Host activity cast in onCreate, so the host must be an ImagePickerActivity; read for
     * isJumpAlbum and used for backEvents.
     */
    private ImagePickerActivity pickerActivity;

    /**
     * Recounts every loaded album's selectNumber as the number of entries in selectImages whose
     * path equals the album's path, then redraws the list; e.g. two selected images sharing album
     * A's path give A 2 and the rest 0. Relies on initAlbum's callback having set mAlbumInfos and
     * mAlbumAdapter.
     */
    public void reFreshSelectImages(ImageInfo imageInfo) {
        for (AlbumInfo albumInfo : mAlbumInfos) {
            int length = 0;
            for (ImageInfo imgInfo : selectImages) {
                if (imgInfo.path.equals(albumInfo.path)) {
                    length++;
                }
            }
            albumInfo.selectNumber = length;
        }


        mAlbumAdapter.notifyDataSetChanged();
    }

    public void startCamera() {

        // A mask image URL from the arguments routes to CtripCameraActivity, started from the
        // activity with code 1111, so that result does not reach this fragment's REQUEST_CAMERA
        // handling.
        if (!StringUtil.emptyOrNull(mCameraPortraitUrl)) {

            Intent intent = new Intent(getActivity(), CtripCameraActivity.class);
            intent.putExtra("portrait_url", mCameraPortraitUrl);
            getActivity().startActivityForResult(intent, 1111);
            return;
        }
        try {
            Intent intent = new Intent();
            String path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath();
            String cameraPath = path + "/Ctrip/";
            File file = new File(cameraPath);
            // mkdir creates only the last directory level and its result is not checked; a missing
            // file shows up later in onActivityResult.
            if (!file.exists()) {
                file.mkdir();
            }

            // Stored in a field because the camera returns asynchronously and onActivityResult
            // must find the same file.
            mCameraImagePath = cameraPath + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Uri uri = null;
            File mOutImage = new File(mCameraImagePath);
            uri = FileUtil.getFileUri(mOutImage);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // When no app handles the capture intent nothing is started and no message is shown.
            if (intent.resolveActivity(FoundationContextHolder.getContext().getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }


        } catch (Throwable e) {
            // Any failure while preparing storage or the intent ends in a retry toast.
            e.printStackTrace();
            CommonUtil.showToast("启动相机失败,请重试");
        }
    }

    /**
     * From the PARAM_CAMERA_MASK_IMAGE_URL argument; empty or null selects the system camera.
     */
    private String mCameraPortraitUrl;
    private static final int REQUEST_CAMERA = 999;
    /**
     * Null until initAlbum's loader callback runs.
     */
    private LinkedList<AlbumInfo> mAlbumInfos;
    private AlbumAdapter mAlbumAdapter;
    private AlbumsAdapter mOptAlbumsAdapter;
    private final AlbumCollection mAlbumCollection = new AlbumCollection();
    /**
     * Per-path selection counters for the cursor-based album list, changed only by
     * reFreshSelectImages(boolean, ImageInfo).
     */
    private Map<String, Integer> mOptsSelectorNum = new HashMap<String, Integer>();
    /**
     * One list instance handed to every choice fragment, so selections accumulate across albums.
     */
    private ArrayList<ImageInfo> selectImages = new ArrayList<ImageInfo>();
    /**
     * Output file of the pending system-camera shot.
     */
    private String mCameraImagePath;
    /**
     * This fragment, set in onCreate, used as the owner of permission requests.
     */
    private Fragment mfragment;


    /**
     * Adding creates a counter at 1 or increments it; removing decrements and floors at 0, and
     * removing an unknown path leaves the map unchanged. E.g. add, add, remove leaves 1. Requires
     * initOptAlbum to have created mOptAlbumsAdapter with a loaded cursor.
     */
    public void reFreshSelectImages(boolean isAdd, ImageInfo imageInfo) {

        if (!mOptsSelectorNum.containsKey(imageInfo.path)) {
            if (isAdd)
                mOptsSelectorNum.put(imageInfo.path, 1);
        } else {
            if (isAdd) {

                mOptsSelectorNum.put(imageInfo.path, mOptsSelectorNum.get(imageInfo.path) + 1);
            } else {

                int numm = mOptsSelectorNum.get(imageInfo.path) - 1;
                if (numm < 0) {
                    numm = 0;
                }
                mOptsSelectorNum.put(imageInfo.path, numm);
            }
        }


        mOptAlbumsAdapter.setSelectorNums(mOptsSelectorNum);
        Cursor cursor = mOptAlbumsAdapter.getCursor();
        // Re-swapping the same cursor and requerying forces the rows to redraw with the new
        // counts.
        mOptAlbumsAdapter.swapCursor(cursor);
        cursor.requery();

    }

    /**
     * Starts the camera for each returned entry where CAMERA was granted; the storage result is
     * not consulted, and errors are only logged.
     */
    private void checkPermissions(String[] permissionArrays) {

        CTPermissionHelper.requestPermissionsByFragment(mfragment, permissionArrays, true, new
                CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        if (permissions != null && permissions.length > 0 && results != null && results.length > 0) {
                            for (int i = 0; i < permissions.length; i++) {
                                if (Manifest.permission.CAMERA.equals(permissions[i]) && results[i].grantResult == PackageManager.PERMISSION_GRANTED) {
                                    startCamera();
                                }
                            }
                        }
                    }

                    @Override
                    public void onPermissionsError(String msg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        LogUtil.e(TAG, "requestPermissionsByFragment error. " + msg);

                    }
                });
    }

    /**
     * Opens the choice fragment for an album from the cursor-based list, passing the shared
     * selection list.
     */
    private void onAlbumSelected(Album album) {

        int albumId = album.getId();
        LogUtil.e(TAG, "setOnItemClickListener albumId==" + albumId);

        CtripBaseFragment savePicFragmen2t = getPicChoiceFragment(albumId, selectImages, this, album.getDisplayName());
        CtripFragmentExchangeController.addFragment(getActivity()
                .getSupportFragmentManager(), savePicFragmen2t, savePicFragmen2t.getTagName());
    }

    /**
     * Cursor-based album list: shows a loading view, lets AlbumCollection load asynchronously,
     * then swaps in the cursor and hides the loading view, or clears the adapter on reset.
     */
    private void initOptAlbum(View contentView, Bundle bundle) {

        LogUtil.e(TAG, "initOptAlbum");

        showProcessView(false, "", false, false, false, "即将呈现", null);
        ListView lv_album = (ListView) contentView.findViewById(R.id.lv_album);

        mOptAlbumsAdapter = new AlbumsAdapter(getActivity(), null, false);
        lv_album.setAdapter(mOptAlbumsAdapter);
        mAlbumCollection.onCreate(getActivity(), new AlbumCollection
                .AlbumCallbacks() {

            @Override
            public void onAlbumLoad(final Cursor cursor) {
                mOptAlbumsAdapter.swapCursor(cursor);
                removeProcessView();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cursor.moveToPosition(mAlbumCollection.getCurrentSelection());
                        Album.valueOf(cursor);
                    }
                });

            }


            @Override
            public void onAlbumReset() {

                removeProcessView();
                mOptAlbumsAdapter.swapCursor(null);
            }
        });
        // Restored before loadAlbums so the saved current selection is in place for the first
        // load.
        mAlbumCollection.onRestoreInstanceState(bundle);
        mAlbumCollection.loadAlbums();

        lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到相册中
                mAlbumCollection.setStateCurrentSelection(position);
                Album album = Album.valueOf(mOptAlbumsAdapter.getCursor());

                if (album.isAll()) {
                    // For the combined album the capture count is added before it is opened.
                    album.addCaptureCount();
                }
                onAlbumSelected(album);
            }
        });

    }

    /**
     * Loads albums through AlbumManager; when the host asks to jump into an album, the first album
     * opens at once, yet the list is still built beneath it.
     */
    private void initAlbum(final View v) {

        LogUtil.e(TAG, "initAlbum");
        AlbumManager.getInstance().loadAlbum(null, getActivity(), false, new IAlbumTaskCallback() {
            @Override
            public void postAlbumList(@Nullable LinkedList<AlbumInfo> albumInfos) {
                if (pickerActivity != null && pickerActivity.isJumpAlbum() && albumInfos != null && albumInfos.size() > 0) {
                    AlbumInfo albumInfo = albumInfos.get(0);
                    int albumId = albumInfo.id;
                    CtripBaseFragment savePicFragmen2t = getPicChoiceFragment(albumId, selectImages, BaseAlbumFragment.this, albumInfo.displayName);
                    CtripFragmentExchangeController.addFragment(getActivity()
                            .getSupportFragmentManager(), savePicFragmen2t, savePicFragmen2t.getTagName());
                }
                // albumInfos may be null here; an empty list is used instead.
                if (albumInfos == null) {
                    albumInfos = new LinkedList<AlbumInfo>();
                }
                LogUtil.e(TAG, "initAlbum list.size==" + albumInfos.size());

                // Kept for reFreshSelectImages, which iterates these same objects.
                mAlbumInfos = albumInfos;
                mAlbumAdapter = new AlbumAdapter(getActivity(), mAlbumInfos);
                ListView lv_album = (ListView) v.findViewById(R.id.lv_album);
                lv_album.setAdapter(mAlbumAdapter);
                lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        LogUtil.e(TAG, "setOnItemClickListener==000000");
                        // Clicks after the fragment has left its activity are ignored, since
                        // opening a fragment needs the activity's fragment manager.
                        if (getActivity() == null) {
                            return;
                        }
                        LogUtil.e(TAG, "setOnItemClickListener==111111");
                        AlbumInfo albumInfo = (AlbumInfo) mAlbumAdapter.getItem(position);
                        int albumId = albumInfo.id;
                        LogUtil.e(TAG, "setOnItemClickListener albumId==" + albumId);
                        LogUtil.e(TAG, "setOnItemClickListener albumId==" + albumInfo.displayName);

                        CtripBaseFragment savePicFragmen2t = getPicChoiceFragment(albumId, selectImages, BaseAlbumFragment.this, albumInfo.displayName);
                        CtripFragmentExchangeController.addFragment(getActivity()
                                .getSupportFragmentManager(), savePicFragmen2t, savePicFragmen2t.getTagName());

                    }
                });
            }
        });

    }

    /**
     * The title is bound before albums load; the camera path is restored only when the saved state
     * actually holds it.
     */
    @Override
    public View initView(View parentView, ViewGroup container, Bundle savedInstanceState) {
        View v = layoutInflater().inflate(android.bookingcar.zuchebao.R.layout.common_gs_itinerary_album, null);

        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_VALUE")) {
            mCameraImagePath = ArgumentsUtil.getString(savedInstanceState, "KEY_VALUE", "");
        }
        initTitle(v);

        initAlbum(v);

        return v;
    }

    /**
     * Looks up the title views and attaches the back and camera click handlers.
     */
    private void initTitle(View view) {

        itinerary_title_view = (RelativeLayout) view.findViewById(android.bookingcar.zuchebao.R.id.itinerary_title_view);
        itinerary_title_back = (RelativeLayout) view.findViewById(android.bookingcar.zuchebao.R.id.itinerary_title_back);
        itinerary_title_text = (TextView) view.findViewById(android.bookingcar.zuchebao.R.id.itinerary_title_text);
        itinerary_right = (RelativeLayout) view.findViewById(android.bookingcar.zuchebao.R.id.itinerary_right);
        itinerary_left_text = (TextView) view.findViewById(android.bookingcar.zuchebao.R.id.itinerary_left_text);
        itinerary_right_icon = (ImageView) view.findViewById(android.bookingcar.zuchebao.R.id.itinerary_right_icon);

        itinerary_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UBTLogUtil.logAction("c_back", null);
                Intent data = new Intent();
                // Going back reports RESULT_OK with size 0 and position -1, signalling nothing was
                // chosen, before the host runs its back handling.
                data.putExtra("size", 0);
                data.putExtra("position", -1);
                getActivity().setResult(Activity.RESULT_OK, data);
                pickerActivity.backEvents();
            }
        });

        itinerary_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UBTLogUtil.logAction("c_photo", null);
                // Both permissions are requested together, and startCamera runs as soon as CAMERA
                // is granted.
                String[] permissionArrays = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                checkPermissions(permissionArrays);

            }
        });

    }

    /**
     * Caches the host activity, the mask URL (empty when there are no arguments) and a
     * self-reference for permission requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pickerActivity = (ImagePickerActivity) getActivity();
        this.mCameraPortraitUrl = getArguments() != null ? getArguments().getString("PARAM_CAMERA_MASK_IMAGE_URL") : "";
        this.mfragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the album loader release its resources along with the fragment.
        this.mAlbumCollection.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("KEY_VALUE", mCameraImagePath);
        }
        // Album selection state is saved alongside the camera path before the superclass saves its
        // own.
        this.mAlbumCollection.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a 35×25 dp camera icon with a 10 px right margin inside a LinearLayout and installs
     * it as the title view's button at 55×30.
     */
    private void setCameraBtn(CtripTitleView titleView) {

        View cameraView = new View(getActivity());
        cameraView.setBackgroundResource(android.bookingcar.zuchebao.R.drawable.common_icon_itinerary_album_camera);

        LinearLayout layout = new LinearLayout(getActivity());

        int d5 = DeviceInfoUtil.getPixelFromDip(getResources().getDisplayMetrics(), 35);
        int d6 = DeviceInfoUtil.getPixelFromDip(getResources().getDisplayMetrics(), 25);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d5, d6);
        params.setMargins(0, 0, 10, 0);
        params.gravity = Gravity.CENTER;
        layout.addView(cameraView, params);

        titleView.setTitleBtnView(layout, 55, 30);

    }

    /**
     * Acts only on RESULT_OK for REQUEST_CAMERA; every other result goes straight to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAMERA) {
            if (StringUtil.emptyOrNull(mCameraImagePath)) {
                cameraCallBack("");
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            File file = new File(mCameraImagePath);
            // A missing output file means the shot failed; this branch shows a toast and returns
            // without calling the superclass.
            if (!file.exists()) {
                CommonUtil.showToast("照相失败");
                return;
            }
            try {

                // The media-scanner broadcast makes the new photo visible to gallery queries, so
                // it can appear in the albums.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = FileUtil.getFileUri(file);
                intent.setData(uri);
                getActivity().sendBroadcast(intent);

                // The cached coordinates are written into the photo's EXIF data before the path is
                // delivered; any failure shows the failure toast instead of calling
                // cameraCallBack.
                ExifHelper.saveLatLngIntoExif(mCameraImagePath, CTLocationUtil.getCachedLatitude(), CTLocationUtil.getCachedLongitude());
                cameraCallBack(mCameraImagePath);

            } catch (Throwable e) {
                CommonUtil.showToast("照相失败");
                e.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
