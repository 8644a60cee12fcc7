/*
 * Drives the shooting screen with a tap on its record view and expects a photo. The screen should
 * start the camera's image-capture intent with an output location in EXTRA_OUTPUT. The test
 * answers that request with RESULT_OK and no data, then checks that the screen finishes with
 * RESULT_OK and a result whose path ends in .jpeg. Events are dispatched by hand and the main
 * looper is idled, so handling that the screen posts runs before the started intent is read.
 */
package com.ctrip.implus.kit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ctrip.implus.kit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat's shooting screen as the camera action opens it: a tap on the record button has the
 * camera app take a photo into the screen's file, and the screen hands that file back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordActivityTest {

    @Test
    public void aTapTakesAPhotoAndHandsItsFileBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRecordActivity.class);
        ChatRecordActivity screen = Robolectric.buildActivity(ChatRecordActivity.class, intent).setup().get();
        View record = screen.findViewById(R.id.record_view);
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up are only 50 ms apart, a short tap, which the assertions below expect to end
        // as a photo.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs whatever the touch handling posted to the main looper, so that the camera intent is
        // started before it is read.
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        // The reply carries no data, so the result the screen returns can only come from the file
        // it named in EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, result.getIntExtra(ChatRecordActivity.RESULT_DATA_TYPE, 0));
        assertTrue(result.getStringExtra(ChatRecordActivity.INTENT_PATH).endsWith(".jpeg"));
    }
}
