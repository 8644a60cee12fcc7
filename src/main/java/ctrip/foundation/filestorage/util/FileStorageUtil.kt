/*
 * Measures, reports on, deletes and copies the app's storage, and converts data between byte
 * arrays, bitmaps, drawables, parcels and files. getTotalStatisticsInfo passes the external cache,
 * cache, external files and files directories through addLargeDirInfo, then on API 24+ also walks
 * the other children of the data directory. Children over the folder threshold become single-key
 * JSON entries holding a file count, size, type and a map of large files, which are sorted by size
 * before the first ten are copied in summary form. The object holds no mutable state; the web app
 * count and the WebView cache flag are persisted through FileStorageMMKVUtil.
 */
package ctrip.foundation.filestorage.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import ctrip.android.basebusiness.env.Package
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.filestorage.bean.WarningPathInfo

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileStorageUtil {
    /**
     * Bytes in one megabyte (1,048,576); thresholds given in MB are multiplied by this Long, so
     * the product is a Long and cannot overflow Int, e.g. 50 * M = 52,428,800.
     */
    private const val M = 1024 * 1024L
    /**
     * Fallback used by getRecordWarningPathInfo when the requested record count is below 1.
     */
    private const val DEFAULT_RECORD_ITEM_COUNT = 10

    /**
     * Keys of the map returned by getTotalStatisticsInfo: the full sorted entry list, the top-ten
     * summary and the byte total.
     */
    const val KEY_TOTAL_STATISTICS_INFO = "totalStatisticsInfo"
    const val KEY_TOP_STATISTICS_INFO = "topStatisticsInfo"
    const val KEY_TOTAL_SIZE = "totalSize"

    /**
     * Storage keys under which FileStorageMMKVUtil keeps the web app max count and the
     * clear-WebView-cache flag.
     */
    private const val MMKV_KEY_WEB_APP_MAX_COUNT = "webappMaxCount"
    private const val MMKV_KEY_CLEAR_WEB_VIEW_CACHE = "clearWebViewCache"

    /**
     * 获得磁盘空间大小 sdcard cache + sandbox cache + sdcard files + sandbox files + sandbox data
     */
    @JvmStatic
    fun getDiskTotalSize(): Long {
        var totalSize = 0L
        // From API 24 dataDir is the parent of filesDir and cacheDir, so summing it alone avoids
        // counting those two twice; older levels have no dataDir, so files and cache are added
        // separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // sandbox data，已包含sandbox files和sandbox cache
            totalSize += getFolderSize(FoundationContextHolder.getApplication().dataDir)
        } else {
            // sandbox files
            totalSize += getFolderSize(FoundationContextHolder.getApplication().filesDir)
            // sandbox cache
            totalSize += getFolderSize(FoundationContextHolder.getApplication().cacheDir)
        }

        // The external directories can be null when external storage is unavailable;
        // getFolderSize(File?) turns null into 0.
        totalSize += getFolderSize(FoundationContextHolder.getApplication().getExternalFilesDir(null))
        totalSize += getFolderSize(FoundationContextHolder.getApplication().externalCacheDir)
        return totalSize
    }

    /**
     * 获取磁盘总统计信息
     * @param folderWarningSize 大文件夹阈值，单位M
     * @param fileWarningSize 大文件阈值，单位M
     */
    @JvmStatic
    fun getTotalStatisticsInfo(folderWarningSize: Int, fileWarningSize: Int): Map<String, Any> {
        // Unlike getDiskTotalSize, this totals the four app directories one child at a time and
        // then adds the other children of dataDir, building the large-directory list as it goes.
        val statisticsInfo = mutableMapOf<String, Any>()

        // 大目录信息
        var totalSize = 0L
        // Holds one single-key JSONObject per child at or over the folder threshold, keyed like
        // "sdcard/cache/images" or "sandbox/databases".
        val largeDirMap = JSONArray()
        // sdcard cache
        totalSize += addLargeDirInfo(largeDirMap, FoundationContextHolder.getApplication().externalCacheDir, "sdcard", folderWarningSize, fileWarningSize)
        // sandbox cache
        totalSize += addLargeDirInfo(largeDirMap, FoundationContextHolder.getApplication().cacheDir, "sandbox", folderWarningSize, fileWarningSize)
        // sdcard files
        totalSize += addLargeDirInfo(largeDirMap, FoundationContextHolder.getApplication().getExternalFilesDir(null), "sdcard", folderWarningSize, fileWarningSize)
        // sandbox files
        totalSize += addLargeDirInfo(largeDirMap, FoundationContextHolder.getApplication().filesDir, "sandbox", folderWarningSize, fileWarningSize)
        // sandbox data
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ the remaining children of dataDir are counted here; earlier levels report
            // only the four directories above.
            val sandboxDataPath = FoundationContextHolder.getApplication().dataDir
            if (sandboxDataPath != null && sandboxDataPath.exists()) {
                sandboxDataPath.listFiles().forEach { subFile ->
                    if (subFile.exists()) {
                        if (subFile.isDirectory) {
                            // 去掉/data/files和/data/cache，已在上面统计
                            if (subFile.name.equals("files", ignoreCase = true) || subFile.name.equals("cache", ignoreCase = true)) {
                                // files and cache were already counted by the addLargeDirInfo
                                // calls above, so counting them again would double the total.
                                return@forEach
                            }
                            // 去掉旧webapp目录
                            if (isOldWebappDir(subFile)) {
                                // Outdated webapp directories are left out of both the total and
                                // the list.
                                return@forEach
                            }
                        }
                        // Plain files directly under dataDir skip the name checks above and are
                        // sized here too; every counted child adds to the total, but only large
                        // ones are listed.
                        val subFolderSize = getFileOrDirectorySize(subFile)
                        totalSize += subFolderSize
                        // E.g. folderWarningSize 100 gives 104,857,600 bytes; a 120 MB child is
                        // listed, a 90 MB child is only added to the total.
                        if (subFolderSize >= (folderWarningSize * M)) {
                            val jsonObject = JSONObject()
                            jsonObject.put("sandbox${File.separator}${subFile.name}", combineLargeDirInfoJsonObject(subFile, subFolderSize, fileWarningSize))
                            largeDirMap.add(jsonObject)
                        }
                    }
                }
            }
        }
        // 排序
        sortLargeDirs(largeDirMap)
        statisticsInfo[KEY_TOTAL_SIZE] = totalSize
        statisticsInfo[KEY_TOTAL_STATISTICS_INFO] = largeDirMap
        // combineTopDirs reads the first ten entries, so sortLargeDirs must run before it for
        // these to be the ten largest.
        statisticsInfo[KEY_TOP_STATISTICS_INFO] = combineTopDirs(largeDirMap)
        return statisticsInfo
    }

    /**
     * 获取大文件夹信息
     * @param fileOrDirectory 文件夹
     * @param fileWarningSize 阈值，单位M
     * @return key 相对于file的选取path，value为大小，单位为byte
     */
    private fun getLargeFileInfo(fileOrDirectory: File, fileWarningSize: Int): Map<String, Long>? {
        // Plain files and missing paths give null, so combineLargeDirInfoJsonObject omits the
        // largeFiles key for them.
        if (!fileOrDirectory.exists() || !fileOrDirectory.isDirectory) {
            return null
        }
        // A linked map keeps files in the order the walk finds them.
        val result = linkedMapOf<String, Long>()
        // An empty prefix makes every key relative to fileOrDirectory and starting with a
        // separator, e.g. "/logs/a.log".
        addLargeFileInfoInner(result, fileOrDirectory, "", fileWarningSize)
        return result
    }

    /**
     * Depth-first walk; each directory level appends "/name" to the prefix so keys show the path
     * below the starting directory.
     */
    private fun addLargeFileInfoInner(largeFileMap: MutableMap<String, Long>, fileOrDirectory: File, prefix: String, fileWarningSize: Int) {
        if (!fileOrDirectory.exists()) {
            return
        }
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()?.forEach { subFile ->
                if (subFile.isDirectory) {
                    val newPrefix = "${prefix}${File.separator}${subFile.name}"
                    addLargeFileInfoInner(largeFileMap, subFile, newPrefix, fileWarningSize)
                } else {
                    tryAddSingleLargeFileInfo(largeFileMap, subFile, prefix, fileWarningSize)
                }
            }
        } else {
            // Only reached when the starting path is itself a file, which getLargeFileInfo already
            // excludes.
            tryAddSingleLargeFileInfo(largeFileMap, fileOrDirectory, prefix, fileWarningSize)
        }
    }

    private fun tryAddSingleLargeFileInfo(largeFileMap: MutableMap<String, Long>, subFile: File, prefix: String, fileWarningSize: Int) {
        if (!subFile.exists()) {
            return
        }
        if (subFile.isDirectory) {
            return
        }
        val fileSize = subFile.length()
        // Inclusive comparison: with fileWarningSize 10 a file of exactly 10,485,760 bytes is
        // recorded.
        if (fileSize >= (fileWarningSize * M)) {
            largeFileMap["${prefix}${File.separator}${subFile.name}"] = fileSize
        }
    }

    /**
     * Copies at most the first ten entries, keeping only cnt, size and type, so the summary leaves
     * out the nested largeFiles maps.
     */
    private fun combineTopDirs(largeDirMap: JSONArray): JSONArray {
        val top10DirInfo = JSONArray()
        try {
            // With fewer than ten entries all are copied; an empty input gives an empty array.
            val count = 10.coerceAtMost(largeDirMap.size)
            if (count > 0) {
                for (i in 0 until count) {
                    val sizeItem = largeDirMap[i] as JSONObject
                    // Each entry was built with exactly one key, the display path, so the first
                    // key is that path.
                    val pathKey = sizeItem.keys.toList()[0] as String
                    val pathValue = sizeItem[pathKey] as JSONObject
                    val jsonObject = JSONObject()
                    jsonObject.put("cnt", pathValue["cnt"])
                    jsonObject.put("size", pathValue["size"])
                    jsonObject.put("type", pathValue["type"])
                    val newSizeItem = JSONObject()
                    newSizeItem[pathKey] = jsonObject
                    top10DirInfo.add(newSizeItem)
                }
            }
        } catch (e: Exception) {
            // A failed cast stops the copy; entries already added are still returned.
            e.printStackTrace()
        }
        return top10DirInfo
    }

    /**
     * Sorts in place by each entry's size, largest first; elements that are not JSONObjects rank
     * as 0 and fall to the end.
     */
    private fun sortLargeDirs(largeDirMap: JSONArray) {
        try {
            // With zero or one entry the array is already in order.
            if (largeDirMap.size > 1) {
                largeDirMap.sortByDescending { dirInfo ->
                    if (dirInfo is JSONObject) {
                        val keys = dirInfo.keys.toList()
                        val getKey = keys[0]
                        val getValue = dirInfo[getKey]
                        val detailInfo = getValue as JSONObject
                        return@sortByDescending detailInfo.getLong("size")
                    } else {
                        return@sortByDescending 0L
                    }
                }
            }
        } catch (e: Exception) {
            // On error the array is left in whatever order it has and the caller goes on using it.
            e.printStackTrace()
        }
    }

    /**
     * Returns the bytes under the given root and appends a list entry for each direct child at or
     * over the folder threshold; if the root is a plain file, the root itself is the only
     * candidate. Null or missing roots give 0.
     */
    private fun addLargeDirInfo(largeDirMap: JSONArray, fileOrDirectory: File?, prefix: String, folderWarningSize: Int, fileWarningSize: Int): Long {
        var totalSize = 0L
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory) {
                fileOrDirectory.listFiles()?.forEach { subFile ->
                    val subFolderSize = getFileOrDirectorySize(subFile)
                    totalSize += subFolderSize
                    if (subFolderSize >= (folderWarningSize * M)) {
                        val jsonObject = JSONObject()
                        // The key joins the prefix, the root's own name and the child's name, e.g.
                        // "sandbox/files/webcache".
                        jsonObject.put("${prefix}${File.separator}${fileOrDirectory.name}${File.separator}${subFile.name}", combineLargeDirInfoJsonObject(subFile, subFolderSize, fileWarningSize))
                        largeDirMap.add(jsonObject)
                    }
                }
            } else {
                val fileSize = fileOrDirectory.length()
                totalSize += fileSize
                if (fileSize >= (folderWarningSize * M)) {
                    val jsonObject = JSONObject()
                    jsonObject.put("${prefix}${File.separator}${fileOrDirectory.name}", combineLargeDirInfoJsonObject(fileOrDirectory, fileSize, fileWarningSize))
                    largeDirMap.add(jsonObject)
                }
            }
        }
        return totalSize
    }

    /**
     * Builds the value of one list entry: recursive file count, the size passed in, the type
     * string and, for directories not in the ignore list, the files over the file threshold.
     */
    private fun combineLargeDirInfoJsonObject(fileOrDirectory: File, size: Long, fileWarningSize: Int): JSONObject {
        val child = JSONObject()
        child["cnt"] = getChildFileTotalCount(fileOrDirectory)
        child["size"] = size
        child["type"] = getFileTypeString(fileOrDirectory)
        // Ignored directories and plain files skip the nested large-file walk, so they never get a
        // largeFiles key.
        if (!isIgnoreDir(fileOrDirectory)) {
            val largeFileMap = getLargeFileInfo(fileOrDirectory, fileWarningSize)
            if (largeFileMap != null && largeFileMap.isNotEmpty()) {
                child["largeFiles"] = largeFileMap
            }
        }
        return child
    }

    @JvmStatic
    fun getFolderSize(path: String?): Long {
        // Null or empty paths give 0 without building a File.
        if (path == null || path.isEmpty()) {
            return 0L
        }
        return getFolderSize(File(path))
    }

    /**
     * 获取文件或者文件夹大小，包括子文件夹大小
     */
    @JvmStatic
    fun getFileOrDirectorySize(fileOrDirectory: File): Long {
        // Same algorithm as getFolderSize(File?) but takes a non-null File; only regular file
        // lengths are summed, so directory entries add nothing of their own.
        if (!fileOrDirectory.exists()) {
            return 0L
        }
        var totalSize = 0L
        try {
            if (fileOrDirectory.isDirectory) {
                val files = fileOrDirectory.listFiles()
                // listFiles gives null for unreadable directories, which then add nothing.
                if (files != null) {
                    for (f in files) {
                        totalSize = if (f.isDirectory) {
                            totalSize + getFileOrDirectorySize(f)
                        } else {
                            totalSize + f.length()
                        }
                    }
                }
            } else {
                totalSize += fileOrDirectory.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // -1 tells the caller an exception was thrown while sizing, not that the path is
            // empty.
            return -1L
        }
        return totalSize
    }

    /**
     * 获取整个文件夹大小，包括文件夹下的子文件夹大小
     */
    @JvmStatic
    fun getFolderSize(file: File?): Long {
        // Null or missing paths give 0 so callers can pass the nullable external directories
        // directly.
        if (file == null || !file.exists()) {
            return 0L
        }
        var totalSize = 0L
        try {
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (f in files) {
                        totalSize = if (f.isDirectory) {
                            totalSize + getFolderSize(f)
                        } else {
                            totalSize + f.length()
                        }
                    }
                }
            } else {
                totalSize += file.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -1L
        }
        return totalSize
    }

    /**
     * 获取文件夹下面文件的总个数
     */
    private fun getChildFileTotalCount(fileOrDirectory: File): Int {
        // Counts regular files only, at every depth: an empty directory gives 0, a plain file 1, a
        // directory with two files and a subfolder of three gives 5.
        var totalCount = 0
        if (!fileOrDirectory.exists()) {
            return totalCount
        }

        try {
            if (fileOrDirectory.isDirectory) {
                val files = fileOrDirectory.listFiles()
                files?.forEach { file ->
                    totalCount += if (file.isDirectory) {
                        getChildFileTotalCount(file)
                    } else {
                        1
                    }
                }
            } else {
                totalCount = 1
            }
        } catch (e: Exception) {
            // On an exception the count reached so far is returned.
            e.printStackTrace()
        }
        return totalCount
    }

    /**
     * Gives "NoExist", "Dir" or "File", the values written to the type field of reports and delete
     * records.
     */
    private fun getFileTypeString(file: File): String {
        return if (!file.exists()) {
            "NoExist"
        } else {
            if (file.isDirectory()) {
                "Dir"
            } else {
                "File"
            }
        }
    }

    /**
     * sd卡是否可用
     */
    @JvmStatic
    fun isExternalStorageEnable(): Boolean {
        // True only for MEDIA_MOUNTED; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * 这些目录不统计大文件信息
     */
    private fun isIgnoreDir(file: File): Boolean {
        // Missing paths and plain files count as ignored, so only existing directories with none
        // of the listed names get a large-file scan; names are matched exactly, case included.
        return when {
            !file.exists() -> {
                true
            }
            !file.isDirectory -> {
                true
            }
            file.name.equals("app_ctripwebapp2") -> {
                true
            }
            file.name.equals("app_webview") -> {
                true
            }
            file.name.equals("video_cache") -> {
                true
            }
            file.name.equals("WebView") -> {
                true
            }
            file.name.equals("CTPictureCache") -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Marks outdated webapp directories under dataDir, which getTotalStatisticsInfo leaves out of
     * its totals.
     */
    private fun isOldWebappDir(file: File): Boolean {
        if (!file.exists() || !file.isDirectory) {
            return false
        }
        return when {
            file.name.equals("app_ctripwebapp") -> { // 旧webapp目录
                true
            }
            file.name.startsWith("app_ctripwebapp_") -> { // 旧webapp目录
                true
            }
            file.name.startsWith("app_ctripwebapp2_") -> { // 非当前版本的webapp目录
                // A versioned directory is kept only when its name matches the one built from the
                // current inner version code and package build ID; any other version is treated as
                // old.
                !file.name.equals("app_ctripwebapp2_${AppInfoConfig.getAppInnerVersionCode()}_${Package.getPackageBuildID()}")
            }
            else -> {
                false
            }
        }
    }

    /**
     * 重命名文件/文件夹
     * @param oldFile 旧的文件路径
     * @param newFile 新的文件路径
     */
    @JvmStatic
    fun renameFileOrDirectory(oldFile: File, newFile: File) {
        if (!oldFile.exists()) {
            return
        }
        // The result of renameTo is not returned, so callers that need to know whether the move
        // happened must check the files themselves.
        oldFile.renameTo(newFile)
    }

    @JvmStatic
    fun getWebAppMaxCount(): Int {
        // Gives -1 when no count has been stored.
        return FileStorageMMKVUtil.getInt(MMKV_KEY_WEB_APP_MAX_COUNT, -1)
    }

    @JvmStatic
    fun storeWebAppMaxCount(count: Int) {
        FileStorageMMKVUtil.setInt(MMKV_KEY_WEB_APP_MAX_COUNT, count)
    }

    @JvmStatic
    fun isClearWebViewCache(): Boolean {
        return FileStorageMMKVUtil.getBoolean(MMKV_KEY_CLEAR_WEB_VIEW_CACHE)
    }

    @JvmStatic
    fun storeClearWebViewCache(value: Boolean) {
        FileStorageMMKVUtil.setBoolean(MMKV_KEY_CLEAR_WEB_VIEW_CACHE, value)
    }

    private fun getRecordWarningPathInfo(waringInfoList: List<WarningPathInfo>, recordItemCount: Int): List<WarningPathInfo> {
        return if (!waringInfoList.isNullOrEmpty() && recordItemCount < waringInfoList.size) {
            // E.g. 25 entries with recordItemCount 5 gives the first 5; with recordItemCount 0 it
            // gives the first 10. Lists no longer than recordItemCount are returned unchanged.
            val accurateCount = if (recordItemCount < 1) DEFAULT_RECORD_ITEM_COUNT else recordItemCount
            waringInfoList.subList(0, accurateCount)
        } else {
            waringInfoList
        }
    }

    /**
     * Scans two levels below the root: each direct file and each entry inside each direct
     * subdirectory, recording those strictly larger than itemWarningSize MB.
     */
    private fun addWarningPathInfo(
        itemWarningSize: Int,
        waringInfoList: MutableList<WarningPathInfo>,
        fileOrDirectory: File?,
        prefix: String
    ) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return
        }
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()?.forEach { subFile ->
                if (subFile.isDirectory) {
                    subFile.listFiles()?.forEach { subSubFile ->
                        val filesSize = getFolderSize(subSubFile)
                        if (filesSize > (itemWarningSize * 1024 * 1024L)) {
                            // The display path is prefix/subdirectory/name, while trulyPath in
                            // combineWarningPathInfo keeps the absolute location.
                            waringInfoList.add(combineWarningPathInfo(subSubFile, filesSize, "${prefix}${File.separator}${subFile.name}"))
                        }
                    }
                } else {
                    val fileSize = subFile.length()
                    if (fileSize > (itemWarningSize * 1024 * 1024L)) {
                        waringInfoList.add(combineWarningPathInfo(subFile, fileSize, prefix))
                    }
                }
            }
        } else {
            // When the root itself is a file, the display and true paths are both absolute.
            val fileSize = fileOrDirectory.length()
            if (fileSize > (itemWarningSize * 1024 * 1024L)) {
                val warningPathInfo = WarningPathInfo()
                warningPathInfo.path = fileOrDirectory.absolutePath
                warningPathInfo.parentPath = fileOrDirectory.parent
                warningPathInfo.trulyPath = fileOrDirectory.absolutePath
                warningPathInfo.trulyParentPath = fileOrDirectory.parent
                warningPathInfo.size = fileSize
                warningPathInfo.fileType = getFileTypeString(fileOrDirectory)
                waringInfoList.add(warningPathInfo)
            }
        }
    }

    /**
     * path and parentPath carry the short display form built from parentPath; trulyPath and
     * trulyParentPath give the real location on disk.
     */
    private fun combineWarningPathInfo(child: File, filesSize: Long, parentPath: String): WarningPathInfo {
        val warningPathInfo = WarningPathInfo()
        warningPathInfo.path = "${parentPath}${File.separator}${child.name}"
        warningPathInfo.parentPath = parentPath
        warningPathInfo.trulyPath = child.absolutePath
        warningPathInfo.trulyParentPath = child.parent
        warningPathInfo.size = filesSize
        warningPathInfo.fileType = getFileTypeString(child)
        return warningPathInfo
    }

    /**
     * 删除文件/文件夹并记录删除信息
     */
    @JvmStatic
    fun deleteWithRecord(fileOrDirectory: File, deletePathRecords: JSONArray?) {
        // Missing paths are neither deleted nor recorded.
        if (!fileOrDirectory.exists()) {
            return
        }
        val deletePathInfo = JSONObject()
        deletePathInfo["path"] = fileOrDirectory.absolutePath
        deletePathInfo["type"] = getFileTypeString(fileOrDirectory)
        // The timing covers deleting all children as well as the root.
        val startTime = System.currentTimeMillis()
        if (fileOrDirectory.isDirectory) {
            // Children go first because File.delete cannot remove a directory that still has
            // entries.
            fileOrDirectory.listFiles().forEach { subFile ->
                deleteRecursive(subFile)
            }
        }
        fileOrDirectory.delete()
        val duration = System.currentTimeMillis() - startTime
        deletePathInfo["deleteDuration"] = duration
        // The delete results are not checked, so a record is added even if some entries remain;
        // with null records the method only deletes.
        deletePathRecords?.add(deletePathInfo)
    }

    /**
     * 删除文件/文件夹
     */
    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        if (!fileOrDirectory.exists()) {
            return
        }
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles().forEach { subFile ->
                deleteRecursive(subFile)
            }
        }
        // Runs bottom-up: every entry below is deleted before this one, for the same reason as in
        // deleteWithRecord.
        fileOrDirectory.delete()
    }

    /**
     * 根据文件最后修改时间和限制修改时间判断是否过期
     */
    @JvmStatic
    fun isFileOverdue(file: File?, maxExistTime: Long): Boolean {
        // Only existing regular files can be overdue; null, missing paths and directories give
        // false.
        if (file?.exists() == true && file.isFile) {
            val duration = System.currentTimeMillis() - file.lastModified()
            // Strictly greater: with maxExistTime 86,400,000 ms a file modified 25 hours ago is
            // overdue, one modified 23 hours ago is not.
            if (duration > maxExistTime) {
                return true
            }
        }
        return false
    }

    /**
     * 清理过期文件
     *
     * @param fileOrDirectory 过期文件目录
     * @param maxExistTime    过期时长
     */
    @JvmStatic
    fun deleteOverdueFiles(fileOrDirectory: File, maxExistTime: Long) {
        // Walks the whole tree and deletes only overdue files; directories stay even when they end
        // up empty.
        if (!fileOrDirectory.exists()) {
            return
        }

        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()?.forEach { childDir ->
                deleteOverdueFiles(childDir, maxExistTime)
            }
        } else {
            // Same age rule as isFileOverdue.
            if (System.currentTimeMillis() - fileOrDirectory.lastModified() > maxExistTime) {
                fileOrDirectory.delete()
            }
        }
    }

    /**
     * 将一个文件或者文件夹复制到另一个位置
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyDirectory(sourceLocation: File, targetLocation: File) {
        // A missing source returns without copying or throwing.
        if (!sourceLocation.exists()) {
            return
        }
        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists()) {
                // Directory creation failure is raised as IOException so the copy does not go on
                // into a missing target.
                if (!targetLocation.mkdirs()) {
                    throw IOException("Cannot create dir " + targetLocation.absolutePath)
                }
            }
            // Recursion rebuilds each child name under the target, so the tree layout is kept.
            sourceLocation.list().forEach { child ->
                copyDirectory(File(sourceLocation, child), File(targetLocation, child))
            }
        } else {
            // The parent is created first so FileOutputStream can open the target; an existing
            // target file is truncated and overwritten.
            val targetParent = targetLocation.parentFile
            if (targetParent != null && !targetParent.exists()) {
                if (!targetParent.mkdirs()) {
                    throw IOException("Cannot create dir " + targetParent.absolutePath)
                }
            }

            var `in`: InputStream? = FileInputStream(sourceLocation)
            var out: OutputStream? = FileOutputStream(targetLocation)

            // Copy the bits from input stream to output stream
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream, which ends the loop.
            while (`in`!!.read(buf).also { len = it } > 0) {
                out!!.write(buf, 0, len)
            }
            `in`.close()
            `in` = null
            out!!.close()
            out = null
        }
    }

    /**
     * Bitmap对象转成byte[]
     */
    fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * byte[]字节数组转Bitmap对象
     */
    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? {
        // decodeByteArray gives null when the bytes are not a decodable image.
        return if (bytes == null) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Drawable转成Bitmap
     */
    fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // createBitmap needs positive dimensions, so the drawable must report an intrinsic width
        // and height above 0.
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Drawables not reporting OPAQUE get ARGB_8888 to keep transparency; opaque ones use
        // RGB_565 at two bytes per pixel.
        val bitmap = Bitmap.createBitmap(
            width, height,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        // Bounds match the bitmap so draw fills the whole canvas.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Bitmap对象转成Drawable
     */
    fun bitmap2Drawable(context: Context, bm: Bitmap?): Drawable? {
        if (bm == null) {
            return null
        }
        return BitmapDrawable(context.resources, bm)
    }

    /**
     * byte[]字节数组转Parcelable对象
     */
    fun <T> bytes2Parcelable(bytes: ByteArray?, creator: Parcelable.Creator<T>): T? {
        if (bytes == null) {
            return null
        }
        // The Parcel comes from a pool and is recycled once the object has been read.
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end of the data, so it must be reset before the
        // creator reads.
        parcel.setDataPosition(0)
        val rt = creator.createFromParcel(parcel)
        parcel.recycle()
        return rt
    }

    /**
     * Parcelable对象转成byte[]字节数组
     */
    fun parcelable2Bytes(parcelable: Parcelable): ByteArray? {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        // These bytes can be read back with bytes2Parcelable using the same type's CREATOR.
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes
    }

    /**
     * 读取rootPath下的文件写入byte[]
     */
    fun readByteArrayFromFile(rootPath: String?, filePath: String): ByteArray? {
        if (rootPath.isNullOrEmpty()) {
            return null
        }
        // Joins root and relative path with a separator, e.g. "root" and "a/b.bin" become
        // "root/a/b.bin".
        return readByteArrayFromFile("$rootPath${File.separator}$filePath")
    }

    /**
     * 读取文件写入byte[]
     */
    fun readByteArrayFromFile(filePath: String): ByteArray? {
        val file = File(filePath)
        if (!file.exists()) {
            return null
        }

        // baos is created before the file is opened, so an IOException during open or read returns
        // the bytes gathered so far, possibly an empty array, rather than null.
        var baos: ByteArrayOutputStream? = null
        var fis: FileInputStream? = null
        try {
            val buf = ByteArray(4096)
            baos = ByteArrayOutputStream()
            fis = FileInputStream(file)
            var bytesRead = 0
            while (fis.read(buf).also { bytesRead = it } != -1) {
                baos.write(buf, 0, bytesRead)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Closing a ByteArrayOutputStream has no effect, so its contents can still be read here.
        return baos?.toByteArray()
    }

    /**
     * 将byte[]写入文件
     */
    fun writeByteArrayToFile(data: ByteArray, rootPath: String?, folderPath: String?, fileName: String): Boolean {
        if (rootPath.isNullOrEmpty()) {
            return false
        }
        // Builds root[/folder]; createFile then makes the directories and an empty file because
        // the File overload refuses missing files.
        var accurateFilePath: String = rootPath
        if (!folderPath.isNullOrEmpty()) {
            accurateFilePath += "${File.separator}$folderPath"
        }
        if (!createFile(accurateFilePath, fileName)) {
            return false
        }
        return writeByteArrayToFile(data, File(accurateFilePath + File.separator + fileName))
    }

    /**
     * 将byte[]写入文件
     */
    fun writeByteArrayToFile(data: ByteArray, file: File): Boolean {
        // Requires an existing file; its contents are replaced from the start since
        // FileOutputStream is opened without append.
        if (!file.exists()) {
            return false
        }
        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(FileOutputStream(file))
            bos.write(data)
            bos.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (bos != null) {
                    bos.close()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return false
    }

    /**
     * 创建本地文件或者文件夹
     */
    fun createFile(parentPath: String, fileName: String): Boolean {
        // Creates parent directories as needed; gives true when the file already exists or was
        // just created.
        val fileDir = File(parentPath)
        if (!fileDir.exists()) { // 如果文件夹不存在，创建文件夹
            if (!fileDir.mkdirs()) { // 创建文件夹
                return false // 创建文件夹失败，返回false
            }
        }
        try {
            val f = File(parentPath + File.separator + fileName)
            if (!f.exists()) {
                return f.createNewFile()
            }
            return true
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * 将指定输入流写入到指定文件中
     */
    fun writeFromInputStreamToFile(inputStream: InputStream, rootPath: String?, folderPath: String?, fileName: String): Boolean {
        if (rootPath.isNullOrEmpty()) {
            return false
        }
        // Builds the path the same way as writeByteArrayToFile before creating the file.
        var accurateFilePath: String = rootPath
        if (!folderPath.isNullOrEmpty()) {
            accurateFilePath += "${File.separator}$folderPath"
        }
        if (!createFile(accurateFilePath, fileName)) {
            return false
        }
        return writeFromInputStreamToFile(inputStream, File(accurateFilePath + File.separator + fileName))
    }

    /**
     * 将指定输入流写入到指定文件中
     */
    fun writeFromInputStreamToFile(inputStream: InputStream, file: File): Boolean {
        // Requires an existing file and overwrites it; inputStream is not closed here, so the
        // caller still owns it.
        if (!file.exists()) {
            return false
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            val buf = ByteArray(4096)
            var bytesRead: Int
            while (inputStream.read(buf).also { bytesRead = it } != -1) {
                fos.write(buf, 0, bytesRead)
            }
            fos.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (fos != null) {
                    fos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return false
    }

    /**
     * Gives two lowercase hex digits per byte, e.g. bytes 10 and -1 give "0aff".
     */
    fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        val size = bytes.size
        for (i in 0 until size) {
            // Masking to 0..255 stops sign extension: -1 becomes 255 and "ff", instead of
            // "ffffffff".
            val hex = Integer.toHexString(0xFF and bytes[i].toInt())
            // Single-digit values get a leading zero, e.g. 10 gives "a" and becomes "0a", so every
            // byte takes two characters.
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }
}
