package ctrip.foundation.filestorage

import java.io.File
import java.io.IOException
import java.io.InputStream

interface IFileStorageManager {
    fun getFolder(): File
    fun getPath(): String
    fun getSDCardPath(): String?
    fun getSDKCardFolder(): File?

    /**
     * 从字节数组写缓存文件
     * @param data: 数据
     * @param folderPath: 写入文件目录（要求当前应用有写权限）
     * @param fileName: 文件名称
     * @return 是否成功写入
     */
    @Throws(IOException::class)
    fun writeCache(data: ByteArray, folderPath: String?, fileName: String): Boolean
    /**
     * ClassNotFoundException is declared alongside IOException, so callers must handle both.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readCache(folderPath: String?, fileName: String): ByteArray?
    @Throws(IOException::class)
    fun removeCache(folderPath: String?, fileName: String): Boolean
    /**
     * Size limits for cache writes are supplied through this manager and may be set to null.
     */
    fun setMaxSizeGetManager(maxSizeGetManager: IMaxSizeGetManager?)

    /**
     * 从字节数组写文件
     * @param data: 数据
     * @param folderPath: 写入文件目录（要求当前应用有写权限）
     * @param fileName: 文件名称
     * @return 是否成功写入
     */
    fun writeFile(data: ByteArray, folderPath: String? = null, fileName: String): Boolean
    /**
     * folderPath defaults to null, so callers may name only data and fileName.
     */
    fun writeFileToSDCard(data: ByteArray, folderPath: String? = null, fileName: String): Boolean
    /**
     * Returns null where no bytes can be read.
     */
    fun readFile(filePath: String): ByteArray?
    fun readFileFromSDCard(filePath: String): ByteArray?
    /**
     * 从输入流写文件
     * @param inputStream: 流
     * @param folderPath: 写入文件目录（要求当前应用有写权限）
     * @param fileName: 文件名称
     * @return 是否完成写入
     */
    fun writeFile(inputStream: InputStream, folderPath: String? = null, fileName: String): Boolean
    /**
     * The stream overload mirrors the byte-array one; the result reports whether writing finished.
     */
    fun writeFileToSDCard(inputStream: InputStream, folderPath: String? = null, fileName: String): Boolean
}
