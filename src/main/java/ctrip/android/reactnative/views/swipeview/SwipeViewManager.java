/*
 * Backs a React Native swipe-to-reveal row with a SwipeLayout. React child 0 becomes the
 * right-edge drag view and child 1 the content. The "open" prop travels through the DemoNode
 * shadow node, which queues a SwipeUpdate that updateExtraData applies on the view side by opening
 * or closing the layout after a short delay. Layout callbacks become JS events through the
 * eventDispatcher field. Once open, a full-screen mask on the activity's content view closes the
 * row when a touch lands outside the right view.
 */
package ctrip.android.reactnative.views.swipeview;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.DynamicFromMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import ctrip.android.reactnative.R;
import ctrip.android.reactnative.events.OnOpenStatusChangeEvent;
import ctrip.android.reactnative.events.OnSwipeBeginEvent;
import ctrip.android.reactnative.events.OnSwipeEndEvent;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;

import java.util.Map;

public class SwipeViewManager extends ViewGroupManager<SwipeLayout> {

    private boolean initOpenStatus;
    /**
     * Fetched from UIManagerModule in createViewInstance. Each new instance overwrites it, and the
     * listeners of every layout dispatch through this single field.
     */
    private EventDispatcher eventDispatcher;
    @ReactProp(name = "maxRightSpacing")
    public void setMaxRightSpacing(final SwipeLayout swipeLayout, float spacing){
        // The prop arrives in dp and is stored in pixels, because addRightView uses it directly as
        // a pixel width.
        spacing = DeviceUtil.getPixelFromDip(spacing);
        swipeLayout.setMaxRightLenght(spacing);
    }
    @ReactProp(defaultBoolean = true,name = "autoClose")
    public void autoClose(SwipeLayout swipeLayout,boolean flag){
        swipeLayout.setAutoClose(flag);
    }
    @Override
    public String getName() {
        return "CRNSwipeoutView";
    }

    @Override
    public void addView(SwipeLayout parent, View child, int index) {
        if (index == 0)
        {
            addRightView(parent, child);
        }
        else if (index == 1)
        {
            addContentView(parent,child);
            // Runs only after the content child is present, so the delayed open or close acts on a
            // layout that holds both children.
            doOpen(parent,initOpenStatus);
        }
    }


