/*
 * Horizontal filter picker for a multi-image editor: it lists filter thumbnails grouped into
 * category tabs, lets the user pick a filter and set its strength, and reports each change to a
 * FilterSelectWidgetListener. On construction, initData builds position lookups from the filter
 * list, and initView builds the UI from them. The host then calls setCTCpuFilter and
 * setFilterData. Every pick, swipe over the blank area, strength drag or restore edits
 * cacheFilterWidgetModel. refreshDataAndViews syncs the thumbnails, tab, restore button, seek bar
 * and apply-all box with that model. onFilterChangedBimap renders the preview off the UI path
 * through the CTCpuFilter. The listener receives each result as a deepCopy carrying the output
 * bitmap.
 */
package ctrip.business.pic.edit.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.commoncomponent.R;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.filter.FilterModel;
import ctrip.business.pic.album.filter.utils.FilterModelUtils;
import ctrip.business.pic.edit.imagesedit.ICTMultipleImagesEdit;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesThemeColorManager;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditLogUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Also receives tap and swipe events from the blank view above the list through
 * TouchScrollChangeListener, so that area can close the widget or step through filters.
 */
public class CTFilterSelectWidget extends RelativeLayout implements View.OnClickListener, CTFilterWidgetGesturesBlankView.TouchScrollChangeListener {
    /**
     * Sentinel filter name meaning no filter; getSelectedFilterPosition yields -1 for it because
     * it is never a key of filterItemMap.
     */
    private static final String ORIGINAL = "original";
    private RecyclerView recyclerView;
    private CheckBox applyAllcb;
    private CTFilterScrollLinearLayoutManger mLinearLayoutManager;
    private CTFilterTabLayout filterTabLayout;
    private View restoreBtn;
    private CTFilterWidgetGesturesBlankView gesturesBlankView;
    private CTFilterSelectSeekBar mSeekBar;
    private TextView filterlStrengthProgressTv;
    private ViewGroup filterStrengthLayout;
    private CTFilterThumbAdapter mFilterAdapter;
    /**
     * Written by setFilterData with the model passed in; all edits go to cacheFilterWidgetModel
     * instead.
     */
    private CTFilterSelectedModel lastFilterWidgetModel;//上次的状态
    /**
     * Working state that every interaction mutates; getCurrentFilterSelectedModel hands out this
     * same instance.
     */
    private CTFilterSelectedModel cacheFilterWidgetModel = new CTFilterSelectedModel();//当前的状态
    /**
     * Category name to the list index of its first filter; tab clicks scroll to that index, and
     * bindData puts a spacer before it.
     */
    private LinkedHashMap<String, Integer> filterCategoryMap = new LinkedHashMap<>();//类型-位置
    /**
     * Filter senseName to its list index, category and file path; a duplicate senseName keeps only
     * the last entry.
     */
    private LinkedHashMap<String, CTFilterPositionModel> filterItemMap = new LinkedHashMap<>();//滤镜名字-位置
    private List<String> filterGroupNameList = new ArrayList<>();//类型名字
    private List<FilterModel> filterModels;
    private CTCpuFilter ctCpuFilter;
    private FilterSelectWidgetListener widgetListener;
    /**
     * Seek bar scale: strength 0.75 maps to progress 75 and back by dividing by this value.
     */
    private final float maxProgress = 100;
    /**
     * Stays DRAGGING from a drag until the list goes idle, so onScrolled can tell user scrolling
     * from programmatic scrolling.
     */
    private int lastScrollState = 0;//滚动状态
    private ICTMultipleImagesEdit ictMultipleImagesEdit;
    private CTMultipleImagesThemeColorManager themeColorManager;
    /**
     * Time and strength of the last rendered drag preview, used by progressFilterChangedBimap to
     * throttle rendering.
     */
    private long lastFilterTime;
    private float lastFilterStrength = 0;

