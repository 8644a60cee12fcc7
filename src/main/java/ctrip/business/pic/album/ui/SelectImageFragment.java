/*
 * Shows the device's images in a four-column grid, loads them page by page as the user scrolls,
 * and keeps the user's picks in the host activity's AlbumConfig.checkedImages. Grid taps toggle
 * selection or open a preview. The next button hands the selection to an edit page, a crop or
 * upload path, or a background HandlerThread that builds thumbnails and compressed copies and
 * posts the list back through mHandler. The camera tile requests permissions and then starts a
 * custom, mask, filter or system camera. onActivityResult sends each camera, crop, edit and
 * take-photo-preview result on to the next step or to the host PicSelectActivity.
 */
package ctrip.business.pic.album.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ctrip.android.basebusiness.camera.CtripCameraActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.commoncomponent.R;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.commoncomponent.util.CCLogUtil;
import ctrip.business.pic.album.CameraStartManager;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumManager;
import ctrip.business.pic.album.filter.STLicenseUtils;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.TakePhotoResultInfo;
import ctrip.business.pic.album.task.IAlbumTaskCallback;
import ctrip.business.pic.album.task.IImageTaskCallback;
import ctrip.business.pic.album.ui.adapter.ImageGridAdapter;
import ctrip.business.pic.album.ui.base.AlbumBaseFragment;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.AIbumInfoUtil;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.AlbumThemeUtils;
import ctrip.business.pic.album.utils.ArgumentsUtil;
import ctrip.common.util.CheckDoubleClick;
import ctrip.business.pic.album.utils.CustomGridLayoutManager;
import ctrip.common.util.ExifHelper;
import ctrip.business.pic.album.utils.SpaceItemDecoration;
import ctrip.business.pic.cropper.CropImageViewActivity;
import ctrip.business.pic.edit.CTImageEditConfig;
import ctrip.business.pic.edit.CTImageEditManger;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Must be hosted by PicSelectActivity: getAlbumConfig, getLogBaseMap and initView all cast
 * getActivity() to it, and results and cancels are delivered through its imageSelected,
 * onImagePickerSelected and imageSelectedCancel methods.
 */
public class SelectImageFragment extends AlbumBaseFragment {

    /**
     * Request code for the system camera intent started in startCamera; its result is read back
     * from the file at mCameraImagePath, not from the returned Intent.
     */
    private static final int REQUEST_CAMERA = 999;
    /**
     * 相机作图，拍照
     */
    public static final int REQUEST_FILTER_CAMERA = 9999;
    /**
     * Message codes handled by mHandler. Callers also send -1, which no case matches, so it falls
     * to the default branch and only removes the loading view.
     */
    private static final int WHAT_MSG_RESULT = 1;
    private static final int WHAT_MSG_START = 0;
    private static final int WHAT_MSG_EXCEPTION = 3;
    private static final int WHAT_MSG_INIT_PUP = 4;

    /**
     * Bundle key under which onSaveInstanceState stores mCameraImagePath, so the capture path is
     * restored in initView if the fragment is recreated while the camera app is open.
     */
    private static final String BundleKey_VALUE = "KEY_VALUE";
    private static final String TAG = "SelectImageFragment";

    private RecyclerView pic_select_image_recycler;
    private SwipeRefreshLayout pic_select_image_refresh;
    private RelativeLayout pic_select_choose;
    private TextView pic_select_album_name;
    private IconFontView pic_select_album_arrow;
    private RelativeLayout pic_select_choose_album;
    private RelativeLayout pic_select_choose_title_back;
    private AlbumsPopWindow albumsPopWindow;
    private LinearLayout pic_select_next;
    private TextView pic_select_next_text;
    /**
     * Parameters and controller for the "original image" toggle; its current state is copied into
     * every result and into each preview fragment's arguments.
     */
    private OriginImageHooker.OriginImageParams originImageParams;
    private OriginImageHooker originImageHooker;
    /**
     * Set to this in onCreate, which runs before initView, so the storage permission request made
     * in initView already has a fragment to attach to.
     */
    private Fragment mfragment;

    /**
     * Every media item loaded so far for the current album, with pages appended in order. When the
     * camera tile is shown, grid position p maps to index p - 1 (see getRelPositionInListView).
     */
    protected ArrayList<ImageInfo> images = new ArrayList<>();
    /**
     * Album whose media is loaded; 0 is used when no album is chosen (the initial all-pictures
     * load), otherwise the chosen AlbumInfo.id.
     */
    private int albumId = 0;
    /**
     * Bound to the looper of the thread that creates the fragment. selectResult, the permission
     * callbacks and the album loader post here so that UI work and delivery run on that thread
     * instead of the worker.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MSG_START:
                    if (getActivity() != null) {
                        // Shows the loading view while selectResult runs; the getActivity() check
                        // skips it once the fragment is detached.
                        showProcessView(false, "", false, false, false, "", null);
                    }
                    break;
                // msg.obj is the list built by selectResult; it is handed to the activity, which
                // is then finished.
                case WHAT_MSG_RESULT:
                    ArrayList<ImagePickerImageInfo> images = new ArrayList<>();
                    images = (ArrayList<ImagePickerImageInfo>) msg.obj;
                    selectActivity.imageSelected(images);
                    selectActivity.finish();
                    break;
                case WHAT_MSG_INIT_PUP:
                    // Sent by preloadAlbumList once albums arrive; until init runs, showPopWindow
                    // ignores taps on the album title.
                    if (albumsPopWindow != null && mAlbumInfos != null) {
                        albumsPopWindow.init(mAlbumInfos);
                    }
                    break;
                case WHAT_MSG_EXCEPTION:
                    // Shared failure path for denied or empty permission results, an empty
                    // force-upload selection and exceptions in selectResult.
                    removeProcessView();
                    CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getFetchImageFailData()));
                    break;

                default:
                    // Reached by the -1 messages that camera, crop, edit and preview launches send
                    // to clear any loading view.
                    removeProcessView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Absolute file path the system camera was told to write to; set in startCamera right before
     * the intent is built.
     */
    private String mCameraImagePath;
    private ImageGridAdapter gridAdapter;// 图片adapter
    private PicSelectActivity selectActivity;

    /**
     * Paging state: PAGE_INDEX is the next page to ask for and is advanced in postMedia, COUNT_NUM
     * is the total the loader reports, and PAGE_NUM is used only in loadData's stop check.
     */
    private int PAGE_INDEX = 0;
    protected int COUNT_NUM = 0;
    private int PAGE_NUM = 50;
    private int completeCount = 0;
    /**
     * Last grid position visible when scrolling last changed state; used to decide when to load
     * the next page.
     */
    private int mLastVisibleItemPosition = 0;
    /**
     * Worker thread created for each normal next step; selectResult runs on its looper.
     */
    private HandlerThread thread;
    /**
     * True when only one image may be picked; initView then hides the next button.
     */
    private boolean isMaxConutOne = false;
    /**
     * callTimestamp is taken in onCreate and hasCallTime makes callTime report the open time just
     * once per instance.
     */
    private long callTimestamp;
    private boolean hasCallTime;
    /**
     * When false the grid's first cell is the camera tile, which shifts every image position by
     * one.
     */
    private boolean isHideTakePhoto;

