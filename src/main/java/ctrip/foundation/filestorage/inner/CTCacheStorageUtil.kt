/*
 * Keeps the app's general cache as a single disk LRU cache, and builds and sizes the folders for
 * the ad, picture, home-video and video caches. Every read, write and remove first calls
 * diskLruCacheInitCheck. That call opens the cache lazily in a CTCache folder under the external
 * or internal cache directory, with a limit taken from maxSizeGetManager, so the manager must be
 * set before first use to affect that limit. Bitmap, Drawable and Parcelable values are turned
 * into byte arrays and stored through the same Java-serialization path as plain objects.
 * cacheClose and deleteAllCache drop the handle, so the next access opens the cache again.
 */
package ctrip.foundation.filestorage.inner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.filestorage.IMaxSizeGetManager
import ctrip.foundation.filestorage.lrucache.DiskLruCache
import ctrip.foundation.filestorage.util.FileStorageUtil
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream

/**
 * 应用缓存管理类
 */
class CTCacheStorageUtil private constructor() : ICacheStorageUtil {

    /**
     * Set only by diskLruCacheInitCheck and cleared by cacheClose and deleteAllCache; all reads,
     * writes and removals go through this handle.
     */
    private var mDiskLruCache: DiskLruCache? = null

    /**
     * Supplies limits in megabytes. The normal-cache limit is read once, when the disk cache
     * opens, while the other getters read it on every call.
     */
    var maxSizeGetManager: IMaxSizeGetManager? = null

