/*
 * Empty notification type with no fields, signalling only that work schedule data changed.
 */
package com.ctrip.implus.kit.events;

/**
 * 工作时间更新通知
 */

public class WorkScheduleUpdateEvent {
    public WorkScheduleUpdateEvent() {}
}
