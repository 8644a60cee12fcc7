/*
 * Shows album images in a full-screen pager so the user can page through them, toggle the current
 * image's selection, toggle an original-image option, open the image editor and finish picking.
 * The images, start position and count come from a PicPreViewListener, and the settings come from
 * the host PicSelectActivity's AlbumConfig. The config's checkedImages list is state shared by
 * selectPic, the thumbnail strip adapter and the result builders. onCreate must run before
 * initView, which loads the image data before building views. Finishing either opens a multi-image
 * edit page, starts cropping, or builds the result list on a HandlerThread and posts it back
 * through mHandler to the activity, which then finishes. Crop and edit screens report back through
 * onActivityResult with request codes 291 and 293.
 */
package ctrip.business.pic.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.commoncomponent.util.CCImageLoaderUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.ui.adapter.PreViewSelectImageAdapter;
import ctrip.business.pic.album.ui.base.AlbumBaseFragment;
import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.album.utils.AIbumInfoUtil;
import ctrip.business.pic.album.utils.AlbumGalleryHelper;
import ctrip.business.pic.album.utils.AlbumThemeUtils;
import ctrip.common.util.CheckDoubleClick;
import ctrip.business.pic.album.utils.DensityUtils;
import ctrip.business.pic.cropper.CropImageViewActivity;
import ctrip.business.pic.edit.CTImageEditConfig;
import ctrip.business.pic.edit.CTImageEditManger;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ItemPostionGeter through jumpToPage, so the selected-images strip can move the pager
 * when a thumbnail is tapped.
 */
public class PicPreViewFragment extends AlbumBaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PreViewSelectImageAdapter.ItemPostionGeter {

    /**
     * True when the config's max count is 1. The select panel is then hidden and the finish button
     * always uses the theme style. nextStep and selectResult then treat the image on screen as the
     * result.
     */
    private boolean isMaxConutOne = false;//是否单选

    /**
     * Told the new value every time changeOriginActionSelectedState runs, including the initial
     * state applied in initViews when the original-image action is shown.
     */
    public interface OnOriginCheckedStateChangedListener {
        public void onOriginStateChanged(boolean isChecked);
    }

    public static final String TAG = "PicPreViewFragment";

    /**
     * Argument key read in onCreate to seed originImageInitState. It defaults to false when the
     * key or the arguments are absent.
     */
    public static final String PARAM_ORIGIN_STATE = "origin_image_state";

    /**
     * Supplies the image list, start position and count. It also receives itemClick,
     * reloadListItemImage and onLoadMore calls. The getters below fall back to 0 or null while it
     * is unset.
     */
    private PicPreViewListener preViewListener;

    private PicSelectActivity selectActivity;
    private ViewPager preview_viewpager;
    private LinearLayout preview_header;
    private View preview_title_back_btn;

    private RelativeLayout preview_next_layout;
    private RelativeLayout preview_select_panel;
    private TextView preview_tv_select;

    private TextView toEditBtn, toEditBtn2;
    private ViewGroup toEditBtnParent, toEditBtnParent2;

    private TextView preview_next_text;
    private ImageView preview_select_btn;

    private RecyclerView selectImagesView;
    private PreViewSelectImageAdapter selectImageAdapter;

    private ArrayList<ImageInfo> mImageInfos;
    private PreViewAdapter mPageAdapter;
    private int mPosition;
    private ImageInfo mNowImageInfo;
    private ImageView[] mNowImageViews = new ImageView[3];

    private HandlerThread thread;
    private int completeCount = 0;

    private boolean isHideTakePhoto;//是否隐藏第一项(拍照按钮)

    /**
     * What codes handled by mHandler. Any other code, such as the -1 sent by selectResult, falls
     * to its default branch and only hides the progress view.
     */
    private static final int WHAT_MSG_START = 0;
    private static final int WHAT_MSG_RESULT = 1;
    private static final int WHAT_MSG_EXCEPTION = 3;
    /**
     * Whether the header and edit button container are visible. It is flipped by tapping a page
     * when click-to-select is off.
     */
    private boolean isHeadShow = true;
    /**
     * Mirrors whether mNowImageInfo is in checkedImages. It is set in initViews, onPageSelected
     * and selectPic, and selectPic decides between adding and removing from it.
     */
    private boolean isSelected = false;

    /**
     * Pages the adapter currently holds. Each is added in instantiateItem and removed in
     * destroyItem, with its page index stored as the view tag so reloadAllImageViews can reload
     * it.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * Current state of the original-image toggle. It starts from the fragment arguments and is
     * inverted on each tap of the origin layout.
     */
    private boolean originImageInitState = false;
    private CheckBox mOriginBox, mSelectBox;
    private View mOriginLayout, mSelectLayout;
    private View mSelectView;
    private IconFontView mSelectIconView;
    private IconFontView mOriginIconView;
    /**
     * True when the previewed list is as long as checkedImages, which treats the preview as
     * showing the selected set. Page-to-grid mapping then uses each ImageInfo's stored position
     * instead of a fixed offset.
     */
    private boolean useCheckedImages = false;
    private OnOriginCheckedStateChangedListener originCheckedStateChangedListener;


