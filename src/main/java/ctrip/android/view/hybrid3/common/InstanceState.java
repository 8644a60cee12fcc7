/*
 * Ready is declared first, so its ordinal is 0 and Dirty's is 1.
 */
package ctrip.android.view.hybrid3.common;

/**
 * Whether a JS context or render view is fresh and may be handed out (Ready) or has been used
 * (Dirty).
 */
public enum InstanceState {
    Ready,
    Dirty
}
