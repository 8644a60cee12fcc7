package ctrip.foundation.filestorage.inner

import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.filestorage.util.FileStorageUtil
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * This is the single shared implementation of IFileStorageUtil. Every location is resolved through
 * FoundationContextHolder's application, so that application must be set before first use.
 */
object CTFileStorageUtil : IFileStorageUtil {

    /**
     * 获取内部存储目录，根据bizType创建存储目录并返回.
     * @return 内部存储目录
     */
    override fun getBuFolder(bizType: String?): File {
        val folder = File(getBuPath(bizType))
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder
    }

    /**
     * 获取内部存储路径，根据bizType创建存储目录并返回.
     * @param bizType 业务类型
     * @return 内部存储路径
     */
    override fun getBuPath(bizType: String?): String {
        // A null or empty bizType maps to the root private directory itself, so callers share the
        // root rather than getting a per-business subfolder.
        if(bizType.isNullOrEmpty()) {
            return getPath()
        }
        // The folder is created here as a side effect, so getBuPath alone is enough to make the
        // directory exist. Calling it from getBuFolder repeats the check harmlessly.
        val path = getPath() + File.separator + bizType
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return path
    }

    /**
     * 获取外部存储空间大小
     * @return 外部存储空间大小
     */
    override fun getExternalSize(): Long {
        return FileStorageUtil.getFolderSize(getSDCardPath())
    }

    /**
     * 获取内部私有目录
     * @return 内部私有目录
     */
    override fun getFolder(): File {
        return FoundationContextHolder.getApplication().filesDir
    }

    /**
     * 获取内部存储空间大小
     * @return 内部存储空间大小
     */
    override fun getInternalSize(): Long {
        return FileStorageUtil.getFolderSize(getPath())
    }

    /**
     * 获取多媒体目录
     * @return 多媒体目录
     */
    override fun getMediaFolder(): File {
        val folder = File(getMediaPath())
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder
    }

    /**
     * 获取多媒体路径
     * @return 多媒体路径
     */
    override fun getMediaPath(): String {
        // External storage is preferred. When it is unavailable, media falls back to internal
        // storage, so the returned path is never null but may be internal.
        val externalFilesFolderPath: String = getSDCardPath() ?: getPath()
        val mediaPath = externalFilesFolderPath + File.separator + "CTMedia"
        val folder = File(mediaPath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return mediaPath
    }

    /**
     * 获取私有目录的路径
     * @return 私有目录的路径
     */
    override fun getPath(): String {
        val path: String
        try {
            // The canonical path resolves symlinks and "..", so size sums and joined paths are
            // based on the real location. If resolving it throws IOException, the absolute path is
            // used instead.
            path = FoundationContextHolder.getApplication().filesDir.canonicalPath
        } catch (e: IOException) {
            return FoundationContextHolder.getApplication().filesDir.absolutePath
        }
        return path
    }

    /**
     * 获取SdCard路径.
     * @return SDCard路径
     */
    override fun getSDCardPath(): String? {
        // This returns null when external storage is disabled or the platform has no external
        // files directory. Callers that build paths from it must handle null.
        if (FileStorageUtil.isExternalStorageEnable()) {
            try {
                return FoundationContextHolder.getApplication().getExternalFilesDir(null)?.canonicalPath
            } catch (e: IOException) {
                return FoundationContextHolder.getApplication().getExternalFilesDir(null)?.absolutePath
            }
        }
        return null
    }

    /**
     * 获取SdCard存储目录.
     * @return SdCard存储目录
     */
    override fun getSDKCardFolder(): File? {
        if (FileStorageUtil.isExternalStorageEnable()) {
            return FoundationContextHolder.getApplication().getExternalFilesDir(null)
        }
        return null
    }

    /**
     * 读取内部存储空间指定文件
     * @param filePath 文件路径. 如"A/B/C/test.txt"
     * @return 二进制数据
     */
    override fun readFile(filePath: String): ByteArray? {
        return FileStorageUtil.readByteArrayFromFile(getPath(), filePath)
    }

    /**
     * 读取SdCard指定文件.
     * @param filePath 文件路径. 如"A/B/C/test.txt"
     * @return 二进制数据
     */
    override fun readFileFromSDCard(filePath: String): ByteArray? {
        // The base passed on may be null when external storage is unavailable. How the read
        // handles that is left to FileStorageUtil.
        return FileStorageUtil.readByteArrayFromFile(getSDCardPath(), filePath)
    }

    /**
     * 将数据写入到内部存储空间
     * @param data 写入的二进制数据
     * @param folderPath 文件目录路径
     * @param fileName 文件名
     * @return 写入的是否成功
     */
    override fun writeFile(data: ByteArray, folderPath: String?, fileName: String): Boolean {
        return FileStorageUtil.writeByteArrayToFile(data, getPath(), folderPath, fileName)
    }

    /**
     * 将数据写入到SdCard
     * @param data 写入的二进制数据
     * @param folderPath 文件目录路径
     * @param fileName 文件名
     * @return 写入的是否成功
     */
    override fun writeFileToSDCard(data: ByteArray, folderPath: String?, fileName: String): Boolean {
        // As with the read, a null base can reach FileStorageUtil when external storage is off,
        // and the Boolean result is the only signal.
        return FileStorageUtil.writeByteArrayToFile(data, getSDCardPath(), folderPath, fileName)
    }

    /**
     * 将输入流写入到内部存储空间
     * @param inputStream 输入流
     * @param folderPath 文件目录路径
     * @param fileName 文件名
     * @return 写入的是否成功
     */
    override fun writeFile(inputStream: InputStream, folderPath: String?, fileName: String): Boolean {
        return FileStorageUtil.writeFromInputStreamToFile(inputStream, getPath(), folderPath, fileName)
    }

    /**
     * 将数据写入到SdCard.
     * @param inputStream 输入流
     * @param folderPath 文件目录路径
     * @param fileName 文件名
     * @return 写入的是否成功
     */
    override fun writeFileToSDCard(inputStream: InputStream, folderPath: String?, fileName: String): Boolean {
        return FileStorageUtil.writeFromInputStreamToFile(inputStream, getSDCardPath(), folderPath, fileName)
    }

}
