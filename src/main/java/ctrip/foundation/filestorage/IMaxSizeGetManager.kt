/*
 * Supplies maximum cache sizes, as Long values, for separate categories of cached content.
 */
package ctrip.foundation.filestorage

/**
 * 文件缓存最大容量管理
 */
interface IMaxSizeGetManager {
    fun getADCacheMaxSize(): Long
    fun getHomeVideoCacheMaxSize(): Long
    fun getNormalCacheMaxSize(): Long
    fun getPictureCacheMaxSize(): Long
    fun getVideoCacheMaxSize(): Long
}
