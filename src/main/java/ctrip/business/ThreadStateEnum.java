/*
 * Two states, activite and cancel, that code can mark a thread-related task with.
 */
package ctrip.business;

public enum ThreadStateEnum {
    activite,
    cancel
}
