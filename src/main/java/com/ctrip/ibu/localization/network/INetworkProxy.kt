/*
 * Contract for sending a JSON request body with headers to a URI.
 */
package com.ctrip.ibu.localization.network

import android.net.Uri
import org.json.JSONObject

interface INetworkProxy {
    fun request(body: JSONObject,url:Uri,callback: NetworkCallBack,headItems : Map<String, String>)
}
