/*
 * Opens a URL string for the schema utility and reports whether it was handled. Only CRN URLs are
 * acted on, by asking the bus to start a CRN container; every other input returns false.
 */
package android.bookingcar.ctrip.driver.foundation.schema;

import android.content.Context;
import android.net.Uri;

import ctrip.android.bus.Bus;
import ctrip.foundation.schema.CtripSchemaUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.StringUtil;

public class CommonSchemaHandler implements CtripSchemaUtil.SchemaHandler {

    @Override
    public boolean openUrl(Context fromActivity, String urlStr, String bookFrom) {

        if (StringUtil.emptyOrNull(urlStr)) {
            return false;
        }
        boolean succ = false;
        Uri uri = Uri.parse(urlStr);
        if (CtripURLUtil.isCRNURL(urlStr)) {
            // The bus result counts as success only when it is a Boolean. Null or any other type
            // keeps succ false.
            Object data = Bus.callData(fromActivity, "reactnative/START_CRN_CONTAINER", urlStr, bookFrom);
            if(data instanceof Boolean) {
                succ = (boolean)data;
            }
        } else if (urlStr.toLowerCase().startsWith("ctrip://") || (uri != null && urlStr.toLowerCase().startsWith("http")) || urlStr.toLowerCase().startsWith("http")) {


        } else if (urlStr.toLowerCase().startsWith("/")) {	//h5或crn的短路由

        }

        return succ;
    }

}