    /**
     * These getters delegate to preViewListener. Without a listener, the pager gets a null list
     * and shows no pages.
     */
    public int getImageCount() {
        return preViewListener != null ? preViewListener.getImageCount() : 0;
    }

    public int getImagePosition() {
        return preViewListener != null ? preViewListener.getImagePosition() : 0;
    }

    public ArrayList<ImageInfo> getImages() {
        return preViewListener != null ? preViewListener.getImages() : null;
    }

    public View getSelectViewView() {
        return preViewListener != null ? preViewListener.getSelectView() : null;
    }

    public void setPicPreViewListener(PicPreViewListener preViewListener) {
        this.preViewListener = preViewListener;
    }

    /**
     * Transparent drawables stand in while loading, for empty URIs and on failure, so no
     * placeholder flashes under the image. RGB_565 uses 2 bytes per pixel instead of 4 for
     * ARGB_8888. Images are cached in memory only. The argument is the GIF check, so only non-GIF
     * images are loaded as static.
     */
    private DisplayImageOptions getImageOptions(boolean isStaticGif) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
        builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
        builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));

        builder.cacheInMemory(true).cacheOnDisk(false);
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.setTapToRetryEnabled(false);
        builder.setStaticImage(!isStaticGif);

        return  builder.build();
    }

    @Override
    protected Map<String, Object> generatePageInfo() {

        return getLogBaseMap();

    }

    @Override
    public String getPageCode() {

        return "widget_img_preview";
    }

    /**
     * Reads the list and position from the listener. With no list, a blank ImageInfo keeps the
     * later null-sensitive calls working. For example, a list of 5 with 5 checked images sets
     * useCheckedImages. The start position must lie inside the list, or get throws.
     */
    private void initImageData() {
        mImageInfos = getImages();

        useCheckedImages = mImageInfos != null && getAlbumConfig().checkedImages != null && mImageInfos.size() == getAlbumConfig().checkedImages.size();

        mPosition = getImagePosition();
        LogUtil.e("PicSelectActivity", "initImageData==" + mPosition);
        mSelectView = getView();
        if (mImageInfos == null) {
            mNowImageInfo = new ImageInfo();
        } else {
            mNowImageInfo = mImageInfos.get(this.mPosition);
        }
    }

    /**
     * The config flags are read before initImageData and initViews because initViews branches on
     * isMaxConutOne. The layout is inflated without a parent, and the returned view is used as the
     * fragment's content.
     */
    @Override
    public View initView(View localView, ViewGroup contanier, Bundle savedInstanceState) {
        View view = layoutInflater().inflate(R.layout.common_pic_select_preview, null);
        isHideTakePhoto = getAlbumConfig().isHideTakePhoto();
        isMaxConutOne = getAlbumConfig().getMaxCount() == 1;
        initImageData();
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        selectImagesView = view.findViewById(R.id.pic_preview_selected_images);

        mSelectLayout = view.findViewById(R.id.pic_preview_select_layout);
        mSelectIconView = view.findViewById(R.id.pic_preview_select_choose);
        mSelectBox = view.findViewById(R.id.pic_preview_select);

        mOriginLayout = view.findViewById(R.id.pic_preview_origin_image_layout);
        mOriginIconView = view.findViewById(R.id.pic_preview_origin_image_choose);
        mOriginBox = view.findViewById(R.id.pic_preview_origin_image);

        // Applying the initial state here also notifies originCheckedStateChangedListener if one
        // is already set.
        if (getAlbumConfig().isShowOriginImageAction()) {
            mOriginLayout.setVisibility(View.VISIBLE);
            changeOriginActionSelectedState(originImageInitState);
        }

        preview_viewpager = (ViewPager) view.findViewById(R.id.preview_viewpager);
        preview_header = (LinearLayout) view.findViewById(R.id.preview_header);
        preview_title_back_btn = view.findViewById(R.id.preview_title_back_btn);

        preview_next_layout = (RelativeLayout) view.findViewById(R.id.preview_next_layout);
        preview_next_text = (TextView) view.findViewById(R.id.preview_next_text);
        preview_next_text.setText(getAlbumConfig().getFinishText() + "");

        preview_select_panel = (RelativeLayout) view.findViewById(R.id.preview_select_panel);

        preview_tv_select = (TextView) view.findViewById(R.id.preview_tv_select);

        toEditBtn = (TextView) view.findViewById(R.id.preview_select_to_edit_btn);
        toEditBtn.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditTextData()));
        toEditBtnParent = view.findViewById(R.id.preview_select_to_edit_parent);

        toEditBtn2 = (TextView) view.findViewById(R.id.preview_select_to_edit_btn_2);
        toEditBtn2.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditTextData()));
        toEditBtnParent2 = view.findViewById(R.id.preview_select_to_edit_parent_2);

        // In single-select the finish button is always enabled-styled, because nextStep supplies
        // the current image when nothing is checked.
        if (isMaxConutOne) {
            preview_next_text.setTextColor(AlbumThemeUtils.THEME_BG_COLOR);
            preview_select_panel.setVisibility(View.GONE);
            AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4.0F, null, preview_next_layout);
        } else {
            // The select panel and the origin layout are alternatives: the panel only shows when
            // the original-image action is off.
            if (getAlbumConfig().isShowOriginImageAction()) {
                preview_select_panel.setVisibility(View.GONE);
            } else {
                preview_select_panel.setVisibility(View.VISIBLE);
            }

            // Shows the finish text with the selected count appended, for example "(2)" when two
            // images are checked. It uses the disabled colors when nothing is checked.
            if (getAlbumConfig().checkedImages.size()> 0) {
                AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4.0F, null, preview_next_layout);
                preview_next_text.setText(getAlbumConfig().getFinishText() + "(" + getAlbumConfig().checkedImages.size() + ")");
                preview_next_text.setTextColor(AlbumThemeUtils.THEME_BG_COLOR);
            } else {
                AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4.0F, AlbumThemeUtils.THEME_DISABLE_COLOR, preview_next_layout);
                preview_next_text.setTextColor(AlbumThemeUtils.THEME_DISABLE_TEXT_COLOR);
            }
        }

        AlbumThemeUtils.setViewOvalBg(getAlbumConfig().getThemecolor(), preview_tv_select);

        preview_select_btn = (ImageView) view.findViewById(R.id.preview_select_btn);

        // The adapter gets the pager and this fragment so strip taps can call jumpToPage.
        selectImageAdapter = new PreViewSelectImageAdapter(selectImagesView, preview_viewpager, this);
        selectImagesView.setAdapter(selectImageAdapter);
        selectImagesView.setLayoutManager(new LinearLayoutManager(selectImagesView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Draws the strip's item decoration in the theme color with a 4dp size.
        selectImagesView.addItemDecoration(new SelectImageDecoration(getAlbumConfig().getThemecolor(), DensityUtils.dp2px(selectImagesView.getContext(), 4)));

        preview_title_back_btn.setOnClickListener(this);
        preview_select_panel.setOnClickListener(this);
        preview_select_btn.setOnClickListener(this);
        preview_next_layout.setOnClickListener(this);

        // Prepares views for the previous, current and next slots around the start page. The
        // previous slot is skipped on page 0 and the next slot on the last page.
        if (mPosition != 0) {
            mNowImageViews[0] = getNowImageView();
        }
        mNowImageViews[1] = getNowImageView();
        if (mImageInfos != null && mImageInfos.size() > mPosition + 1) {
            mNowImageViews[2] = getNowImageView();
        }

        // If the start image is already checked, its selection number badge replaces the empty
        // select button.
        if (getAlbumConfig().checkedImages.contains(mNowImageInfo)) {
            preview_tv_select.setVisibility(View.VISIBLE);
            preview_tv_select.setText(getAlbumConfig().getSelectorNumber(mNowImageInfo) + "");
            preview_select_btn.setVisibility(View.GONE);
            isSelected = true;
        }
        // The strip is filled from checkedImages before changeItemSelectedState calls
        // notifyDataSetChanged on it.
        resetSelectItems();
        changeItemSelectedState(isSelected);
        mPageAdapter = new PreViewAdapter();
        // The page listener is added before setCurrentItem so that page changes from here on keep
        // mNowImageInfo in step.
        preview_viewpager.setAdapter(mPageAdapter);
        preview_viewpager.addOnPageChangeListener(this);
        preview_viewpager.setCurrentItem(mPosition);
        preview_viewpager.setClickable(true);

        mSelectLayout.setOnClickListener(this);
        mOriginLayout.setOnClickListener(this);

        showEditBtn();
    }

    /**
     * One of two edit-button containers is used, depending on whether the original-image action
     * occupies the bottom bar. The edit button itself shows only when the config allows editing
     * and isCanEditType accepts the current image.
     */
    private void showEditBtn(){
        if (getAlbumConfig().isShowOriginImageAction()) {
            toEditBtnParent.setVisibility(View.VISIBLE);
            toEditBtnParent2.setVisibility(View.GONE);
        } else {
            toEditBtnParent2.setVisibility(View.VISIBLE);
            toEditBtnParent.setVisibility(View.GONE);
        }

        boolean canEdit = isCanEditType(mNowImageInfo);
        if (getAlbumConfig().isCanEditImage() && canEdit) {
            if (getAlbumConfig().isShowOriginImageAction()) {
                toEditBtn.setVisibility(View.VISIBLE);
                toEditBtn.setOnClickListener(this);
            } else {
                toEditBtn2.setVisibility(View.VISIBLE);
                toEditBtn2.setOnClickListener(this);
            }

        } else {
            toEditBtn.setVisibility(View.GONE);
            toEditBtn2.setVisibility(View.GONE);

        }

    }

    /**
     * Receives a grid position from the strip. With useCheckedImages, it scans for the page whose
     * ImageInfo.position matches and does nothing if none matches. Otherwise it subtracts the
     * take-photo offset. For example, with the take-photo cell shown, getPositionInListView(0) is
     * 1, so grid position 4 opens page 3; with it hidden, the offset is 0.
     */
    @Override
    public void jumpToPage(int position) {
        if (useCheckedImages) {

            for (int i = 0; i < mImageInfos.size(); i ++) {
                ImageInfo imageInfo = mImageInfos.get(i);
                if (imageInfo != null && imageInfo.position == position) {
                    preview_viewpager.setCurrentItem(i);
                    break;
                }
            }

        } else {
            int startValue = 0;
            int startPosition = getPositionInListView(startValue);
            position -= (startPosition - startValue);
            preview_viewpager.setCurrentItem(position);
        }
    }

    /**
     * The host must be a PicSelectActivity, because the cast here and in the helpers below assume
     * it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectActivity = (PicSelectActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            originImageInitState = arguments.getBoolean(PARAM_ORIGIN_STATE, false);
        }
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            CtripStatusBarUtil.setDefaultStatusBarColor(selectActivity);
        }
    }

    /**
     * When detached, it returns a fresh empty map so logging callers never get null.
     */
    public Map<String, Object> getLogBaseMap() {
        if (getActivity() != null) {
            PicSelectActivity selectActivity = (PicSelectActivity) getActivity();
            return selectActivity.getLogBaseMap();
        }
        return new HashMap<String, Object>();
    }

    /**
     * When detached, a new AlbumConfig is built on every call, so changes made to it are not seen
     * by the next call.
     */
    public AlbumConfig getAlbumConfig() {
        if (getActivity() != null) {
            AlbumConfig config = ((PicSelectActivity) getActivity()).getAlbumConfig();
            return config;
        }
        return new AlbumConfig();
    }

    /**
     * Converts a page index to the grid position used by the listener and stored in
     * ImageInfo.position. With the take-photo cell shown, page 2 maps to 3; with it hidden, page 2
     * stays 2. With useCheckedImages, it returns the stored position of that page's image.
     */
    public int getPositionInListView(int view) {
        if (useCheckedImages) {
            return getImages().get(view).position;
        }
        return isHideTakePhoto ? view : (view + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.e("Fragment onActivityResult", "resultCode==" + resultCode);
        LogUtil.e("Fragment onActivityResult", "requestCode==" + requestCode);

        // Any non-OK result, whether from crop or edit, goes to the final else: it cancels the
        // selection and finishes the host activity.
        if (resultCode == Activity.RESULT_OK) {
            // 291 is the request code cropAlbumImage uses.
            if (requestCode == 291) {
                LogUtil.e("Fragment onActivityResult", "REQUEST_CODE_CROP_IMAGE==");
                String path = data.getStringExtra("image-path");
                // In force-upload mode the crop screen returns both a native and a remote path,
                // which are handed back as a single result.
                if (getAlbumConfig().isForceUpload() == 1) {
                    ArrayList<ImagePickerImageInfo> resultList = new ArrayList<>();
                    ImagePickerImageInfo resultInfo = new ImagePickerImageInfo();
                    resultInfo.nativePath = data.getStringExtra("image_native_path");
                    resultInfo.servicePath = data.getStringExtra("image_remote_path");
                    resultList.add(resultInfo);
                    selectActivity.imageSelected(resultList);
                    selectActivity.finish();

                } else {
                    // An empty crop path is reported as a cancel rather than as a selection.
                    if (TextUtils.isEmpty(path)) {
                        selectActivity.imageSelectedCancel();
                    } else {
                        selectActivity.onImagePickerSelected(path);
                    }
                    selectActivity.finish();
                }

            } else if (requestCode == 293) {
                List<CTImageEditImageModel> imageEditResult = data.getParcelableArrayListExtra("imageEditResult");
                CTImageEditImageModel editImageModel = (imageEditResult == null || imageEditResult.size() == 0) ? null : imageEditResult.get(0);
                if (editImageModel != null && StringUtil.isNotEmpty(editImageModel.getEditImagePath())) {
                    mNowImageInfo.editPath = editImageModel.getEditImagePath();
                    //重新选中以刷新编辑后的图片
                    if (isSelected) {
                        selectPic();
                        selectPic();
                    } else {
                        selectPic();
                    }
                    // Pages and the grid cell are reloaded so they show the edited file instead of
                    // the cached original.
                    reloadAllImageViews();
                    if (preViewListener != null) {
                        preViewListener.reloadListItemImage(getPositionInListView(mPosition));
                    }
                }
            }

        } else {
            LogUtil.e("Fragment onActivityResult", "RESULT_CANCELED==");
            selectActivity.imageSelectedCancel();
            selectActivity.finish();
        }
    }

    /**
     * Returning true consumes the back press; the fragment removes itself instead.
     */
    @Override
    public boolean onBack() {
        LogUtil.e("PicSelectActivity", "onBack==PicPreViewFragment");
        onBackEvents();

        return true;
    }

    /**
     * The status bar is switched back to the white-title style before this fragment is removed by
     * TAG from the activity's fragment manager.
     */
    private void onBackEvents() {
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            CtripStatusBarUtil.setStatusBarForWhiteTitleBar(selectActivity);
        }
        CtripFragmentExchangeController.removeFragment(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * notifyDataSetChanged lets the strip redraw its highlight for the current page. The icon
     * code, its color and the checkbox then follow the selected flag.
     */
    private void changeItemSelectedState(boolean selected) {
        selectImageAdapter.notifyDataSetChanged();
        mSelectIconView.setTextColor(selected ? getAlbumConfig().getThemecolor() : Color.parseColor("#EEEEEE"));
        mSelectIconView.setCode(selected ? "\ued1e" : "\uee35");
        mSelectBox.setChecked(selected);
    }

    /**
     * The checkbox state set here is what setResultPics copies into each result as
     * selectOriginImage.
     */
    private void changeOriginActionSelectedState(boolean selected) {
        mOriginIconView.setTextColor(selected ? getAlbumConfig().getThemecolor() : Color.parseColor("#EEEEEE"));
        mOriginBox.setChecked(selected);
        if (originCheckedStateChangedListener != null) {
            originCheckedStateChangedListener.onOriginStateChanged(selected);
        }
    }

    @Override
    public void onClick(View clickView) {
        int id = clickView.getId();
        if (id == R.id.preview_title_back_btn) {
            onBackEvents();

        } else if (id == R.id.pic_preview_select_layout || id == R.id.preview_select_panel || id == R.id.preview_select_btn) {
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            selectPic();

        } else if (id == R.id.preview_next_layout) {
            if(CheckDoubleClick.isFastDoubleClick()){
                return;
            }
            // Multi-select refuses to finish with nothing checked. Single-select goes on because
            // nextStep or selectResult supplies the current image.
            if (getAlbumConfig().checkedImages.size() <= 0 && getAlbumConfig().getMaxCount() > 1) {
                CommonUtil.showToast("请选择图片");
                return;
            }
            nextStep();

            Map<String, Object> logMap = getLogBaseMap();
            UBTLogUtil.logTrace("o_img_icloud", logMap);

        } else if (id == R.id.preview_select_to_edit_btn || id == R.id.preview_select_to_edit_btn_2) {
            //跳转编辑页面
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }
            if (mNowImageInfo != null) {
                logUBTAction("c_photo_preview_edit_click");
                toEditImage(mNowImageInfo);
            }
        } else if (id == R.id.pic_preview_origin_image_layout) {
            // The assignment flips the field first and then passes the new value.
            changeOriginActionSelectedState(originImageInitState = !originImageInitState);
        }
    }

    /**
     * Empty codes are ignored. Otherwise "mode" is set to "picture" in the activity's base log map
     * before tracing.
     */
    private void logUBTAction(String pageCode){
        if (TextUtils.isEmpty(pageCode)) {
            return;
        }
        if (selectActivity != null) {
            Map<String, Object> logMap = selectActivity.getLogBaseMap();
            logMap.put("mode", "picture");
            UBTLogUtil.logTrace(pageCode, logMap);
        }

    }

    /**
     * Toggles the current image. Removal needs both isSelected and the config to contain the
     * image. Adding needs both to be false, a supported format, and fewer checked images than the
     * max count. If the flag and the config disagree, neither branch runs, but the UI and the
     * listener are still refreshed.
     */
    private void selectPic() {
        if (isSelected && getAlbumConfig().hasContains(mNowImageInfo)) {
            isSelected = false;
            LogUtil.e("PicPreViewFragment", "selectPic mNowImageInfo.position==" + mNowImageInfo.position);
            LogUtil.e("PicPreViewFragment", "selectPic mPosition==" + mPosition);
            // The grid position is stamped before removing so the config and strip match the entry
            // by the same position.
            mNowImageInfo.position = getPositionInListView(mPosition);
            getAlbumConfig().removeImage(mNowImageInfo);
            selectImageAdapter.remove(mNowImageInfo);
            preview_tv_select.setVisibility(View.GONE);
            preview_select_btn.setVisibility(View.VISIBLE);

        } else if (!isSelected && !getAlbumConfig().hasContains(mNowImageInfo)) {
            // Unsupported formats are rejected with a toast. The resources check skips the toast
            // when they are unavailable.
            if (!AIbumInfoUtil.isSupportImg(mNowImageInfo.allPath)) {
                if(getResources() == null){
                    return;
                }
                CommonUtil.showToast(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getUnspportImageData()));
                return;
            }

            // With the max count at 3 and 3 already checked, the max tip is shown and nothing
            // changes.
            if (getAlbumConfig().checkedImages.size() >= getAlbumConfig().getMaxCount()) {
                CommonUtil.showToast(getAlbumConfig().getMaxTip());
                return;
            }
            isSelected = true;
            mNowImageInfo.position = getPositionInListView(mPosition);
            getAlbumConfig().checkedImages.add(mNowImageInfo);
            selectImageAdapter.add(mNowImageInfo);
            preview_tv_select.setVisibility(View.VISIBLE);
            preview_select_btn.setVisibility(View.GONE);
            preview_tv_select.setText(getAlbumConfig().getSelectorNumber(mNowImageInfo) + "");
        }

        changeItemSelectedState(isSelected);

        LogUtil.e("PicPreViewFragment", "imageInfo.position=选中图片回调=" + mPosition);
        // preViewListener is called without a null check, so a listener must be set before any
        // selection.
        preViewListener.itemClick(getPositionInListView(mPosition));

        // Same finish-button rules as initViews. The text is also reset without a count when the
        // selection empties.
        if (getAlbumConfig().checkedImages.size()> 0) {
            AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4.0F, null, preview_next_layout);
            preview_next_text.setText(getAlbumConfig().getFinishText() + "(" + getAlbumConfig().checkedImages.size() + ")");
            preview_next_text.setTextColor(AlbumThemeUtils.THEME_BG_COLOR);
        } else {
            AlbumThemeUtils.setViewThemeBg(getAlbumConfig(), 4.0F, AlbumThemeUtils.THEME_DISABLE_COLOR, preview_next_layout);
            preview_next_text.setText(getAlbumConfig().getFinishText() + "");
            preview_next_text.setTextColor(AlbumThemeUtils.THEME_DISABLE_TEXT_COLOR);
        }
    }

    public void clearCompleteCount() {
        completeCount = 0;
    }

    /**
     * Three exits. A multi-image edit config hands images to the activity's edit page. Force
     * upload crops or uploads. Otherwise results are built off the main thread.
     */
    private void nextStep() {

        if (getAlbumConfig().getMultipleImagesEditConfig() != null) {
            removeProcessView();
            if (this.selectActivity == null) {
                return;
            }
            // Single-select edits just the image on screen; multi-select passes the whole checked
            // list.
            if (isMaxConutOne) {
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                if (mNowImageInfo != null) {
                    imageInfoList.add(mNowImageInfo);
                }
                selectActivity.openMultipleImagesEditPage(imageInfoList);
            } else {
                selectActivity.openMultipleImagesEditPage(getAlbumConfig().checkedImages);
            }


        } else {
            if (getAlbumConfig().isForceUpload() == 1) {
                // Single-select with nothing checked uses the current page as the selection.
                if (isMaxConutOne && mNowImageInfo != null && getAlbumConfig().checkedImages != null && getAlbumConfig().checkedImages.isEmpty()) {
                    addNowImage();
                }
                if (getAlbumConfig().checkedImages != null && getAlbumConfig().checkedImages.size() > 0) {
                    // Exactly one image with a cut config goes to cropping. Otherwise all checked
                    // paths are collected for upload.
                    if (getAlbumConfig().getCutConfig() != null && getAlbumConfig().checkedImages.size() == 1) {
                        cropAlbumImage(getAlbumConfig().checkedImages.get(0).allPath);
                    } else {
                        ArrayList<String> uploadImages = new ArrayList<>();
                        for (ImageInfo info : getAlbumConfig().checkedImages) {
                            uploadImages.add(info.allPath);
                        }
                        uploadImage(uploadImages, getAlbumConfig().getBuChannel(), getAlbumConfig().isPublic(), getAlbumConfig().isNeedPicInfo());
                    }
                } else {
                    // With nothing to send, the exception message shows the failure toast.
                    mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
                }
            } else {
                // The progress view is shown first on the main thread. Then selectResult runs on a
                // new HandlerThread because it creates thumbnails and compressed copies.
                mHandler.sendEmptyMessage(WHAT_MSG_START);

                thread = new HandlerThread("pic");
                thread.start();

                new Handler(thread.getLooper()).post(new Runnable() {
                    public void run() {
                        PicPreViewFragment.this.selectResult();
                    }
                });
            }
        }

    }

    /**
     * Request code 291 is matched in onActivityResult, and the whole AlbumConfig travels with the
     * intent for the crop screen.
     */
    void cropAlbumImage(String path) {
        Intent cropIntent = new Intent(selectActivity, CropImageViewActivity.class);
        cropIntent.putExtra("image-path", path);
        cropIntent.putExtra("AlbumConfig", getAlbumConfig());
        startActivityForResult(cropIntent, 291);
    }

    void uploadImage(ArrayList<String> uploadImages, String bizType, boolean isPrivate, boolean isNeedPicInfo) {

    }

    /**
     * Created with the no-argument constructor, it runs on the looper of the thread that builds
     * the fragment, so selectResult can reach the UI through it. START shows progress only while
     * attached. RESULT hands the list to the activity and finishes it. EXCEPTION hides progress
     * and shows a toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message what) {
            switch (what.what) {
                case WHAT_MSG_START:
                    if (getActivity() != null) {
                        showProcessView(false, "", false, false, false, "", null);
                    }
                    break;
                case WHAT_MSG_RESULT:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImagePickerImageInfo> resultPics = new ArrayList<>();

                    resultPics = (ArrayList<ImagePickerImageInfo>) what.obj;

                    selectActivity.imageSelected(resultPics);
                    selectActivity.finish();
                    break;
                case WHAT_MSG_EXCEPTION:
                    removeProcessView();
                    CommonUtil.showToast("获取图片失败");
                    break;
                default:
                    removeProcessView();
                    break;
            }
            super.handleMessage(what);
        }
    };

    /**
     * Runs on the HandlerThread. Results are built first, then -1 hides the progress view. Any
     * Throwable is turned into the exception message.
     */
    private void selectResult() {
        try {

            ArrayList<ImagePickerImageInfo> resultPics = setResultPics();

            mHandler.sendEmptyMessage(-1);

            // Cropping applies when a cut config exists and either one result was built or the
            // mode is single-select.
            if (getAlbumConfig().getCutConfig() != null && (resultPics.size() == 1 || isMaxConutOne)) {

                if (isMaxConutOne) {
                    if (mNowImageInfo != null) {
                        // Single-select crops the current page's image, using the edited copy if
                        // one exists.
                        String originImagePath = StringUtil.emptyOrNull(mNowImageInfo.editPath) ? mNowImageInfo.allPath : mNowImageInfo.editPath;
                        cropAlbumImage(originImagePath);
                    }
                } else {
                    if (resultPics.size() > 0) {
                        cropAlbumImage(resultPics.get(0).originImagePath);
                    }
                }

            } else {
                // Single-select replaces the selection with the image on screen and rebuilds the
                // results. For example, with image A checked and image B on screen, B is returned.
                if (isMaxConutOne) {
                    addNowImage();
                    resultPics = setResultPics();
                }
                LogUtil.e(TAG, "获取图片==回调" + resultPics.size());

                Message message = new Message();
                message.what = WHAT_MSG_RESULT;
                message.obj = resultPics;
                mHandler.sendMessage(message);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            mHandler.sendEmptyMessage(WHAT_MSG_EXCEPTION);
            try{
                thread.quit();
            }catch (Exception e){
            }
        }
    }

    /**
     * Replaces the whole selection with the current image, stamped with its grid position. It may
     * run on the HandlerThread, so resetSelectItems handles the thread switch.
     */
    private void addNowImage() {
        mNowImageInfo.position = getPositionInListView(mPosition);
        getAlbumConfig().checkedImages.clear();
        getAlbumConfig().checkedImages.add(mNowImageInfo);
        resetSelectItems();
    }

    private void resetSelectItems() {
        // 非主线程调用时切回主线程刷新
        if (!ThreadUtils.isMainThread()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectImageAdapter.resetItems(getAlbumConfig().checkedImages);
                }
            });
        } else {
            selectImageAdapter.resetItems(getAlbumConfig().checkedImages);
        }
    }

    /**
     * Builds one result per checked image, using its edited file if present, else its original.
     * For the second image named photo.jpg, the temp files are thumbnail_1_photo.jpg and
     * scaled_1_photo.jpg.
     */
    private ArrayList<ImagePickerImageInfo> setResultPics() {
        ArrayList<ImagePickerImageInfo> resultPics = new ArrayList<>();

        for (ImageInfo info : getAlbumConfig().checkedImages) {
            ImagePickerImageInfo imagePickerImageInfo = new ImagePickerImageInfo();
            imagePickerImageInfo.originImagePath =  StringUtil.emptyOrNull(info.editPath) ? info.allPath : info.editPath;
            imagePickerImageInfo.selectOriginImage = mOriginBox.isChecked();
            String name = resultPics.size() + "_" + AlbumGalleryHelper.getFileName(imagePickerImageInfo.originImagePath);

            // Temp names come from the result index and the source file name, so two images with
            // the same file name in different folders map to different temp paths.
            String thumbnailFile = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + "thumbnail_" + name;
            String scaleImageFile = PicSelectActivity.PICSELECT_TEMPFOLDER_PATH + File.separator + "scaled_" + name;
            try {

                // The "im" channel uses AIbumImageUtils for thumbnails; every other channel,
                // including an empty one, uses ImagePickerUtil with the value 100.
                if (StringUtil.emptyOrNull(getAlbumConfig().getBuChannel()) || !getAlbumConfig().getBuChannel().equals("im")) {
                    imagePickerImageInfo.thumbnailPath = ImagePickerUtil.createThumbnail(imagePickerImageInfo.originImagePath, thumbnailFile, 100);

                } else {
                    imagePickerImageInfo.thumbnailPath = AIbumImageUtils.createThumbnail(imagePickerImageInfo.originImagePath, thumbnailFile);
                }
                imagePickerImageInfo.imagePath = AIbumImageUtils.compressImageIfFailReturnOriginImage(imagePickerImageInfo.originImagePath, scaleImageFile, getAlbumConfig().getMaxReturnImageFileSize());

            } catch (Throwable t) {
                t.printStackTrace();
            }

            imagePickerImageInfo.creationDate = info.createTime;
            imagePickerImageInfo.modificationDate = info.modifiedTime;

            resultPics.add(imagePickerImageInfo);
        }
        return resultPics;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Keeps mNowImageInfo, isSelected, the badge and the edit button in step with the newly shown
     * page.
     */
    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        LogUtil.e("PicSelectActivity", "onPageSelected==" + mPosition);

        mNowImageInfo = mImageInfos.get(mPosition);
        if (getAlbumConfig().checkedImages.contains(mNowImageInfo)) {
            isSelected = true;
            preview_select_btn.setVisibility(View.GONE);
            preview_tv_select.setVisibility(View.VISIBLE);
            preview_tv_select.setText(getAlbumConfig().getSelectorNumber(mNowImageInfo) + "");

        } else {
            isSelected = false;
            preview_select_btn.setVisibility(View.VISIBLE);
            preview_tv_select.setVisibility(View.GONE);
        }

        changeItemSelectedState(isSelected);

        showEditBtn();

    }

    /**
     * Returns a new FIT_CENTER ImageView on each call, created on the current activity.
     */
    public ImageView getNowImageView() {
        ImageView foregroundImageView = new ImageView(getActivity());

        foregroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return foregroundImageView;
    }

    public PicPreViewFragment() {
        super();
    }

    /**
     * One ImageView page per ImageInfo. Each page's index is stored as its tag, and the page is
     * returned as its own key, which is why isViewFromObject compares by identity.
     */
    public class PreViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageInfos == null ? 0 : mImageInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Reaching the last page asks the listener to load more. refreshImages then lets the
            // pager pick up the new count.
            if (position == getCount()-1) {
                if (preViewListener != null) {
                    preViewListener.onLoadMore();
                }
            }

            ImageView iv = getNowImageView();
            iv.setOnClickListener(titleListener);
            ((ViewPager) container).addView(iv);
            iv.setTag(position);
            imageViews.add(iv);
            loadImage(iv, position);

            return iv;
        }

        /**
         * True when index is inside the list and that image's stored grid position equals
         * position.
         */
        public boolean isCurrentItem(int index, int position) {
            return index < mImageInfos.size() && mImageInfos.get(index).position == position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            imageViews.remove(object);
        }

    }

    /**
     * Makes the pager re-read its count from mImageInfos.
     */
    public void refreshImages() {
        if (mPageAdapter != null) {
            mPageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads each live page from its tag index. A tag that does not parse as a number is skipped.
     */
    private void reloadAllImageViews() {
        for (ImageView iv : imageViews) {
            try {
                int index = Integer.parseInt(String.valueOf(iv.getTag()));
                loadImage(iv, index);
            } catch (Exception e) {}
        }
    }

    /**
     * Tapping a page either toggles selection, when click-to-select is on, or hides and shows the
     * header and edit container. When showing them again, it picks the container that matches the
     * original-image action.
     */
    private View.OnClickListener titleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (getAlbumConfig().isClickSelect()) {
                selectPic();
            } else {
                if (isHeadShow) {
                    isHeadShow = false;
                    preview_header.setVisibility(View.GONE);
                    toEditBtnParent.setVisibility(View.GONE);
                    toEditBtnParent2.setVisibility(View.GONE);
                } else {
                    isHeadShow = true;
                    preview_header.setVisibility(View.VISIBLE);
                    if (getAlbumConfig().isShowOriginImageAction()) {
                        toEditBtnParent.setVisibility(View.VISIBLE);
                        toEditBtnParent2.setVisibility(View.GONE);
                    } else {
                        toEditBtnParent.setVisibility(View.GONE);
                        toEditBtnParent2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


    /**
     * Path priority is editPath, then allPath, then thumbPath. An image with no allPath but a
     * thumbPath and no edit shows the thumbnail. GIFs load animated through getImageOptions.
     */
    private void loadImage(final ImageView iv, int i) {

        ImageInfo info = mImageInfos.get(i);

        if (info == null) {
            return;
        }

        String path = StringUtil.emptyOrNull(info.allPath) ? info.thumbPath : info.allPath;
        String editPath = TextUtils.isEmpty(info.editPath) ? path : info.editPath;

        CtripImageLoader.getInstance().displayImage(CCImageLoaderUtil.getLocalImgUrl(editPath), iv, getImageOptions(AIbumInfoUtil.isGif(info)));
    }


    public void setOnOriginCheckedStateChangedListener(OnOriginCheckedStateChangedListener listener) {
        originCheckedStateChangedListener = listener;
    }

    /**
     * Editable only when allPath names a file that exists and the image is not a GIF. An empty
     * allPath yields false.
     */
    public static boolean isCanEditType(ImageInfo mNowImageInfo) {
        boolean isGif = AIbumInfoUtil.isGif(mNowImageInfo);
        boolean isExistPath = mNowImageInfo != null && !TextUtils.isEmpty(mNowImageInfo.allPath) && new File(mNowImageInfo.allPath).exists();
        return isExistPath && !isGif;
    }

    /**
     * Opens the editor on the edited copy if one exists, so edits build on earlier ones. Clip,
     * doodle, mosaic and text are enabled, and result code 293 brings the outcome back to
     * onActivityResult.
     */
    private void toEditImage(ImageInfo mNowImageInfo) {

        String filePath = StringUtil.isNotEmpty(mNowImageInfo.editPath) ? mNowImageInfo.editPath : mNowImageInfo.allPath;

        CTImageEditImageModel editImage = new CTImageEditImageModel();
        editImage.setOrgImagePath(filePath);

        List<CTImageEditImageModel> editImages = new ArrayList<>();
        editImages.add(editImage);

        CTImageEditManger.open(this, new CTImageEditConfig.Builder()
                .setImages(editImages)
                .enableClip()
                .enableDoodle()
                .enableMosaic()
                .enableText()
                .setResultCode(293)
                .setBiztype(getAlbumConfig().getBuChannel())
                .setSource(getAlbumConfig().getSource())
                .setExt(getAlbumConfig().getExt())
                .build());


    }
}
