/*
 * Callback that opens a given URL under a title from an Android context.
 */
package com.ctrip.implus.kit.listener;

import android.content.Context;

/**
 * 打开H5接口
 */
public interface H5UrlExecutor {

    void openH5Url(Context context, String url, String title);

}
