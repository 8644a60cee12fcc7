/*
 * Carries a JS callback on the event bus. CRNBaseActivity.onResume posts one and then drops its
 * own reference to the callback.
 */
package ctrip.android.reactnative.events;

import com.facebook.react.bridge.Callback;

/**
 * Posted on the event bus when the user comes back to a CRN page from a URL it opened, so that the
 * openURL callback can be answered.
 */
public class ToggleUrlCallbackEvent {

    public Callback openURLCallback;

    public ToggleUrlCallbackEvent(Callback openURLCallback) {
        this.openURLCallback = openURLCallback;
    }
}
