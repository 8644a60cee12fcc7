/*
 * Turns accelerometer readings into portrait or landscape callbacks. registerSensorEventListener
 * subscribes to the default accelerometer at the UI delay rate. Each reading is converted to a
 * rotation angle in degrees, and the listener passed to setScreenOrientationListener is told only
 * about switches between the two orientations. unregisterSensorEventListener stops the readings
 * and forgets the last orientation.
 */
package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 重力感应
 */
public class CTVideoPlayerSensorEvent {

    private SensorManager mSensorManager;
    private SensorEventListener mOrientationListener;
    private ScreenOrientationListener mScreenOrientationListener;
    /**
     * Null means no orientation has been reported yet, so the first reading in either band fires a
     * callback. Later readings fire only when the orientation changes.
     */
    private Boolean isPortrait = null; // 是否竖屏

    public CTVideoPlayerSensorEvent() {

    }

    public void registerSensorEventListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mOrientationListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                final int ROTATION_0 = 0;
                final int ROTATION_90 = 1;
                final int ROTATION_180 = 2;
                final int ROTATION_UNKNOWN = -1;
                int rotationEventDegrees = ROTATION_UNKNOWN;
                float[] values = event.values;
                // The axes are negated. For example, a reading of (9.8, 0, 0) gives x = -9.8 and y
                // = 0; atan2(0, -9.8) is 180 degrees, 90 - 180 = -90, and normalizing gives 270,
                // which lands in the landscape band.
                float x = -values[0];
                float y = -values[1];
                float z = -values[2];
                float magnitude = x * x + y * y;
                // Ignores readings where the device lies too flat: x² + y² must be at least a
                // quarter of z². Otherwise the angle stays -1, and neither band matches.
                if (magnitude * 4 >= z * z) {
                    float oneEightyOverPi = 57.29578F;
                    // 向量旋转角度
                    int adjustedRotation = 90 - Math.round((float) Math.atan2(-y, x) * oneEightyOverPi);

                    while(adjustedRotation >= 360) {
                        adjustedRotation -= 360;
                    }

                    while(adjustedRotation < 0) {
                        adjustedRotation += 360;
                    }

                    rotationEventDegrees = adjustedRotation;
                }

                // 横屏判断
                if (rotationEventDegrees > 225 && rotationEventDegrees < 315) {

                    // The landscape band is 225 to 315, exclusive. Angles outside both bands, such
                    // as 60 to 225, exactly 0, exactly 315 or -1, leave the state and callbacks
                    // untouched.
                    if (isPortrait == null || isPortrait) {
                        isPortrait = false;
                        // The state updates even when no listener is set, so a listener attached
                        // later hears only the next change.
                        if (mScreenOrientationListener != null) {
                            mScreenOrientationListener.onHorizontal();
                        }
                    }
                    // 竖屏判断
                } else if ((rotationEventDegrees > 315 && rotationEventDegrees < 360) || (rotationEventDegrees > 0 && rotationEventDegrees < 60)) {
                    // The portrait band wraps around zero: above 315, or between 0 and 60, both
                    // exclusive.
                    if (isPortrait == null || !isPortrait) {
                        isPortrait = true;
                        if (mScreenOrientationListener != null) {
                            mScreenOrientationListener.onPortrait();
                        }
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    public void setScreenOrientationListener(ScreenOrientationListener screenOrientationListener) {
        this.mScreenOrientationListener = screenOrientationListener;
    }

    public void unregisterSensorEventListener() {
        // Cleared so that after the next registration, the first orientation is reported again.
        isPortrait = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mOrientationListener);
        }
        mSensorManager = null;
    }

    public interface ScreenOrientationListener {
        public void onHorizontal();

        public void onPortrait();
    }

}