    public CTFilterSelectWidget(Context context, ICTMultipleImagesEdit ictMultipleImagesEdit) {
        super(context);
        this.ictMultipleImagesEdit = ictMultipleImagesEdit;
        this.themeColorManager = ictMultipleImagesEdit.getThemeColorManager();
        // initView needs the theme color manager read just above, for the tab layout and
        // drawables.
        initView();
    }

    private void initView() {
        // 初始化数据
        initData();
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_edit_images_filter_widget, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.filter_widget_list);
        filterTabLayout = (CTFilterTabLayout) findViewById(R.id.filter_widget_tabs_layout);
        gesturesBlankView = (CTFilterWidgetGesturesBlankView) findViewById(R.id.filter_widget_gestures_blank_view);
        filterStrengthLayout = (ViewGroup) findViewById(R.id.filter_widget_progress_strength_layout);
        restoreBtn = findViewById(R.id.filter_widget_tabs_restore_btn);
        applyAllcb = (CheckBox) findViewById(R.id.filter_widget_apply_all_cb);
        mSeekBar = (CTFilterSelectSeekBar) findViewById(R.id.filter_widget_progress_seekBar);
        filterlStrengthProgressTv = (TextView) findViewById(R.id.filter_strength_progress_tv);
        SeekBar seekBarDefault = (SeekBar) findViewById(R.id.filter_widget_progress_seekBar_default);
        // Fixed at 90, which matches the 0.9 default strength used by restore and by
        // refreshDataAndViews.
        seekBarDefault.setProgress(90);
        restoreBtn.setOnClickListener(this);
        gesturesBlankView.setTouchScrollChangeListener(this);
        //列表接初始化
        mLinearLayoutManager = new CTFilterScrollLinearLayoutManger(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addItemDecoration(new CTLeftSpaceItemDecoration(DeviceUtil.getPixelFromDip(8)));
        mFilterAdapter = new CTFilterThumbAdapter();
        recyclerView.setAdapter(mFilterAdapter);
        initListeners();
        setFilterTabView();
        mSeekBar.setProgressDrawable(themeColorManager.getProgressDrawable(getContext()));
        applyAllcb.setButtonDrawable(themeColorManager.getApplyAllButtonDrawable(getContext()));
    }

