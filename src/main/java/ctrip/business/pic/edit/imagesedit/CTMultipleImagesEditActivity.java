/*
 * Holds the list of pictures being edited, shown as horizontal pages that snap one at a time, and
 * tracks which page is current and whether anything was edited. onCreate builds the controller and
 * the clip, filter and sticker managers around that shared list, then wires the top menu, pages
 * and bottom tabs to them; the public methods let the controller and managers read the current
 * page and refresh the views after they change the list. mCurrentIndex follows the page that last
 * came to rest, and mHasEditAction is passed to the controller on back.
 */
package ctrip.business.pic.edit.imagesedit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.commoncomponent.R;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.config.CTImageEditCutConfig;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesEditClipManager;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesEditDataManager;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesEditFilterManager;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesEditStickerManager;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesThemeColorManager;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;
import ctrip.business.pic.edit.imagesedit.model.Coordinate;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesCompressUtil;
import ctrip.business.pic.edit.stickerv2.model.StickerModel;
import ctrip.business.pic.edit.widget.CTImageEditTabLayout;
import ctrip.business.pic.edit.widget.CTImageEditTopMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The multi-image editor (opened by CTMultipleImagesEditManager): the pictures side by side, one
 * page each, with a trailing "add" page; the bottom tabs clip, filter or put a sticker on the
 * shown picture, and "next" hands the edited pictures back through the manager's callback.
 */
public class CTMultipleImagesEditActivity extends CtripBaseActivity implements ICTMultipleImagesEdit {

    /** The mobile config category holding the stickers offered ({"stickers": [...]}). */
    static final String STICKER_CONFIG_CATEGORY = "ImageEditSticker";

    /**
     * The id under which the opener's callback waits; removed in onDestroy once the page finishes.
     */
    String mCallBackId;
    private CTMultipleImagesEditConfig mConfig;
    /**
     * The pictures from the config, capped at MAX_COUNT_LIMIT, plus a blank entry for the add page
     * when below the cap; the controller and filter manager get this same list.
     */
    private ArrayList<CTMultipleImagesEditImageModel> mImages;
    private CTMultipleImagesEditController mController;
    private CTMultipleImagesEditClipManager mClipManager;
    private CTMultipleImagesEditFilterManager mFilterManager;
    private final CTMultipleImagesEditStickerManager mStickerManager = new CTMultipleImagesEditStickerManager();
    private final CTMultipleImagesThemeColorManager mThemeColorManager = new CTMultipleImagesThemeColorManager(0);
    private StickerModel mStickerModel;

    private CTImageEditTopMenuView mTopMenuView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CTMultipleImagesEditPreAdapter mAdapter;
    private View mLoadingView;
    /**
     * Position of the shown page in mImages; the add page counts as a position too.
     */
    private int mCurrentIndex;
    /**
     * Set by a delete, clip, insert or the filter dialog opening; read when leaving.
     */
    private boolean mHasEditAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallBackId = getIntent().getStringExtra(CTMultipleImagesEditManager.CALLBACK_ID_KEY);
        mConfig = (CTMultipleImagesEditConfig) getIntent().getSerializableExtra(CTMultipleImagesEditManager.MULTIPLE_EDIT_CONFIG_KEY);
        // Nothing to edit: the page closes before any later field is set, which is why
        // onBackPressed, onDestroy and getBaseLogMap check for null.
        if (mConfig == null || mConfig.getImages() == null || mConfig.getImages().isEmpty()) {
            finish();
            return;
        }
        CTMultipleImagesEditDataManager.initDataManager(mConfig.getImages());
        mImages = new ArrayList<>();
        for (CTMultipleImagesEditImageModel model : mConfig.getImages()) {
            // Pictures past the cap are dropped without notice.
            if (mImages.size() < CTMultipleImagesEditDataManager.MAX_COUNT_LIMIT) {
                mImages.add(model);
            }
        }
        // The add page exists only below the cap: with N pictures under the cap the list holds N+1
        // entries, at the cap exactly N.
        if (mImages.size() < CTMultipleImagesEditDataManager.MAX_COUNT_LIMIT) {
            CTMultipleImagesEditImageModel blank = new CTMultipleImagesEditImageModel();
            blank.innerGetImageAttribute().setBlank(true);
            mImages.add(blank);
        }
        // The controller and managers are built before setContentView, since the listeners set in
        // the init methods call into them.
        mController = new CTMultipleImagesEditController(this, mImages, mConfig);
        mClipManager = new CTMultipleImagesEditClipManager(this);
        mFilterManager = new CTMultipleImagesEditFilterManager(this, mImages);
        mStickerModel = loadStickerModel();

