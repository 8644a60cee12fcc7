/*
 * Empty marker type whose class alone carries meaning, with no fields.
 */
package com.ctrip.implus.kit.events;

public class FinishChatEvent {
}