    /**
     * Loads the filter list and fills the two lookup maps and the tab name list; on null or empty
     * data it returns early, leaving filterModels possibly null and the maps empty.
     */
    private void initData() {
        filterModels = FilterModelUtils.getFilterData(getContext(), null);
        if (filterModels == null || filterModels.size() == 0) {
            return;
        }
        // 删除第一
        filterModels.remove(0);
        for (int i = 0; i < filterModels.size(); i++) {
            FilterModel filterModel = filterModels.get(i);
            String categoryName = filterModel.category;
            CTFilterPositionModel filterPositionModel = new CTFilterPositionModel();
            filterPositionModel.index = i;
            filterPositionModel.categoryName = categoryName;
            filterPositionModel.path = filterModel.getPath();
            filterItemMap.put(filterModel.senseName, filterPositionModel);
            // Only the first filter of each category is recorded; e.g. categories [A, A, B] give
            // A→0 and B→2.
            if (filterCategoryMap.get(categoryName) == null) {
                filterCategoryMap.put(categoryName, i);
            }
        }
        // 初始化 分类名字的列表
        for (String key : filterCategoryMap.keySet()) {
            filterGroupNameList.add(key);
        }
    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 连续点击 ，状态仍没有处于 空闲，其他状态进行赋值
                if (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                } else {
                    lastScrollState = newState;
                }
                LogUtil.d("onScrollStateChanged newState=" + newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //是滑动触发的
                if (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //获取首个可见的位置
                    int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    // 设置tab
                    setSelectFilterTab(firstVisibleItemPosition);
                }

            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 只有拖动的时候才会真实的设置值
                mSeekBar.onMyProgressChanged();
                //避免未选择滤镜就触发添加滤镜
                if (fromUser && !ORIGINAL.equals(cacheFilterWidgetModel.getFilterName())) {
                    // E.g. progress 75 gives strength 0.75.
                    cacheFilterWidgetModel.setStrength(seekBar.getProgress() / maxProgress);
                    //盲图实时拖动滤镜
                    progressFilterChangedBimap(getSelectedFilterPosition());
                }
                filterlStrengthProgressTv.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Always renders the final strength on release, even if the throttle skipped the
                // last drag steps; onFilterChangedBimap ignores it when the original is selected.
                onFilterChangedBimap(getSelectedFilterPosition());
            }
        });
        applyAllcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user tap, so setApplyAllChecked in
                // refreshDataAndViews changes the box without a toast, log or model write.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        ToastUtil.show("已应用到全部图片");
                        cacheFilterWidgetModel.setAlreadyApplyAll(true);
                        //埋点
                        MultipleImagesEditLogUtil.fliterApplyallLog(ictMultipleImagesEdit.getBaseLogMap(), cacheFilterWidgetModel.getFilterName());
                    } else {
                        cacheFilterWidgetModel.setAlreadyApplyAll(false);
                    }
                }

            }
        });
    }


    // 返回当前的选中
    private int getSelectedFilterPosition() {
        // Returns the list index of the current filter, or -1 when the name is ORIGINAL, empty or
        // unknown.
        String filterName = cacheFilterWidgetModel.getFilterName();
        return filterItemMap.get(filterName) == null ? -1 : filterItemMap.get(filterName).index;
    }

    /**
     * 设置 选中 tab
     *
     * @param position
     */
    private void setSelectFilterTab(Integer position) {
        // Null clears the tab selection, which is how the original choice is shown.
        if (position == null) {
            filterTabLayout.updateSelectTab(null);
        } else {
            CTFilterPositionModel filterPositionModel = null;
            // The catch absorbs a null filterModels or an out-of-range index, for example a
            // first-visible position of -1 when the list is empty; the tab is then left as it was.
            try {
                filterPositionModel = filterItemMap.get(filterModels.get(position).senseName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (filterPositionModel != null) {
                String categoryName = filterPositionModel.categoryName;
                filterTabLayout.updateSelectTab(categoryName);
            }
        }
    }

    private void setFilterTabView() {
        filterTabLayout.setTabItems(filterGroupNameList, null, themeColorManager);
        filterTabLayout.setOnFilterTabClickListener(new CTFilterTabLayout.OnFilterTabClickListener() {
            @Override
            public void onSelected(String name) {
                // Scrolls to the category's first filter without changing the selected filter.
                Integer position = filterCategoryMap.get(name);
                if (position != null) {
                    // Resetting to IDLE keeps onScrolled from recomputing the tab while the list
                    // scrolls to the clicked category.
                    lastScrollState = RecyclerView.SCROLL_STATE_IDLE;
                    smoothToPosition(position, true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == restoreBtn) {
            clickRestoreBtn();
        }
    }

    /**
     * Switches to the original image at strength 0.9 and reports the original bitmap. It uses the
     * cached bitmap when one exists. Otherwise it decodes the original on a background thread and
     * reports on the UI thread. With neither a cache nor a filter, the views reset but no callback
     * fires.
     */
    private void clickRestoreBtn() {
        cacheFilterWidgetModel.setStrength(0.9f);
        cacheFilterWidgetModel.setFilterName(ORIGINAL);
        // Disabling also detaches this click listener, so further restore taps do nothing until a
        // filter is picked again.
        setRestoreBtnEnabled(false);
        setSelectFilterTab(null);// 设置类目为 无
        if (mFilterAdapter != null) mFilterAdapter.notifyDataSetChanged();
        if (cacheFilterWidgetModel.getOriginalBp() != null) {
            callbackOnclickRestore();
        } else if (ctCpuFilter != null) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap originalBp = ctCpuFilter.getBitmapByConfig(ictMultipleImagesEdit, cacheFilterWidgetModel.getOriginalPath());
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cached so the next restore or filter render can start from the
                            // bitmap instead of decoding the path again.
                            cacheFilterWidgetModel.setOriginalBp(originalBp);
                            callbackOnclickRestore();
                        }
                    });
                }
            });
        }

    }

    /**
     * The listener gets a copy whose output is the unfiltered original and whose input is null,
     * the same shape onFilterChangedBimap sends for filtered results.
     */
    private void callbackOnclickRestore() {
        if (widgetListener != null) {
            CTFilterSelectedModel ctFilterSelectedModel = cacheFilterWidgetModel.deepCopy();
            ctFilterSelectedModel.setOutputBp(cacheFilterWidgetModel.getOriginalBp());
            ctFilterSelectedModel.setInputBp(null);
            widgetListener.onFilterSelectChanged(ctFilterSelectedModel);
        }
    }

    private void smoothToPosition(int position, boolean isFast) {
        // The false flag tells the layout manager not to center the target, unlike
        // smoothToCenterPosition; negative positions are ignored.
        mLinearLayoutManager.setIsScrollCenter(false, isFast);
        if (position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    private void smoothToCenterPosition(final int position, final boolean isFast) {
        // Runs 100 ms later, after the notifyDataSetChanged that every caller issues first, and
        // switches the layout manager to centering mode before scrolling.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLinearLayoutManager.setIsScrollCenter(true, isFast);
                recyclerView.smoothScrollToPosition(position);
            }
        }, 100);
    }

    @Override
    public void onTopBlankViewClick() {
        if (widgetListener != null) {
            widgetListener.onFilterSelectClose();
        }
    }

    /**
     * Swipe on the blank area steps through filters with wrap-around. Right goes from the last
     * filter to 0, and with nothing selected (-1) it lands on 0. Left with size 10 goes from 0 to
     * 9, and with nothing selected -1 becomes -2 and wraps to 9.
     */
    @Override
    public void TopBlankTouchScrollChange(boolean isToRight) {
        if (filterModels == null) return;
        int selectedFilterPosition = getSelectedFilterPosition();
        int position = 0;
        if (isToRight) {
            if (selectedFilterPosition >= 0) {
                selectedFilterPosition++;
                if (selectedFilterPosition > filterModels.size() - 1) {
                    selectedFilterPosition = 0;
                }
                position = selectedFilterPosition;
            }
        } else {
            selectedFilterPosition--;
            if (selectedFilterPosition < 0) {
                selectedFilterPosition = filterModels.size() - 1;
            }
            position = selectedFilterPosition;

        }
        if (position >= 0 && filterModels != null && position < filterModels.size()) {
            cacheFilterWidgetModel.setFilterName(filterModels.get(position).senseName);
            // Refreshing first updates thumbnails, tab, seek bar and restore button for the new
            // name; the render then uses the current strength.
            refreshDataAndViews();
            onFilterChangedBimap(position);
        }
    }

    private class CTFilterThumbAdapter extends RecyclerView.Adapter<CTFilterThumbVH> {
        @NonNull
        @Override
        public CTFilterThumbVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_edit_images_filter_item, parent, false);
            return new CTFilterThumbVH(v);
        }

        public CTFilterThumbAdapter() {

        }

        @Override
        public void onBindViewHolder(@NonNull CTFilterThumbVH holder, int position) {
            if (holder == null) return;
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Null-safe because initData can leave filterModels null when no filter data is
            // loaded.
            return filterModels == null ? 0 : filterModels.size();
        }

    }

    /**
     * Throttles renders during a drag: one runs on the first call, when more than 300 ms have
     * passed, or when strength moved by 0.1 or more. E.g. last 0.50, then 0.55 after 100 ms is
     * skipped, but 0.61 renders.
     */
    private void progressFilterChangedBimap(int position) {
        long l = System.currentTimeMillis() - lastFilterTime;
        if (lastFilterStrength == 0 || l > 300 || Math.abs(lastFilterStrength - cacheFilterWidgetModel.getStrength()) >= 0.1) {
            lastFilterStrength = cacheFilterWidgetModel.getStrength();
            lastFilterTime = System.currentTimeMillis();
            onFilterChangedBimap(position);
        }
    }

    //滤镜发生变化
    private void onFilterChangedBimap(int position) {
        // No render without a CTCpuFilter, for the original choice, or for a negative position;
        // the restore path produces the unfiltered image instead.
        boolean needUse = ctCpuFilter != null && !ORIGINAL.equals(cacheFilterWidgetModel.getFilterName());
        if (position >= 0 && needUse) {
            if (filterModels == null || filterModels.size() <= 0) {
                return;
            }
            final int positionTemp = position;
            if (filterModels.size() > positionTemp) {
                // Prefers the decoded original bitmap cached by an earlier callback, and falls
                // back to the file path the first time.
                Object inputBp = cacheFilterWidgetModel.getOriginalBp() == null ? cacheFilterWidgetModel.getOriginalPath()
                        : cacheFilterWidgetModel.getOriginalBp();
                String filePath = filterModels.get(positionTemp).getPath();
                ctCpuFilter.asynProduceFilter(ictMultipleImagesEdit, inputBp, filePath,
                        cacheFilterWidgetModel.getStrength(), new CTCpuFilter.FilterProduceCallback() {
                            @Override
                            public void callback(Bitmap originalBp, Bitmap resultBp) {
                                if (widgetListener != null) {
                                    // Stores the original bitmap the filter returns so later
                                    // renders skip decoding; the result is only used when a
                                    // listener is set.
                                    cacheFilterWidgetModel.setOriginalBp(originalBp);
                                    CTFilterSelectedModel ctFilterSelectedModel = cacheFilterWidgetModel.deepCopy();
                                    ctFilterSelectedModel.setOutputBp(resultBp);
                                    ctFilterSelectedModel.setInputBp(null);
                                    widgetListener.onFilterSelectChanged(ctFilterSelectedModel);
                                }
                            }
                        });
            }

        }
    }

    private class CTFilterThumbVH extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView img;
        TextView nameTv;
        View mask, spaceView;

        public CTFilterThumbVH(@NonNull View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ct_filter_thumb_item_container);
            img = (ImageView) itemView.findViewById(R.id.edit_images_filter_item_iv);
            nameTv = (TextView) itemView.findViewById(R.id.edit_images_filter_thumb_item_name);
            mask = itemView.findViewById(R.id.edit_images_filter_item_iv_mask);
            spaceView = itemView.findViewById(R.id.edit_images_filter_item_space_view);
        }

        /**
         * Builds a fresh rounded outline in the theme's selected color on every selected bind.
         */
        private GradientDrawable getMaskBgDrawable() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(7.3f));
            gradientDrawable.setStroke(DeviceUtil.getPixelFromDip(2), themeColorManager.getSelectedColor());
            return gradientDrawable;
        }

        public void bindData(final int position) {
            final FilterModel model = filterModels.get(position);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .setTapToRetryEnabled(false).setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .showImageOnFail(R.drawable.common_pic_loading_s)// 设置下载失败的图片
                    .showImageOnLoading(R.drawable.common_pic_loading_s)// 设置下载时显示的图片
                    .showImageForEmptyUri(R.drawable.common_pic_loading_s) // 设置图片Uri为空或是错误的时候显示的图片
                    .cacheInMemory(true).setImageResizeOptions(
                            new ImageResizeOptions(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight())).cacheOnDisk(false)
                    .build();
            // The trace log records the image name whenever one is set; it does not affect
            // display.
            if (model.getImageUrl() != null) {
                Map<String, Object> logMap = new HashMap<>();
                logMap.put("name", model.getImageUrl());
                logMap.put("from", "CTFilterSelectWidget_CTFilterThumbVH_bindData");
                UBTLogUtil.logDevTrace("base_rn_call_method", logMap);
            }

            final int id = getResources().getIdentifier(model.getImageUrl(), "drawable", getContext().getPackageName());
            String url = "res://" + getContext().getPackageName() + "/" + id;
            CtripImageLoader.getInstance().displayImage(url, img, options);
            nameTv.setText(model.getCtripName());
            final String filterName = cacheFilterWidgetModel.getFilterName();
            final String itemSenseName = model.senseName;
            // Captured at bind time; the click handler below relies on every selection change
            // calling notifyDataSetChanged so this value is rebound.
            final boolean isSelected = filterName != null && filterName.equals(itemSenseName);
            if (isSelected) {
                mask.setVisibility(View.VISIBLE);
                mask.setBackground(getMaskBgDrawable());
                nameTv.setTextColor(themeColorManager.getSelectedColor());
            } else {
                mask.setVisibility(View.INVISIBLE);
                nameTv.setTextColor(getResources().getColor(R.color.cc_white_a60));
            }

            Integer categoryFirstPosition = filterCategoryMap.get(model.category);
            // Draws a gap before the first filter of each category except at the list start; e.g.
            // with B starting at 2, item 2 shows the spacer.
            if (position > 0 && categoryFirstPosition != null && categoryFirstPosition == position) {
                spaceView.setVisibility(View.VISIBLE);
            } else {
                spaceView.setVisibility(View.GONE);
            }
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected item does nothing.
                    if (!isSelected) {
                        cacheFilterWidgetModel.setFilterName(itemSenseName);
                        mFilterAdapter.notifyDataSetChanged();
                        onFilterChangedBimap(position);
                        //设置居中
                        smoothToCenterPosition(position, false);
                        //设置 tab选中
                        setSelectFilterTab(position);
                        //设置回复按钮可用
                        setRestoreBtnEnabled(true);
                        //设置拖动条
                        setSeekBarProgress((int) (cacheFilterWidgetModel.getStrength() * maxProgress));
                        //埋点
                        MultipleImagesEditLogUtil.fliterNameClickLog(ictMultipleImagesEdit.getBaseLogMap(), itemSenseName);
                    }
                }
            });

        }
    }

    /**
     * Enabled means a filter is selected: restore is clickable, the strength row is shown and the
     * icon is dimmed to 0.6; disabled hides the strength row and sets the icon to full opacity.
     */
    private void setRestoreBtnEnabled(boolean enabled) {
        ImageView restoreIv = (ImageView) findViewById(R.id.filter_widget_tabs_restore_iv);
        if (enabled) {
            restoreBtn.setOnClickListener(this);
            filterStrengthLayout.setVisibility(View.VISIBLE);
            filterlStrengthProgressTv.setVisibility(View.VISIBLE);
            restoreIv.setAlpha(0.6f);
        } else {
            restoreBtn.setOnClickListener(null);
            filterStrengthLayout.setVisibility(View.INVISIBLE);
            filterlStrengthProgressTv.setVisibility(View.INVISIBLE);
            restoreIv.setAlpha(1f);
        }
    }

    private void setSeekBarProgress(int progress) {
        mSeekBar.setProgress(progress);
        filterlStrengthProgressTv.setText(progress + "");
    }

    /**
     * Entry point for showing a saved selection; the widget edits a deepCopy while keeping the
     * passed model in lastFilterWidgetModel.
     */
    public void setFilterData(CTFilterSelectedModel ctFilterSelectedModel) {
        lastFilterWidgetModel = ctFilterSelectedModel;
        cacheFilterWidgetModel = ctFilterSelectedModel.deepCopy();
        //recycleView滚动过程 和一些方法 不能在OnCreate阶段调用  得等到绘制完成后执行
        if (recyclerView.getHeight() == 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    refreshDataAndViews();
                }
            });
        } else {
            refreshDataAndViews();
        }

    }

    /**
     * Syncs every view with cacheFilterWidgetModel. An empty name or ORIGINAL selects the
     * original. An unknown name falls back through reset(). A known name is selected, centered and
     * its tab marked. Then it sets the restore button, clamps strength into 0..1 and updates the
     * seek bar and apply-all box.
     */
    private void refreshDataAndViews() {
        // 更新 选中 状态
        final String currentfilterName = cacheFilterWidgetModel.getFilterName();
        final Integer position;
        //如果传的原图滤镜 则这次不做任何处理 （默认选中）
        if (ORIGINAL.equals(currentfilterName) || TextUtils.isEmpty(currentfilterName)) {
            //如果之前的滤镜为空 默认选中原图
            cacheFilterWidgetModel.setFilterName(ORIGINAL);
            setSelectFilterTab(null);//取消hab选中
            mFilterAdapter.notifyDataSetChanged();//更新 原图选中状态
        } else {
            if (filterItemMap.get(currentfilterName) != null) {
                position = filterItemMap.get(currentfilterName).index;
            } else {
                position = null;
            }
            //判断有没有这个滤镜
            if (TextUtils.isEmpty(currentfilterName) || position == null) {
                //数据有问题，把原图选中
                cacheFilterWidgetModel.reset();
                setSelectFilterTab(null);//取消hab选中
                mFilterAdapter.notifyDataSetChanged();//更新 原图选中状态
            } else {

                cacheFilterWidgetModel.setFilterName(currentfilterName);
                mFilterAdapter.notifyDataSetChanged();// 触发刷新 选中
                // Fast centering, since this restores a saved state rather than following a tap.
                smoothToCenterPosition(position, true);
                setSelectFilterTab(position);
            }
        }
        //设置回复按钮是否可见
        setRestoreBtnEnabled(!ORIGINAL.equals(cacheFilterWidgetModel.getFilterName()));
        //设置拖动条的进度与 当前 滤镜强度相同
        if (cacheFilterWidgetModel.getStrength() < 0 || cacheFilterWidgetModel.getStrength() > 1) {
            cacheFilterWidgetModel.setStrength(0.9f);
        }
        setSeekBarProgress((int) (cacheFilterWidgetModel.getStrength() * maxProgress));// 赋值进度为滤镜强度
        // 设置 全选 选中
        setApplyAllChecked(cacheFilterWidgetModel.isAlreadyApplyAll());

    }

    //把当前的滤镜状态返回
    public CTFilterSelectedModel getCurrentFilterSelectedModel() {
        // The checkbox is the source of truth here, so a user toggle is captured even if the
        // listener path missed it.
        cacheFilterWidgetModel.setAlreadyApplyAll(applyAllcb.isChecked());
        return cacheFilterWidgetModel;
    }

    private void setApplyAllChecked(boolean b) {
        if (b) {
            applyAllcb.setChecked(true);
        } else {
            applyAllcb.setChecked(false);
        }
    }

    public void setFilterSelectWidgetListener(FilterSelectWidgetListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    public interface FilterSelectWidgetListener {
        void onFilterSelectClose();
        void onFilterSelectChanged(CTFilterSelectedModel newModel);
    }

    // 清空 缓存图
    public void clearBitmap() {
        cacheFilterWidgetModel.clearBitmap();
    }

    public void destroy() {
        // After this, rendering paths see a null filter and skip work until setCTCpuFilter is
        // called again.
        if (ctCpuFilter != null) {
            ctCpuFilter.destroy();
            ctCpuFilter = null;
        }
    }

    /**
     * Synchronous rendering for a given filter name and strength. It returns null when no
     * CTCpuFilter is set or the filter has no path. An unknown senseName makes the map lookup null
     * and throws, and the catch then returns null.
     */
    public Bitmap getFilterBitmap(Bitmap bmp, String senseName, float strength) {
        if (ctCpuFilter != null) {
            try {
                String filterImagePath = filterItemMap.get(senseName).path;
                if (filterImagePath != null) {
                    return ctCpuFilter.getFilterBitmap(bmp, filterImagePath, strength);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Must be set before picks, drags or swipes can render previews, and before restore can decode
     * an original that is not cached.
     */
    public void setCTCpuFilter(CTCpuFilter ctCpuFilter) {
        this.ctCpuFilter = ctCpuFilter;
    }
}
