/*
 * Sends storage-usage telemetry through UBTLogUtil: path sizes, usage statistics, warning paths,
 * warning folder details and cleanup records. Each method fills a HashMap under fixed content keys
 * and logs it under its own event key. String-only maps are filled through a helper that drops
 * null or empty entries, so an event can be logged with an empty map. The statistics and
 * delete-record maps are typed Any and carry numbers, booleans and JSONArray values unconverted.
 * Three logging calls are used: logDevTrace for delete records, logMetric for statistics, and
 * logTrace for the rest.
 */
package ctrip.foundation.filestorage.util

import com.alibaba.fastjson.JSONArray
import ctrip.foundation.util.UBTLogUtil
import java.util.HashMap

object CTFileStorageTraceUtil {

    /**
     * Event keys, one per public trace method.
     */
    private const val KEY_O_FILE_STORAGE_MANAGER_PATH_SIZE = "o_file_storage_manager_path_size"
    private const val KEY_O_FILE_STORAGE_MANAGER_STATISTICS_INFO = "o_file_storage_manager_statistics_info"
    private const val KEY_O_FILE_STORAGE_MANAGER_WARNING_PATH_INFO = "o_file_storage_manager_warning_path_info"
    private const val KEY_O_FILE_STORAGE_MANAGER_WARNING_CHILD_INFO = "o_file_storage_manager_warning_child_info"
    private const val KEY_O_FILE_STORAGE_MANAGER_DELETE_RECORD = "o_file_storage_manager_delete_record"

    /**
     * Field names used inside the logged maps.
     */
    private const val CONTENT_FILE_WARNING_PATH_INFO = "fileWarningPathInfo"
    private const val CONTENT_CACHE_WARNING_PATH_INFO = "cacheWarningPathInfo"
    private const val CONTENT_KEY_DELETE_RECORD = "deleteRecord"
    private const val CONTENT_KEY_SIZE = "size"
    private const val CONTENT_KEY_PATH = "path"
    private const val CONTENT_KEY_CHILD_INFO = "childInfo"
    private const val CONTENT_KEY_PARENT_PATH = "parentPath"
    private const val CONTENT_KEY_TRULY_PATH = "trulyPath"
    private const val CONTENT_KEY_TRULY_PARENT_PATH = "trulyParentPath"

    private const val CONTENT_KEY_LARGE_DIRS = "largeDirs"
    private const val CONTENT_KEY_TOP_DIRS = "topDirs"
    private const val CONTENT_KEY_ORIGINAL_TOTAL = "originalTotal"
    private const val CONTENT_KEY_TOTAL = "total"
    private const val CONTENT_KEY_IS_CLEAR = "isClear"

    /**
     * Public location labels for callers. File and cache labels share one value per storage area
     * ("sandbox" for internal, "sdcard" for external), so a label alone does not tell file storage
     * from cache storage.
     */
    const val PATH_INTERNAL_ROOT = "sandbox"
    const val PATH_INTERNAL_FILE = PATH_INTERNAL_ROOT
    const val PATH_INTERNAL_CACHE = PATH_INTERNAL_ROOT
    const val PATH_EXTERNAL_FILE = "sdcard"
    const val PATH_EXTERNAL_CACHE = PATH_EXTERNAL_FILE
    const val PATH_TOTAL = "total"

    /**
     * 安全地将数据插入到传入的 Map 对象
     * @param traceMap 传入的 Map 对象
     * @param key 要插入数据的 key
     * @param value 要插入数据的 value
     */
    private fun insertDataToTraceMapWithNullCheck(traceMap: MutableMap<String, String>?, key: String?, value: String?) {
        // Skips the insert when the map is null or the key or value is null or empty. For example,
        // traceWarningPathInfo("", "x") produces a map holding only cacheWarningPathInfo.
        if(traceMap == null || key.isNullOrEmpty() || value.isNullOrEmpty()) {
            return
        }
        traceMap[key] = value
    }

    /**
     * 追踪清理记录
     * @param deleteRecord 清理大小记录
     * @return 无
     */
    @JvmStatic
    fun traceDeleteRecord(deleteRecord: JSONArray?) {
        // A null record is left out of the map, but the event is still logged with an empty map.
        UBTLogUtil.logDevTrace(KEY_O_FILE_STORAGE_MANAGER_DELETE_RECORD, HashMap<String, Any>().apply {
            deleteRecord?.let { put(CONTENT_KEY_DELETE_RECORD, it) }
        })
    }

