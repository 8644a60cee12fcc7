/*
 * Tags an alarm's user-info map with up to eight optional dimension strings under fixed keys,
 * writing into the caller's map itself when one is passed, so that map gains the keys and is the
 * object returned.
 */
package ctrip.foundation.util

object UBTLogInfoUtil {
    /**
     * Puts each non-empty dimension into [userInfo] under its "_extra_" key,
     * using a new map when [userInfo] is null.
     */
    @JvmStatic
    @JvmOverloads
    fun wrapUserInfoForAlarm(
        userInfo: MutableMap<String, Any>?,
        dim1: String = "",
        dim2: String = "",
        dim3: String = "",
        dim4: String = "",
        dimA: String = "",
        dimB: String = "",
        dimC: String = "",
        dimD: String = ""
    ): Map<String, *> {
        val info: MutableMap<String, Any> = userInfo ?: HashMap()
        // An empty string, the default for every dimension, adds nothing, so any existing key
        // keeps its value; a non-empty one overwrites it.
        if (dim1.isNotEmpty()) info.put("_extra_dim1", dim1)
        if (dim2.isNotEmpty()) info.put("_extra_dim2", dim2)
        if (dim3.isNotEmpty()) info.put("_extra_dim3", dim3)
        if (dim4.isNotEmpty()) info.put("_extra_dim4", dim4)

        if (dimA.isNotEmpty()) info.put("_extra_dimA", dimA)
        if (dimB.isNotEmpty()) info.put("_extra_dimB", dimB)
        if (dimC.isNotEmpty()) info.put("_extra_dimC", dimC)
        if (dimD.isNotEmpty()) info.put("_extra_dimD", dimD)

        return info
    }
}
