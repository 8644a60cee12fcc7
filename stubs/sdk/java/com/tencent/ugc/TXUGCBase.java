/*
 * Stand-in for Tencent's UGC video-editing SDK: its licence. There is no licence server here, so a
 * licence set here is never accepted, and the editor (TXVideoEditer) refuses its work.
 */
package com.tencent.ugc;

import android.content.Context;

public class TXUGCBase {

    private static final TXUGCBase instance = new TXUGCBase();

    public static TXUGCBase getInstance() {
        return instance;
    }

    /**
     * All three arguments are ignored and no licence is fetched.
     */
    public void setLicence(Context context, String url, String key) {
    }
}
