/*
 * Describes the outcome of a site info update: which check was used, what form the data took, and
 * whether the version and the data are both ready.
 */
package com.ctrip.ibu.localization.site

class SiteInfoUpdateResult {
    var versionMatched = false
    var dataLoaded = false

    var infoType = SiteInfoType.INIT
    var checkType = UpdateCheckType.NO_CHECK

    /**
     * Ready only when both flags are true, so a freshly built instance is not ready.
     */
    fun isReady(): Boolean {
        return versionMatched && dataLoaded
    }


    companion object {
        /**
         * Both factories return ready results with the INIT info type and differ only in check
         * type.
         */
        fun createTimestampResult(): SiteInfoUpdateResult {
            val result = SiteInfoUpdateResult()
            result.checkType = UpdateCheckType.TIMESTAMP
            result.infoType = SiteInfoType.INIT
            result.versionMatched = true
            result.dataLoaded = true

            return result
        }

        fun createHashcodeResult(): SiteInfoUpdateResult {
            val result = SiteInfoUpdateResult()
            result.checkType = UpdateCheckType.HASHCODE
            result.infoType = SiteInfoType.INIT
            result.versionMatched = true
            result.dataLoaded = true

            return result
        }
    }

    enum class SiteInfoType {
        INIT, JSON, MODEL,
    }

    enum class UpdateCheckType {
        NO_CHECK,
        APP_VERSION,
        TIMESTAMP,
        HASHCODE,
    }
}
