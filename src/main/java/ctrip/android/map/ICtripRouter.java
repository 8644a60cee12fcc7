/*
 * Declares the router calls besides drawing, plus a string key and a Bundle of extra info that
 * tell routers apart.
 */
package ctrip.android.map;

import android.os.Bundle;

/**
 * What every engine's router does besides drawing: search, identify itself and clean up.
 */
public interface ICtripRouter {
    void calculate();

    void remove();

    void destory();

    String getRouterKey();

    Bundle getExtraInfo();

    void setExtraInfo(Bundle extraInfo);

    CtripMapRouterModel getMapRouterModel();
}
