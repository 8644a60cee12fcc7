/*
 * A host-supplied router through which the base component opens H5 advertising containers and
 * general URLs.
 */
package ctrip.business.basecomponent.module;

import android.content.Context;

/** Opens the app's pages for the base component. */
public interface IRouterModule {
    /**
     * Both an encoded scheme URL and a trace log code are passed along with the page URL;
     * isHorizontalScreen picks the orientation.
     */
    void goToH5AdvContainer(Context context, String url, String urlSchemeEncode, String advTraceLogCode, boolean isHorizontalScreen);

    void openUrl(Context context, String url, String schemeType);
}