    @Override
    public View initView(View containerView, ViewGroup savedContainerView, Bundle savedInstanceState) {
        View view;

        view = layoutInflater().inflate(R.layout.common_select_image_fragment, null);
        if (savedInstanceState != null && savedInstanceState.containsKey(BundleKey_VALUE)) {
            // An empty string default keeps mCameraImagePath non-null, so the REQUEST_CAMERA
            // branch sees it as empty rather than failing.
            mCameraImagePath = ArgumentsUtil.getString(savedInstanceState, BundleKey_VALUE, "");
        }
        isHideTakePhoto = getAlbumConfig().isHideTakePhoto();
        isMaxConutOne = getAlbumConfig().getMaxCount() == 1;
        initView(view);
        // Must follow initView(view), which creates gridAdapter and finds the buttons that
        // initEvents attaches listeners to.
        initEvents();
        // 原图
        originImageParams = new OriginImageHooker.OriginImageParams();
        // The preview click opens PicPreViewFragment over a copy of only the checked images, not
        // the whole grid.
        originImageParams
                .setSelectColor(getAlbumConfig().getThemecolor())
                .setItemView(view)
                .setOnPreViewClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PicPreViewFragment fragment = getPicPreViewFragmentForSelectImage();
                        CtripFragmentExchangeController.addFragment(selectActivity.getSupportFragmentManager(), fragment,
                                "PicPreViewFragment");
                    }
                }).setShowOriginImageAction(getAlbumConfig().isShowOriginImageAction());
        originImageHooker = new OriginImageHooker(originImageParams);
        return view;
    }

    @SuppressLint("WrongConstant")
    private boolean checkHasPermissions(String permision) {
        return PermissionChecker.checkSelfPermission(selectActivity, permision) == PackageManager.PERMISSION_GRANTED;
    }

    void uploadImage(ArrayList<String> imageNativePaths, String buChannel, boolean isPublic, boolean isNeedPicInfo) {

    }

    private void initView(View view) {
        // Cached here; the other methods use this field instead of calling getActivity() again.
        selectActivity = (PicSelectActivity) getActivity();

        pic_select_choose_title_back = view.findViewById(R.id.pic_select_choose_title_back);
        pic_select_album_name = view.findViewById(R.id.pic_select_album_name);
        pic_select_album_name.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getAllPicData()));
        pic_select_album_arrow = view.findViewById(R.id.pic_select_album_arrow);
        // The back arrow is shown only in IMG view mode; otherwise it keeps its layout visibility.
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.IMG) {
            pic_select_choose_title_back.setVisibility(View.VISIBLE);
        }
        pic_select_choose = view.findViewById(R.id.pic_select_choose);
        pic_select_choose_album = view.findViewById(R.id.pic_select_choose_album);
        pic_select_next = view.findViewById(R.id.pic_select_next);
        pic_select_next_text = view.findViewById(R.id.pic_select_next_text);
        albumsPopWindow = view.findViewById(R.id.pic_album_popView);
        albumsPopWindow.setVisibility(View.GONE);
        pic_select_next_text.setText("" + getAlbumConfig().getNextText());
        // Selections passed in with the config are shown at once; for example two checked images
        // and next text "Next" give an enabled button labelled "Next(2)". reFreshSelectData
        // applies the same rule after each change.
        if (getAlbumConfig().checkedImages.size() > 0) {
            pic_select_next.setClickable(true);
            AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4, null, pic_select_next);
            pic_select_next_text.setText(getAlbumConfig().getNextText() + "(" + getAlbumConfig().checkedImages.size() + ")");
            pic_select_next_text.setTextColor(AlbumThemeUtils.THEME_BG_COLOR);

        }else{
            AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4, AlbumThemeUtils.THEME_DISABLE_COLOR, pic_select_next);
            pic_select_next_text.setTextColor(AlbumThemeUtils.THEME_DISABLE_TEXT_COLOR);
        }
        // In single-selection mode the next button is hidden.
        if (isMaxConutOne) {
            pic_select_next.setVisibility(View.GONE);
        }

        pic_select_image_refresh = view.findViewById(R.id.pic_select_image_refresh);
        pic_select_image_recycler = view.findViewById(R.id.pic_select_image_recycler);
        // Kept invisible until the first page arrives; postMedia makes it visible.
        pic_select_image_recycler.setVisibility(View.INVISIBLE);
        gridAdapter = new ImageGridAdapter(selectActivity, getAlbumConfig());
        //        设置item移动动画为null
        pic_select_image_recycler.setItemAnimator(null);
        //将此项设置为true能提高性能。当改变内容不会改变RecyclerView的布局大小时，就可以设置为true了
        pic_select_image_recycler.setHasFixedSize(true);
        //       设置item的缓存数量
        pic_select_image_recycler.setItemViewCacheSize(20);
        pic_select_image_recycler.setDrawingCacheEnabled(true);
        pic_select_image_recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Pull to refresh is switched off; more pages come only from the scroll listener and the
        // preview's onLoadMore.
        pic_select_image_refresh.setEnabled(false);
        // Four columns, laid out vertically, not reversed.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(selectActivity, 4, GridLayoutManager.VERTICAL, false); // 宫格
        pic_select_image_recycler.setLayoutManager(layoutManager);
        pic_select_image_recycler.setAdapter(gridAdapter);
        RecyclerView.ItemDecoration spacingItemDecoration = new SpaceItemDecoration(selectActivity, 1);
        pic_select_image_recycler.addItemDecoration(spacingItemDecoration);
        pic_select_image_recycler.addOnScrollListener(monScrollListener);

        // Nothing is loaded until both storage permissions are granted. On success the loading
        // view is shown and, 200 ms later, the first page of all pictures and the album list are
        // requested.
        CTPermissionHelper.requestPermissionsByFragment(mfragment,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, true, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissionStrings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        // A null or empty result is treated like a denial and shows the
                        // fetch-failed toast.
                        if (permissionStrings == null || permissionStrings.length <= 0 || permissionResults == null || permissionResults.length <= 0) {
                            mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                            return;
                        }
                        if (checkHasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE) && checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showProcessView(false, "", false, false, false, "", null);
                            pic_select_image_refresh.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadPicData(null);
                                    preloadAlbumList();
                                }
                            }, 200);
                        } else {
                            mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                        }
                    }

                    @Override
                    public void onPermissionsError(String s, String[] permissionStrings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        LogUtil.e(TAG, "requestPermissionsByFragment error. " + s);
                        mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                    }
                });

    }

    private void initEvents() {
        // 后退
        pic_select_choose_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackEvents();
            }
        });
        // 相册列表
        pic_select_choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(TAG, "initEvents pic_select_choose_album==");
                showPopWindow();
            }
        });
        // 下一步
        pic_select_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are dropped so one tap cannot start the next step twice.
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                // With no checked images the button only shows a toast, even though it may still
                // be clickable.
                if (getAlbumConfig().checkedImages.size() <= 0) {
                    CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getSelectImageToastData()));
                } else {
                    nextStep();
                    UBTLogUtil.logTrace("o_img_icloud", getLogBaseMap());
                }
            }
        });
        // 选择图片
        gridAdapter.setItemClickListener(new ImageGridAdapter.ItemClickListener() {
            @Override
            public void select(int position, View v) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                selectPic(position);
            }

            @Override
            public void doCamera(int position, View v) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }

                Map<String, Object> infoObj = getLogBaseMap();
                infoObj.put("mode", "picture");
                UBTLogUtil.logAction("c_album_photo", infoObj);
                // 将启动相机放到权限回调中
                CTPermissionHelper.requestPermissionsByFragment(mfragment,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, true, new CTPermissionHelper.CTPermissionCallback() {
                            @Override
                            public void onPermissionCallback(String[] permissionStrings, CTPermissionHelper.PermissionResult[] permissionResults) {
                                if (permissionStrings == null || permissionStrings.length <= 0 || permissionResults == null || permissionResults.length <= 0) {
                                    //  多权限返回 将初始化的一些loading等界面消除
                                    mHandler.sendEmptyMessage(-1);
                                    return;
                                }
                                if (checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && checkHasPermissions(Manifest.permission.CAMERA)) {
                                    startCamera();
                                    LogUtil.d(TAG, "startCamera[1]==");
                                } else {
                                    //  多权限返回 将初始化的一些loading等界面消除
                                    mHandler.sendEmptyMessage(-1);
                                }
                            }

                            @Override
                            public void onPermissionsError(String s, String[] permissionStrings, CTPermissionHelper.PermissionResult[] permissionResults) {
                                LogUtil.e(TAG, "requestPermissionsByFragment error. " + s);
                                mHandler.sendEmptyMessage(-1);
                            }
                        });
            }

            @Override
            public void open(int position, View container, String allPath) {
                Map<String, Object> infoObj;
                PicPreViewFragment fragment;

                infoObj = getLogBaseMap();
                infoObj.put("mode", "picture");
                UBTLogUtil.logAction("c_img_click", infoObj);
                // Unsupported formats show a toast and are not previewed.
                if (!AIbumInfoUtil.isSupportImg(allPath)) {
                    CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getUnspportImageData()));
                    return;
                }
                // A preview is added only when none is already on the stack, so quick taps cannot
                // stack several previews.
                if (getPreviewFragment() == null) {
                    fragment = getPicPreViewFragment(position, container);
                    CtripFragmentExchangeController.addFragment(selectActivity.getSupportFragmentManager(), fragment,
                            "PicPreViewFragment");
                }
            }
        });
    }

    private PicPreViewFragment getPreviewFragment() {
        // Finds the open preview by its tag; returns null when the activity or fragment manager is
        // gone, or the tagged fragment is of another type.
        PicPreViewFragment fragment;
        Fragment currentFragment;
        if (selectActivity == null || getActivity() == null || selectActivity.getSupportFragmentManager() == null) {
            return null;
        }
        currentFragment = selectActivity.getSupportFragmentManager().findFragmentByTag("PicPreViewFragment");
        if (currentFragment != null && (currentFragment instanceof PicPreViewFragment)) {
            fragment = (PicPreViewFragment) currentFragment;
            return fragment;
        }
        return null;
    }

    private void selectPic(int position) {
        // Grid position to list index; for example, with the camera tile shown, tapping cell 5
        // selects images[4].
        int realPos = getRelPositionInListView(position);
        LogUtil.e("SelectImageFragment", "selectPic position==" + position);
        LogUtil.e("SelectImageFragment", "selectPic realPos==" + realPos);

        ImageInfo infoObj = images.get(realPos);
        // --------- 更新界面 记住位置 ---------
        infoObj.position = position;

        // 不支持的图片格式
        if ((realPos < images.size()) && (!AIbumInfoUtil.isSupportImg(infoObj.allPath))) {
            CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getUnspportImageData()));
            return;
        }
        // Tapping a checked image unchecks it and redraws its cell; tapping an unchecked one adds
        // it only while below the limit.
        if (getAlbumConfig().hasContains(infoObj)) {
            getAlbumConfig().removeImage(infoObj);
            gridAdapter.notifyItemChanged(position);
        } else if (!getAlbumConfig().hasContains(infoObj)) {
            // For example with maxCount 9 and nine checked, the tenth tap only shows the limit
            // toast and nothing is added.
            if (getAlbumConfig().checkedImages.size() >= getAlbumConfig().getMaxCount()) {
                CommonUtil.showToast(getMaxTip());
                return;
            }
            getAlbumConfig().checkedImages.add(infoObj);
            Map<String, Object> infoObj2 = getLogBaseMap();
            infoObj2.put("mode", "picture");
            UBTLogUtil.logTrace("c_album_choose", infoObj2);
        }
        // Updates the next button, the original-image count and the number badges for the new
        // selection.
        reFreshSelectData(getAlbumConfig().checkedImages);
    }

    public String getMaxTip() {
        // The language text is used as a format string with the max count as its one argument.
        String text = ComponentLanguageManager.getLanguageText(ComponentLanguageData.getSpportMaxNumData());
        String maxTip = String.format(text, getAlbumConfig().getMaxCount());
        return maxTip;
    }

    private void showPopWindow() {
        long loadingTime;
        long startTime = System.currentTimeMillis();
        // Taps are ignored until preloadAlbumList's result has initialized the popup.
        if (!albumsPopWindow.isInit()) {
            return;
        }
        // Toggles the album list; the icon-font code on the arrow flips between its two states.
        if (albumsPopWindow.getVisibility() == View.VISIBLE) {
            // 箭头旋转 用的是字体
            pic_select_album_arrow.setCode("\ue945");
            albumsPopWindow.setVisibility(View.GONE);
        } else {
            albumsPopWindow.setVisibility(View.VISIBLE);
            // 箭头旋转 用的是字体
            pic_select_album_arrow.setCode("\ue946");
            albumsPopWindow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String currentAlbumName;
                    AlbumInfo albumInfo;
                    // The current album is matched by its display name, so picking the album
                    // already shown reloads nothing.
                    currentAlbumName = pic_select_album_name.getText().toString();
                    albumInfo = mAlbumInfos.get(position);
                    pic_select_album_arrow.setCode("\ue945");
                    // 如果和当前一致不需要刷新
                    if (currentAlbumName.equals(albumInfo.displayName)) {
                        return;
                    }
                    // Shows the new name and reloads from page 0 of that album through
                    // loadPicData.
                    pic_select_album_name.setText("" + albumInfo.displayName);
                    loadPicData(albumInfo);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    pic_select_album_arrow.setCode("\ue945");
                    albumsPopWindow.setVisibility(View.GONE);
                }
            });
            // Time spent inside this method only, logged with the album-change action.
            loadingTime = System.currentTimeMillis() - startTime;
            Map<String, Object> infoObj = getLogBaseMap();
            infoObj.put("mode", "picture");
            infoObj.put("loadingtime", loadingTime);
            UBTLogUtil.logAction("c_album_change", infoObj);
        }
    }

    /**
     * 下一步
     */
    private void nextStep() {
        // 是否允许对图片进行批量编辑
        if (getAlbumConfig().getMultipleImagesEditConfig() != null) {
            // A multiple-images edit config takes priority over crop, upload and normal return:
            // the checked list goes to the activity's edit page.
            removeProcessView();
            if (selectActivity != null) {
                selectActivity.openMultipleImagesEditPage((List) getAlbumConfig().checkedImages);
            }
            return;
        }
        // 判断是否是强制上传相册
        if (getAlbumConfig().isForceUpload() == 1) {
            // 强制上传相册单图
            if (getAlbumConfig().checkedImages != null && getAlbumConfig().checkedImages.size() > 0) {
                // 判断用户有没有设置裁剪
                if (getAlbumConfig().getCutConfig() != null && getAlbumConfig().checkedImages.size() == 1) {
                    // Force upload with a crop config and exactly one image crops it first; the
                    // crop result comes back with request code 291.
                    cropImage(getAlbumConfig().checkedImages.get(0).allPath, false);
                } else {// 没有设置直接上传
                    // Otherwise each checked image's allPath is collected and passed to
                    // uploadImage with the channel, public and pic-info settings.
                    ArrayList<String> alImages = new ArrayList<>();
                    for (ImageInfo info : getAlbumConfig().checkedImages) {
                        alImages.add(info.allPath);
                    }
                    uploadImage(alImages, getAlbumConfig().getBuChannel(), getAlbumConfig().isPublic(), getAlbumConfig().isNeedPicInfo());
                }
            } else {
                // Force upload with no checked images takes the failure path.
                mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
            }
        } else {
            LogUtil.e(TAG, "获取图片==");
            // Normal return: the loading view is shown and selectResult runs on a fresh
            // HandlerThread so thumbnail and compression work stays off the handler's thread.
            mHandler.sendEmptyMessage(WHAT_MSG_START);
            thread = new HandlerThread("pic");
            thread.start();
            Handler han = new Handler(thread.getLooper());
            han.post(new Runnable() {

                @Override
                public void run() {
                    selectResult();
                }
            });
        }
    }

    /**
     * 裁剪图片业务
     *
     * @param path
     * @param isFromCamera
     */
    private void cropImage(String path, boolean isFromCamera) {
        Intent intent;
        // Request code 291 is handled by the crop branch of onActivityResult; the whole
        // AlbumConfig travels with the intent.
        intent = new Intent(selectActivity, CropImageViewActivity.class);
        intent.putExtra("image-path", path);
        intent.putExtra("crop-iscamera", isFromCamera);
        intent.putExtra("AlbumConfig", getAlbumConfig());
        startActivityForResult(intent, 291);
        // Clears the loading view once the crop screen has been launched.
        mHandler.sendEmptyMessage(-1);
    }

    // 跳转到图片编辑页面
    private void editImage(ImageInfo infoObj) {
        String path;
        CTImageEditConfig config;
        // An earlier edit result is preferred over the gallery file, so edits build on the edited
        // copy.
        path = StringUtil.isNotEmpty(infoObj.editPath) ? infoObj.editPath : infoObj.allPath;
        CTImageEditImageModel ctImageEditImageModel = new CTImageEditImageModel();
        ctImageEditImageModel.setOrgImagePath(path);
        List<CTImageEditImageModel> list = new ArrayList<>();
        list.add(ctImageEditImageModel);
        // One-image edit session with clip, doodle, mosaic and text enabled; result code 295
        // matches the edit branch of onActivityResult.
        config = new CTImageEditConfig.Builder().setImages(list)
                .enableClip()
                .enableDoodle()
                .enableMosaic()
                .enableText()
                .setRawImageFromCamera(true)
                .setResultCode(295)
                .build();
        CTImageEditManger.open(this, config);
        mHandler.sendEmptyMessage(-1);
    }

    /**
     * Runs on the worker thread started by nextStep and turns every checked ImageInfo into an
     * ImagePickerImageInfo with source, thumbnail and compressed paths, dates and the
     * original-image flag.
     */
    private void selectResult() {
        ImagePickerImageInfo photoObj;
        ArrayList<ImagePickerImageInfo> alObjs = new ArrayList<ImagePickerImageInfo>();
        try {
            for (ImageInfo infoObj : getAlbumConfig().checkedImages) {
                photoObj = new ImagePickerImageInfo();
                photoObj.selectOriginImage = originImageHooker.isChooseOriginImage();
                // Source file: the edited copy when editPath is set, otherwise the gallery file.
                photoObj.originImagePath = StringUtil.emptyOrNull(infoObj.editPath) ? infoObj.allPath : infoObj.editPath;
                String fileName = AlbumGalleryHelper.getFileName(photoObj.originImagePath);
                // Output names are the source name from AlbumGalleryHelper.getFileName with a
                // "thumbnail_" or "scaled_" prefix, inside
                // PicSelectActivity.PICSELECT_TEMPFOLDER_PATH.
                String pathNametWithFolder = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + "/" + "thumbnail_" + fileName;
                String pathNamet = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + "/" + "scaled_" + fileName;
                try {
                    // The "im" channel uses AIbumImageUtils' thumbnail maker, every other channel
                    // ImagePickerUtil's with size 100.
                    if (!StringUtil.emptyOrNull(getAlbumConfig().getBuChannel()) && getAlbumConfig().getBuChannel().equals("im")) {
                        photoObj.thumbnailPath = AIbumImageUtils.createThumbnail(photoObj.originImagePath,
                                pathNametWithFolder);
                    } else {
                        photoObj.thumbnailPath = ImagePickerUtil.createThumbnail(photoObj.originImagePath,
                                pathNametWithFolder, 100);
                    }
                    // The compressed copy is capped by maxReturnImageFileSize; per the method's
                    // name the source path is returned if compression fails.
                    photoObj.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(photoObj.originImagePath,
                            pathNamet,
                            getAlbumConfig().getMaxReturnImageFileSize());
                } catch (Throwable throwable) {
                    // A failure for one image is printed and that image is still added, with
                    // thumbnailPath or imagePath left unset.
                    throwable.printStackTrace();
                }
                // 创建时间和修改时间从所选照片复制，下面修改同理
                photoObj.creationDate = infoObj.createTime;
                photoObj.modificationDate = infoObj.modifiedTime;
                alObjs.add(photoObj);
            }
            LogUtil.e(TAG, "获取图片==获取缩略图完成" + alObjs.size());
            // 判断用户有没有设置裁剪
            if (getAlbumConfig().getCutConfig() != null && alObjs.size() == 1) {
                if (alObjs.size() > 0) {
                    cropImage(alObjs.get(0).originImagePath, false);
                }
            } else { // 没有设置直接返回
                LogUtil.e(TAG, "获取图片==回调" + alObjs.size());
                // The list crosses back to mHandler's thread, where WHAT_MSG_RESULT delivers it
                // and finishes the activity.
                Message msg = new Message();
                msg.what = WHAT_MSG_RESULT;
                msg.obj = alObjs;
                mHandler.sendMessage(msg);
            }
        } catch (Throwable e) {
            // Any failure outside the per-image try shows the failure toast and stops the worker
            // thread; errors from quit itself are ignored.
            LogUtil.e(TAG, "获取图片==获取缩略图完成");
            LogUtil.e(TAG, "获取图片==获取缩略图完成" + e);
            e.printStackTrace();
            mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
            try {
                thread.quit();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * 拍照完成后的处理
     *
     * @param path
     * @param isFromCamera
     */
    public void cameraCallBack(String path, boolean isFromCamera) {
        // Handles a finished photo. In order: the activity's filterCameraForImagesEdit may consume
        // it; a crop config sends it to cropping; a take-photo preview config plus isFromCamera
        // opens the preview; edit permission opens the editor; otherwise it is delivered or
        // uploaded.
        TakePhotoResultInfo result = new TakePhotoResultInfo();
        long curTime = System.currentTimeMillis();
        // Creation and modification dates are both the time of this call, not values read from the
        // file.
        result.setCreationDate(curTime);
        result.setModificationDate(curTime);
        result.setOriginalImagePath(path);
        // 此处返回的是相机原始图片(可能比较大)
        result.setCameraImagePath(path);
        // 当filterCameraForImagesEdit返回true时，这里不再继续处理
        if (selectActivity.filterCameraForImagesEdit(result)) {
            return;
        }

        if (getAlbumConfig().getCutConfig() != null) {
            cropImage(path, true);
            return;
        }
        boolean toImageTakePreView = false;
        // 判断是否需要跳转到照片预览界面（只有拍照的时候，需要执行跳转）
        if (getAlbumConfig().getImageTakePreConfig() != null && isFromCamera) {
            toImageTakePreView = true;
        }
        // 判断是否跳转编辑页
        if (getAlbumConfig().isCanEditImage() && !StringUtil.emptyOrNull(path) && !toImageTakePreView) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.allPath = (path);
            editImage(imageInfo);
            return;
        }
        if (toImageTakePreView) {
            toTakePhotoPreview(path);
        } else {
            // 进一步整理，比如生成缩略图等步骤
            ArrayList<ImagePickerImageInfo> alObjs = new ArrayList<>();
            ImagePickerImageInfo photoObj = new ImagePickerImageInfo();
            photoObj.originImagePath = path;
            photoObj.selectOriginImage = originImageHooker.isChooseOriginImage();
            String fileName = AlbumGalleryHelper.getFileName(path);
            String pathNametWithFolder = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + "thumbnail_" + fileName;
            String pathNamet = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + "scaled_" + fileName;
            // forceUpload 0: builds thumbnail and compressed copy on the calling thread, then
            // delivers the single item and finishes the activity.
            if (getAlbumConfig().isForceUpload() == 0) {
                try {
                    photoObj.thumbnailPath = ImagePickerUtil.createThumbnail(photoObj.originImagePath,
                            pathNametWithFolder, 100);
                    photoObj.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(photoObj.originImagePath,
                            pathNamet,
                            getAlbumConfig().getMaxReturnImageFileSize());

                    photoObj.isFromCamera = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // 创建时间和修改时间从所选照片复制，下面修改同理
                photoObj.creationDate = curTime;
                photoObj.modificationDate = curTime;
                alObjs.add(photoObj);
                mHandler.sendEmptyMessage(-1);
                selectActivity.imageSelected(alObjs);
                selectActivity.finish();
            } else if (getAlbumConfig().isForceUpload() == 1) {
                try {
                    photoObj.thumbnailPath = ImagePickerUtil.createThumbnail(photoObj.originImagePath,
                            pathNametWithFolder, 100);
                    photoObj.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(photoObj.originImagePath,
                            pathNamet,
                            getAlbumConfig().getMaxReturnImageFileSize());
                    photoObj.isFromCamera = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                alObjs.add(photoObj);
                mHandler.sendEmptyMessage(-1);
                ArrayList<String> alImages = new ArrayList<>();
                alImages.add(photoObj.imagePath);
                uploadImage(alImages, getAlbumConfig().getBuChannel(), getAlbumConfig().isPublic(), getAlbumConfig().isNeedPicInfo());
            }
        }
    }

    /**
     * Called after a requested page has been merged into images and the grid notified.
     */
    public interface LoadMoreCallback {
        void onResult();
    }

    /**
     * When scrolling stops with the last cell visible, the next page is requested. For example,
     * with 51 items and last visible position 50, 50 + 1 == 51 triggers loadData(PAGE_INDEX).
     */
    private RecyclerView.OnScrollListener monScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager layoutManager;
            layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                mLastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            }
            LogUtil.e(TAG, "请求获取更多数据 mLastVisibleItemPosition==" + mLastVisibleItemPosition);
            LogUtil.e(TAG, "请求获取更多数据 gridAdapter==" + String.valueOf(gridAdapter));
            if (gridAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE && mLastVisibleItemPosition + 1 == gridAdapter.getItemCount()) {
                // 请求获取更多数据
                LogUtil.e(TAG, "请求获取更多数据");
                loadData(PAGE_INDEX, null);
            }
        }
    };

    public PicPreViewFragment getPicPreViewFragment(PicPreViewListener picPreViewListener) {
        // Builds a preview that starts from the current original-image state (the
        // "origin_image_state" argument) and writes toggles made in the preview back into
        // originImageHooker.
        PicPreViewFragment fragment = new PicPreViewFragment();
        // 传递原图状态
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("origin_image_state", originImageHooker.isChooseOriginImage());
        fragment.setArguments(bundle);
        fragment.setOnOriginCheckedStateChangedListener(new PicPreViewFragment.OnOriginCheckedStateChangedListener() {

            @Override
            public void onOriginStateChanged(boolean isChecked) {
                originImageHooker.setOriginSelected(isChecked);
            }
        });
        fragment.setPicPreViewListener(picPreViewListener);
        return fragment;
    }

    /**
     * 跳转到拍摄预览页
     */
    private void toTakePhotoPreview(String cameraImagePath) {
        // Request code 272 is handled by the take-photo-preview branch of onActivityResult, which
        // can re-shoot, return or edit.
        Intent intent = new Intent(selectActivity, TakePhotoPreviewActivity.class);
        intent.putExtra("image-path", cameraImagePath);
        intent.putExtra("ImageTakePreConfig", getAlbumConfig().getImageTakePreConfig());
        intent.putExtra("isCanEditImage", getAlbumConfig().isCanEditImage());
        startActivityForResult(intent, 272);
        // Clears the loading view once the preview screen has been launched.
        mHandler.sendEmptyMessage(-1);
    }


    /**
     * 点击列表中的图片时打开的预览页
     */
    public PicPreViewFragment getPicPreViewFragment(int clickPosition, View clickView) {
        PicPreViewFragment picPreViewFragment;
        // This preview pages through the same images list as the grid. Its position is the tapped
        // grid cell mapped to a list index, and its count is the loader's total so it can ask for
        // more pages.
        picPreViewFragment = getPicPreViewFragment(new PicPreViewListener() {
            @Override
            public ArrayList<ImageInfo> getImages() {
                return images;
            }

            @Override
            public int getImagePosition() {
                return getRelPositionInListView(clickPosition);
            }

            @Override
            public void itemClick(int position) {
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "itemClick==" + position);
                    gridAdapter.notifyItemChanged(position);
                    reFreshSelectData(getAlbumConfig().checkedImages);
                }
            }

            @Override
            public View getSelectView() {
                return clickView;
            }

            @Override
            public int getImageCount() {
                return COUNT_NUM;
            }

            @Override
            public void onLoadMore() {
                loadData(PAGE_INDEX, new LoadMoreCallback() {
                    @Override
                    public void onResult() {
                    }
                });
            }

            @Override
            public void reloadListItemImage(int position) {
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "reloadListItemImage==" + position);
                    gridAdapter.notifyItemChanged(position);
                }
            }
        });

        return picPreViewFragment;
    }

    // 显示拍照入口时，宫格第一项是拍照，需要减去
    private int getRelPositionInListView(int posInGridLayout) {
        // Grid position to images index: with the camera tile shown, grid 0 is the tile (giving
        // -1) and grid 1 is images[0]; with it hidden the positions match.
        if (isHideTakePhoto) {
            return posInGridLayout;
        } else {
            return posInGridLayout - 1;
        }
    }

    /**
     * 获取专辑数据
     */
    private LinkedList<AlbumInfo> mAlbumInfos;

    //    获取专辑数据，用于初始化专辑列表弹窗
    private void preloadAlbumList() {
        // Loads the album list for the popup; the result is stored in mAlbumInfos and popup init
        // is sent through mHandler.
        AlbumManager.getInstance().loadAlbum(getAlbumConfig(), selectActivity, false, new IAlbumTaskCallback() {
            @Override
            public void postAlbumList(@Nullable LinkedList<AlbumInfo> albums) {
                LogUtil.e(TAG, "loadData page==" + albums.size());
                mAlbumInfos = albums;
                mHandler.sendEmptyMessage(WHAT_MSG_INIT_PUP);
            }
        });
    }

    private void callPV() {
        // Page-view trace sent once from onCreate.
        Map<String, Object> infoObj = getLogBaseMap();
        infoObj.put("mode", "picture");
        CCLogUtil.logTrace("o_bbz_imageselected_call_pv", infoObj);
    }

    private void callTime() {
        // Logs the seconds from onCreate to the first onResume, once per instance; for example
        // 1500 ms is logged as 1.5. Nothing is logged if callTimestamp was not set.
        if (!hasCallTime) {
            long consumption;
            float consumption2;
            Map<String, Object> infoObj;
            hasCallTime = true;
            if (callTimestamp > 0) {
                consumption = System.currentTimeMillis() - callTimestamp;
                consumption2= consumption / 1000f;
                infoObj = getLogBaseMap();
                infoObj.put("mode", "picture");
                CCLogUtil.logMetric("o_bbz_imageselected_call_time", consumption2, infoObj);
            }
        }
    }

    /**
     * 加载选择相册列表数据
     * 预览界面与相册列表数据保持一致
     *
     * @param page
     * @param callback
     */
    private void loadData(final int page, SelectImageFragment.LoadMoreCallback callback) {
        LogUtil.e(TAG, "loadData page==" + page);
        // Stops once the pages already loaded cover the total. For example with COUNT_NUM 120 and
        // PAGE_NUM 50, indexes 0, 1 and 2 load (0, 50 and 100 are not above 120) and index 3 gives
        // 150 and stops. The first call has 0 * 50 = 0, not above 0, so it always loads.
        if (PAGE_INDEX * PAGE_NUM > COUNT_NUM) {
            return;
        } else {
            long startTime = System.currentTimeMillis();
            AlbumManager.getInstance().loadMedia(getAlbumConfig(), selectActivity, page, albumId,
                    new IImageTaskCallback() {
                        @Override
                        public boolean needFilter(String s) {
                            return false;
                        }

                        @Override
                        public void postMedia(@Nullable ArrayList<ImageInfo> medias, int count) {
                            LogUtil.e(TAG, "postMedia list.medias==" + medias.size());
                            LogUtil.e(TAG, "postMedia count==" + count);
                            // Only the first page's load time is reported to the activity, in
                            // seconds.
                            if (PAGE_INDEX == 0) {
                                long endTime = System.currentTimeMillis();
                                double dif = (endTime - startTime) / 1000.0;
                                if (selectActivity != null) {
                                    selectActivity.logCall(dif);
                                }
                            }
                            removeProcessView();
                            // The order matters: the total and page index are updated and the page
                            // appended before the preview and grid are told, so both see the
                            // merged list.
                            COUNT_NUM = count;
                            PAGE_INDEX++;
                            images.addAll(medias);
                            // 预览界面刷新数据
                            refreshPreviewmages();
                            gridAdapter.notifyData(images);
                            pic_select_image_recycler.setVisibility(View.VISIBLE);
                            if (callback != null) {
                                callback.onResult();
                            }
                        }
                    });
        }
    }

    private void refreshPreviewmages() {
        // Keeps an open preview in step with the grid after each page; without a preview nothing
        // happens.
        PicPreViewFragment fragment = getPreviewFragment();
        if (fragment != null) {
            fragment.refreshImages();
        }
    }

    /**
     * 加载选择相册列表数据
     * 预览界面与相册列表数据保持一致
     *
     * @param albumInfo
     */
    private void loadPicData(AlbumInfo albumInfo) {
        // Switching albums starts over: paging and the list are reset, albumId becomes 0 for null
        // or the album's id, and page 0 is requested.
        resetPageIndex();
        if (albumInfo == null) {
            albumId = 0;
        } else {
            albumId = albumInfo.id;
            LogUtil.e(TAG, "Album getDisplayName " + albumInfo.displayName);
        }
        loadData(PAGE_INDEX, null);
    }

    private void resetPageIndex() {
        // Clears the list without notifying the adapter; the grid is redrawn when the first page
        // of the new album arrives in postMedia.
        PAGE_INDEX = 0;
        COUNT_NUM = 0;
        images.clear();
    }

    private void onBackEvents() {

        // Logs the back action, reports a cancel to the activity and finishes it.
        Map<String, Object> infoObj = getLogBaseMap();
        infoObj.put("mode", "picture");
        UBTLogUtil.logAction("c_album_back", infoObj);

        // ----------- 回调取消 ----------
        selectActivity.imageSelectedCancel();
        finishCurrentActivity();
    }

    @Override
    public boolean onBack() {
        // Returns true so the back press is treated as handled here.
        LogUtil.e("PicSelectActivity", "onBack==SelectImageFragment");
        onBackEvents();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view is built, so mfragment is already set when initView requests
        // storage permission.
        mfragment = this;
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            CtripStatusBarUtil.setStatusBarForWhiteTitleBar(getActivity());
        }
        // Start time for callTime's open-time metric.
        callTimestamp = System.currentTimeMillis();
        callPV();
    }

    @Override
    public void onResume() {
        super.onResume();
        callTime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void clearCompleteCount() {
        completeCount = 0;
    }

    public AlbumConfig getAlbumConfig() {
        // Falls back to a new default AlbumConfig when detached, so anything written to that
        // fallback is lost on the next call.
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getAlbumConfig();
        }
        return new AlbumConfig();
    }

    public Map<String, Object> getLogBaseMap() {
        // When detached, returns a new empty map, so logging still works but without the
        // activity's base fields.
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<>();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every cell after a configuration change.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Saves the pending capture path so the REQUEST_CAMERA branch can find the photo after
            // recreation.
            outState.putString(BundleKey_VALUE, mCameraImagePath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK cancel the pick and finish the activity, whatever the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("Fragment onActivityResult", "resultCode==" + resultCode);
        LogUtil.e("Fragment onActivityResult", "requestCode==" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.e("Fragment onActivityResult", "RESULT_OK==");
            // 1111 is the mask-camera request from startCamera; a returned "image-path" is
            // delivered, a missing one cancels, and the activity finishes either way.
            if (requestCode == 1111) {
                String filePath = data.getStringExtra("image-path");
                if (!StringUtil.emptyOrNull(filePath)) {
                    selectActivity.onImagePickerSelected(filePath);
                } else {
                    selectActivity.imageSelectedCancel();
                }
                selectActivity.finish();
                return;
            }
            if (requestCode == REQUEST_CAMERA) {
                LogUtil.e("Fragment onActivityResult", "REQUEST_CAMERA==");
                // An empty capture path still goes through cameraCallBack, with an empty path.
                if (StringUtil.emptyOrNull(mCameraImagePath)) {// 比较容易出现的问题
                    cameraCallBack("", false);
                    return;
                }
                File file = new File(mCameraImagePath);
                // A missing capture file only shows a toast; the activity stays open.
                if (!file.exists()) {
                    CommonUtil.showToast("照相失败");
                    return;
                }
                try {
                    // Asks the media scanner to index the new photo; on KITKAT and above
                    // MediaScannerConnection is also used. Scanning errors are ignored.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri imageContentUri = Uri.fromFile(file);
                    intent.setData(imageContentUri);
                    getActivity().sendBroadcast(intent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String[] paths = new String[]{file.getAbsolutePath()};
                        MediaScannerConnection.scanFile(getActivity(), paths, null, null);
                    }
                } catch (Exception e) {
                    // 通知媒体库扫描失败时忽略
                }

                try {
                    // Writes the cached location into the photo's EXIF before handing it on; if
                    // this or cameraCallBack throws, the take-failed toast is shown.
                    ExifHelper.saveLatLngIntoExif(mCameraImagePath,
                            CTLocationUtil.getCachedLatitude(), CTLocationUtil.getCachedLongitude());
                    cameraCallBack(mCameraImagePath, false);
                } catch (Throwable t) {
                    CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getCameraTakeFail()));
                    t.printStackTrace();
                }
            } else if (requestCode == REQUEST_FILTER_CAMERA) {
                String originalImagePath = "";
                String filterImagePath = "";
                String filterName = "";//本次滤镜名称
                String category = "";//滤镜类别
                String filterModelName = "";//特定滤镜参数
                // Result of the filter camera started through CameraStartManager with request code
                // REQUEST_FILTER_CAMERA.
                TakePhotoResultInfo resultInfo = (TakePhotoResultInfo) data.getSerializableExtra("TakePhotoResultInfo_key");
                int progress = 1; //本次滤镜强度
                if (resultInfo != null) {
                    originalImagePath = resultInfo.getCameraImagePath();
                    filterImagePath = resultInfo.getOriginalImagePath();
                    filterName = resultInfo.getFilterName();
                    category = resultInfo.getFilterCategory();
                    filterModelName = resultInfo.getFilterModelName();
                    progress = resultInfo.getFilterStrength();

                    LogUtil.e("Fragment onActivityResult", "REQUEST_FILTER_CAMERA==");
                    // An empty filtered path means no filter output, so the camera image goes
                    // through cameraCallBack with isFromCamera true; otherwise the filter details
                    // go to cameraFilterCallBack.
                    if (TextUtils.isEmpty(filterImagePath)) {
                        cameraCallBack(originalImagePath, true);
                    } else {
                        cameraFilterCallBack(resultInfo, originalImagePath, filterImagePath, filterName, progress, category, filterModelName);
                    }
                }else{
                    // A missing result object only clears the loading view.
                    mHandler.sendEmptyMessage(-1);
                }
            } else if (requestCode == 291) {
                // 291 is the crop request from cropImage; isReCamera restarts the camera instead
                // of returning.
                LogUtil.e("Fragment onActivityResult", "REQUEST_CODE_CROP_IMAGE==");
                boolean isReCamera = data.getBooleanExtra("isReCamera", false);
                String cropResultPath = data.getStringExtra("image-path");
                if (isReCamera) {
                    startCamera();
                } else {
                    // Force upload returns one item built from the crop screen's native and remote
                    // path extras; otherwise the cropped path is returned, or the pick cancelled
                    // when it is empty.
                    if (getAlbumConfig().isForceUpload() == 1) {
                        // 强制上传相册单图
                        ArrayList<ImagePickerImageInfo> alObjs = new ArrayList<>();
                        ImagePickerImageInfo picObj = new ImagePickerImageInfo();
                        picObj.nativePath = data.getStringExtra("image_native_path");
                        picObj.servicePath = data.getStringExtra("image_remote_path");
                        alObjs.add(picObj);
                        selectActivity.imageSelected(alObjs);
                        selectActivity.finish();
                    } else {
                        if (TextUtils.isEmpty(cropResultPath))
                            selectActivity.imageSelectedCancel();
                        else
                            selectActivity.onImagePickerSelected(cropResultPath);
                        selectActivity.finish();
                    }
                }
            } else if (requestCode == 295) {
                // 295 is the edit result code set in editImage; only the first model is used,
                // preferring its edited path over its original path.
                CTImageEditImageModel model;
                List<CTImageEditImageModel> ctImageEditImageModels = data.getParcelableArrayListExtra("imageEditResult");
                if (ctImageEditImageModels == null || ctImageEditImageModels.size() == 0) {
                    model = null;
                } else {
                    model = ctImageEditImageModels.get(0);
                }
                if (model != null) {
                    String editImagePath = model.getEditImagePath();
                    String orgImagePath = model.getOrgImagePath();
                    if (StringUtil.isNotEmpty(editImagePath) || StringUtil.isNotEmpty(orgImagePath)) {
                        selectActivity.onImagePickerSelected(TextUtils.isEmpty(editImagePath) ? orgImagePath : editImagePath);
                    } else {
                        selectActivity.imageSelectedCancel();
                    }
                } else {
                    selectActivity.imageSelectedCancel();
                }
                selectActivity.finish();
            } else if (requestCode == 272) {
                // 272 is the take-photo preview from toTakePhotoPreview; the flags are checked in
                // order re-shoot, next, edit, and when none is set nothing happens.
                boolean isReCamera = data.getBooleanExtra("isReCamera", false);
                boolean isNext = data.getBooleanExtra("isNext", false);
                boolean isEdit = data.getBooleanExtra("isEdit", false);
                String cropResultPath = data.getStringExtra("image-path");
                if (isReCamera) {
                    startCamera();
                } else if (isNext) {
                    if (TextUtils.isEmpty(cropResultPath))
                        selectActivity.imageSelectedCancel();
                    else
                        selectActivity.onImagePickerSelected(cropResultPath);
                    selectActivity.finish();
                } else if (isEdit) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.allPath = cropResultPath;
                    // Editing goes through editImage, whose 295 result is handled above.
                    editImage(imageInfo);
                }
            }
        } else {
            LogUtil.e("Fragment onActivityResult", "RESULT_CANCELED==");
            selectActivity.imageSelectedCancel();
            selectActivity.finish();
        }
    }

    // 滤镜拍照回调
    public void cameraFilterCallBack(TakePhotoResultInfo info, String cameraImagePath, String filterImagePath, String filterName, int progress, String category, String modelName) {
        // Clears the loading view first; if the activity's filterCameraForImagesEdit consumes the
        // result, the activity stays open.
        mHandler.sendEmptyMessage(-1);
        // 当filterCameraForImagesEdit返回true时，这里不再继续处理
        if (selectActivity.filterCameraForImagesEdit(info)) {
            return;
        }
        // Hands both image paths plus filter name, strength, category and model to the activity,
        // then finishes it.
        selectActivity.onImageFilterSelected(info, filterImagePath, cameraImagePath, filterName, progress, category, modelName);
        selectActivity.finish();
    }

    /**
     * 立即拍照 相关逻辑汇总
     */
    public void startCamera() {
        // Camera choice in order: the activity's custom camera, a mask-image camera (request
        // 1111), the filter camera when the feature, a filter config and the remote switch all
        // allow it, and otherwise the system camera.
        if (getAlbumConfig().getImageSelectUsingCustomerCamera()) {
            selectActivity.imageSelectCustomeCamera();
        } else {
            // 有遮罩图时，开启定制相机
            if (!StringUtil.emptyOrNull(getAlbumConfig().getMaskImageUrl())) {
                // A mask URL opens CtripCameraActivity with the mask as "portrait_url".
                Intent intent = new Intent(getActivity(), CtripCameraActivity.class);
                intent.putExtra("portrait_url", getAlbumConfig().getMaskImageUrl());
                startActivityForResult(intent, 1111);
                return;
            }
            try {

                if (AIbumInfoUtil.hasSTFilterFeature() && getAlbumConfig().getFilterConfig() != null
                        && STLicenseUtils.getIsUseFilterCameraFromMCD()) {
                    // The filter camera must report back with REQUEST_FILTER_CAMERA; bizType,
                    // source and ext are copied from the album config only when the filter config
                    // leaves them empty.
                    getAlbumConfig().getFilterConfig().setStartRequestCode(REQUEST_FILTER_CAMERA);
                    if (TextUtils.isEmpty(getAlbumConfig().getFilterConfig().getBizType())) {
                        getAlbumConfig().getFilterConfig().setBizType(getAlbumConfig().getBuChannel());
                    }
                    if (TextUtils.isEmpty(getAlbumConfig().getFilterConfig().getSource())) {
                        getAlbumConfig().getFilterConfig().setSource(getAlbumConfig().getSource());
                    }
                    if (TextUtils.isEmpty(getAlbumConfig().getFilterConfig().getExt())) {
                        getAlbumConfig().getFilterConfig().setExt(getAlbumConfig().getExt());
                    }
                    CameraStartManager.start(false, this, getAlbumConfig().getFilterConfig(), null);
                    UBTLogUtil.logAction("o_camera_call", getLogBaseMap());
                } else {
                    Intent intent = new Intent();
                    // Capture target in the public DCIM folder under "Trip", named from the
                    // current time as yyyyMMdd_hhmmss.jpg.
                    String mSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Trip/";
                    File dir = new File(mSaveDir);
                    if (!dir.exists()) {
                        // mkdir creates only the last folder level, and its result is not checked.
                        dir.mkdir();
                    }
                    mCameraImagePath = mSaveDir + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    // The target path is stored before the intent is sent, because REQUEST_CAMERA
                    // results are read from this file.
                    Uri fileUri = FileUtil.getFileUri(new File(mCameraImagePath));
                    //系统相机action
                    // 根据文件地址创建文件
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // 有可处理拍照的应用时才启动系统相机
                    if (getContext() != null && intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivityForResult(intent, REQUEST_CAMERA);
                    }
                    logSystemCameraPageCode();
                }

            } catch (Throwable e) {
                // Any exception while launching shows the camera-launch-failed toast.
                e.printStackTrace();
                CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getCameraLaunchFailData()));
            }
        }
    }

    private void logSystemCameraPageCode() {
        // Page view logged with type "system" whenever the system-camera path is taken.
        Map<String, Object> infoObj = getLogBaseMap();
        infoObj.put("type", "system");
        UBTLogUtil.logPageView("widget_img_take", infoObj);
    }

    // 预览已选中的图片
    public PicPreViewFragment getPicPreViewFragmentForSelectImage() {
        // Copy of the checked list made when the preview opens, so later changes to checkedImages
        // do not change the list the preview pages through.
        final ArrayList<ImageInfo> selectImageList = new ArrayList<>();
        if (getAlbumConfig().checkedImages != null) {
            selectImageList.addAll(getAlbumConfig().checkedImages);
        }
        PicPreViewFragment picPreViewFragment;
        picPreViewFragment = getPicPreViewFragment(new PicPreViewListener() {
            @Override
            public ArrayList<ImageInfo> getImages() {
                return selectImageList;
            }

            @Override
            public int getImagePosition() {
                return 0;
            }

            @Override
            public void itemClick(int position) {
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "itemClick==" + position);
                    int selectIndex = -1;
                    // Finds the copied item whose stored grid position matches the clicked
                    // position, then redraws that grid cell and the next button.
                    for (int i = 0; i < selectImageList.size(); i++) {
                        ImageInfo item = selectImageList.get(i);
                        if (item.position == position) {
                            selectIndex = i;
                            break;
                        }
                    }
                    if (selectIndex > -1 && selectIndex < selectImageList.size()) {
                        // 更新数据
                        ImageInfo info2 = selectImageList.get(selectIndex);
                        //并且刷新图片列表
                        gridAdapter.notifyItemChanged(info2.position);
                        //刷新下头部数据
                        reFreshSelectData(getAlbumConfig().checkedImages);
                    }
                }

            }

            @Override
            public View getSelectView() {
                return null;
            }

            @Override
            public int getImageCount() {
                return 1;
            }

            @Override
            public void onLoadMore() {
                loadData(PAGE_INDEX, new LoadMoreCallback() {
                    @Override
                    public void onResult() {
                    }
                });
            }

            @Override
            public void reloadListItemImage(int position) {
                if (gridAdapter != null) {
                    LogUtil.e("PicSelectActivity", "reloadListItemImage==" + position);
                    int realPos = getRelPositionInListView(position);
                    if (realPos < selectImageList.size()) {
                        ImageInfo infoObj = selectImageList.get(realPos);
                        gridAdapter.notifyItemChanged(position);
                    }
                }
            }
        });

        return picPreViewFragment;
    }

    /**
     * Refreshes everything that depends on the selection: the original-image count, the next
     * button's enabled look and "(n)" label, and the number badges in the grid.
     */
    public void reFreshSelectData(ArrayList<ImageInfo> checkedImages) {
        // 更新选中的图片个数
        originImageHooker.notifySelectCountChange(checkedImages == null ? 0 : checkedImages.size());
        // For example next text "Next" with three checked gives "Next(3)"; with none the button is
        // made unclickable and shows the disabled colors.
        if (this.getAlbumConfig().checkedImages.size() > 0) {
            pic_select_next.setClickable(true);
            AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4, null, pic_select_next);
            pic_select_next_text.setText(this.getAlbumConfig().getNextText() + "(" + this.getAlbumConfig().checkedImages.size() + ")");
            pic_select_next_text.setTextColor(AlbumThemeUtils.THEME_BG_COLOR);
        } else {
            pic_select_next.setClickable(false);
            AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4, AlbumThemeUtils.THEME_DISABLE_COLOR, pic_select_next);
            pic_select_next_text.setText("" + this.getAlbumConfig().getNextText());
            pic_select_next_text.setTextColor(AlbumThemeUtils.THEME_DISABLE_TEXT_COLOR);
        }

        // Below maxCount - 1 only the checked cells need redrawing, to renumber their badges. At
        // or near the limit every visible cell may change its selectable look, so all are redrawn;
        // for example with max 9, seven checked redraws checked cells and eight redraws all
        // visible ones.
        if (this.getAlbumConfig().checkedImages.size() < this.getAlbumConfig().getMaxCount() - 1) {
            if (checkedImages != null) {
                Iterator<ImageInfo> it = checkedImages.iterator();
                while (it.hasNext()) {
                    ImageInfo imageInfo = it.next();
                    LogUtil.e(TAG, "imageInfo.position=reFreshSelectData=" + imageInfo.position);
                    LogUtil.e(TAG, "imageInfo.position=reFreshSelectData getAlbumConfig().getSelectorNumber(info)=" + getAlbumConfig().getSelectorNumber(imageInfo));
                    // Entries whose stored position is -1 are skipped.
                    if (imageInfo.position != -1) {
                        gridAdapter.notifyItemChanged(imageInfo.position);
                    }
                }
            }
        } else {
            refreshSelection();
        }
    }


    /**
     * 刷新图片选中状态：
     * 当 允许添加的个数限制到达上限 而降到未达上限时
     * 需要立刻刷新 显示是否选中显示样式
     */
    public void refreshSelection() {
        // Redraws every visible cell, from first to last visible position; when either is
        // NO_POSITION (for example an empty grid) nothing is redrawn.
        GridLayoutManager lm;
        int startPos;
        int endPos;

        lm = (GridLayoutManager) pic_select_image_recycler.getLayoutManager();
        startPos = lm.findFirstVisibleItemPosition();
        endPos = lm.findLastVisibleItemPosition();
        if (startPos != RecyclerView.NO_POSITION && endPos != RecyclerView.NO_POSITION) {
            for (int i = startPos; i <= endPos; i++) {
                gridAdapter.notifyItemChanged(i);
            }
        }
    }


}
