/*
 * Turns a SlidingUpPanelLayout into a bottom sheet over a map. It inflates a layout that holds a
 * drag head with an arrow icon, a content container and an optional top container, and it relays
 * the panel's slide and state callbacks. The collapsed height is the requested height plus the
 * head height when the head is visible. The anchor point comes from the static height config in
 * CTMapSlidingPanelConfig and falls back to 0.5. State changes are forwarded to each listener in
 * mPanelSlideListeners. They are also turned into position numbers for the arrow listener and into
 * arrow icons.
 */
package ctrip.business.crn.newmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import ctrip.android.map.util.CTMapSlidingPanelConfig;
import ctrip.android.reactnativemap.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CRNMapPopupView extends FrameLayout implements SlidingUpPanelLayout.PanelSlideListener {

    // 锚点没有被定义
    private static final float NO_ANCHOR_POINT = 1;
    /**
     * 默认锚点位置
     */
    private static final float DEFAULT_ANCHOR_POINT = 0.5f;

    private static final int DEFAULT_TOP_SPACING_HEIGHT = 0;

    /**
     * 默认标题栏高度
     */
    private static final int DEFAULT_HEAD_VIEW_HEIGHT = ResoucesUtils.getPixelFromDip(56);

    /**
     * Icon states for the head arrow: DOWN when expanded, LINE when anchored, UP when collapsed or
     * when sliding reaches offset 0.
     */
    public enum ArrowType {
        DOWN, LINE, UP
    }

    /**
     * 是否启用头部容器开
     */
    private boolean enableTopContainer;

    /**
     * 顶部容器
     */
    private LinearLayout headContentView;
    /**
     * 填充的view区域
     */
    private FrameLayout fillContentView;

    /**
     * 箭头图标
     */
    private ImageView mMapCardArrowView;

    private SlidingUpPanelLayout mSlidingPanelView;
    /**
     * 可以拖动区域
     */
    private LinearLayout mMapCardContentContainer;
    private LinearLayout mMapCardContentView;
    /**
     * 布局的总高度
     */
    private RelativeLayout mapHeightChangeView;
    private View mMapCardHeadView;
    /**
     * 起始锚点距离top 的高度
     */
    private int mAnchoredHeight;
    private int mCollapsedHeight;
    //设置的顶部最高高度
    private float mExpandedHeight;
    private OnSlidingPanelArrowClickedListener mSlidingPanelArrowClickedListener;
    /**
     * 滑动时，箭头状态
     */
    private volatile ArrowType isArrowDown = null;
    /**
     * Each slide and state callback is forwarded to every non-null entry of this list, in list
     * order.
     */
    private List<SlidingUpPanelLayout.PanelSlideListener> mPanelSlideListeners = new CopyOnWriteArrayList<>();

    /**
     * The last positive collapsed height passed to setPanelHeight, without the head height;
     * setExpandedHeight uses it as a lower bound.
     */
    private int mLastPanelHeight;

    public interface OnSlidingPanelArrowClickedListener {
        void onTopButtonClickAtPosition();

        void onDidScrollToPosition(int position);
    }

    public CRNMapPopupView(@NonNull Context context) {
        super(context);
        initViews();
    }


    public CRNMapPopupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * this(context) inflates the views and registers the panel callback first, so the arrow
     * listener is set only after the initial collapse.
     */
    public CRNMapPopupView(@NonNull Context context, OnSlidingPanelArrowClickedListener onSlidingPanelArrowClickedListener) {
        this(context);
        this.mSlidingPanelArrowClickedListener = onSlidingPanelArrowClickedListener;
    }


    /**
     * 获取底部抽屉 初始化高度
     */
    private int getDefaultPanelContentHeight() {
        // This is the layout-param height of the height view, so it can be a real pixel size or a
        // negative layout constant. The result is used only when no height config exists.
        int defaultPanelHeight = mapHeightChangeView.getLayoutParams().height;
        return DEFAULT_TOP_SPACING_HEIGHT + (
                (defaultPanelHeight == 1 || defaultPanelHeight == -1) ? defaultPanelHeight :
                        defaultPanelHeight);
    }

    /**
     * 获取底部抽屉 初始化高度
     */
    private int getInitialPanelContentHeight() {
        // With a 200px collapsed height and a visible head at density 3 (56dp = 168px), this gives
        // 368.
        return mLastPanelHeight +
                ((mMapCardHeadView != null && mMapCardHeadView.getVisibility() == VISIBLE) ? DEFAULT_HEAD_VIEW_HEIGHT : 0);
    }

    private void initSlidingPanelView() {
        if (mSlidingPanelView != null) {
            setupAnchorPoint();
            setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            setPanelHeight(0);
            // Removing before adding keeps this view from being registered twice as a slide
            // listener.
            mSlidingPanelView.removePanelSlideListener(this);
            mSlidingPanelView.addPanelSlideListener(this);
        }
    }

    private void initViews() {
        View parent = inflate(getContext(), R.layout.crn_map_popupview_layout, this);
        mSlidingPanelView = parent.findViewById(R.id.mapSlidingPanel);
        mapHeightChangeView = parent.findViewById(R.id.mapHeightChangeView);
        mMapCardHeadView = parent.findViewById(R.id.mapDragContentView);
        mMapCardArrowView = parent.findViewById(R.id.mapCardArrowView);
        mMapCardContentView = parent.findViewById(R.id.mapCustomContent);
        fillContentView = parent.findViewById(R.id.fillContentView);
        headContentView = parent.findViewById(R.id.headContentView);
        initSlidingPanelView();
    }

    private void setupAnchorPoint() {
        // An anchor is taken from the config only when it lies strictly between 0 and 1. For
        // example, 0.3 is used as is, while 0 or 1.2 fall back to 0.5. ignoreAnchored turns the
        // anchor off by using 1.
        CTMapSlidingPanelConfig.HeightConfig baiduHeightConfig = CTMapSlidingPanelConfig.getBaiduMapHeightConfig();
        if (baiduHeightConfig != null) {
            if (baiduHeightConfig.ignoreAnchored()) {
                setPanelAnchorPoint(NO_ANCHOR_POINT);
            } else {
                if (baiduHeightConfig.getAnchoredPoint() > 0 && baiduHeightConfig.getAnchoredPoint() < 1) {
                    setPanelAnchorPoint(baiduHeightConfig.getAnchoredPoint());
                } else {
                    setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
                }
            }
        } else {
            setPanelAnchorPoint(DEFAULT_ANCHOR_POINT);
        }
    }

    /**
     * Makes the same choice as setupAnchorPoint but applies it through setAnchorPointAfterLayout;
     * setMaxHeight calls it once layout is done.
     */
    private void setupAnchorPointAfterLayout() {
        CTMapSlidingPanelConfig.HeightConfig baiduHeightConfig = CTMapSlidingPanelConfig.getBaiduMapHeightConfig();
        if (baiduHeightConfig != null) {
            if (baiduHeightConfig.ignoreAnchored()) {
                setPanelAnchorPointAfterLayout(NO_ANCHOR_POINT);
            } else {
                if (baiduHeightConfig.getAnchoredPoint() > 0 && baiduHeightConfig.getAnchoredPoint() < 1) {
                    setPanelAnchorPointAfterLayout(baiduHeightConfig.getAnchoredPoint());
                } else {
                    setPanelAnchorPointAfterLayout(DEFAULT_ANCHOR_POINT);
                }
            }
        } else {
            setPanelAnchorPointAfterLayout(DEFAULT_ANCHOR_POINT);
        }
    }

    public void addToPanelContentView(@NonNull View child, int index) {
        // When the top container is enabled, the child at index 0 goes to the head container at
        // its own size. Every other child fills the width of the card content.
        if (enableTopContainer && index == 0) {
            headContentView.setVisibility(VISIBLE);
            if (headContentView != null) {
                headContentView.addView(child, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            if (mMapCardContentView != null) {
                mMapCardContentView.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtil.e("SlidingPanelView onTouch event.getY() : " + ev.getY());
        LogUtil.e("SlidingPanelView onTouch mapHeightChangeView.getTop() : " + mapHeightChangeView.getTop());
        // Touches more than 24dp above the height view's top return false, so neither this view
        // nor its children consume them. At density 3 with the top at 900px, y=800 is below the
        // 828 limit and is refused, while y=850 is dispatched.
        if (ev.getY() < mapHeightChangeView.getTop() - ResoucesUtils.getPixelFromDip(24)) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Offsets outside [0,1] are dropped without updating the arrow or notifying listeners.
        if (slideOffset < 0 || slideOffset > 1) return;
        ArrowType result = ArrowType.DOWN;
        // Only offset 0 gives UP; every other offset gives DOWN. LINE is set only by
        // onPanelStateChanged.
        if (slideOffset != 1 && slideOffset == 0) {
            result = ArrowType.UP;
        }
        updateArrowStatus(result);
        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener panelSlideListener : mPanelSlideListeners) {
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }
        }
    }


    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        LogUtil.d("onPanelStateChanged", "previousState=" + previousState + "  newState=" + newState);
        synchronized (mPanelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener panelSlideListener : mPanelSlideListeners) {
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelStateChanged(panel, previousState, newState);
                }
            }
        }
        // Reaching ANCHORED fires onTopButtonClickAtPosition in addition to
        // onDidScrollToPosition(1) below.
        if (newState == SlidingUpPanelLayout.PanelState.ANCHORED
                && mSlidingPanelArrowClickedListener != null) {
            mSlidingPanelArrowClickedListener.onTopButtonClickAtPosition();
        }
        if (mSlidingPanelArrowClickedListener != null && newState != null) {

            // Positions are 0 for expanded, 1 for anchored and 2 for collapsed, matching the
            // indexes of the manager's popToPosition command. Other states notify nobody and leave
            // the arrow unchanged.
            switch (newState) {
                case COLLAPSED:
                    mSlidingPanelArrowClickedListener.onDidScrollToPosition(2);
                    updateArrowStatus(ArrowType.UP);
                    break;
                case ANCHORED:
                    mSlidingPanelArrowClickedListener.onDidScrollToPosition(1);
                    updateArrowStatus(ArrowType.LINE);
                    break;
                case EXPANDED:
                    mSlidingPanelArrowClickedListener.onDidScrollToPosition(0);
                    updateArrowStatus(ArrowType.DOWN);
                    break;
            }
        }
    }

    public void setEnableTopContainer(boolean enableTopContainer) {
        this.enableTopContainer = enableTopContainer;
    }

    public void setExpandedHeight() {

        float h = CTMapSlidingPanelConfig.getBaiduMapHeightConfig() != null ? CTMapSlidingPanelConfig.getBaiduMapHeightConfig().getExpandedHeight()
                : getDefaultPanelContentHeight();
        // The height is accepted only if it is at least the collapsed height plus the head, and at
        // least mAnchoredHeight when that is non-zero. For example, with a 368px lower bound, 1200
        // is applied and 300 is ignored.
        if (h >= (float) getInitialPanelContentHeight() && (mAnchoredHeight == 0 || h >= (float) mAnchoredHeight)) {
            mExpandedHeight = h;

            ViewGroup.LayoutParams params = mapHeightChangeView.getLayoutParams();
            params.height = (int) (0 + h);
            mapHeightChangeView.setLayoutParams(params);
            mapHeightChangeView.requestLayout();
        }
    }

    /**
     * 设置最高高度,方式本页面撑破导航栏
     */
    public void setMaxHeight(int topHeight) {
        if (mapHeightChangeView != null) {
            // Sizes this view to topHeight, creating params if it has none. It then measures at
            // screen width by topHeight and lays itself out against the screen bottom. With a
            // 2000px screen, no top padding and topHeight 1200, the view spans 800 to 2000.
            ViewGroup.LayoutParams layoutParams = CRNMapPopupView.this.getLayoutParams();
            if (layoutParams == null)
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight);
            layoutParams.height = topHeight;
            CRNMapPopupView.this.setLayoutParams(layoutParams);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenWidth(), MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            measure(widthMeasureSpec, heightMeasureSpec);
            int left = getLeft() + getPaddingLeft();
            int top = DeviceUtil.getScreenHeight() - getPaddingTop() - layoutParams.height;
            int right = getRight();
            int bottom = DeviceUtil.getScreenHeight();
            layout(left, top, right, bottom);

            // The panel and the custom content are measured against this view's new height right
            // away, so the sizes are in place before the panel is collapsed and the anchor is
            // applied after layout.
            View detailMapPanelView = findViewById(R.id.detail_map_panel_view);
            int tempWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenWidth(), MeasureSpec.EXACTLY);
            int tempHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            detailMapPanelView.measure(tempWidthMeasureSpec, tempHeightMeasureSpec);
            detailMapPanelView.layout(detailMapPanelView.getLeft(), detailMapPanelView.getTop(), detailMapPanelView.getRight(), mapHeightChangeView.getMeasuredHeight() - detailMapPanelView.getTop());
            View mapCustomContent = findViewById(R.id.mapCustomContent);
            int customContentWidthSpec = View.MeasureSpec.makeMeasureSpec(mapCustomContent.getLayoutParams().width, MeasureSpec.EXACTLY);
            int customContentHeightSpec = View.MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            mapCustomContent.measure(customContentWidthSpec, customContentHeightSpec);
            mapCustomContent.layout(mapCustomContent.getLeft(), mapCustomContent.getTop(), mapCustomContent.getRight(), mapCustomContent.getMeasuredHeight());

            setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            setupAnchorPointAfterLayout();

        }

    }

    /**
     * Values outside [0,1] are ignored; 1 is the value used to mean no anchor.
     */
    public void setPanelAnchorPoint(float v) {
        if (mSlidingPanelView == null) {
            return;
        }
        if (v < 0 || v > 1) {
            return;
        }
        mSlidingPanelView.setAnchorPoint(v);
    }

    public void setPanelAnchorPointAfterLayout(float v) {
        if (mSlidingPanelView == null) {
            return;
        }
        if (v < 0 || v > 1) {
            return;
        }
        mSlidingPanelView.setAnchorPointAfterLayout(v);
    }


    /**
     * Replaces any existing content with this single view, which fills the card content container.
     */
    public void setPanelContentView(@NonNull View panelContentView) {
        if (mMapCardContentView != null) {
            mMapCardContentView.removeAllViews();
            mMapCardContentView.addView(panelContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Values of 0 or less are ignored and leave both mLastPanelHeight and the panel unchanged.
     */
    public void setPanelHeight(int panelHeight) {
        if (mSlidingPanelView != null && panelHeight > 0) {
            mLastPanelHeight = panelHeight;
            int headViewHeight = mMapCardHeadView != null && mMapCardHeadView.getVisibility() == VISIBLE ? DEFAULT_HEAD_VIEW_HEIGHT : 0;
            mSlidingPanelView.setPanelHeight(panelHeight + headViewHeight);
        }
    }

    public void setPanelScrollableView(@NonNull View view) {
        if (mSlidingPanelView != null) {
            mSlidingPanelView.setScrollableView(view);
        }
    }

    public void setPanelState(SlidingUpPanelLayout.PanelState state) {
        if (mSlidingPanelView != null && state != null) {
            mSlidingPanelView.setPanelState(state);
        }
    }

    /**
     * A null state leaves both the icon and isArrowDown unchanged.
     */
    public void updateArrowStatus(ArrowType newState) {

        if (mMapCardArrowView != null) {
            if (newState == ArrowType.DOWN) {
                isArrowDown = ArrowType.DOWN;
                mMapCardArrowView.setImageResource(ctrip.android.map.R.drawable.cmap_arrow_down);
            } else if (newState == ArrowType.UP) {
                isArrowDown = ArrowType.UP;
                mMapCardArrowView.setImageResource(ctrip.android.map.R.drawable.cmap_arrow_up);
            } else if (newState == ArrowType.LINE) {
                mMapCardArrowView.setImageResource(R.drawable.hotel_bg_map_drag_anchor);
                isArrowDown = ArrowType.LINE;
            }
        }

    }

}
