/*
 * A plain subclass of H5WebView that adds nothing of its own. Both constructors only pass through;
 * the (Context, AttributeSet) one is the one layout inflation uses when the view is declared in
 * XML.
 */
package android.bookingcar.ctrip.driver.base;

import android.content.Context;
import android.util.AttributeSet;

import ctrip.android.view.h5.view.H5WebView;

/**
 * The web view that shows the driver's H5 pages; the CarH5* bridges answer the page through
 * H5WebView.callBackToH5.
 */
public class CarDriverWebView extends H5WebView {

    public CarDriverWebView(Context context) {
        super(context);
    }

    public CarDriverWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
