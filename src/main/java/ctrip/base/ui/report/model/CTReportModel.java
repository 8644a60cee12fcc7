/*
 * Value pair with getters only; the no-argument constructor leaves both fields null. CTReportView
 * passes the model to the presenter, the caller's callback and the dialog listener.
 */
package ctrip.base.ui.report.model;

import ctrip.foundation.ProguardKeep;

/**
 * One reason of the report list: its name as shown and its report type code as sent.
 */
@ProguardKeep
public class CTReportModel {
    private String reportName;
    private String reportType;

    public CTReportModel() {
    }

    public CTReportModel(String reportName, String reportType) {
        this.reportName = reportName;
        this.reportType = reportType;
    }

    public String getReportName() {
        return reportName;
    }

    public String getReportType() {
        return reportType;
    }
}
