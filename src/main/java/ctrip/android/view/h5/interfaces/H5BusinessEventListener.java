/*
 * Implemented by a page's business plugin, so that code outside the plugin can read its pending
 * command and resume device-info, contact, address, invoice-title or SMS work.
 */
package ctrip.android.view.h5.interfaces;

import android.net.Uri;

import ctrip.android.view.h5.plugin.H5URLCommand;

/**
 * The business plugin of a page: resumes calls that waited for a permission or a picked contact.
 */
public interface H5BusinessEventListener {
    H5URLCommand getUrlCommand();

    void getDeviceInfoByFragment(H5URLCommand urlCommand);

    void readContact();

    void callbackAddressToHybrid(Uri contactData);

    void emptyInvoiceTitleCallback();

    void readSMS(H5URLCommand command);
}
