/*
 * Carries a score submission message together with a robot-mode flag.
 */
package com.ctrip.implus.kit.events;

public class SendSumbitScoreEvent {
    public String msg;
    public boolean isRobotMode;

    public SendSumbitScoreEvent(String msg, boolean isRobotMode) {
        this.msg = msg;
        this.isRobotMode = isRobotMode;
    }
}
