/*
 * Public fields holding a customer id, gid, report reason and session id.
 */
package com.ctrip.implus.kit.view.widget.morepanel.report;

public class ReportParamsModel {
    public String customerUid;
    public String gid;
    public String reportReason;
    public String sessionId;
}
