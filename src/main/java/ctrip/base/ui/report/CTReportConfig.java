/*
 * Plain data holder; CTReportView.getBaseMap copies all three fields into every report trace.
 */
package ctrip.base.ui.report;

import ctrip.foundation.ProguardKeep;

/**
 * What is reported: the content's type and id (numbers, as strings) and the business it belongs to.
 */
@ProguardKeep
public class CTReportConfig {
    public String contentType;
    public String contentId;
    public String businessId;
}
