package ctrip.android.reactnative;

import org.json.JSONObject;

import ctrip.android.basebusiness.activity.ActivityStack;

/**
 * The router's page stack as CRN sees it (CRNConfig.CRNRouterConfig.getPageManager()).
 */
public interface IPageManager {

    /** Pops pages back to moduleName and hands it params. */
    void popPageWithCallback(ActivityStack.ActivityProxy activityProxy, String moduleName, JSONObject params);
}
