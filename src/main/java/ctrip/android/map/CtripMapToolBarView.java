/*
 * Builds a toolbar that sits at the bottom of a map and starts with every optional control hidden.
 * Callers then turn on refresh, locate, review, change and custom buttons, and fill three item
 * slots plus an overflow list that opens in a dialog. Clicks reach one onClick, which tells slots
 * apart by view id and reads each view's tag: a ToolBarItemParams for an item, or the overflow
 * sublist for More. A selection calls both select listeners, then logs a metric.
 * hasReviewBtnShowed decides whether the change button lives in the main or the temp container, so
 * the order of enableReviewBtn and enableChangeBtn matters.
 */
package ctrip.android.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.common.util.CheckDoubleClick;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.List;

public class CtripMapToolBarView extends FrameLayout implements View.OnClickListener, IToolbarBtnController {
    /**
     * Sent as the "biztype" tag with every metric this view logs, and null there until a caller
     * assigns it.
     */
    public String mBizType;
    /**
     * The change button's icon in the main action container; the Temp fields below are the same
     * button in the alternate container used while hasReviewBtnShowed is false.
     */
    private View mChangeView;
    private View mChangeViewTemp;
    private TextView mChangeTv;
    private TextView mChangeTvTemp;
    private LinearLayout actionContainer;
    private LinearLayout actionContainerTemp;
    private LinearLayout customToolContainer;
    private ImageView customToolIv;
    private TextView toolBarCustomDes;
    /**
     * Called after mSelectListener on each item selection, and also receives this toolbar view.
     */
    private OnToolbarSelectListenerForCRN mSelectListenerForCRN;

    public interface OnToolbarSelectListenerForCRN {
        void toolBarItemSelect(CtripMapToolBarView view, ToolBarItemParams params);
    }

    /**
     * type is a short key and title is the default label, which a slot uses when
     * ToolBarItemParams.mTitle is empty.
     */
    public enum ToolBarItemType {
        NAVIGATION("navigate", "导航"),//导航
        INQUIRE_CARD("direction", "问路卡"),//问路卡
        OTHER_MAP("otherMap", "其他地图"),//其他地图
        SEARCH_AREA("search", "搜索该区域"),//搜索该区域
        /**
         * Its title is empty, so a slot shows an empty label unless mTitle is set, while the
         * overflow dialog falls back to mTitle.
         */
        CUSTOM_TYPE("custom", "");
        public String title;
        public String type;

        ToolBarItemType(String type, String title) {
            this.title = title;
            this.type = type;
        }
    }

    /**
     * Each instance is stored as the tag of the slot or overflow button that shows it, and onClick
     * reads it back from there; mItemId is not read in this class.
     */
    public static class ToolBarItemParams {
        public ToolBarItemType mItemType;
        public int mItemId;
        public String mTitle;
    }

    public interface OnActionItemClickListener {
        /**
         * type is the literal "refresh" or "location", as passed by the wrappers in
         * setActionItemClickListener.
         */
        void onActionItemClick(CtripMapToolBarView view, String type);
    }

    //Action Bar Item
    private View mLocateView;
    private View mRefreshView;
    /**
     * enableGapView only ever sets this to VISIBLE; no method here sets it back to GONE.
     */
    private View mGapView;
    private TextView mReviewTv;
    private View mReviewView;
    //toolBar Item
    private TextView mToolBarItem1;
    private TextView mToolBarItem2;
    private TextView mToolBarItem3;
    private View mToolBarMore;
    /**
     * Created on the first overflow tap and reused after that, with its content view replaced on
     * each showing.
     */
    private Dialog mMoreItemDialog;
    private OnToolbarSelectListener mSelectListener;
    private OnActionItemClickListener mItemClickLister;
    /**
     * Set by enableReviewBtn and never cleared here; it selects the container that enableChangeBtn
     * and disableChangeBtn work on.
     */
    private boolean hasReviewBtnShowed;
    private LinearLayout refreshContainer;
    private LinearLayout locateContainer;
    private LinearLayout changeDesContainer;
    private LinearLayout changeDesContainerTemp;
    private LinearLayout lastDesContainer;
    /**
     * When true, requestLayout also posts measureAndLayout.
     */
    private boolean mFromCRN;
    private View partingLine;


