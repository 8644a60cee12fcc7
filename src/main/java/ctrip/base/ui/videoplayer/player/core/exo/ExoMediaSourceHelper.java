/*
 * Turns a player URL into an ExoPlayer progressive media source and sorts URLs by content type.
 * getMediaSource wraps an HTTP data source factory, which carries the user agent, redirect rule
 * and extra headers, inside a default data source factory. The caller's type check and the source
 * it builds are separate: getMediaSource always builds a progressive source, whatever
 * inferContentType says.
 */
package ctrip.base.ui.videoplayer.player.core.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.Map;

/**
 * Builds ExoPlayer media sources for the player's URLs. inferContentType gives ExoPlayer's
 * C.TYPE_* of a URL (3, C.TYPE_OTHER, for a plain progressive file).
 */
public class ExoMediaSourceHelper {

    /**
     * A null URL gets 3 without being parsed. Any other URL goes to Util.inferContentType, which
     * judges the type from the URI's path.
     */
    public static int inferContentType(String url) {
        if (url == null) {
            return 3;
        }
        return Util.inferContentType(Uri.parse(url));
    }

    public static MediaSource getMediaSource(Context context, String url, Map<String, String> headers) {
        // Cross-protocol redirects are allowed, so a redirect between http and https is followed
        // instead of failing.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, "CTVideoPlayer"))
                .setAllowCrossProtocolRedirects(true);
        // Headers are set only when there are some; they then go with every HTTP request this
        // factory opens.
        if (headers != null && !headers.isEmpty()) {
            httpFactory.setDefaultRequestProperties(headers);
        }
        // The default factory wraps the HTTP one, so non-HTTP URIs such as local files can also be
        // read. The URL is parsed without a null check, so callers pass a real URL.
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, httpFactory))
                .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
    }
}
