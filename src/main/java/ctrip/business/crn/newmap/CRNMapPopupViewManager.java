/*
 * Exposes CRNMapPopupView to React Native under the name "CRNMapPopupView", with props, three
 * commands and two direct events. Each created view gets an arrow listener that sends its position
 * callbacks as events aimed at that view's id. The manager keeps anchorPoint, the three heights
 * and skipMid as its own fields, shared by every view it creates. The setThreeHeight command
 * publishes them through a config object that reads these fields each time it is asked. That
 * config goes to the static CTMapSlidingPanelConfig, which CRNMapPopupView reads when it sets
 * anchors and the expanded height.
 */
package ctrip.business.crn.newmap;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import ctrip.android.map.slidingPanel.SlidingUpPanelLayout;
import ctrip.android.map.util.CTMapSlidingPanelConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each popup view sends its events through a listener of its own, naming that view.
 */
public class CRNMapPopupViewManager extends ViewGroupManager<CRNMapPopupView> {

    private static final String EVENT_TOP_CLICKED = "onTopButtonClickAtPosition";
    private static final String EVENT_MIDDLE_CLICKED = "onDidScrollToPosition";

    private static final int METHOD_SET_THREE_HEIGHT = 1;
    private static final int METHOD_POP_TO_POSITION = 2;

    private static final int METHOD_POP_TO_POSITION_WITHOUT_ANIMATION = 3;

    /**
     * These fields are read live by the config built in setThreeHeight, so later anchor or skipMid
     * props change what that config returns without another init.
     */
    private float anchorPoint = 0.5f;
    private float bottomHeight;
    private float midHeight;
    private float topHeight;

    private ThemedReactContext mContext;

    private static final String CRN_CLASS_NAME = "CRNMapPopupView";
    private boolean skipMid;

    @Override
    public String getName() {
        return CRN_CLASS_NAME;
    }

