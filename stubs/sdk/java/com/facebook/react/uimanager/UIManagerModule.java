// Stand-in for the React-Native host (no JS engine, no layout engine): the module that makes views
// for JS from the instance's view managers, sets their props, runs UI blocks over them and
// dispatches their events.
package com.facebook.react.uimanager;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.crn.CRNUIEventListener;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private final UIImplementation uiImplementation = new UIImplementation();
    private final EventDispatcher eventDispatcher;
    private CRNUIEventListener uiRenderEventListener;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagerList) {
        super(reactContext);
        for (ViewManager m : viewManagerList) viewManagers.put(m.getName(), m);
        eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public UIImplementation getUIImplementation() {
        return uiImplementation;
    }

    public UIViewOperationQueue getUIViewOperationQueue() {
        return uiImplementation.getUIViewOperationQueue();
    }

    /** The listener is told after each view update while enabled; disabling clears it. */
    public void setUIRenderEventListener(CRNUIEventListener listener, boolean enable) {
        uiRenderEventListener = enable ? listener : null;
    }

    public void addUIBlock(final UIBlock block) {
        Runnable run = () -> block.execute(getUIViewOperationQueue().getNativeViewHierarchyManager());
        // Runs the block at once on the UI thread, else posts it; React Native queues it to run
        // after the current batch of view operations.
        if (UiThreadUtil.isOnUiThread()) run.run();
        else UiThreadUtil.runOnUiThread(run);
    }

    /** JS making a view of a manager, in the current activity, with its first props. */
    @SuppressWarnings("unchecked")
    public View createView(int tag, String className, ReadableMap props) {
        ViewManager manager = viewManagers.get(className);
        // React Native throws IllegalViewOperationException here instead.
        if (manager == null) throw new IllegalArgumentException("No ViewManager defined for class " + className);
        ThemedReactContext context = new ThemedReactContext(getReactApplicationContext(), getCurrentActivity() != null ? getCurrentActivity() : getReactApplicationContext());
        ReactShadowNode node = manager.createShadowNodeInstance();
        node.setReactTag(tag);
        node.setThemedContext(context);
        uiImplementation.shadowNodes.put(tag, node);
        // The view is made at once on the calling thread; React Native queues it and makes it on
        // the UI thread.
        View view = manager.createView(context);
        view.setId(tag);
        NativeViewHierarchyManager views = getUIViewOperationQueue().getNativeViewHierarchyManager();
        views.views.put(tag, view);
        views.viewManagers.put(tag, manager);
        getUIViewOperationQueue().record("createView " + tag + " " + className);
        updateView(tag, props);
        return view;
    }

    /** JS sending a command (one of the manager's getCommandsMap) to a view it made. */
    @SuppressWarnings("unchecked")
    public void dispatchViewManagerCommand(int tag, int commandId, ReadableArray args) {
        NativeViewHierarchyManager views = getUIViewOperationQueue().getNativeViewHierarchyManager();
        getUIViewOperationQueue().record("command " + tag + " " + commandId);
        views.resolveViewManager(tag).receiveCommand(views.resolveView(tag), commandId, args);
    }

    /** JS setting props of a view it made: the shadow node's props, then the view's. */
    @SuppressWarnings("unchecked")
    public void updateView(int tag, ReadableMap props) {
        NativeViewHierarchyManager views = getUIViewOperationQueue().getNativeViewHierarchyManager();
        ReactShadowNode node = uiImplementation.resolveShadowNode(tag);
        ViewManager.setProps(node, null, props);
        if (node.hasUpdates()) node.onCollectExtraUpdates(getUIViewOperationQueue());
        getUIViewOperationQueue().record("updateView " + tag + " " + props);
        // Props reach the view at once on the calling thread, not through the operation queue as
        // in React Native.
        views.resolveViewManager(tag).updateProperties(views.resolveView(tag), props);
        if (uiRenderEventListener != null) uiRenderEventListener.onViewUpdated();
    }
}
