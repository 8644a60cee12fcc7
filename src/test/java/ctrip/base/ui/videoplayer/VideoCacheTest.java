/*
 * Checks that shrinking the video cache's size limit evicts files oldest first, while a URL on the
 * keep list stays and still counts toward the limit. The test writes three 1000-byte cache files
 * through the cache server proxy, giving them rising modification times. It then sets a keep list,
 * lowers the limit to 2500 and waits on the shrink's callback before probing which files remain.
 */
package ctrip.base.ui.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;
import ctrip.foundation.FoundationContextHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    @Test
    public void shrinkingTheCacheDropsTheOldestVideosButKeepsTheKeptOnes() throws Exception {
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        CTVideoCacheManager cache = CTVideoCacheManager.getInstance();
        // Starts from an empty cache so the byte total is only the three files written below.
        cache.cleanVideoCache();
        String[] urls = {"http://v.test/a.mp4", "http://v.test/b.mp4", "http://v.test/c.mp4"};
        // Starts 100 seconds in the past and adds one second per file, so a, b and c get strictly
        // rising times that all lie before now; eviction order rests on these.
        long time = System.currentTimeMillis() - 100000;
        for (String url : urls) {
            File file = cache.getCacheServerProxy().getCacheFile(url);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[1000]);
            file.setLastModified(time += 1000);
        }
        cache.setKeepVideoCacheList(Collections.singletonList(urls[0]));
        CountDownLatch cleared = new CountDownLatch(1);
        // The three files total 3000 bytes; dropping b alone brings the total to 2000, under the
        // 2500 limit.
        cache.updateVideoMaxCacheSize(2500, cleared::countDown);
        // await returns false on timeout, so a callback that never fires fails the test here
        // instead of hanging it.
        assertTrue(cleared.await(10, TimeUnit.SECONDS));

        // a is the oldest but kept (and still counted); b goes; c, the newest, then fits
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(
                cache.getCompleteFile(urls[0]) != null, cache.getCompleteFile(urls[1]) != null, cache.getCompleteFile(urls[2]) != null));
        // Clears the keep list so it does not carry over to other users of the same instance.
        cache.clearKeepVideoCacheList();
        // The proxy side must also report b as gone, not only getCompleteFile.
        assertFalse(cache.getCacheServerProxy().hasProxyCache(urls[1]));
    }
}