    @Override
    protected CRNMapPopupView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        // The one-element array lets the listener refer to the view that the same expression is
        // still creating.
        final CRNMapPopupView[] viewHolder = new CRNMapPopupView[1];
        viewHolder[0] = new CRNMapPopupView(mContext, new CRNMapPopupView.OnSlidingPanelArrowClickedListener() {
            @Override
            public void onTopButtonClickAtPosition() {
                pushTopClicked(viewHolder[0]);
            }

            @Override
            public void onDidScrollToPosition(int i) {
                pushScrolled(viewHolder[0], i);
            }
        });
        return viewHolder[0];
    }

    @ReactProp(name = "anchor")
    public void setAnchor(CRNMapPopupView popupView, float anchorPoint) {
        if (popupView != null) {
            this.anchorPoint = anchorPoint;
            popupView.setPanelAnchorPoint(anchorPoint);
        }
    }

    @ReactProp(name = "skipMid")
    public void setSkipMid(CRNMapPopupView popupView, boolean skipMid) {
        if (popupView != null) {
            this.skipMid = skipMid;
            if (skipMid) {
                // An anchor of 1 removes the middle stop. Passing false does not restore the
                // earlier anchor.
                popupView.setPanelAnchorPoint(1);
            }
        }
    }

    /**
     * 设置初始位置，0 展开，1 中间，其他 闭合
     *
     * @param popupView     弹窗的view
     * @param initialPostion 位置设置
     */
    @ReactProp(name = "initialPostion")
    public void setInitialPosition(CRNMapPopupView popupView, int initialPostion) {
        if (popupView != null) {
            switch (initialPostion) {
                case 0:
                    popupView.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    break;
                case 1:
                    popupView.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    break;
                default:
                    popupView.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    break;
            }
        }

    }

    /**
     * 设置收起时的高度
     *
     * @param bottomHeight 显示标题的时候的高度
     */
    @ReactProp(name = "bottomHeight")
    public void setBottomHeight(CRNMapPopupView mapPopupView, int bottomHeight) {
        if (mapPopupView != null) {
            // The head height is added on top of this value when the head is visible, and values
            // of 0 or less are ignored.
            mapPopupView.setPanelHeight(bottomHeight);
        }
    }


    /**
     * 是否启用顶部容器
     */
    @ReactProp(name = "enableTopContainer")
    public void enableTopContainer(CRNMapPopupView mapPopupView, boolean enableTopContainer) {
        if (mapPopupView != null) {
            mapPopupView.setEnableTopContainer(enableTopContainer);
        }
    }

    private void pushEvent(View view, String name, WritableMap event) {
        // Nothing is sent before a view has been created, since mContext is set in
        // createViewInstance, or when the view is null.
        if (mContext != null && view != null)
            mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    view.getId(),
                    name,
                    event);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event name is also its registration name, so JS receives it through a prop with
        // that same name.
        return MapBuilder.of(
                EVENT_TOP_CLICKED,
                MapBuilder.of("registrationName", EVENT_TOP_CLICKED),
                EVENT_MIDDLE_CLICKED,
                MapBuilder.of("registrationName", EVENT_MIDDLE_CLICKED));

    }

    private void pushTopClicked(View view) {
        WritableMap event = Arguments.createMap();
        event.putString("top","onTopClicked");
        pushEvent(view, EVENT_TOP_CLICKED, event);
    }

    private void pushScrolled(View view, int i) {
        WritableMap event = Arguments.createMap();
        event.putString("middle","onMiddleClicked");
        // Position is 0, 1 or 2, as mapped by CRNMapPopupView from expanded, anchored and
        // collapsed.
        event.putInt("position", i);
        pushEvent(view, EVENT_MIDDLE_CLICKED, event);
    }

    @Override
    public void addView(CRNMapPopupView parent, View child, int index) {
        // Sends React children into the panel containers instead of adding them directly to the
        // FrameLayout.
        parent.addToPanelContentView(child, index);
    }

    @Override
    public void addViews(CRNMapPopupView parent, List<View> views) {
        super.addViews(parent, views);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = new HashMap<>();
        commandsMap.put("setThreeHeight", METHOD_SET_THREE_HEIGHT);
        commandsMap.put("popToPosition", METHOD_POP_TO_POSITION);
        commandsMap.put("popToPositionWithNoAnimation", METHOD_POP_TO_POSITION_WITHOUT_ANIMATION);
        return commandsMap;
    }

    @Override
    public void receiveCommand(@NonNull CRNMapPopupView root, int commandId, @Nullable ReadableArray args) {
        // The two pop commands share one branch, so here they behave the same.
        switch (commandId) {
            case METHOD_SET_THREE_HEIGHT:
                if (args == null) {
                    return;
                }
                // The arguments are bottom, middle and top heights in that order. If the top is 0,
                // the method returns after storing them.
                bottomHeight = (float) args.getDouble(0);
                midHeight = (float) args.getDouble(1);
                topHeight = (float) args.getDouble(2);
                if (topHeight == 0) return;
                // The anchor is the middle height's share of the range. With bottom 200, middle
                // 600 and top 1200, it is (600-200)/(1200-200) = 0.4. When top equals bottom, the
                // result falls outside (0,1), so the view's anchor setup uses 0.5.
                anchorPoint = (midHeight - bottomHeight) / (topHeight - bottomHeight);
                CTMapSlidingPanelConfig.HeightConfig heightConfig = new CTMapSlidingPanelConfig.HeightConfig() {
                    @Override
                    public float getAnchoredPoint() {
                        return anchorPoint;
                    }

                    @Override
                    public int getExpandedHeight() {
                        return Math.round(topHeight);
                    }


                    @Override
                    public boolean ignoreAnchored() {
                        return skipMid;
                    }
                };
                CTMapSlidingPanelConfig.init(heightConfig, heightConfig);
                // The collapsed height is rounded, while the maximum height truncates topHeight.
                root.setPanelHeight(Math.round(bottomHeight));
                root.setMaxHeight((int) topHeight);
                break;
            case METHOD_POP_TO_POSITION:
            case METHOD_POP_TO_POSITION_WITHOUT_ANIMATION:
                if (args == null) return;
                int index = args.getInt(0);
                switch (index) {
                    case 0:
                        // 展开位置 expanded
                        root.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        // Only the expanded case sets the arrow directly here. The other cases
                        // update the arrow through onPanelStateChanged when the state actually
                        // changes.
                        root.updateArrowStatus(CRNMapPopupView.ArrowType.DOWN);
                        break;
                    case 1:
                        // 中间位置 anchored
                        root.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                        break;
                    default:
                        // 收起 collapsed
                        root.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        break;
                }

                break;
        }
    }
}
