/*
 * Moves a page's full-screen video view into a caller-supplied container and back again.
 * onShowCustomView stores the view and the WebView's callback, hides the non-video view and adds
 * the video. onHideCustomView undoes each step and then calls the stored callback.
 * isVideoFullscreen ties the two together: it gates hiding, and onBackPressed uses it to decide
 * whether the back key closes the video.
 */
package ctrip.android.view.h5.view;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * A chrome client that shows a page's full-screen video: the custom view the page hands over goes
 * into the video layout while the normal content is hidden, and comes out again when the page or
 * the back key ends it.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters or leaves full screen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Hidden while a video is full screen and shown again afterwards; null is allowed and simply
     * skipped.
     */
    private View activityNonVideoView;
    /**
     * The container that receives the video view; when it is null, every full-screen request is
     * refused.
     */
    private ViewGroup activityVideoView;
    /**
     * Shown and returned while a video loads; when it is null, the platform's default progress
     * view is used.
     */
    private View loadingView;
    private VideoEnabledWebView webView;

    /**
     * Set true only once a video has been accepted, and cleared at the start of hiding.
     */
    private boolean isVideoFullscreen;
    private View videoViewContainer;
    private CustomViewCallback videoViewCallback;
    /**
     * Optional; it is told true after a show and false after a hide, once the views have changed.
     */
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * The no-argument form leaves activityVideoView null, so every full-screen request is refused
     * at once.
     */
    public VideoEnabledWebChromeClient() {
    }

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView) {
        this(activityNonVideoView, activityVideoView, null, null);
    }

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                       VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (activityVideoView == null) {
            // With nowhere to put the video, the WebView is told straight away that the view is
            // hidden, and no state changes.
            callback.onCustomViewHidden();
            return;
        }
        // The view and callback are kept so that onHideCustomView can remove that exact view and
        // answer that exact callback.
        isVideoFullscreen = true;
        videoViewContainer = view;
        videoViewCallback = callback;
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.INVISIBLE);
        }
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; the video is shown exactly as in the two-argument
        // call.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Without this guard, a second hide would toggle the views again and tell the listener
        // false a second time.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        if (activityVideoView != null) {
            activityVideoView.setVisibility(View.INVISIBLE);
            // Removes the same view that onShowCustomView added, after the container is hidden.
            activityVideoView.removeView(videoViewContainer);
        }
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.VISIBLE);
        }
        if (videoViewCallback != null) {
            // The WebView hears that the custom view is gone only after the layout is restored.
            videoViewCallback.onCustomViewHidden();
        }
        // Cleared so the old view and callback are not held, and a later hide cannot answer them
        // again.
        videoViewContainer = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            // Made visible before being returned, each time it is asked for.
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * The file chooser entry point of older WebViews; subclasses that pick files override it.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    /**
     * Leaves full screen on the back key.
     *
     * @return true when the key was used to leave full screen
     */
    public boolean onBackPressed() {
        // Uses the full onHideCustomView teardown, so the WebView's callback and the toggle
        // listener are both told.
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