    public CtripMapToolBarView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * All four views must be non-null. The gap shows when refresh or custom is not VISIBLE; the
     * locate container is checked only for null, not for its visibility.
     */
    private void enableGapView() {
        if (locateContainer != null && customToolContainer != null && refreshContainer != null && mGapView != null) {
            if (refreshContainer.getVisibility() != VISIBLE || customToolContainer.getVisibility() != VISIBLE) {
                mGapView.setVisibility(VISIBLE);
            }
        }
    }

    public CtripMapToolBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CtripMapToolBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout here, so the later this.findViewById
     * calls search the same tree. The layout params set here can be replaced by whichever parent
     * adds this view. Only the three slots and More get this as click listener; the containers get
     * theirs from the setters. Everything optional starts GONE, so nothing shows until a setter
     * turns it on.
     */
    private void initViews() {
        View mainView = View.inflate(getContext(), R.layout.cmap_toolbar_view, this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
        mLocateView = mainView.findViewById(R.id.toolBarLocate);
        mRefreshView = mainView.findViewById(R.id.toolBarRefresh);
        mReviewView = mainView.findViewById(R.id.toolBarReview);
        mToolBarMore = mainView.findViewById(R.id.toolBarMore);
        mChangeView = mainView.findViewById(R.id.toolBarChangeView);
        mChangeViewTemp = mainView.findViewById(R.id.toolBarChangeView_temp);
        partingLine = mainView.findViewById(R.id.parting_line);
        mChangeTv = mainView.findViewById(R.id.toolBarChangeDes);
        mChangeTvTemp = mainView.findViewById(R.id.toolBarChangeDes_temp);
        mReviewTv = mainView.findViewById(R.id.toolBarLastDes);
        actionContainer = mainView.findViewById(R.id.tool_action_container);
        actionContainerTemp = mainView.findViewById(R.id.tool_action_container_temp);
        customToolContainer = mainView.findViewById(R.id.custom_container);
        refreshContainer = mainView.findViewById(R.id.refresh_container);
        locateContainer = mainView.findViewById(R.id.location_container);
        changeDesContainer = mainView.findViewById(R.id.change_des_container);
        changeDesContainerTemp = mainView.findViewById(R.id.change_des_container_temp);
        lastDesContainer = mainView.findViewById(R.id.last_des_container);
        customToolIv = mainView.findViewById(R.id.toolBarCustomIv);
        toolBarCustomDes = mainView.findViewById(R.id.toolBarCustomDes);
        mToolBarItem1 = findViewById(R.id.toolBarItem1);
        mToolBarItem2 = findViewById(R.id.toolBarItem2);
        mToolBarItem3 = findViewById(R.id.toolBarItem3);
        mGapView = findViewById(R.id.gap_view);
        mToolBarMore.setOnClickListener(this);
        mToolBarItem1.setOnClickListener(this);
        mToolBarItem2.setOnClickListener(this);
        mToolBarItem3.setOnClickListener(this);
        refreshContainer.setVisibility(GONE);
        locateContainer.setVisibility(GONE);
        customToolContainer.setVisibility(GONE);
        mToolBarItem1.setVisibility(GONE);
        mToolBarItem2.setVisibility(GONE);
        mToolBarItem3.setVisibility(GONE);
        mToolBarMore.setVisibility(GONE);
    }

    /**
     * A null listener is ignored and the earlier one stays. The wrappers only install click
     * handlers; the buttons stay hidden until setRefreshVisibility or setLocationVisibility shows
     * them.
     */
    public void setActionItemClickListener(final OnActionItemClickListener itemClickLister) {
        if (itemClickLister != null) {
            this.mItemClickLister = itemClickLister;
            setRefreshButton(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickLister != null) {
                        mItemClickLister.onActionItemClick(CtripMapToolBarView.this, "refresh");
                    }
                }
            });
            setLocationButton(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickLister != null) {
                        mItemClickLister.onActionItemClick(CtripMapToolBarView.this, "location");
                    }
                }
            });
        }
    }

    /**
     * The first three entries fill the three slots in order, and a null entry hides its slot. With
     * five items, for example, slots 1 to 3 show and More gets items 4 and 5 as its tag. Null or
     * empty input hides all four.
     */
    public void setToolBarDateList(final List<ToolBarItemParams> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            if (itemList.size() >= 1 && itemList.get(0) != null) {
                final ToolBarItemParams toolBarItemParams = itemList.get(0);
                mToolBarItem1.setVisibility(VISIBLE);
                mToolBarItem1.setTag(toolBarItemParams);
                // If mItemType is null the slot keeps its old text, even when mTitle is set;
                // otherwise a non-empty mTitle wins over the type's default title.
                if (toolBarItemParams.mItemType != null)
                    mToolBarItem1.setText(!TextUtils.isEmpty(toolBarItemParams.mTitle) ? toolBarItemParams.mTitle : toolBarItemParams.mItemType.title);
            } else {
                mToolBarItem1.setVisibility(GONE);
            }

            if (itemList.size() >= 2 && itemList.get(1) != null) {
                final ToolBarItemParams toolBarItemParams = itemList.get(1);
                mToolBarItem2.setVisibility(VISIBLE);
                mToolBarItem2.setTag(toolBarItemParams);
                if (toolBarItemParams.mItemType != null)
                    mToolBarItem2.setText(!TextUtils.isEmpty(toolBarItemParams.mTitle) ? toolBarItemParams.mTitle : toolBarItemParams.mItemType.title);

            } else {
                mToolBarItem2.setVisibility(GONE);
            }

            if (itemList.size() >= 3 && itemList.get(2) != null) {
                final ToolBarItemParams toolBarItemParams = itemList.get(2);
                mToolBarItem3.setVisibility(VISIBLE);
                mToolBarItem3.setTag(toolBarItemParams);
                if (toolBarItemParams.mItemType != null)
                    mToolBarItem3.setText(!TextUtils.isEmpty(toolBarItemParams.mTitle) ? toolBarItemParams.mTitle : toolBarItemParams.mItemType.title);

            } else {
                mToolBarItem3.setVisibility(GONE);
            }

            if (itemList.size() >= 4) {
                mToolBarMore.setVisibility(VISIBLE);
                // subList returns a view backed by itemList, so later changes to the caller's list
                // show through the More tag.
                List<ToolBarItemParams> moreList = itemList.subList(3, itemList.size());
                mToolBarMore.setTag(moreList);
            } else {
                mToolBarMore.setVisibility(GONE);
            }
        } else {
            mToolBarItem1.setVisibility(GONE);
            mToolBarItem2.setVisibility(GONE);
            mToolBarItem3.setVisibility(GONE);
            mToolBarMore.setVisibility(GONE);
        }
    }

    /**
     * At most three overflow items get a button, and any beyond the third are not shown. The title
     * order is the reverse of the slots: the type's title comes first and mTitle is used only when
     * it is empty or the type is null. With two items, button1, line1 and button2 show, while
     * line2 and button3 are hidden.
     */
    private void showMoreItemToolBar(final List<ToolBarItemParams> moreItemList) {
        if (moreItemList == null || moreItemList.isEmpty()) return;
        if (mMoreItemDialog == null) {
            mMoreItemDialog = new Dialog(getContext(), R.style.MoreToolBarItemDialog);
        }
        ToolBarItemParams params;
        ToolBarItemType homeUnit;
        // A fresh view is inflated on each call, so the tags and listeners belong to this showing
        // alone.
        View mainView = View.inflate(getContext(), R.layout.cmap_toolbar_item_view, null);
        mainView.setMinimumWidth(2000);
        Button button1 = mainView.findViewById(R.id.moreItem1);
        View line1 = mainView.findViewById(R.id.itemLine1);
        Button button2 = mainView.findViewById(R.id.moreItem2);
        View line2 = mainView.findViewById(R.id.itemLine2);
        Button button3 = mainView.findViewById(R.id.moreItem3);
        Button buttonCancel = mainView.findViewById(R.id.cancelButton);
        // Cancel is routed through onClick by its id, which dismisses the dialog.
        buttonCancel.setOnClickListener(this);
        if (moreItemList.size() > 0) {
            params = moreItemList.get(0);
            button1.setVisibility(VISIBLE);
            button1.setTag(params);
            homeUnit = params.mItemType;
            button1.setText(homeUnit != null && !TextUtils.isEmpty(homeUnit.title) ? homeUnit.title : params.mTitle);
            button1.setOnClickListener(this);
        } else {
            button1.setVisibility(GONE);
        }
        if (moreItemList.size() > 1) {
            params = moreItemList.get(1);
            line1.setVisibility(VISIBLE);
            button2.setVisibility(VISIBLE);
            button2.setTag(params);
            homeUnit = params.mItemType;
            button2.setText(homeUnit != null && !TextUtils.isEmpty(homeUnit.title) ? homeUnit.title : params.mTitle);
            button2.setOnClickListener(this);
        } else {
            line1.setVisibility(GONE);
            button2.setVisibility(GONE);
        }
        if (moreItemList.size() > 2) {
            params = moreItemList.get(2);
            line2.setVisibility(VISIBLE);
            button3.setVisibility(VISIBLE);
            button3.setTag(params);
            homeUnit = params.mItemType;
            button3.setText(homeUnit != null && !TextUtils.isEmpty(homeUnit.title) ? homeUnit.title : params.mTitle);
            button3.setOnClickListener(this);
        } else {
            line2.setVisibility(GONE);
            button3.setVisibility(GONE);
        }
        // The window is given bottom gravity and fixed offsets through onWindowAttributesChanged
        // before the content is set.
        WindowManager.LayoutParams dialogParam = mMoreItemDialog.getWindow().getAttributes();
        dialogParam.x = 0;
        dialogParam.y = -1000;
        dialogParam.gravity = Gravity.BOTTOM;
        mMoreItemDialog.onWindowAttributesChanged(dialogParam);
        mMoreItemDialog.setCanceledOnTouchOutside(true);
        mMoreItemDialog.setCancelable(true);
        // If setContentView or show throws, the error is swallowed and the dialog simply does not
        // appear, with nothing reported to the caller.
        try {
            mMoreItemDialog.setContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMoreItemDialog.show();
        } catch (Throwable e) {
            //catch defense code
        }
    }

    public interface OnToolbarSelectListener {
        void toolBarItemSelect(ToolBarItemParams params);
    }

    public void setToolBarSelectListener(OnToolbarSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    public void setToolBarSelectListenerForCRN(OnToolbarSelectListenerForCRN selectListener) {
        mSelectListenerForCRN = selectListener;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        Object object = v.getTag();
        if (viewId == R.id.toolBarMore) {
            // The tag must be a List whose first element is a ToolBarItemParams; the cast to a
            // generic list is unchecked beyond that first element.
            if (object instanceof List<?>) {
                List<ToolBarItemParams> moreItemList = (List<ToolBarItemParams>) object;
                if (!moreItemList.isEmpty() && moreItemList.get(0) instanceof ToolBarItemParams) {
                    showMoreItemToolBar(moreItemList);
                    HashMap<String, String> tags = new HashMap<>();
                    tags.put("biztype", mBizType);
                    tags.put("type", "more");
                    UBTLogUtil.logMetric("o_map_component_operation_click", 1, tags);
                }
            }
        } else if (viewId == R.id.toolBarItem1 || viewId == R.id.toolBarItem2 || viewId == R.id.toolBarItem3
                || viewId == R.id.moreItem1 || viewId == R.id.moreItem2 || viewId == R.id.moreItem3) {
            // mSelectListener runs before mSelectListenerForCRN, and both finish before the metric
            // is logged; a view without a ToolBarItemParams tag notifies neither.
            if (object instanceof ToolBarItemParams) {
                if (mSelectListener != null) {
                    mSelectListener.toolBarItemSelect((ToolBarItemParams) object);
                }
                if (mSelectListenerForCRN != null) {
                    mSelectListenerForCRN.toolBarItemSelect(CtripMapToolBarView.this, (ToolBarItemParams) object);
                }
                ToolBarItemParams itemParams = (ToolBarItemParams) object;
                String type = "";
                HashMap<String, String> tags = new HashMap<>();
                // A null mItemType skips this switch, so the metric is logged with an empty type.
                if (itemParams.mItemType != null)
                switch (itemParams.mItemType) {
                    case NAVIGATION:
                        type = "navi";
                        break;
                    case INQUIRE_CARD:
                        type = "card";
                        break;
                    case OTHER_MAP:
                        type = "othermap";
                        break;
                    case SEARCH_AREA:
                        type = "search";
                        break;
                    case CUSTOM_TYPE:
                        type = "custom_type";
                        break;
                }
                tags.put("biztype", mBizType);
                tags.put("type", type);
                UBTLogUtil.logMetric("o_map_component_operation_click", 1, tags);
            }
            // The overflow dialog is closed only after the callbacks run, and this happens even
            // when the tapped button had no usable tag.
            if (viewId == R.id.moreItem1 || viewId == R.id.moreItem2 || viewId == R.id.moreItem3) {
                if (mMoreItemDialog != null) {
                    try {
                        mMoreItemDialog.dismiss();
                    } catch (Throwable e) {
                        //catch defense code
                    }
                }
            }
        } else if (viewId == R.id.cancelButton) {
            try {
                mMoreItemDialog.dismiss();
            } catch (Throwable e) {
                //catch defense code
            }
        }
    }

    /**
     * The listener goes on the container, so the whole row is clickable. A null listener keeps the
     * old one, and unlike refresh no metric is logged.
     */
    public void setLocationButton(View.OnClickListener clickListener) {
        if (clickListener != null) {
            locateContainer.setOnClickListener(clickListener);
        }
    }

    /**
     * The caller's listener runs first, and the "refresh" metric is logged after it returns.
     */
    public void setRefreshButton(final View.OnClickListener clickListener) {
        if (clickListener != null) {
            refreshContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClick(view);
                    HashMap<String, String> tags = new HashMap<>();
                    tags.put("biztype", mBizType);
                    tags.put("type", "refresh");
                    UBTLogUtil.logMetric("o_map_component_operation_click", 1, tags);
                }
            });
        }
    }

    /**
     * Hides the temp container and shows the main action and change containers along with the
     * review controls. Setting hasReviewBtnShowed then sends later change-button calls to the main
     * views. A change listener set earlier through the temp branch is already on
     * changeDesContainer, so it keeps working after this swap.
     */
    public void enableReviewBtn(final View.OnClickListener clickListener) {
        if (actionContainerTemp.getVisibility() == VISIBLE) {
            actionContainerTemp.setVisibility(GONE);
        }
        if (actionContainer.getVisibility() != VISIBLE) {
            actionContainer.setVisibility(VISIBLE);
        }

        if (changeDesContainer.getVisibility() != VISIBLE) {
            changeDesContainer.setVisibility(VISIBLE);
        }
        lastDesContainer.setVisibility(VISIBLE);
        mReviewView.setVisibility(VISIBLE);
        mReviewView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_last));
        mReviewTv.setVisibility(VISIBLE);
        mReviewTv.setTextColor(Color.parseColor("#666666"));
        // A null listener leaves any earlier listener in place.
        if (clickListener != null) {
            lastDesContainer.setOnClickListener(clickListener);
        }
        partingLine.setVisibility(VISIBLE);
        hasReviewBtnShowed = true;
    }

    /**
     * Only the icon, the text colour and clickability change, and visibility stays as it was.
     * View.setOnClickListener makes a view clickable again, so clicks come back only with a later
     * enableReviewBtn that passes a non-null listener.
     */
    public void disableReviewBtn() {
        mReviewView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_last_disable));
        lastDesContainer.setClickable(false);
        mReviewTv.setTextColor(Color.parseColor("#CCCCCC"));
    }

    /**
     * The container is shown on every call. The icon and text are replaced only when the provider
     * returns a non-null bitmap or non-empty text, so a null provider keeps the layout's defaults.
     * A null clickListener still installs a handler, which does nothing.
     */
    public void enableCustomBtn(@Nullable CustomBtnConfigProvider provider, @Nullable OnCustomBtnClickListener clickListener) {
        customToolContainer.setVisibility(VISIBLE);
        if (provider != null) {
            if (provider.getBtnIcon() != null) {
                customToolIv.setImageBitmap(provider.getBtnIcon());
            }
            if (!TextUtils.isEmpty(provider.getBtnDes())) {
                toolBarCustomDes.setText(provider.getBtnDes());
            }
        }
        customToolContainer.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
    }

    /**
     * Unlike enableGapView's callers, this does not recompute the gap view.
     */
    public void disableCustomBtn() {
        if (customToolContainer.getVisibility() == VISIBLE) {
            customToolContainer.setVisibility(GONE);
        }
    }

    /**
     * Once review has been shown, the main change views are turned on and get the listener. Before
     * that, the temp container is used instead.
     */
    public void enableChangeBtn(final View.OnClickListener clickListener) {
        if (hasReviewBtnShowed) {
            actionContainer.setVisibility(VISIBLE);
            changeDesContainer.setVisibility(VISIBLE);
            mChangeView.setVisibility(VISIBLE);
            mChangeTv.setVisibility(VISIBLE);
            mChangeView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change));
            mChangeTv.setTextColor(Color.parseColor("#666666"));
            if (clickListener != null) {
                changeDesContainer.setOnClickListener(clickListener);
            }
        } else {
            actionContainerTemp.setVisibility(VISIBLE);
            changeDesContainerTemp.setVisibility(VISIBLE);
            mChangeViewTemp.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change));
            mChangeTvTemp.setTextColor(Color.parseColor("#666666"));
            if (clickListener != null) {
                changeDesContainerTemp.setOnClickListener(clickListener);
                // The same listener also goes on the main container, so the button still responds
                // after enableReviewBtn swaps the containers.
                changeDesContainer.setOnClickListener(clickListener);
            }

        }
    }

    /**
     * Only one container is greyed out, chosen by hasReviewBtnShowed at call time. A button
     * enabled in temp before the review swap is therefore disabled in the main views.
     */
    public void disableChangeBtn() {
        if (hasReviewBtnShowed) {
            mChangeView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change_disable));
            changeDesContainer.setClickable(false);
            mChangeTv.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            mChangeViewTemp.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change_disable));
            changeDesContainerTemp.setClickable(false);
            mChangeTvTemp.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }


    /**
     * Skipped when CheckDoubleClick.isFastDoubleClick() returns true; otherwise it fires whatever
     * listener setLocationButton installed.
     */
    public void performMyLocation() {
        if (CheckDoubleClick.isFastDoubleClick()) return;
        if (locateContainer != null)
            locateContainer.performClick();
    }

    /**
     * True only when both the row container and the refresh icon inside it are VISIBLE.
     */
    public boolean isRefreshBtnVisible() {
        return refreshContainer != null && refreshContainer.getVisibility() == VISIBLE
                && mRefreshView != null && mRefreshView.getVisibility() == VISIBLE;
    }

    public void setRefreshVisibility(boolean visible) {
        if (refreshContainer != null)
            refreshContainer.setVisibility(visible ? VISIBLE : GONE);
        enableGapView();
    }

    /**
     * The gap is recomputed only when locate is hidden, and enableGapView ignores locate's
     * visibility anyway.
     */
    public void setLocationVisibility(boolean visible) {
        if (locateContainer != null) {
            locateContainer.setVisibility(visible ? VISIBLE : GONE);
        }
        if (!visible)
            enableGapView();
    }

    public void removeLocateButton() {
        if (locateContainer != null) {
            locateContainer.setVisibility(GONE);
        }
        enableGapView();
    }

    /**
     * Clears the listeners on both the icon and the container. Refresh comes back only after
     * setRefreshButton or setActionItemClickListener, followed by setRefreshVisibility(true).
     */
    public void removeRefreshButton() {
        if (refreshContainer != null) {
            refreshContainer.setVisibility(GONE);
            mRefreshView.setOnClickListener(null);
            refreshContainer.setOnClickListener(null);
        }
        enableGapView();
    }

    public void destoryView() {

    }


    public void setFromCRN(boolean mFromCRN) {
        this.mFromCRN = mFromCRN;
    }


    /**
     * Reduces headContentView's height by 17.5dp converted to pixels: at a density of 2, a 300px
     * header becomes 265px. Each call subtracts again, and the view gets new LinearLayout params.
     */
    public void ajustCtripMapToolBarView(CBaiduMapView baiduMapView) {
        if (baiduMapView == null)
            return;
        FrameLayout content = baiduMapView.findViewById(R.id.headContentView);
        if (content != null) {
            content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, content.getLayoutParams().height - DeviceUtil.getPixelFromDip(17.5f)));
        }
    }

    /**
     * Measures at the current width and height with EXACTLY specs, then lays out within the
     * current bounds, so the size stays the same and only the children are placed again.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * mFromCRN starts false, so calls made while the superclass constructor runs, before
     * measureAndLayout is assigned, never post it. The manual pass runs on a later turn of the
     * main looper.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mFromCRN)
            post(measureAndLayout);
    }
}
