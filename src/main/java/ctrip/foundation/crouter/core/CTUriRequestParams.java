/*
 * Mutable holder of page options carried by a CTUriRequest: title, page name, loading screen and
 * its tips, navigation bar, animation, init parameters, webview text and a free-form string map.
 * Defaults are empty strings, loading shown, navigation bar hidden off, animation off and an empty
 * map. As a result, getters return non-null values unless a setter has stored null.
 */
package ctrip.foundation.crouter.core;

import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.Map;

@ProguardKeep
public class CTUriRequestParams {
    private String title = "";
    private String pageName = "";
    /**
     * Defaults to true, so a request built without touching this flag asks for a loading page.
     */
    private boolean showLoading = true;

    private String loadingTips = "";
    /**
     * False keeps the navigation bar visible; CTRouter's page-option overload sets it from its
     * hideNavBar argument.
     */
    private boolean isHideNav = false;
    private boolean withAnimation = false;

    private String initParams = "";
    private String webviewShowText = "";
    /**
     * getExtParams returns this map itself, not a copy, so entries put through it change this
     * object.
     */
    private Map<String, String> extParams = new HashMap<>();

    public Map<String, String> getExtParams() {
        return extParams;
    }

    public String getInitParams() {
        return initParams;
    }

    public String getLoadingTips() {
        return loadingTips;
    }

    public String getPageName() {
        return pageName;
    }

    public String getTitle() {
        return title;
    }

    public String getWebviewShowText() {
        return webviewShowText;
    }

    public boolean isHideNav() {
        return isHideNav;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isWithAnimation() {
        return withAnimation;
    }

    public void setExtParams(Map<String, String> extParams) {
        // Replaces the reference as given; a null stored here makes getExtParams return null.
        this.extParams = extParams;
    }

    public void setHideNav(boolean isHideNav) {
        this.isHideNav = isHideNav;
    }

    public void setInitParams(String initParams) {
        this.initParams = initParams;
    }

    public void setLoadingTips(String loadingTips) {
        this.loadingTips = loadingTips;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebviewShowText(String webviewShowText) {
        this.webviewShowText = webviewShowText;
    }

    public void setWithAnimation(boolean withAnimation) {
        this.withAnimation = withAnimation;
    }
}
