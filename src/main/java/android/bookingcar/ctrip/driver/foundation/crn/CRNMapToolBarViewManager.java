/*
 * Bridges a native map toolbar view into React Native, passing props down to it and sending its
 * click callbacks back up as JS events. The manager creates each toolbar, registers itself as both
 * click listener and item-select listener, and turns the "actionItems" and "toolItems" prop arrays
 * into a ToolBarUpdated holder before applying them to the view. A custom shadow node receives the
 * same props, builds a throwaway toolbar with them, and measures it so that Yoga lays the
 * component out at the toolbar's native size. Events reach JS through the context kept by the
 * latest createViewInstance call.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.text.TextUtils;
import android.view.View;

import com.facebook.react.bridge.DynamicFromMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;

import ctrip.android.map.CtripMapToolBarView;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class CRNMapToolBarViewManager extends ViewGroupManager<CtripMapToolBarView> implements
        CtripMapToolBarView.OnActionItemClickListener,
        CtripMapToolBarView.OnToolbarSelectListenerForCRN {

    /**
     * Set on each createViewInstance call and shared by every toolbar this manager creates, so
     * events are sent through the most recently supplied context.
     */
    private ThemedReactContext mReactContext;

    @Override
    public String getName() {
        // JS code must use this exact component name for React Native to route it to this manager.
        return "CRNMapToolsView";
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the JS prop that receives it, so a JS onToolItemClicked
        // handler gets what pushEvent sends as "onToolItemClicked".
        return MapBuilder.of(
                "onActionItemClicked", MapBuilder.of("registrationName", "onActionItemClicked"),
                "onToolItemClicked", MapBuilder.of("registrationName", "onToolItemClicked"));
    }

    @Override
    protected CtripMapToolBarView createViewInstance(ThemedReactContext reactContext) {
        this.mReactContext = reactContext;
        CtripMapToolBarView toolsView = new CtripMapToolBarView(reactContext);
        toolsView.setFromCRN(true);
        // Registering the manager as both listeners is what makes onActionItemClick and
        // toolBarItemSelect fire for this view.
        toolsView.setActionItemClickListener(this);
        toolsView.setToolBarSelectListenerForCRN(this);
        return toolsView;
    }

    @Override
    public Class getShadowNodeClass() {
        // Both this and createShadowNodeInstance must name the same class so that React Native
        // measures the toolbar with the custom node below.
        return CtripMapToolBarViewShadowNode.class;
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new CtripMapToolBarViewShadowNode();
    }

    @Override
    public void onActionItemClick(CtripMapToolBarView toolsView, String type) {
        // Sends only the action type string, for example "refresh", with no title.
        WritableNativeMap params = new WritableNativeMap();
        params.putString("type", type);

        pushEvent(toolsView,"onActionItemClicked", params);
    }

    @Override
    public void toolBarItemSelect(CtripMapToolBarView view, CtripMapToolBarView.ToolBarItemParams toolBarItemParams) {
        // Selections with no item type are dropped without an event.
        if (toolBarItemParams == null || toolBarItemParams.mItemType == null) return;
        WritableNativeMap params = new WritableNativeMap();
        params.putString("type", toolBarItemParams.mItemType.type);
        // A custom item reports the title it was parsed with, while every built-in type reports
        // its type's default title.
        if (toolBarItemParams.mItemType == CtripMapToolBarView.ToolBarItemType.CUSTOM_TYPE) {
            params.putString("title", toolBarItemParams.mTitle);
        } else {
            params.putString("title", toolBarItemParams.mItemType.title);
        }

        pushEvent(view,"onToolItemClicked", params);
    }

    @ReactProp(name = "actionItems")
    public void setActionItems(CtripMapToolBarView view, ReadableArray itemActions) {
        // Parsing a null array still returns a holder with both types set to "", which hides both
        // buttons.
        ToolBarUpdated updated = new ToolBarUpdated().parseActionItems(itemActions);
        setActionItems(view, updated);
    }

    @ReactProp(name = "toolItems")
    public void setToolItems(CtripMapToolBarView view, ReadableArray itemActions) {
        ToolBarUpdated updated = new ToolBarUpdated().parseToolItems(itemActions);
        setToolItems(view, updated);
    }

    /**
     * The event is addressed by the view's id, which React Native uses as its tag. Nothing is sent
     * while no context has been stored yet.
     */
    private void pushEvent(View view, String name, WritableMap data) {
        if(mReactContext != null
                && view != null) {
            mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), name, data);
        }
    }


    private static void setActionItems(CtripMapToolBarView view,
                                       ToolBarUpdated updateShadow) {
        if (view != null) {
            // A button is shown only when its parsed type is non-empty, so leaving an entry out of
            // the array hides that button.
            view.setRefreshVisibility(updateShadow != null && !TextUtils.isEmpty(updateShadow.refreshType));
            view.setLocationVisibility(updateShadow != null && !TextUtils.isEmpty(updateShadow.locationType));
        }
    }
    private static void setToolItems(CtripMapToolBarView view,
                                     ToolBarUpdated updated) {
        if (view != null) {
            // Passes the parsed list through as it is; it is null when the prop array was null or
            // empty.
            view.setToolBarDateList(updated.toolItems);
        }
    }

    /**
     * Lays out the toolbar by measuring a real view built from the current props instead of
     * relying on style sizes from JS. Its fields mirror the props and remember the last height
     * constraint Yoga gave.
     */
    private static class CtripMapToolBarViewShadowNode extends LayoutShadowNode implements YogaMeasureFunction {

        private String refreshType;
        private String locationType;
        private List<CtripMapToolBarView.ToolBarItemParams> toolItems;
        /**
         * Stays null until Yoga first calls measure, and the prop setters use that to skip
         * measuring before then.
         */
        private YogaMeasureMode measureMode;
        private float measureHeight;

        private CtripMapToolBarViewShadowNode() {
            // Without a measure function Yoga would size this node from its style alone and ignore
            // the toolbar's content.
            setMeasureFunction(this);
        }

        private void measureView(CtripMapToolBarView view){
            // Width is always forced to the full screen width in pixels, whatever width Yoga
            // offered.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = 0;

            // The height mode and size are carried over from Yoga.
            if (measureMode == YogaMeasureMode.UNDEFINED) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            } else if (measureMode == YogaMeasureMode.EXACTLY) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) measureHeight, View.MeasureSpec.EXACTLY);
            } else { //AT_MOST
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) measureHeight, View.MeasureSpec.AT_MOST);
            }

            view.measure(widthMeasureSpec, heightMeasureSpec);

            WritableNativeMap heightMap = new WritableNativeMap();
            // Measured sizes are in pixels and are converted to DIP before being written as fixed
            // style height and width, so a 150 px height on a density of 3 becomes 50.
            heightMap.putDouble("height", PixelUtil.toDIPFromPixel(view.getMeasuredHeight()));
            setHeight(DynamicFromMap.create(heightMap, "height"));

            WritableNativeMap widthMap = new WritableNativeMap();
            widthMap.putDouble("width", PixelUtil.toDIPFromPixel(view.getMeasuredWidth()));
            setWidth(DynamicFromMap.create(widthMap, "width"));
        }

        /**
         * Copies the node's cached props into a holder so the same static apply methods used for
         * live views also set up the measuring view.
         */
        private void updateView(CtripMapToolBarView view){
            ToolBarUpdated updated = new ToolBarUpdated();
            updated.toolItems = toolItems;
            updated.refreshType = refreshType;
            updated.locationType = locationType;
            CRNMapToolBarViewManager.setActionItems(view, updated);
            CRNMapToolBarViewManager.setToolItems(view, updated);
        }

        @Override
        public long measure(YogaNode yogaNode, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
            // Only the height mode and height are kept, because width is always measured as the
            // full screen width with EXACTLY regardless of what Yoga passes in.
            measureMode = heightMode;
            measureHeight = height;

            // A fresh view is built on each measure, so its size depends only on the cached props
            // and the given height limit.
            CtripMapToolBarView view = new CtripMapToolBarView(this.getThemedContext());
            updateView(view);
            measureView(view);

            // Returns the pixel sizes measured just above, not the DIP values that measureView
            // stored as style.
            return YogaMeasureOutput.make(view.getMeasuredWidth(),view.getMeasuredHeight());
        }

        @ReactProp(name = "actionItems")
        public void setActionItems(ReadableArray itemActions) {
            ToolBarUpdated updateShadow = new ToolBarUpdated().parseActionItems(itemActions);
            // Both fields are always replaced; a prop array with no matching entry resets them to
            // "".
            locationType = updateShadow.locationType;
            refreshType = updateShadow.refreshType;

            // Re-measuring here reuses the height constraint from the last measure call, so the
            // new props set the style size right away.
            if(measureMode != null) {
                CtripMapToolBarView view = new CtripMapToolBarView(this.getThemedContext());
                updateView(view);
                measureView(view);
            }
            // Marks the node dirty so Yoga lays it out again with the new props.
            markUpdated();
        }

        @ReactProp(name = "toolItems")
        public void setToolItems(ReadableArray data) {
            ToolBarUpdated updateShadow = new ToolBarUpdated().parseToolItems(data);
            // Replaces the whole cached list; a null array leaves it null.
            toolItems = updateShadow.toolItems;
            if(measureMode != null) {
                CtripMapToolBarView view = new CtripMapToolBarView(this.getThemedContext());
                updateView(view);
                measureView(view);
            }
            markUpdated();
        }
    }

    /**
     * Carries parsed props from the parse methods to the static apply methods, and is used both
     * for live views and by the shadow node.
     */
    private static class ToolBarUpdated {
        String refreshType;
        String locationType;
        List<CtripMapToolBarView.ToolBarItemParams> toolItems;

        ToolBarUpdated() {}

        private ToolBarUpdated parseActionItems(ReadableArray readableArray) {
            // Reset first so that an action missing from the array hides its button.
            locationType = "";
            refreshType = "";
            if (readableArray != null) {
                for (int i = 0; i < readableArray.size(); i++) {
                    ReadableMap itemMap = readableArray.getMap(i);
                    if (itemMap.hasKey("type")) {
                        String type = itemMap.getString("type");
                        // Matching ignores case but keeps the string as sent, so "Location" is
                        // stored as "Location". If several entries match, the last one wins.
                        if (type.equalsIgnoreCase("location")) {
                            locationType = type;
                        } else if (type.equalsIgnoreCase("refresh")) {
                            refreshType = type;
                        }
                    }
                }
            }
            return this;
        }

        private ToolBarUpdated parseToolItems(ReadableArray readableArray) {
            // An empty array also leaves the list null, because it is only created when the first
            // item is added.
            toolItems = null;
            if (readableArray == null) {
                return this;
            }

            // Custom items get ids counting up from 5, after the four fixed ids 1 to 4 used by
            // built-in types. For [navigate, custom, custom] the ids are 1, 5 and 6.
            int customItemId = 5;
            for (int i = 0; i < readableArray.size(); i++) {
                ReadableMap itemMap = readableArray.getMap(i);
                CtripMapToolBarView.ToolBarItemParams item = new CtripMapToolBarView.ToolBarItemParams();
                if (itemMap.hasKey("title")) {
                    item.mTitle = itemMap.getString("title");
                }
                if (itemMap.hasKey("type")) {
                    String type = itemMap.getString("type");
                    if ("navigate".equalsIgnoreCase(type)) {
                        item.mItemType = CtripMapToolBarView.ToolBarItemType.NAVIGATION;
                        // Built-in types always use their default title and overwrite any "title"
                        // sent from JS.
                        item.mTitle = item.mItemType.title;
                        item.mItemId = 1;
                    } else if ("otherMap".equalsIgnoreCase(type)) {
                        item.mItemType = CtripMapToolBarView.ToolBarItemType.OTHER_MAP;
                        item.mTitle = item.mItemType.title;
                        item.mItemId = 2;
                    } else if ("search".equalsIgnoreCase(type)) {
                        item.mItemType = CtripMapToolBarView.ToolBarItemType.SEARCH_AREA;
                        item.mTitle = item.mItemType.title;
                        item.mItemId = 3;
                    } else if ("direction".equalsIgnoreCase(type)) {
                        item.mItemType = CtripMapToolBarView.ToolBarItemType.INQUIRE_CARD;
                        item.mTitle = item.mItemType.title;
                        item.mItemId = 4;
                    } else if ("custom".equalsIgnoreCase(type)) {
                        item.mItemType = CtripMapToolBarView.ToolBarItemType.CUSTOM_TYPE;
                        // A custom item keeps the title it was sent and falls back to the type's
                        // default title only when none was given.
                        if (item.mTitle == null) {
                            item.mTitle = item.mItemType.title;
                        }
                        item.mItemId = customItemId++;
                    }
                }

                if (toolItems == null) {
                    toolItems = new ArrayList<>();
                }

                // Items with a missing or unrecognised type are still added, with no item type
                // set, and keep whatever title was sent.
                toolItems.add(item);
            }
            return this;
        }
    }
}