    private void addContentView(SwipeLayout swipeLayout, View child) {
        swipeLayout.addView(child, 1);
    }
    private void addRightView(SwipeLayout swipeLayout, View child) {
        swipeLayout.addView(child, 0);
        // The width is read when the child is added, so maxRightSpacing must already be set. A
        // height of -1 is MATCH_PARENT.
        child.setLayoutParams(new FrameLayout.LayoutParams((int) swipeLayout.getMaxRightLenght(), -1));
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, child);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Exposes the three native event names as direct events under the same JS prop names.
        return MapBuilder.of(
                "onOpenStatusChange", MapBuilder.of("registrationName", "onOpenStatusChange"),
                "onSwipeEnd", MapBuilder.of("registrationName", "onSwipeEnd"),
                "onSwipeBegin", MapBuilder.of("registrationName", "onSwipeBegin")
        );
    }

    @Override
    protected SwipeLayout createViewInstance(final ThemedReactContext context) {

        final SwipeLayout swipeoutView = new SwipeLayout(context);
        eventDispatcher = context.getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher();

        swipeoutView.addSwipeListener(new SwipeLayout.SwipeListener() {
            // Set by onStartOpen and cleared on release, so each opening swipe sends at most one
            // OnSwipeEndEvent.
            boolean isNowOpen = false;

            @Override
            public void onClose(SwipeLayout layout) {

                eventDispatcher.dispatchEvent(new OnOpenStatusChangeEvent(swipeoutView.getId(), false));
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                // A release that follows a closing swipe, with no onStartOpen before it, sends
                // nothing.
                if (isNowOpen) {
                    eventDispatcher.dispatchEvent(new OnSwipeEndEvent(swipeoutView.getId()));
                    isNowOpen = false;
                }
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                eventDispatcher.dispatchEvent(new OnOpenStatusChangeEvent(swipeoutView.getId(), true));
                // Any failure while adding the mask is printed and swallowed; the open-status
                // event has already been sent.
                try
                {
                    addMaskView(layout);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
                isNowOpen = true;
                eventDispatcher.dispatchEvent(new OnSwipeBeginEvent(swipeoutView.getId()));
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }
        });
        return swipeoutView;
    }

    private void doOpen(final SwipeLayout swipeoutView, final boolean status) {
        // Runs 100 ms later on the view's message queue, animating in either direction.
        swipeoutView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(status) {
                    swipeoutView.open(true);
                }
                else {
                    swipeoutView.close(true);
                }
            }
        },100);
    }
    @ProguardKeep
    public static class DemoNode extends LayoutShadowNode {
        private boolean open;

        @Override
        public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
            super.onCollectExtraUpdates(uiViewOperationQueue);
            uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), new SwipeUpdate(open,this));
        }
        @ReactProp(defaultBoolean = false, name = "open")
        public void open(boolean status)
        {
            open = status;
            markUpdated();
        }
    }

    @ProguardKeep
    public static class SwipeUpdate
    {
        public SwipeUpdate(boolean open,DemoNode node) {
            this.open = open;
            this.node = node;
        }

        public boolean open;
        public DemoNode node;
    }
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new DemoNode();
    }

    @Override
    public Class<DemoNode> getShadowNodeClass() {
        return DemoNode.class;
    }

    @Override
    public void updateExtraData(SwipeLayout root, Object extraData) {
        try
        {
            super.updateExtraData(root, extraData);

            if(extraData instanceof SwipeUpdate)
            {

                SwipeUpdate data = (SwipeUpdate) extraData;
                doOpen(root,data.open);
                // The tag keeps the latest update, and the height check below reads it back.
                root.setTag(data);

                // The height sync is skipped until the view has been laid out with a non-zero
                // height.
                if(root.getHeight()>0)
                {
                    SwipeUpdate swipeUpdate = (SwipeUpdate) root.getTag();
                    if(swipeUpdate.node.getLayoutHeight()==root.getHeight())//避免重复计算
                        return;
                    // Converts the node's pixel layout height to dp. For example, 300 px at
                    // density 2.0 gives 150.
                    final float height = swipeUpdate.node.getLayoutHeight()/(root.getContext().getResources().getDisplayMetrics().density);
                    final DemoNode node = swipeUpdate.node;
                    ((ThemedReactContext) root.getContext()).runOnNativeModulesQueueThread(new Runnable() {
                        @Override
                        public void run() {
                            WritableNativeMap map = new WritableNativeMap();
                            map.putDouble("height",height);
                            node.setHeight(DynamicFromMap.create(map,"height"));
                        }
                    });
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view. For example,
     * location (20,100) with a size of 80x40 gives RectF(20,100,100,140).
     */
    public static RectF calcViewScreenLocation(View view) {
        if(view==null){
            return null;
        }
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    // Full-screen overlay that closes the opened layout when a touch lands outside its right view
    private void addMaskView(final SwipeLayout swipeLayout)
    {
        // Acts only when both the right view and the content are attached and autoClose is on.
        if(swipeLayout.getChildCount()==2 && swipeLayout.isAutoClose())
        {
            final ViewGroup rootView = (ViewGroup) findActivityContext(swipeLayout).getWindow().findViewById(android.R.id.content);
            // A non-null tag marks a mask that is already showing, so at most one mask exists on
            // this content view at a time.
            if (rootView.getTag(R.id.rnRootContainer) != null) {
                return;
            }
            final View view = new View(swipeLayout.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Child 0 is the right view added by addRightView.
                    View child = swipeLayout.getChildAt(0);
                    if(child==null)
                        return true;
                    RectF rectF = calcViewScreenLocation(child);

                    // A touch outside the right view closes the row, removes the mask, clears the
                    // tag and consumes the event.
                    if(!rectF.contains((int)event.getRawX(),(int)event.getRawY()))
                    {
                        doOpen(swipeLayout,false);
                        rootView.removeView(view);
                        rootView.setTag(R.id.rnRootContainer,null);
                        return true;
                    }
                    // A touch inside the right view also removes the mask. The event is handed to
                    // the right view, and false is returned so the touch is not consumed here.
                    rootView.removeView(view);
                    rootView.setTag(R.id.rnRootContainer,null);
                    child.onTouchEvent(event);


                    return false;
                }
            });
            // Added as the last child, so it is drawn on top and receives touches before the views
            // beneath it.
            rootView.addView(view,rootView.getChildCount());
            rootView.setTag(R.id.rnRootContainer,view);


        }
    }

    private Activity findActivityContext(SwipeLayout swipeLayout) {

        ThemedReactContext context = (ThemedReactContext) swipeLayout.getContext();
        // Unwraps nested contexts until the base context is an Activity. Every layer must be a
        // ThemedReactContext, or the cast throws.
        while (!(context.getBaseContext() instanceof Activity)) {
            context = (ThemedReactContext) context.getBaseContext();
        }

        return (Activity) context.getBaseContext();
    }
}
