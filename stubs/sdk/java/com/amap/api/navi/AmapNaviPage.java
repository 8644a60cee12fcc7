// Stand-in for the AMap navigation SDK's AmapNaviPage (com.amap.api.navi). No navigation engine:
// opening the route page keeps the params and the callback and takes the opener's custom views, as
// the page would show them; no route is calculated and no location is reported. Exiting the page
// tells the callback.
package com.amap.api.navi;

import android.content.Context;
import android.view.View;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    private AmapNaviParams params;
    private INaviInfoCallback callback;
    private View bottomView;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        this.params = params;
        this.callback = callback;
        this.bottomView = callback != null ? callback.getCustomNaviBottomView() : null;
    }

    public void exitRouteActivity() {
        INaviInfoCallback current = callback;
        params = null;
        callback = null;
        bottomView = null;
        if (current != null) {
            current.onExitPage(0);
        }
    }

    /** The params of the open page, or null when none is open. */
    public AmapNaviParams getShownParams() {
        return params;
    }

    /** The bottom view the open page shows, as its opener made it. */
    public View getShownBottomView() {
        return bottomView;
    }
}
