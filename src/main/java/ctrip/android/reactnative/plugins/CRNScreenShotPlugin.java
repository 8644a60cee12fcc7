/*
 * Captures a bitmap of either one React view, found by its tag, or the whole activity window, and
 * returns it to JavaScript as base64 data plus a saved file path. Both plugin methods move to the
 * UI thread to read and draw views. Each then hands the finished bitmap to
 * saveBitmapAndCallbackResult, which encodes it on a background thread, answers the callback and
 * recycles the bitmap. A component capture looks the tag up in the native view hierarchy; if the
 * tag has no native view, it falls back to the nearest shadow-tree ancestor that has one. Failures
 * answer with a failed map whose message carries a negative code such as -2, -3 or -4.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.scroll.ReactScrollView;

import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.R;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.utils.ScreenShotUtils;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CRNScreenShotPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "ScreenShot";
    }

    /**
     * Needs a map with an int "tag"; "saveToMedia" is optional and defaults to false. A null map
     * fails at once on the caller's thread, and everything else runs on the UI thread because it
     * reads native views.
     */
    @CRNPluginMethod("captureComponentShot")
    public void captureComponentShot(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        if (param == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "illegal parameters"));
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int viewTag = param.getInt("tag");
                boolean saveToMedia = param.hasKey("saveToMedia") ? param.getBoolean("saveToMedia") : false;
                ReactInstanceManager reactInstanceManager = null;
                // The React instance comes from the CRN fragment hosting this activity. Without
                // that fragment, or before its context exists, there is no UIManagerModule in
                // which to look up the tag.
                CRNBaseFragment crnBaseFragment = CRNBaseFragment.getCRNBaseFragment(activity);
                if (crnBaseFragment != null)
                    reactInstanceManager = crnBaseFragment.getReactInstanceManager();
                if (reactInstanceManager == null || reactInstanceManager.getCurrentReactContext() == null) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "context error"));
                    return;
                }

                UIManagerModule uiManagerModule = reactInstanceManager.getCurrentReactContext().getNativeModule(UIManagerModule.class);
                if (uiManagerModule.getUIImplementation().getUIViewOperationQueue() == null ||
                        uiManagerModule.getUIImplementation().getUIViewOperationQueue().getNativeViewHierarchyManager() == null)
                    return;
                NativeViewHierarchyManager nativeViewHierarchyManager = uiManagerModule.getUIImplementation().getUIViewOperationQueue().getNativeViewHierarchyManager();
                // The resolved view may be an ancestor of the tagged node rather than the node
                // itself.
                View targetView = resoleNodeParentView(uiManagerModule.getUIImplementation(), nativeViewHierarchyManager, viewTag);
                if (targetView == null) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "view is null"));
                } else {
                    realCaptureCompentShot(targetView, function, callback, saveToMedia);
                }
            }
        });
    }

    /**
     * Returns the native view for the tag, or recurses up the shadow tree until an ancestor has
     * one. For example, tag 12 with no native view whose shadow parent is tag 10 with a view
     * returns view 10, so the capture covers that enclosing view. A node whose chain has no view,
     * or no shadow node at all, gives null.
     */
    private View resoleNodeParentView(UIImplementation uiImplementation, NativeViewHierarchyManager nativeViewHierarchyManager, int viewTag) {

        View parentView = nativeViewHierarchyManager.resolveView(viewTag);
        if (parentView != null) {
            return parentView;
        }

        // Any throwable from the shadow lookup is swallowed and ends in null, which the caller
        // reports as "view is null".
        try {
            ReactShadowNode shadowNode = uiImplementation.resolveShadowNode(viewTag);
            if (shadowNode != null) {
                ReactShadowNode shadowNodeParent = shadowNode.getParent();
                if (shadowNodeParent != null) {
                    return resoleNodeParentView(uiImplementation, nativeViewHierarchyManager,
                            shadowNodeParent.getReactTag());
                }
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * The param may be null, and saveToMedia is then false. The capture is the activity's decor
     * view without the status bar, or, when a React host dialog is attached, the decor view with
     * the dialog drawn on top.
     */
    @CRNPluginMethod("captureScreenShot")
    public void captureScreenShot(final Activity activity, final String function, final ReadableMap param, final Callback callback) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ternary binds looser than &&, so hasKey is only reached when param is
                // non-null.
                boolean saveToMedia = param != null && param.hasKey("saveToMedia") ? param.getBoolean("saveToMedia") : false;
                if (activity == null || activity.getWindow() == null) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "capture failed(-1), Activity is NULL"));
                    return;
                }
                View decorView = activity.getWindow().getDecorView();
                if (decorView == null) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "capture failed(-2), target view is NULL"));
                    return;
                }

                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();
                Bitmap dialogBitmap = null;
                View dialogDecorView = null;
                // A Dialog stored on the decor view under R.id.react_host_dialog_id has its own
                // window, which the activity's drawing cache does not include, so its decor view
                // is cached separately.
                if (activity.getWindow().getDecorView().getTag(R.id.react_host_dialog_id)
                        != null) {
                    dialogDecorView = ((Dialog) activity.getWindow().getDecorView().getTag(R.id.react_host_dialog_id)).
                            getWindow().getDecorView();
                    dialogDecorView.setDrawingCacheEnabled(true);
                    dialogDecorView.buildDrawingCache();
                    dialogBitmap = dialogDecorView.getDrawingCache();
                }
                Bitmap bitmap = decorView.getDrawingCache();

                int statusBarHeight = DeviceUtil.getStatusBarHeight(activity);
                try {
                    if (dialogBitmap == null) {
                        // Without a dialog, the top statusBarHeight rows are cropped. For example,
                        // a 1080x2340 cache with a 66 px status bar becomes 1080x2274, taken from
                        // y=66 downward.
                        bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);

                    } else {
                        int[] locationA = new int[2];
                        decorView.getLocationOnScreen(locationA);
                        int[] locationB = new int[2];
                        dialogDecorView.getLocationOnScreen(locationB);
                        // Canvas needs a mutable bitmap, so the dialog is drawn onto a mutable
                        // ARGB_8888 copy rather than onto the cache itself. The status bar is not
                        // cropped in this branch.
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(bitmap);
                        // The dialog is placed at its screen offset from the decor view. With the
                        // decor at (0,0) and the dialog at (60,800), it is drawn at (60,800).
                        canvas.drawBitmap(dialogBitmap, locationB[0] - locationA[0], locationB[1] - locationA[1], new Paint());
                    }

                } catch (Throwable e) {
                    // A failure sends a failed callback and ends the capture.
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "capture failed(-2), " + e.toString()));
                    return;
                }
                // The activity's cache is released only after the crop or copy has been taken from
                // it.
                decorView.destroyDrawingCache();

                saveBitmapAndCallbackResult(bitmap, function, callback, saveToMedia);
            }
        });
    }

    /**
     * Every failure path calls the callback with the failure.
     */
    private void realCaptureCompentShot(View targetView, final String function, final Callback callback, final boolean saveToMedia) {
        if (targetView == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "capture failed(-2), target view is NULL"));
            return;
        }
        String overflow = null;
        int viewHeight = 0;
        Bitmap bitmap = null;
        ReactScrollView reactScrollView = null;
        // A ReactScrollView is switched to overflow "visible" so that content outside the viewport
        // is drawn. Its height is the sum of its children's heights. For example, a 600 px scroll
        // view holding one 2400 px content child gives a 2400 px tall bitmap.
        if (targetView instanceof ReactScrollView) {
            reactScrollView = (ReactScrollView) targetView;
            overflow = reactScrollView.getOverflow();
            reactScrollView.setOverflow("visible");
            ViewGroup viewGroup = (ViewGroup) targetView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childview = viewGroup.getChildAt(i);
                viewHeight += childview.getHeight();
            }
        } else {
            // Non-scroll views, groups included, use their own height.
            viewHeight = targetView.getHeight();
        }
        try {
            // Allocation throws for a zero size or for very large content. Catching it leaves
            // bitmap null, which the check below reports as a failure.
            bitmap = Bitmap.createBitmap(targetView.getWidth(), viewHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A zero height, for example an unlaid-out view, or a failed allocation,
        // both end here. In those cases the scroll view's overflow is not restored.
        if (viewHeight <= 0 || bitmap == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "capture failed(-3), bitmap height is 0"));
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // draw renders the whole view subtree into the bitmap. The scroll view's original overflow
        // is restored only after drawing.
        targetView.draw(canvas);
        if (reactScrollView != null) {
            reactScrollView.setOverflow(overflow);
        }
        saveBitmapAndCallbackResult(bitmap, function, callback, saveToMedia);
    }

    /**
     * Takes ownership of the bitmap: it is recycled after the callback on both outcomes, so
     * callers must not use it afterwards. Encoding and saving run on a background thread to keep
     * them off the UI thread.
     */
    private void saveBitmapAndCallbackResult(final Bitmap screenShotBitmap, final String function, final Callback callback, final boolean saveToMedia) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                ScreenShotUtils.ScreenShotData screenShotData = null;
                try {
                    screenShotData = ScreenShotUtils.decodeBitmap2Base64Data(screenShotBitmap, saveToMedia);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Success needs both non-empty base64 data and a non-empty file path. An exception
                // during encoding also lands here as a null result.
                if (screenShotData == null
                        || TextUtils.isEmpty(screenShotData.bitmapBase64)
                        || TextUtils.isEmpty(screenShotData.imageFilePath)) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "capture failed(-4), callback data error"));
                } else {
                    WritableNativeMap resultWritableMap = new WritableNativeMap();
                    resultWritableMap.putString("imageData", screenShotData.bitmapBase64);
                    resultWritableMap.putString("imagePath", screenShotData.imageFilePath);
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), resultWritableMap);
                }
                try {
                    if (!screenShotBitmap.isRecycled())
                        screenShotBitmap.recycle();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
