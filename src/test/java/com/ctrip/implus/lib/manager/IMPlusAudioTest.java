/*
 * Records a voice clip through AudioRecordManager, then plays the same file back with
 * IMPlusPlayerManager and checks the callbacks each one reports. Stages and playback events are
 * gathered in CopyOnWriteArrayList so callbacks can append to them from any thread and the test
 * can compare them as ordered lists. Playback needs the file registered with ShadowMediaPlayer
 * first, and the main looper advanced, because Robolectric runs the player's posted events only
 * when that looper is idled.
 */
package com.ctrip.implus.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.ctrip.implus.kit.listener.IMPlusAudioStageCallBack;
import com.ctrip.implus.kit.manager.AudioRecordManager;
import com.ctrip.implus.lib.callback.AudioPalyCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A voice message as the chat records and plays it: AudioRecordManager records an AMR file from
 * the microphone and stops; IMPlusPlayerManager plays the file through to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class IMPlusAudioTest {

    @Test
    public void recordedVoiceIsPlayedToTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> stages = new CopyOnWriteArrayList<>();
        AudioRecordManager recorder = AudioRecordManager.getInstance(app);
        recorder.setStageCallback(new IMPlusAudioStageCallBack() {
            public void wellPrepared() { stages.add("prepared"); }
            public void failedPrepares() { stages.add("failed"); }
        });
        // wellPrepared must arrive before startRecording returns, since the stages are checked
        // right after with no looper idling.
        recorder.startRecording();
        assertEquals(List.of("prepared"), stages);
        // Read after recording has started; this is the file the playback below reuses.
        String voice = recorder.getOutputPath();
        assertNotNull(voice);
        assertTrue(voice.endsWith(".amr"));
        recorder.stopRecording();

        // the device's player knows the file as a 3 s clip
        Uri uri = Uri.parse(voice);
        // MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay, so preparing
        // finishes on the first idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> played = new CopyOnWriteArrayList<>();
        IMPlusPlayerManager player = IMPlusPlayerManager.getInstance(app);
        player.play(voice, new AudioPalyCallBack() {
            public void onPrepared() { played.add("prepared"); }
            public void onPause() { played.add("pause"); }
            public void onComplete() { played.add("complete"); }
            public void onError() { played.add("error"); }
            public void onStop() { played.add("stop"); }
        });
        // One idle delivers onPrepared; the clip has not yet run its 3 s, so the player is still
        // playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("prepared"), played);
        assertTrue(player.isPlaying());
        // Advancing 4 s passes the 3000 ms end, so onComplete follows and playing stops; any
        // pause, stop or error event would break the list equality.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("prepared", "complete"), played);
        assertFalse(player.isPlaying());
    }
}
