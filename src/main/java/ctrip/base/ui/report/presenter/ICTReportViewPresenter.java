/*
 * CTReportView fills its list from getReportSourceData in setDataParams, and calls
 * sendReportSelectedRequest on a pick only while it holds a config.
 */
package ctrip.base.ui.report.presenter;

import ctrip.base.ui.report.CTReportConfig;
import ctrip.base.ui.report.model.CTReportModel;

import java.util.ArrayList;

/**
 * The report view's data: the reasons to list, and sending the one picked.
 */
public interface ICTReportViewPresenter {
    ArrayList<CTReportModel> getReportSourceData();

    void sendReportSelectedRequest(CTReportConfig config, CTReportModel reportModel);
}
