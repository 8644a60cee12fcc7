/*
 * Three view-state calls; the failure call takes the error code to show.
 */
package ctrip.android.view.h5v2.view.interfaces;

/**
 * A page that shows the loading and load-failed views of its WebView.
 */
public interface ILoadingViewInterface {
    void showLoadingView();

    void hideLoadingView();

    void showLoadFailViewWithCode(int errorCode);
}
