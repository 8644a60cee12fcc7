/*
 * Declares file storage operations without implementing them. The SD card path and folder getters
 * and both read functions may return null. Every write overload accepts a null folderPath and
 * reports success as a Boolean. Each write comes in a byte-array form and an InputStream form.
 */
package ctrip.foundation.filestorage.inner

import java.io.File
import java.io.InputStream

/**
 * 文件存储：应用内部目录（按业务分目录）、媒体目录和SD卡目录的读写
 */
interface IFileStorageUtil {
    fun getBuFolder(bizType: String?): File
    fun getBuPath(bizType: String?): String
    fun getExternalSize(): Long
    fun getFolder(): File
    fun getInternalSize(): Long
    fun getMediaFolder(): File
    fun getMediaPath(): String
    fun getPath(): String
    fun getSDCardPath(): String?
    fun getSDKCardFolder(): File?
    fun readFile(filePath: String): ByteArray?
    fun readFileFromSDCard(filePath: String): ByteArray?
    fun writeFile(data: ByteArray, folderPath: String?, fileName: String): Boolean
    fun writeFileToSDCard(data: ByteArray, folderPath: String?, fileName: String): Boolean
    fun writeFile(inputStream: InputStream, folderPath: String?, fileName: String): Boolean
    fun writeFileToSDCard(inputStream: InputStream, folderPath: String?, fileName: String): Boolean
}
