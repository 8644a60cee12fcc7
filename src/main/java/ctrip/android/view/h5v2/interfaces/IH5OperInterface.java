/*
 * One method: load a URL with extra request headers and return an int outcome.
 */
package ctrip.android.view.h5v2.interfaces;

import java.util.HashMap;

/**
 * An H5 container that loads a URL on request and tells whether it could.
 */
public interface IH5OperInterface {
    int loadUrlWithResult(String url, HashMap<String, String> extraHeaders);
}
