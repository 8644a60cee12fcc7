/*
 * Receives a postRequest outcome: the transport exception, or the parsed body (null when
 * unparseable).
 */
package com.ctrip.implus.lib.network.core;

import com.alibaba.fastjson.JSONObject;

/**
 *
 * 网络请求回调callback
 */
abstract public class ResultCallback {
     public abstract void onError(Exception e);

     public abstract void onSuccess(JSONObject result);
}