    /**
     * 上报路径大小
     * @param path 路径
     * @param size 大小
     * @return 无
     */
    @JvmStatic
    fun tracePathSize(path: String, size: Long) {
        // size.toString() is never empty (0 gives "0"), so size is always present. Path is dropped
        // when it is empty.
        val traceMap = HashMap<String, String>().apply {
            insertDataToTraceMapWithNullCheck(this, CONTENT_KEY_PATH, path)
            insertDataToTraceMapWithNullCheck(this, CONTENT_KEY_SIZE, size.toString())
        }
        UBTLogUtil.logTrace(KEY_O_FILE_STORAGE_MANAGER_PATH_SIZE, traceMap)
    }

    /**
     * 上报存储空间使用情况统计信息
     * @param originalTotal 原始总存储空间
     * @param total 总存储空间
     * @param isClear 是否清理
     * @param largeDirs large dir
     * @param topDirs top dir
     * @return 无
     */
    @JvmStatic
    fun traceStatisticsInfo(originalTotal: Long, total: Long, isClear: Boolean, largeDirs: JSONArray?, topDirs: JSONArray?){
        // Values keep their types here. The two arrays are added only when they are non-null and
        // non-empty, so an empty JSONArray is left out just like null.
        val traceMap = HashMap<String, Any>().apply {
            put(CONTENT_KEY_ORIGINAL_TOTAL, originalTotal)
            put(CONTENT_KEY_TOTAL, total)
            put(CONTENT_KEY_IS_CLEAR, isClear)
            if (largeDirs != null && !largeDirs.isEmpty()) {
                put(CONTENT_KEY_LARGE_DIRS, largeDirs)
            }
            if (topDirs != null && !topDirs.isEmpty()) {
                put(CONTENT_KEY_TOP_DIRS, topDirs)
            }
        }
        // total is both the metric value and an entry in the map.
        UBTLogUtil.logMetric(KEY_O_FILE_STORAGE_MANAGER_STATISTICS_INFO, total, traceMap)
    }

    /**
     * 上报路径警告信息
     * @param fileWarningPathInfo 文件警告路径信息
     * @param cacheWarningPathInfo 缓存警告路径信息
     * @return 无
     */
    @JvmStatic
    fun traceWarningPathInfo(fileWarningPathInfo: String, cacheWarningPathInfo: String) {
        // Each string is filtered on its own; if both are empty, the event is still logged with an
        // empty map.
        val traceMap = HashMap<String, String>().apply {
            insertDataToTraceMapWithNullCheck(this, CONTENT_FILE_WARNING_PATH_INFO, fileWarningPathInfo)
            insertDataToTraceMapWithNullCheck(this, CONTENT_CACHE_WARNING_PATH_INFO, cacheWarningPathInfo)
        }
        UBTLogUtil.logTrace(KEY_O_FILE_STORAGE_MANAGER_WARNING_PATH_INFO, traceMap)
    }

    /**
     * 记录文件夹警告信息
     * @param path 文件夹路径
     * @param trulyPath 文件夹真实路径
     * @param parentPath 父文件夹路径
     * @param trulyParentPath 父文件夹真实路径
     * @param childInfo 子文件夹信息
     * @return 无
     */
    fun traceWarningFolderInfo(path: String, trulyPath: String, parentPath: String, trulyParentPath: String, childInfo: String) {
        // Unlike the other public methods, this one has no @JvmStatic, so Java callers reach it
        // through CTFileStorageTraceUtil.INSTANCE. Any empty argument is simply left out of the
        // map.
        val traceMap = HashMap<String, String>().apply {
            insertDataToTraceMapWithNullCheck(this, CONTENT_KEY_PATH, path)
            insertDataToTraceMapWithNullCheck(this, CONTENT_KEY_TRULY_PATH, trulyPath)
            insertDataToTraceMapWithNullCheck(this, CONTENT_KEY_PARENT_PATH, parentPath)
            insertDataToTraceMapWithNullCheck(this, CONTENT_KEY_TRULY_PARENT_PATH, trulyParentPath)
            insertDataToTraceMapWithNullCheck(this, CONTENT_KEY_CHILD_INFO, childInfo)
        }
        UBTLogUtil.logTrace(KEY_O_FILE_STORAGE_MANAGER_WARNING_CHILD_INFO, traceMap)
    }
}
