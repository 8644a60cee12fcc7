/*
 * Provides one shared file storage service that only delegates each call. Plain file and SD card
 * operations go to CTFileStorageUtil. Cache reads, writes and removal, and the size limit
 * provider, go to the CTCacheStorageUtil singleton. Callers reach the service through getInstance,
 * which returns one lazily created instance held in a private holder object. The class keeps no
 * state of its own, so its behavior follows entirely from those two utilities.
 */
package ctrip.foundation.filestorage

import ctrip.foundation.filestorage.inner.CTCacheStorageUtil
import ctrip.foundation.filestorage.inner.CTFileStorageUtil
import java.io.File
import java.io.IOException
import java.io.InputStream

class CTFileStorageManager : IFileStorageManager {
    override fun getFolder(): File {
        return CTFileStorageUtil.getFolder()
    }

    override fun getPath(): String {
        return CTFileStorageUtil.getPath()
    }

    override fun getSDCardPath(): String? {
        return CTFileStorageUtil.getSDCardPath()
    }

    override fun getSDKCardFolder(): File? {
        return CTFileStorageUtil.getSDKCardFolder()
    }

    /**
     * Exceptions from the cache utility propagate to the caller unchanged.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readCache(folderPath: String?, fileName: String): ByteArray? {
        return CTCacheStorageUtil.getInstance().readCache(folderPath, fileName)
    }

    override fun readFile(filePath: String): ByteArray? {
        return CTFileStorageUtil.readFile(filePath)
    }

    override fun readFileFromSDCard(filePath: String): ByteArray? {
        return CTFileStorageUtil.readFileFromSDCard(filePath)
    }

    @Throws(IOException::class)
    override fun removeCache(folderPath: String?, fileName: String): Boolean {
        return CTCacheStorageUtil.getInstance().removeCache(folderPath, fileName)
    }

    override fun setMaxSizeGetManager(maxSizeGetManager: IMaxSizeGetManager?) {
        // Stores the provider on the cache utility singleton rather than on this object; null is
        // passed through.
        CTCacheStorageUtil.getInstance().maxSizeGetManager = maxSizeGetManager
    }

    @Throws(IOException::class)
    override fun writeCache(data: ByteArray, folderPath: String?, fileName: String): Boolean {
        // The argument order differs here: the cache utility takes folder and name before the
        // data.
        return CTCacheStorageUtil.getInstance().writeCache(folderPath, fileName, data)
    }

    override fun writeFile(data: ByteArray, folderPath: String?, fileName: String): Boolean {
        return CTFileStorageUtil.writeFile(data, folderPath, fileName)
    }

    override fun writeFileToSDCard(data: ByteArray, folderPath: String?, fileName: String): Boolean {
        return CTFileStorageUtil.writeFileToSDCard(data, folderPath, fileName)
    }

    override fun writeFile(inputStream: InputStream, folderPath: String?, fileName: String): Boolean {
        return CTFileStorageUtil.writeFile(inputStream, folderPath, fileName)
    }

    override fun writeFileToSDCard(inputStream: InputStream, folderPath: String?, fileName: String): Boolean {
        return CTFileStorageUtil.writeFileToSDCard(inputStream, folderPath, fileName)
    }

    companion object {
        @JvmStatic
        fun getInstance(): CTFileStorageManager {
            return CTFileStorageManager.HOLDER.INSTANCE
        }
    }

    /**
     * INSTANCE is created on first access to the holder, which under JVM class initialization
     * rules gives lazy, thread-safe creation.
     */
    private object HOLDER {
        val INSTANCE: CTFileStorageManager = CTFileStorageManager()
    }

}
