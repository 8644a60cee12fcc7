/*
 * Two calls: one starts reading contacts, the other passes the picked contact's Uri back to the
 * page.
 */
package ctrip.android.view.h5.interfaces;

import android.net.Uri;

/**
 * The Hy tool plugin of a page: reads contacts and hands a picked contact back to the page.
 */
public interface H5HyToolEventListener {
    void readContact();

    void callbackAddressToHybrid(Uri contactData);
}