        setContentView(R.layout.common_multiple_edit_images_activity);
        mLoadingView = findViewById(R.id.mult_images_loading_view);
        // initTopMenu must run before updateTopMenu, which writes into mTopMenuView.
        initTopMenu();
        initPager();
        initTabs();
        updateTopMenu();
    }

    private static StickerModel loadStickerModel() {
        // A missing config, a parse error or an empty sticker list each give null, and with it no
        // sticker tab.
        CtripMobileConfigManager.CtripMobileConfigModel config = CtripMobileConfigManager.getMobileConfigModelByCategory(STICKER_CONFIG_CATEGORY);
        if (config == null) {
            return null;
        }
        try {
            StickerModel model = JSON.parseObject(config.configContent, StickerModel.class);
            return model != null && model.getStickers() != null && !model.getStickers().isEmpty() ? model : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void initTopMenu() {
        mTopMenuView = findViewById(R.id.mult_images_top_menu);
        mTopMenuView.setThemeColorManager(mThemeColorManager);
        mTopMenuView.setNextTv(null);
        mTopMenuView.setImageEditTopMenuListener(new CTImageEditTopMenuView.ImageEditTopMenuListener() {
            @Override
            public void onNextBtnClick() {
                mController.onDoneClick();
            }

            @Override
            public void onBackBtnClick() {
                mController.onBackPress(mHasEditAction);
            }

            @Override
            public void onDeleteBtnClick() {
                // Deletion counts as an edit before the controller removes the current picture.
                mHasEditAction = true;
                mController.onDeleteBtnClick(mCurrentIndex);
            }
        });
    }

    private void initPager() {
        mRecyclerView = findViewById(R.id.mult_images_pre_list);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Snaps so one page rests at a time, which the idle check below relies on.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        mAdapter = new CTMultipleImagesEditPreAdapter(mImages);
        mAdapter.setImagesEditPreAdapterListener(() -> mController.onClickAddItem());
        // Posted to run after the current pass rather than while the page is being attached.
        mAdapter.setOnViewAttachedToWindowListener(position -> mRecyclerView.post(() -> mController.updateDisplayByPosition(position)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // While no page is fully visible this returns NO_POSITION and the index stays;
                    // the menu and display update only when the resting page changes.
                    int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION && position != mCurrentIndex) {
                        mCurrentIndex = position;
                        updateTopMenu();
                        mController.updateDisplayByPosition(position);
                    }
                }
            }
        });
    }

    private void initTabs() {
        CTImageEditTabLayout tabLayout = findViewById(R.id.mult_images_bottom_tab);
        List<CTImageEditTabLayout.Model> tabs = new ArrayList<>();
        tabs.add(new CTImageEditTabLayout.Model(CTImageEditMode.CLIP, v -> onClipTabClick()));
        tabs.add(new CTImageEditTabLayout.Model(CTImageEditMode.FILTER, v -> onFilterTabClick()));
        if (mStickerModel != null) {
            // The sticker tab does nothing on the add page.
            tabs.add(new CTImageEditTabLayout.Model(CTImageEditMode.STICKER, v -> {
                if (getCurrentImageModel() != null) {
                    mStickerManager.showDialog(this, mStickerModel);
                }
            }));
        }
        tabLayout.setTabItems(tabs);
    }

    private Bitmap loadCurrentBitmap(CTMultipleImagesEditImageModel model) {
        // Loads the picture from its path, passing the config's aspect ratio limits.
        return MultipleImagesCompressUtil.getBitmap(model.getImagePath(), mConfig.getMinAspectRatio(), mConfig.getMaxAspectRatio());
    }

    private void onClipTabClick() {
        final CTMultipleImagesEditImageModel model = getCurrentImageModel();
        final CTImageEditView editView = getCurrentImageEditView();
        // Nothing happens on the add page or when the current page's view is not laid out; a
        // bitmap that fails to load also stops here.
        if (model == null || editView == null) {
            return;
        }
        Bitmap bitmap = loadCurrentBitmap(model);
        if (bitmap == null) {
            return;
        }
        // The model and view are fixed at the time of the tap, so the result lands on that page
        // even if the pager moves meanwhile.
        mClipManager.showDialog(bitmap, new CTImageEditCutConfig().getClipScaleTypes(), model.getClip(), (clipBitmap, scaleType) -> {
            hasEditAction();
            mController.onClipCallback(clipBitmap, scaleType, editView, model);
        });
    }

    private void onFilterTabClick() {
        CTMultipleImagesEditImageModel model = getCurrentImageModel();
        if (model == null) {
            return;
        }
        Bitmap bitmap = loadCurrentBitmap(model);
        if (bitmap != null) {
            // Counts as an edit as soon as the filter dialog opens.
            hasEditAction();
            mFilterManager.showDialog(mCurrentIndex, bitmap, model.getImagePath());
        }
    }

    private int getRealImageCount() {
        int count = 0;
        for (CTMultipleImagesEditImageModel model : mImages) {
            // The blank add page is not counted.
            if (!model.innerGetImageAttribute().isBlank()) {
                count++;
            }
        }
        return count;
    }

    private void updateTopMenu() {
        int count = getRealImageCount();
        boolean onImage = getCurrentImageModel() != null;
        // E.g. the second page of five pictures reads 2/5; on the add page the number is empty and
        // delete is hidden.
        mTopMenuView.setNumberTv(onImage ? (mCurrentIndex + 1) + "/" + count : "");
        mTopMenuView.setDeleteBtnViewVisibility(onImage);
    }

    // ---- used by the controller and the managers

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /** The shown picture's model; null on the "add" page. */
    public CTMultipleImagesEditImageModel getCurrentImageModel() {
        // Guards against an index left beyond the list after removals.
        if (mCurrentIndex < 0 || mCurrentIndex >= mImages.size()) {
            return null;
        }
        CTMultipleImagesEditImageModel model = mImages.get(mCurrentIndex);
        return model.innerGetImageAttribute().isBlank() ? null : model;
    }

    public CTImageEditView getImageEditViewByPosition(int position) {
        // Null when the page isn't laid out, such as one scrolled out of view; the cast relies on
        // each page layout holding a CTImageEditView under this id.
        View item = mLayoutManager.findViewByPosition(position);
        return item == null ? null : (CTImageEditView) item.findViewById(R.id.edit_images_edit_view);
    }

    public CTImageEditView getCurrentImageEditView() {
        return getImageEditViewByPosition(mCurrentIndex);
    }

    public void setCurrentImageViewBitmap(Bitmap bitmap) {
        CTImageEditView view = getCurrentImageEditView();
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public void updateImageEditViewFilterWithPosition(int position) {
        mController.updateDisplayByPosition(position);
    }

    public Bitmap syncProduceFilter(Bitmap bitmap, String filterName, float strength) {
        return mFilterManager.syncProduceFilter(bitmap, filterName, strength);
    }

    /**
     * The page where a tag's place is chosen; the edit config names none, so tags can't be
     * re-placed from here.
     */
    public String getSelectTagUrl(Coordinate coordinate) {
        return null;
    }

    public void setTopMenuViewVisibility(boolean visible) {
        mTopMenuView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void adapterNotifyItemRangeInserted(int position, int count) {
        mAdapter.notifyItemRangeInserted(position, count);
        // Inserted pictures count as an edit, and the counter is refreshed.
        hasEditAction();
        updateTopMenu();
    }

    public void adapterNotifyItemRemoved(int position) {
        mAdapter.notifyItemRemoved(position);
        // A removal at the end pulls the index onto the new last entry: with 3 entries left, index
        // 3 becomes 2.
        if (mCurrentIndex >= mImages.size()) {
            mCurrentIndex = Math.max(0, mImages.size() - 1);
        }
        // With the list empty there is no page to describe.
        if (!mImages.isEmpty()) {
            updateTopMenu();
        }
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    // ---- ICTMultipleImagesEdit

    @Override
    public void hasEditAction() {
        mHasEditAction = true;
    }

    @Override
    public CTMultipleImagesEditConfig getImagesEditConfig() {
        return mConfig;
    }

    @Override
    public Map<String, Object> getBaseLogMap() {
        Map<String, Object> map = new HashMap<>();
        // mImages is null when onCreate closed the page early.
        map.put("count", mImages == null ? 0 : getRealImageCount());
        return map;
    }

    @Override
    public CTMultipleImagesThemeColorManager getThemeColorManager() {
        return mThemeColorManager;
    }

    @Override
    public void onBackPressed() {
        // Without a controller, because the page closed in onCreate, the default back behaviour
        // applies.
        if (mController != null) {
            mController.onBackPress(mHasEditAction);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when leaving for good: an activity that is recreated keeps its callback registered
        // under the same id.
        if (isFinishing()) {
            CTMultipleImagesEditManager.removeCallback(mCallBackId);
        }
        // The filter manager is created together with the controller, so one check covers both.
        if (mController != null) {
            mController.onDestroy();
            mFilterManager.destroy();
        }
    }
}
