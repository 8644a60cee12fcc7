/*
 * Gives the process one shared engine, created on first use, which owns a single helper. launch
 * asks that helper whether the listener may start and only then starts locating. stop goes
 * straight to the same helper.
 */
package ctrip.business.location;

/**
 * The app-wide entry to indoor location: launch checks that the app may locate indoors (in the
 * foreground, member logged in) and then starts locating through the indoor helper; stop ends it.
 */
public class IndoorLocationEngine {
    private static volatile IndoorLocationEngine instance;

    private final IIndoorLocationHelper mHelper = new IndoorLocationManager.IndoorLocationHelper();

    public static IndoorLocationEngine getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built engine, and the second check under the class lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (IndoorLocationEngine.class) {
                if (instance == null) {
                    instance = new IndoorLocationEngine();
                }
            }
        }
        return instance;
    }

    public void launch(IIndoorLocationHelper.IndoorLocationListener listener) {
        // When the helper is not ready, launch returns without starting.
        if (mHelper.isReadyToLaunch(listener)) {
            mHelper.startLocate(listener);
        }
    }

    public void stop() {
        mHelper.stop();
    }
}
