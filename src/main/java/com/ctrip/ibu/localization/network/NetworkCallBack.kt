/*
 * Callback receiving a request's success flag and JSON result.
 */
package com.ctrip.ibu.localization.network

import org.json.JSONObject

interface NetworkCallBack{
    fun onResult(isSuccess:Boolean, result: JSONObject)
}
