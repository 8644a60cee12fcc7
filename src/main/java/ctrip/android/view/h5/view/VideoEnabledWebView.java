/*
 * Remembers the chrome client only when it is a VideoEnabledWebChromeClient, and answers
 * isVideoFullscreen from it. With any other client, or none, the answer is false.
 */
package ctrip.android.view.h5.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that keeps the {@link VideoEnabledWebChromeClient} it is given, so that a page's video
 * can go full screen and the container can ask whether it is.
 */
public class VideoEnabledWebView extends WebView {

    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Whether a video of the page is showing full screen.
     */
    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Setting any other client, or null, clears the stored reference, so a replaced video
        // client no longer drives isVideoFullscreen.
        videoEnabledWebChromeClient = client instanceof VideoEnabledWebChromeClient
                ? (VideoEnabledWebChromeClient) client : null;
        // The base call still receives every client, so plain chrome clients keep working as
        // usual.
        super.setWebChromeClient(client);
    }
}
