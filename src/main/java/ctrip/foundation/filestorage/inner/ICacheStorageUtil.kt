/*
 * Declares the contract for the app's cache storage. The companion fixes the cache folder names
 * and a byte cap for each kind of cache. The methods read, write and remove entries, each
 * addressed by an optional folder path plus a file name, as raw bytes, objects of type T, Bitmaps,
 * Drawables or Parcelables. Further methods report cache folders, paths, sizes and caps, and clear
 * or close the cache.
 */
package ctrip.foundation.filestorage.inner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable
import java.io.File
import java.io.IOException

public interface ICacheStorageUtil {

    /**
     * Each folder-name constant has a matching *_MAX_SIZE cap below, except the version constant.
     */
    companion object {
        const val FOLDER_NAME_CT_CACHE: String = "CTCache"
        const val FOLDER_NAME_CT_AD_CACHE: String = "CTADCache"
        const val FOLDER_NAME_CT_PICTURE_CACHE: String = "CTPictureCache"
        const val FOLDER_NAME_CT_VIDEO_CACHE: String = "video_cache"
        const val FOLDER_NAME_CT_HOME_VIDEO_CACHE: String = "CTHomeVideoCache"

        /**
         * Caps are byte counts kept as Long. 150L * 1024L * 1024L = 157,286,400 bytes for the
         * general cache, and the video cap is 314,572,800 bytes. The AD, picture and home-video
         * caps are 52,428,800 bytes each.
         */
        const val CT_CACHE_MAX_SIZE: Long = 150L * 1024L * 1024L
        const val CT_AD_CACHE_MAX_SIZE: Long = 50L * 1024L * 1024L
        const val CT_PICTURE_CACHE_MAX_SIZE: Long = 50L * 1024L * 1024L
        const val CT_VIDEO_CACHE_MAX_SIZE: Long = 300L * 1024L * 1024L
        const val CT_HOME_VIDEO_CACHE_MAX_SIZE: Long = 50L * 1024L * 1024L
        const val CT_CACHE_VERSION = 1
    }

    fun deleteAllCache()

    @Throws(IOException::class)
    fun removeCache(folderPath: String?, fileName: String): Boolean
    /**
     * Read methods also declare ClassNotFoundException, which writes do not.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readCache(folderPath: String?, fileName: String): ByteArray?
    @Throws(IOException::class)
    fun writeCache(folderPath: String?, fileName: String, bytes: ByteArray): Boolean
    @Throws(IOException::class, ClassNotFoundException::class)
    fun <T> readObjectFromCache(folderPath: String?, fileName: String): T?
    @Throws(IOException::class)
    fun <T> writeObjectToCache(folderPath: String?, fileName: String, value: T): Boolean
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readBitmapFromCache(folderPath: String?, fileName: String): Bitmap?
    @Throws(IOException::class)
    fun writeBitmapToCache(folderPath: String?, fileName: String, value: Bitmap): Boolean
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readDrawableFromCache(folderPath: String?, fileName: String): Drawable?
    @Throws(IOException::class)
    fun writeDrawableToCache(folderPath: String?, fileName: String, value: Drawable): Boolean
    /**
     * The caller passes the Parcelable.Creator<T> that builds a T from the stored data, because a
     * Parcelable cannot be rebuilt without one.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun <T> readParcelableFromCache(
        folderPath: String?,
        fileName: String,
        creator: Parcelable.Creator<T>
    ): T?

    @Throws(IOException::class)
    fun writeParcelableToCache(folderPath: String?, fileName: String, value: Parcelable): Boolean

    fun getCacheParentFolder(): File

    fun getCacheParentPath(): String

    /**
     * Overload of getCacheParentFolder() that takes a nullable Context.
     */
    fun getCacheParentFolder(context: Context?): File

    fun getPictureCachePath(): String

    fun getVideoCachePath(): String

    fun cacheSize(): Long

    fun cacheClose()

    fun getPictureMaxCacheSize(): Long

    fun getVideoMaxCacheSize(): Long

    fun getHomeVideoCachePath(): String

    fun getADCachePath(): String

    fun getHomeVideoCacheSize(): Long

    fun getADMaxCacheSize(): Long
}
