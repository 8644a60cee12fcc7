/*
 * Opens a URI by handing it to CTRouter and returning its result.
 */
package ctrip.base.commoncomponent.util;

import android.content.Context;

import ctrip.foundation.crouter.CTRouter;

public class CCOpenUri {

    public static boolean openUri(Context context, String uri) {
        return CTRouter.openUri(context, uri);
    }
}