    /**
     * 单例
     */
    companion object {
        private var INSTANCE: CTCacheStorageUtil? = null

        @JvmStatic
        fun getInstance(): CTCacheStorageUtil {
            // The outer null check skips the lock once an instance exists; the inner one stops two
            // threads that both saw null from creating two instances.
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = CTCacheStorageUtil()
                    }
                }
            }
            return INSTANCE!!
        }
    }

    /**
     * 默认MB
     */
    private val MB = 1024 * 1024.toLong()

    /**
     * 初始化检查
     */
    private fun diskLruCacheInitCheck() {
        if (mDiskLruCache == null) {
            synchronized(this) {
                if (mDiskLruCache == null) {
                    // A missing manager or a limit of zero or below gives 0, which selects the
                    // default; for example 20 gives 20 * 1,048,576 = 20,971,520 bytes, while 0
                    // gives 150 * 1,048,576 = 157,286,400 bytes.
                    val normalCacheMaxSize: Long = maxSizeGetManager?.getNormalCacheMaxSize() ?: 0
                    //默认150MB
                    val mAvailableMemory = if (normalCacheMaxSize > 0) normalCacheMaxSize * MB else 150 * MB
                    val file = File(getCachePath())
                    // The directory already exists here because getCachePath creates it before
                    // returning.
                    mDiskLruCache = DiskLruCache.open(file, 1, 1, mAvailableMemory)
                }
            }
        }
    }

    /**
     * 获取默认路径
     */
    private fun getCachePath(): String {
        val cachePath = StringBuilder()
        // Every path getter except getVideoCachePath makes this same external-or-internal choice,
        // giving a path like <cache dir>/CTCache/ with a trailing separator.
        if (FileStorageUtil.isExternalStorageEnable()) {
            cachePath.append(getExternalCachePath()).append(File.separator).append("CTCache").append(File.separator)
        } else {
            cachePath.append(getInternalCachePath()).append(File.separator).append("CTCache").append(File.separator)
        }
        val diskCachePath = cachePath.toString()
        val file = File(diskCachePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return diskCachePath
    }

    private fun getExternalCachePath(): String? {
        var cachePath: String?  = null
        try {
            // canonicalPath resolves links and may throw IOException; the catch repeats the lookup
            // with the unresolved absolute path, and a null directory leaves the result null.
            val externalCacheDir: File? = FoundationContextHolder.getApplication().externalCacheDir
            externalCacheDir?.let {
                cachePath = externalCacheDir.canonicalPath
            }
        } catch (e: IOException) {
            val externalCacheDir: File? = FoundationContextHolder.getApplication().externalCacheDir
            externalCacheDir?.let {
                cachePath = externalCacheDir.absolutePath
            }
        }
        return cachePath
    }

    /**
     * 获取内部存储路径
     */
    private fun getInternalCachePath(): String {
        var cachePath: String
        try {
            // Uses the same canonical-then-absolute fallback as getExternalCachePath, but for the
            // internal cache directory.
            cachePath = FoundationContextHolder.getApplication()!!.cacheDir.canonicalPath
        } catch (e: IOException) {
            cachePath = FoundationContextHolder.getApplication()!!.cacheDir.absolutePath
        }
        return cachePath
    }

    /**
     * 关闭DiskLruCache
     */
    override fun cacheClose() {
        try {
            // Clearing INSTANCE makes the next getInstance build a fresh object whose
            // maxSizeGetManager is null until set again; if close throws, the handle and the
            // instance are both kept.
            mDiskLruCache?.close()
            mDiskLruCache = null
            INSTANCE = null
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 获得缓存SIZE 如果DiskLruCache没有进行过初始化需要初始化后在进行调用
     */
    override fun cacheSize(): Long {
        // Unlike read, write and remove, this does not open the cache, so before first use it
        // reports 0.
        return mDiskLruCache?.size() ?: 0
    }

    /**
     * 删除缓存
     */
    override fun deleteAllCache() {
        try {
            // Works only on an already opened cache; the handle is reset, so later calls reopen
            // it through diskLruCacheInitCheck().
            mDiskLruCache?.delete()
            mDiskLruCache = null
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取AD缓存路径
     */
    override fun getADCachePath(): String {
        val cachePath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable()) {
            cachePath.append(getExternalCachePath()).append(File.separator).append("CTADCache").append(
                File.separator
            )
        } else {
            cachePath.append(getInternalCachePath()).append(File.separator).append("CTADCache").append(File.separator)
        }
        val diskCachePath = cachePath.toString()
        val file = File(diskCachePath)
        // The directory is created on every call, so callers can write files at the returned path
        // at once.
        if (!file.exists()) {
            file.mkdirs()
        }
        return diskCachePath
    }

    /**
     * 获取AD缓存SIZE
     */
    override fun getADMaxCacheSize(): Long {
        // For example, a manager value of 10 gives 10,485,760 bytes, while a null manager or a
        // value of 0 or below gives the default 50 * 1,048,576 = 52,428,800 bytes.
        val aDCacheMaxSize: Long = maxSizeGetManager?.getADCacheMaxSize() ?: 0
        //默认50MB
        return if (aDCacheMaxSize > 0) aDCacheMaxSize * MB else 50 * MB
    }

    /**
     * 获取父缓存文件
     */
    override fun getCacheParentFolder(): File {
        // Makes the same external-or-internal choice as the path getters but returns the directory
        // File itself, with no subfolder.
        return if (FileStorageUtil.isExternalStorageEnable()) FoundationContextHolder.getApplication()!!.externalCacheDir!! else FoundationContextHolder.getApplication()!!.cacheDir
    }

    /**
     * 获取父缓存路径
     */
    override fun getCacheParentPath(): String {
        val cachePath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable()) {
            // No subfolder or trailing separator is added; the result is the cache directory path
            // itself.
            cachePath.append(getExternalCachePath())
        } else {
            cachePath.append(getInternalCachePath())
        }
        val parentCachePath = cachePath.toString()
        val file = File(parentCachePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return parentCachePath
    }

    override fun getHomeVideoCachePath(): String {
        val cachePath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable()) {
            cachePath.append(getExternalCachePath()).append(File.separator).append("CTHomeVideoCache").append(
                File.separator
            )
        } else {
            cachePath.append(getInternalCachePath()).append(File.separator).append("CTHomeVideoCache").append(
                File.separator
            )
        }
        val diskCachePath = cachePath.toString()
        val file = File(diskCachePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return diskCachePath
    }

    override fun getHomeVideoCacheSize(): Long {
        // Follows the same fallback rule as getADMaxCacheSize, with a 50 MB default.
        val videoCacheSize: Long = maxSizeGetManager?.getHomeVideoCacheMaxSize() ?: 0
        //默认50MB
        return if (videoCacheSize > 0) videoCacheSize * MB else 50 * MB
    }

    override fun getPictureCachePath(): String {
        val cachePath = StringBuilder()
        if (FileStorageUtil.isExternalStorageEnable()) {
            cachePath.append(getExternalCachePath()).append(File.separator).append("CTPictureCache").append(
                File.separator
            )
        } else {
            cachePath.append(getInternalCachePath()).append(File.separator).append("CTPictureCache").append(
                File.separator
            )
        }
        val diskCachePath = cachePath.toString()
        val file = File(diskCachePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return diskCachePath
    }

    override fun getPictureMaxCacheSize(): Long {
        // Follows the same fallback rule, with a 50 MB default.
        val pictureCacheSize: Long = maxSizeGetManager?.getPictureCacheMaxSize() ?: 0
        //默认50MB
        return if (pictureCacheSize > 0) pictureCacheSize * MB else 50 * MB
    }

    override fun getVideoCachePath(): String {
        val cachePath = StringBuilder()
        // Always uses the internal cache directory, whatever isExternalStorageEnable returns.
        cachePath.append(getInternalCachePath()).append(File.separator).append("video_cache").append(File.separator)
        val diskCachePath = cachePath.toString()
        val file = File(diskCachePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return diskCachePath
    }
    override fun getVideoMaxCacheSize(): Long {
        // A value of 0 or below gives 300 * 1,048,576 = 314,572,800 bytes.
        val videoMaxCacheSize: Long = maxSizeGetManager?.getVideoCacheMaxSize() ?: 0
        //默认300MB
        return if (videoMaxCacheSize > 0) videoMaxCacheSize * MB else 300 * MB
    }

    /**
     * [context] 非必填参数，上下文给null会从FoundationContextHolder取application使用
     */
    override fun getCacheParentFolder(context: Context?): File {
        // Uses the caller's context when one is given, and otherwise the application.
        val ctx = context ?: FoundationContextHolder.getApplication()
        return if (FileStorageUtil.isExternalStorageEnable()) {
            ctx.externalCacheDir!!
        } else {
            ctx.cacheDir
        }
    }

    /**
     * 读文件
     */
    override fun readCache(folderPath: String?, fileName: String): ByteArray? {
        // Delegates with T inferred as ByteArray, so it returns the value writeCache stored for
        // the same folder and file pair.
        return readObjectFromCache(folderPath, fileName)
    }

    /**
     * 写文件
     */
    override fun writeCache(folderPath: String?, fileName: String, bytes: ByteArray): Boolean {
        return writeObjectToCache(folderPath, fileName, bytes)
    }

    /**
     * 读序列化类
     */
    override fun <T> readObjectFromCache(folderPath: String?, fileName: String): T? {
        var objectRead: Any? = null
        // Opens the cache on first use; the !! below depends on this having set the handle.
        diskLruCacheInitCheck()
        var snapShot: DiskLruCache.Snapshot? = null
        try {
            // folderPath and fileName together form the key; an IOException is logged and treated
            // like a missing entry, so null is returned.
            snapShot = mDiskLruCache!![folderPath, fileName]
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (snapShot == null) {
            return null
        }
        var `is`: InputStream? = null
        var ois: ObjectInputStream? = null
        try {
            // Index 0 is the only slot this class writes (see newOutputStream(0) in
            // writeObjectToCache).
            `is` = snapShot.getInputStream(0)
            ois = ObjectInputStream(`is`)
            // A read failure is logged and leaves objectRead null, so the caller gets null just as
            // for a missing key.
            objectRead = ois.readObject()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (`is` != null) {
                    `is`.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (ois != null) {
                    ois.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return objectRead as T?
    }

    /**
     * 写序列化类
     */
    override fun <T> writeObjectToCache(folderPath: String?, fileName: String, value: T): Boolean {
        diskLruCacheInitCheck()
        // Returns false if opening the cache left no handle.
        if (mDiskLruCache == null) {
            return false
        }
        var editor: DiskLruCache.Editor? = null
        var os: OutputStream? = null
        var oos: ObjectOutputStream? = null
        return try {
            // A null editor means the entry cannot be edited now, so nothing is written and false
            // is returned.
            editor = mDiskLruCache!!.edit(folderPath, fileName)
            if (editor == null) {
                return false
            }
            os = editor.newOutputStream(0)
            oos = ObjectOutputStream(os)
            oos.writeObject(value)
            // Commit happens before oos is closed, so the buffered bytes are flushed to the stream
            // first.
            oos.flush()
            editor.commit()
            mDiskLruCache!!.flush()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                // Aborting keeps a half-written value from being committed; a failure of the abort
                // itself is only logged.
                editor?.abort()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            false
        } finally {
            // The streams are closed in finally on both success and failure paths, the object
            // stream before the underlying one.
            try {
                if (oos != null) {
                    oos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (os != null) {
                    os.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun <T> readParcelableFromCache(folderPath: String?, fileName: String, creator: Parcelable.Creator<T>): T? {
        // writeParcelableToCache stores a ByteArray, so the value is read back as bytes and
        // rebuilt with creator.
        val byteArray = readObjectFromCache<ByteArray>(folderPath, fileName)
        return FileStorageUtil.bytes2Parcelable(byteArray, creator)
    }

    /**
     * 读BITMAP
     */
    override fun readBitmapFromCache(folderPath: String?, fileName: String): Bitmap? {
        // Expects the bytes written by writeBitmapToCache; a missing key passes null to the
        // conversion.
        return FileStorageUtil.bytes2Bitmap(readObjectFromCache(folderPath, fileName))
    }

    /**
     * 读DRAWABLE
     */
    override fun readDrawableFromCache(folderPath: String?, fileName: String): Drawable? {
        // writeDrawableToCache stores bitmap bytes, so drawable and bitmap entries share one
        // format and either reader works on either.
        return FileStorageUtil.bitmap2Drawable(
            FoundationContextHolder.context,
            readBitmapFromCache(folderPath, fileName)
        )
    }

    /**
     * 写Parcelable
     */
    override fun writeParcelableToCache(folderPath: String?, fileName: String, value: Parcelable): Boolean {
        return writeObjectToCache(folderPath, fileName, FileStorageUtil.parcelable2Bytes(value))
    }

    /**
     * 写BITMAP
     */
    override fun writeBitmapToCache(folderPath: String?, fileName: String, value: Bitmap): Boolean {
        return writeObjectToCache(folderPath, fileName, FileStorageUtil.bitmap2Bytes(value))
    }

    /**
     * 写drawable
     */
    override fun writeDrawableToCache(folderPath: String?, fileName: String, value: Drawable): Boolean {
        // The drawable is converted to a Bitmap and then to bytes, so it is stored exactly like a
        // bitmap.
        return writeBitmapToCache(folderPath, fileName, FileStorageUtil.drawable2Bitmap(value))
    }

    /**
     * 删除cache
     */
    override fun removeCache(folderPath: String?, fileName: String): Boolean {
        diskLruCacheInitCheck()
        try {
            // The result of remove is ignored, so true is returned whether or not an entry
            // existed; only an IOException gives false.
            mDiskLruCache?.remove(folderPath, fileName)
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }
}
