/*
 * Holds fixed service endpoints, each built from a shared base, an app id and a service name. They
 * are evaluated once, when the object is initialized.
 */
package com.ctrip.ibu.localization.network

object SharkUrls {

        @JvmStatic
        val transAppId = "16250"
        @JvmStatic
        val incrQueryTransService = "incrQueryTrans"
        @JvmStatic
        val incrQueryTransUrl = "https://m.service.example/restapi/soa2/${transAppId}/${incrQueryTransService}"

        @JvmStatic
        val configAppId = "13848"
        @JvmStatic
        val appAcquireConfigService = "appacquireconfig"
        @JvmStatic
        val appAcquireConfigUrl = "https://m.service.example/restapi/soa2/${configAppId}/${appAcquireConfigService}"

        @JvmStatic
        val reportRecentUsedKeyService = "reportRecentUsedKey"
        /**
         * This endpoint reuses transAppId, not configAppId.
         */
        @JvmStatic
        val reportRecentUsedKeyUrl = "https://m.service.example/restapi/soa2/${transAppId}/${reportRecentUsedKeyService}"

}
