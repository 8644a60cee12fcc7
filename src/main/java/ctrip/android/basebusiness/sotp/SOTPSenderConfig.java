/*
 * Process-wide holder for the SOTPBusiness that stores each request's outcome by token. The app
 * sets it, and readers get null until it does.
 */
package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

/**
 * The business layer that keeps the outcome of each request by token, set by the app.
 */
public class SOTPSenderConfig {

    public interface SOTPBusiness {
        void putResponseModel(String token, ResponseModel responseModel);
    }

    private static final SOTPSenderConfig INSTANCE = new SOTPSenderConfig();
    private SOTPBusiness sotpBusiness;

    public static SOTPSenderConfig instance() {
        return INSTANCE;
    }

    public SOTPBusiness getSOTPBusiness() {
        return sotpBusiness;
    }

    /**
     * Each call replaces the business for every later reader of the singleton.
     */
    public void setSOTPBusiness(SOTPBusiness sotpBusiness) {
        this.sotpBusiness = sotpBusiness;
    }
}
