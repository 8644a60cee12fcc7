/*
 * Two constants with no fields; compare them by identity or in a switch.
 */
package ctrip.crn.instance;

/**
 * The JS runtime a CRN instance runs on.
 */
public enum JSExecutorType {
    JSC,
    HERMES
}
