/*
 * Shows a grouped image gallery page whose settings are handed over through the GalleryV2Manager
 * singleton. onCreate reads and clears that option, builds a GalleryV2SetInfo from it, inflates
 * the layout with optional custom top and bottom views, and then asks GalleryV2DataHandleManager
 * to group the images asynchronously behind a progress dialog. The result fills one or two slide
 * image areas, and when there are two the radio buttons switch between them. initOptionData must
 * run before initView and initData, because both read the fields it sets.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.util.CComponTextUtil;
import ctrip.base.component.dialog.CtripBaseDialogFragmentV2;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripProcessDialogFragmentV2;
import ctrip.base.component.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2Option;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.model.ImageFirstTagModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageItemClickCallBackModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageSuperTagModel;
import ctrip.base.ui.gallery.gallerylist.view.GalleryV2SlideImagesAreaView;
import ctrip.base.ui.gallery.gallerylist.view.slidetab.SlideTabItemModel;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryV2Activity extends CtripBaseActivity implements View.OnClickListener {
    /**
     * Log parameters come from mSetInfo. They are reused for the page code data, the start log and
     * both back-press logs.
     */
    public Map getLogBaseMap() {
        return GalleryV2LogUtil.getLogBase(mSetInfo);
    }

    @Override
    public String getPageCode() {
        return GalleryV2LogUtil.getPageCode(mSetInfo);
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        return getLogBaseMap();
    }

    /**
     * 总体的配置的数据，由GalleryV2Manager管理，为空时直接关闭页面
     */
    private GalleryV2Option mOption;
    /**
     * 数据处理由dataManager来进行，Gallery利用接口回调来获取数据
     */
    private GalleryV2DataHandleManager mDataHandleManager;

    /**
     * Set in onCreate before super.onCreate, and read again in initView to size the status bar
     * placeholder.
     */
    private boolean isTransparentStatusBarSupported;
    /**
     * A new list holding the option's items, filled before the manager is cleared.
     */
    private List<GalleryV2ImageItem> mSourceDataList;
    private GalleryV2SetInfo mSetInfo;
    private String mGalleryTitle;
    private String mBuChanel;
    private String mPageId;
    /**
     * Reset to null if any of its setup throws, so image clicks and onDestroy then skip it.
     */
    private GalleryV2CustomBaseView mCustomView;
    private String mCrnBottomViewUrl;

    /**
     * Stays null unless the custom view was set up without error, and is passed to both image
     * areas as it stands.
     */
    private ImageItemCallBack imageItemCallBack;
    public GalleryV2Activity() {
    }

    public interface ImageItemCallBack {
        void onImageItemClick(ImageItemClickCallBackModel model);

    }

    /**
     * areaOne shows the first super tag and areaTwo the second; only one of them is visible at a
     * time.
     */
    private GalleryV2SlideImagesAreaView areaOne, areaTwo;
    private RadioGroup titleRadio;
    private Button button1, button2;
    private TextView mTitleTv;
    private void initView() {
        areaOne = (GalleryV2SlideImagesAreaView) findViewById(R.id.gallery_image_area_1);
        areaTwo = (GalleryV2SlideImagesAreaView) findViewById(R.id.gallery_image_area_2);
        titleRadio = (RadioGroup) findViewById(R.id.gallery_title_rg);
        button1 = (Button) findViewById(R.id.gallery_image_button1);
        button2 = (Button) findViewById(R.id.gallery_image_button2);
        mTitleTv = (TextView) findViewById(R.id.gallery_title_tv);
        CComponTextUtil.setTextBold(mTitleTv);
        findViewById(R.id.common_galleryv2_btn_back).setOnClickListener(this);
        // The placeholder view takes the status bar height so content starts below the transparent
        // bar.
        if (isTransparentStatusBarSupported) {
            View view = findViewById(R.id.gallery_status_bar_height);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = DeviceUtil.getStatusBarHeight(this);
            view.setLayoutParams(params);
        }

        ViewGroup bottomCustomContannier = (ViewGroup) findViewById(R.id.gallery_bottom_customview_contanier);
        ViewGroup topCustomContannier = (ViewGroup) findViewById(R.id.gallery_top_customview_contanier);
        // Both containers are emptied before anything is added, so repeated calls do not stack
        // views.
        bottomCustomContannier.removeAllViews();
        topCustomContannier.removeAllViews();
        // Views are added only when non-null, and each container is made visible only when it
        // receives a view.
        if (mCustomView != null) {
            try {
                mCustomView.setContext(this);
                View bottomView = mCustomView.initBottomView();
                View topView = mCustomView.initTopView();
                if(bottomView != null) {
                    bottomCustomContannier.setVisibility(View.VISIBLE);
                    bottomCustomContannier.addView(bottomView);
                }
                if(topView != null) {
                    topCustomContannier.setVisibility(View.VISIBLE);
                    topCustomContannier.addView(topView);
                }
                // The callback reads mCustomView at click time rather than holding the instance.
                imageItemCallBack = new ImageItemCallBack() {
                    @Override
                    public void onImageItemClick(ImageItemClickCallBackModel model) {
                        if (mCustomView != null) {
                            mCustomView.onImageClick(model);
                        }
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
                mCustomView = null;
            }
        }

        // The CRN bottom view goes into the same bottom container, independent of mCustomView. The
        // container is shown before the add is attempted, so it stays visible even if the add
        // throws.
        if (!TextUtils.isEmpty(this.mCrnBottomViewUrl)) {
            bottomCustomContannier.setVisibility(View.VISIBLE);
            GalleryV2CRNCustomViewManager mCrnCustomViewManager = new GalleryV2CRNCustomViewManager();
            try {
                mCrnCustomViewManager.addCrnBottomView(this, mCrnBottomViewUrl, R.id.gallery_bottom_customview_contanier);
            } catch (Exception e) {
                e.printStackTrace();
                GalleryV2LogUtil.logStartError(e, "addCrnBottomView");
            }
        }
    }

    /**
     * Sets the configured title and hides the tag switcher. initResultData may change these views
     * again when the data callback runs.
     */
    private void initToolbar() {
        mTitleTv.setText(mGalleryTitle);
        mTitleTv.setVisibility(View.VISIBLE);
        titleRadio.setVisibility(View.GONE);
    }

    /**
     * Any failure in the lookup, such as an unknown superTagName, is caught and leaves groupData
     * null, so the area is left unset.
     */
    private void initViewPage(Map<String, ImageSuperTagModel> resultData, int areaId, String superTagName) {
        Map<String, ImageFirstTagModel> groupData = null;
        try {
            groupData = resultData.get(superTagName).getAllKeysData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (groupData == null)
            return;
        int viewPagerIndex = 0;
        List<SlideTabItemModel> keyDataList = new ArrayList<>();
        // Tab indices follow the map's iteration order: keys "A" then "B" get indices 0 and 1.
        for (String keyName : groupData.keySet()) {       //配置第一层tab
            SlideTabItemModel model = new SlideTabItemModel();
            model.firstTabName = keyName;
            model.index = viewPagerIndex;
            if (mSetInfo.isShowFirstNum()) {
                int count = groupData.get(keyName).getCount();
                model.count = count;
            } else {
                // -1 is stored when first-level counts are turned off.
                model.count = -1;
            }

            viewPagerIndex++;
            keyDataList.add(model);
        }
        // Any areaId other than 0 or 1 builds the tabs but sets nothing.
        if (areaId == 0) {
            areaOne.setData(keyDataList, groupData, mSetInfo, imageItemCallBack);
        } else if (areaId == 1) {
            areaTwo.setData(keyDataList, groupData, mSetInfo, imageItemCallBack);
        }
    }

    private CtripBaseDialogFragmentV2 currentProgressFragment;
    /**
     * Any earlier dialog is dismissed first. The dialog cannot be closed with back or by touching
     * outside, but its business cancel button finishes the whole page.
     */
    private void showLoading() {
        dismissLoading();
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                CtripDialogType.PROGRESS, "GalleryV2Loading");
        builder.setBackable(false).setBussinessCancleable(true).setSpaceable(false);
        currentProgressFragment = CtripDialogManager.showDialogFragment(getSupportFragmentManager(),
                builder.creat(), null, this);
        // The PROGRESS dialog is handled as a CtripProcessDialogFragmentV2 so its single button
        // can be given the finishing callback.
        CtripProcessDialogFragmentV2 fragmentV2 = (CtripProcessDialogFragmentV2)currentProgressFragment;
        fragmentV2.setSingleDialogFragmentCallBack(new CtripSingleDialogFragmentCallBack() {
            @Override
            public void onSingleBtnClick(String buttonText) {
               GalleryV2Activity.this.finish();
            }
        });
    }

    /**
     * The field is kept after dismissal. It is called from showLoading, from the data callback and
     * from onDestroy.
     */
    private void dismissLoading() {
        if(currentProgressFragment != null) {
            currentProgressFragment.dismissSelf();
        }
    }

    private void initData() {
        // Skipped when initOptionData bailed out, since mSetInfo and mSourceDataList then stay
        // null.
        if(mSetInfo != null && mSourceDataList != null) {
            showLoading();
            mDataHandleManager.initDataAsyn(mSetInfo, mSourceDataList, new GalleryV2DataHandleManager.DataCallback() {
                @Override
                public void onHandleComplete(Map<String, ImageSuperTagModel> data, List<String> dataOneTags) {
                    // Results arriving after the page started finishing are ignored, so views of a
                    // closing page are not touched.
                    if(!isFinishing()){
                        dismissLoading();
                        initResultData(data, dataOneTags);
                    }
                }
            });
        }
    }

    private void initResultData(Map<String, ImageSuperTagModel> resultData, List<String> dataOneTags) {
        // With no tags, neither area is filled and the configured title stays.
        if (dataOneTags == null || dataOneTags.size() == 0) {
            titleRadio.setVisibility(View.GONE);
            mTitleTv.setVisibility(View.VISIBLE);
        } else if (dataOneTags.size() == 1) {
            // A single tag replaces the title unless it is the "default_class_s_name" placeholder.
            if(!"default_class_s_name".equals(dataOneTags.get(0))){
                mTitleTv.setVisibility(View.VISIBLE);
                mTitleTv.setText(dataOneTags.get(0));
            }
            titleRadio.setVisibility(View.GONE);
            initViewPage(resultData, 0, dataOneTags.get(0));
            areaOne.setVisibility(View.VISIBLE);
            areaTwo.setVisibility(View.GONE);
        } else {
            mTitleTv.setVisibility(View.INVISIBLE);
            titleRadio.setVisibility(View.VISIBLE);
            // Button labels are cut to four characters, e.g. "Restaurant" becomes "Rest". Only the
            // first two tags get areas; any further ones are not shown.
            if(dataOneTags.get(0).length()>4){
                button1.setText(dataOneTags.get(0).substring(0,4));
            }else {
                button1.setText(dataOneTags.get(0));
            }
            if(dataOneTags.get(1).length()>4){
                button2.setText(dataOneTags.get(1).substring(0,4));
            }else {
                button2.setText(dataOneTags.get(1));
            }
            initViewPage(resultData, 0, dataOneTags.get(0));
            initViewPage(resultData, 1, dataOneTags.get(1));
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
            // The first area is shown initially, matching button one.
            areaOne.setVisibility(View.VISIBLE);
            areaTwo.setVisibility(View.GONE);
        }

    }


    private void initOptionData() {
        mOption = GalleryV2Manager.getInstance().getGalleryOption();
        // Without an option or its items the page finishes and the shared option is cleared.
        // onCreate still continues afterwards with null fields.
        if(mOption == null || mOption.getItems() == null) {
            finish();
            GalleryV2Manager.getInstance().clear();
            return;
        }
        mGalleryTitle = mOption.getGalleryTitle();
        mBuChanel = mOption.getBuChanel();
        mPageId = mOption.getPageId();
        mCustomView = mOption.getCustomViewClass();
        mCrnBottomViewUrl = mOption.getCrnBottomViewUrl();
        mSourceDataList = new ArrayList<>();
        mSourceDataList.addAll(mOption.getItems());

        // Copies every display setting out of the option, so the page no longer needs the option
        // once the manager is cleared.
        mSetInfo = new GalleryV2SetInfo();
        mSetInfo.setBuChanel(mBuChanel);
        mSetInfo.setPageId(mPageId);
        mSetInfo.setImageRatio(mOption.getShowImageRatioNum());
        mSetInfo.setShowFirstNum(mOption.isShowFirstNumber());
        mSetInfo.setShowSecondNum(mOption.isShowSecondNumber());
        mSetInfo.setShowSecondTag(mOption.isShowSecond());
        mSetInfo.setTipsText(mOption.getBottomInfo());
        mSetInfo.setTipsUrl(mOption.getBottomInfoUrl());
        mSetInfo.setOtherKey(mOption.getOtherKey());
        mSetInfo.setSpecialKey(mOption.getSpecialKey());
        mSetInfo.setCellsOfSection(mOption.getShowCellsOfSection());
        mSetInfo.setImageBrowserConfigs(mOption.getImageBrowserConfigs());
        // Clearing after the copy means the handed-over option is used by one page only.
        GalleryV2Manager.getInstance().clear();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent status bar is set up before super.onCreate, and the flag is kept for
        // initView.
        isTransparentStatusBarSupported = CtripStatusBarUtil.isTransparentStatusBarSupported();
        if (isTransparentStatusBarSupported) {
            CtripStatusBarUtil.setTransparentForWindow(this);
            CtripStatusBarUtil.setLightStatuBar(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_galleryv2);
        mDataHandleManager = new GalleryV2DataHandleManager();
        // Order matters: options fill the fields, views need mCustomView and mCrnBottomViewUrl,
        // and initData needs mSetInfo.
        initOptionData();
        initView();
        initData();
        initToolbar();
        GalleryV2LogUtil.callLog(getLogBaseMap());
    }

    @Override
    public void onClick(View v) {
        // The back button logs and closes the page; the two tag buttons show one area and hide the
        // other.
        int id = v.getId();
        if (id == R.id.common_galleryv2_btn_back) {
            GalleryV2LogUtil.backClickLog(getLogBaseMap());
            finish();
        } else if (id == R.id.gallery_image_button1) {
            areaOne.setVisibility(View.VISIBLE);
            areaTwo.setVisibility(View.GONE);
        } else if (id == R.id.gallery_image_button2) {
            areaOne.setVisibility(View.GONE);
            areaTwo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both areas are told, even the hidden one, so either is ready when switched to.
        areaOne.onConfigurationChanged();
        areaTwo.onConfigurationChanged();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the custom view notified before the activity itself is torn
        // down.
        dismissLoading();
        if(mCustomView != null){
            mCustomView.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is logged and then handled as usual; every other key goes straight to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GalleryV2LogUtil.backClickLog(getLogBaseMap());
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
