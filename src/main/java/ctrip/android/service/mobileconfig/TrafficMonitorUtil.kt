/*
 * Measures this app's network traffic in two ways: cumulative TrafficStats counters for its uid,
 * converted to KB, and NetworkStatsManager summaries for mobile and Wi‑Fi over a time window,
 * counted in bytes. Page-view events call getPageBytesByTraffic when remote config enables it;
 * each call logs the KB used since the previous call as a metric. An optional overlay TextView
 * shows the traffic used since the companion was initialized and refreshes every three seconds on
 * the timer thread until removeView clears hasStartLoop or the view loses its parent. startMonitor
 * runs a self-rescheduling task that advances the shared startTime/endTime window on each run.
 */
package ctrip.android.service.mobileconfig

import android.annotation.SuppressLint
import android.app.Activity
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Build
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.PermissionChecker
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.LogUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

class TrafficMonitorUtil {

    companion object {
        /**
         * Captured at companion initialization, along with the two traffic baselines below, so
         * FoundationContextHolder must already hold the application by then.
         */
        private val application = FoundationContextHolder.getApplication()
        private lateinit var runTask: Runnable

        /**
         * The first monitoring window starts three seconds before companion initialization;
         * startMonitor moves this to each run's endTime so the next window begins where the last
         * one ended.
         */
        @Volatile
        private var startTime = System.currentTimeMillis() - 3000

        @Volatile
        private var endTime = System.currentTimeMillis()

        /**
         * Baseline in KB for per-page deltas; getPageBytesByTraffic replaces it on every call.
         */
        @Volatile
        private  var lastTotalTraffic: Long  = getTotalTraffic()
        /**
         * Fixed baseline taken at initialization; the overlay shows growth above this value.
         */
        @Volatile
        private var appPreStartTotalTraffic: Long = getTotalTraffic()

        private var trafficView: TextView? = null
        private lateinit var windowManager: WindowManager
        private lateinit var trafficLogRunnable: Runnable
        /**
         * Set on the first startMonitor run and then kept, so appAllBytes always spans from that
         * run to now.
         */
        private var appStartTime = 0L
        /**
         * Sums received bytes from the mobile and Wi‑Fi summaries; the result is in bytes, not the
         * KB used by the TrafficStats helpers.
         */
        private fun getAllRxBytes(context: Context, startTime: Long, endTime: Long): Long =
            getPackageTxOrRxBytesByNetWorkType(
                context,
                ConnectivityManager.TYPE_MOBILE,
                startTime,
                endTime,
                true
            ) + getPackageTxOrRxBytesByNetWorkType(
                context,
                ConnectivityManager.TYPE_WIFI,
                startTime,
                endTime,
                true
            )

        private fun getAllTxBytes(context: Context, startTime: Long, endTime: Long): Long =
            getPackageTxOrRxBytesByNetWorkType(
                context,
                ConnectivityManager.TYPE_MOBILE,
                startTime,
                endTime,
                false
            ) + getPackageTxOrRxBytesByNetWorkType(
                context,
                ConnectivityManager.TYPE_WIFI,
                startTime,
                endTime,
                false
            )

        /**
         * Set by loopShowTraffic and cleared by removeView; the refresh task reads it before
         * rescheduling itself.
         */
        @Volatile
        var hasStartLoop = false

        /**
         * 获取某App的接收流量
         */
        private fun getReceivedTrafficBytes(): Long {
            // The uid counter is cumulative since boot; integer division truncates to whole KB.
            return TrafficStats.getUidRxBytes(getUid(FoundationContextHolder.getApplication())) / 1024
        }

        /**
         * 获取某App的发送流量
         */
        private fun getSendTrafficBytes(): Long {
            val uid: Int = getUid(FoundationContextHolder.getApplication())
            return TrafficStats.getUidTxBytes(uid) / 1024
        }

        /**
         * 获取指定包名应用的全部流量
         */
        fun getAllBytes(context: Context, startTime: Long, endTime: Long): Long {
            return getAllTxBytes(context, startTime, endTime) + getAllRxBytes(
                context,
                startTime,
                endTime
            )
        }

        fun getPackageTxOrRxBytesByNetWorkType(
            context: Context, netWorkType: Int, startTime: Long,
            endTime: Long, isRx: Boolean
        ): Long {
            var bytes: Long = 0
            // The summary can hold buckets for several uids, so each bucket's uid is compared with
            // this app's before its rx or tx count is added.
            val networkStatsSummary = queryNetStatsByUid(context, netWorkType, startTime, endTime)
            while (networkStatsSummary.hasNextBucket()) {//hasNextBucket()扫描下一个元素，直到结尾返回false
                val bucket = NetworkStats.Bucket()
                networkStatsSummary.getNextBucket(bucket)
                if (getUid(context) == bucket.uid) {
                    bytes += if (isRx) bucket.rxBytes else bucket.txBytes
                }
            }
            // Releases the stats stream once every bucket has been read.
            networkStatsSummary.close()
            return bytes
        }

        /**
         * 根据页面变化统计流量消耗
         */
        fun getPageBytesByTraffic(prePageName: String, currentPageName: String): Long {
            // Example: with a baseline of 5000 KB and a current total of 5300 KB, value is 300 KB
            // and the baseline becomes 5300.
            val currentTraffic = getTotalTraffic()
            val value = currentTraffic - lastTotalTraffic
            lastTotalTraffic = currentTraffic
            // When the previous page is the background marker, the traffic is credited to the page
            // now shown.
            val pv = if (prePageName == "sdk_enter_background") currentPageName else prePageName
            val map = mapOf(
                "pv" to pv,
                "value" to value,
                "total" to currentTraffic,
                "sendBytes" to getSendTrafficBytes(),
                "receiveBytes" to getReceivedTrafficBytes()
            )

            UBTLogUtil.logMetric("o_app_traffic_log", 0, map)
            return value
        }

        /**
         * 获取某App的总流量
         */
        fun getTotalTraffic(): Long {
            val uid: Int = getUid(FoundationContextHolder.getApplication())
            // Receive and send bytes are added before the division, e.g. 1500 + 600 = 2100 bytes
            // gives 2 KB.
            return (TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid)) / 1024
        }


        @SuppressLint("WrongConstant")
        fun getUid(context: Context): Int {
            val packageManager = context.packageManager
            val applicationInfo: ApplicationInfo? =
                packageManager.getApplicationInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            return applicationInfo!!.uid
        }

        fun load() {
            ThreadUtils.runOnBackgroundThread {

                // The config is read on each page view, so changing startMonitor takes effect
                // without registering again.
                LogUtil.addUBTPageViewListener { pageName, map ->
                    val prePageID = if (map == null || map.isEmpty()) {
                        ""
                    } else {
                        // A map without this key yields the string "null", because toString is
                        // called on a null value.
                        map["__ubt_pre_pageID"].toString()
                    }
                    val mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTCtripTrafficMonitorConfig")
                    val configJson = mobileConfigModel.configJSON()
                    val startMonitor = configJson.optBoolean("startMonitor", false)
                    if (startMonitor) {
                        getPageBytesByTraffic(prePageName = prePageID, currentPageName = pageName)
                    }
                }
            }

        }

        @SuppressLint("SetTextI18n")
        fun loopShowTraffic(context: Activity) {
            // This creates a TextView and adds it to the window manager, so the call belongs on
            // the UI thread.
            val trafficView = showTrafficView(context)
            runTask = Runnable {
                val trafficLog = "loopShowTraffic: ${appPreStartTotalTraffic}   ${getTotalTraffic()}"
                // Converted to MB for display, e.g. 2560 KB above the baseline shows "2.5M".
                val showTem = getTotalTraffic() - appPreStartTotalTraffic
                ThreadUtils.runOnUiThread {
                    trafficView?.text = "${showTem * 1.0 / 1024.0}M"
                    trafficView?.invalidate()
                }
                // Reschedules itself every three seconds while the loop flag is set and the view
                // is still attached.
                if (hasStartLoop && trafficView?.parent != null) {
                    ThreadUtils.runOnTimerThread(runTask, 3000)
                }
            }
            // 开始轮询刷新
            hasStartLoop = true
            // The flag is set before the first run so that the first run goes on to reschedule.
            ThreadUtils.runOnTimerThread(runTask, 0)
        }

        // 监控流量
        @SuppressLint("HardwareIds")
        fun queryNetStatsByUid(context: Context, netType: Int, startTime: Long, endTime: Long): NetworkStats {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // The returned summary covers startTime to endTime in epoch milliseconds; the caller
            // must close it, as getPackageTxOrRxBytesByNetWorkType does.
            val statsManager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
            /* subscriberId
                ConnectivityManager.TYPE_MOBILE 设为null；ConnectivityManager.TYPE_WIFI，设为""
             */
            val summaryStats = statsManager.querySummary(
                netType,
                if (netType == ConnectivityManager.TYPE_MOBILE) null else "",
                startTime,
                endTime
            )
            return summaryStats
        }


        fun removeView(context: Activity) {

            if (::windowManager.isInitialized && trafficView != null && trafficView?.parent != null) {
                // Only reached after showTrafficView has set windowManager.
                windowManager.removeView(trafficView)
                // The refresh task sees the cleared flag on its next run and stops rescheduling.
                hasStartLoop = false
            }
        }

        fun showTrafficView(context: Activity): TextView? {
            // Each call replaces windowManager and trafficView with a new view, so removeView can
            // only remove the most recently shown one.
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            trafficView = TextView(context)
            if (trafficView!!.isAttachedToWindow){
                return trafficView
            }

            val metrics = context.resources
            val params = WindowManager.LayoutParams()
            // The overlay window is 500 by 200 pixels, with its x and y set to 300 below.
            params.width = 500
            params.height = 200

            // Both overlay types need the draw-over-other-apps permission;
            // TYPE_APPLICATION_OVERLAY is the one allowed from API 26, and TYPE_PHONE is used
            // below that.
            params.type = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                /**
                 * WindowManager.LayoutParams.TYPE_SYSTEM_ALERT:这个flag代表显示的view设定在系统的基础UI上，非常底层，这样也就导致了不能接收用户的touch事件，所以FLAG_NOT_FOCUSABLE、FLAG_NOT_TOUCHABLE、FLAG_NOT_TOUCH_MODAL这些标记就可以去掉，
                 * WindowManager.LayoutParams.TYPE_APPLICATION:这个是WindowManager.LayoutParams的type属性中,只要我们自己写apk程序都可以用这个，
                 * WindowManager.LayoutParams.TYPE_PHONE:意思是指电话的意思这个也是系统提供给我们专门来接听电话使用，现在好像已经不用了，现在Android电话用的是TYPE_BASE_APPLICATION
                 * 我们另一个重要属性，系统权限WindowManager.LayoutParams.TYPE_TOAST, 其实系统的Toast也是WindowManager.LayoutParams.TYPE_TOAST
                 * 但是系统的Toast有个好处，就是无需申请权限就可以显示，TYPE_PRIORITY_PHONE
                 *  9.0系统无法再使用TYPE_TOAST，因为容易导致手机被锁，有通知干扰手机正常显示
                 *
                 * WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                 */
                    @Suppress("UNUSED")
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }

            params.x = 300
            params.y = 300
            // Without focus, key input keeps going to the window underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

            params.gravity = 0
            params.format = PixelFormat.TRANSLUCENT // 默认半透明  可以改变这个值来改变背景透明度，使之变为完全透明
            if (!trafficView!!.isAttachedToWindow || trafficView?.parent == null) {
                windowManager.addView(trafficView, params)

            }

            return trafficView

        }

        /**
         * distance is the delay in milliseconds before the first run and between runs; each call
         * starts another chain and replaces trafficLogRunnable.
         */
        fun startMonitor(context: Context, distance: Long) {
            trafficLogRunnable = Runnable {
                if (appStartTime<=0) appStartTime = System.currentTimeMillis()
                endTime = System.currentTimeMillis()

                // Without READ_PHONE_STATE the queries are skipped and startTime is not advanced,
                // so the next granted run covers a longer window.
                if (PermissionChecker.checkSelfPermission(
                        application, android.Manifest.permission.READ_PHONE_STATE,
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    // The app-wide figure spans from appStartTime, while the per-network figures
                    // below span only the current startTime-to-endTime window.
                    val appAllBytes = getAllBytes(application, appStartTime, endTime)
                    val mobileRxBytes =
                        getPackageTxOrRxBytesByNetWorkType(application, ConnectivityManager.TYPE_MOBILE, startTime, endTime, true)
                    val mobileTxBytes =
                        getPackageTxOrRxBytesByNetWorkType(application, ConnectivityManager.TYPE_MOBILE, startTime, endTime, false)
                    val wifiRxBytes =
                        getPackageTxOrRxBytesByNetWorkType(application, ConnectivityManager.TYPE_WIFI, startTime, endTime, true)
                    val wifiTxBytes =
                        getPackageTxOrRxBytesByNetWorkType(application, ConnectivityManager.TYPE_WIFI, startTime, endTime, false)

                    val mobileAllBytes = mobileRxBytes + mobileTxBytes
                    val allBytes = mobileAllBytes + wifiRxBytes + wifiTxBytes

                    val map = mapOf("appAllBytes:time:$appStartTime-$endTime" to appAllBytes,
                        "allBytes: time:$startTime-$endTime" to allBytes,
                        "mobileAllBytes:time:$startTime-$endTime" to mobileAllBytes,
                        "wifiAllBytes:time:$startTime-$endTime" to wifiRxBytes+wifiTxBytes)

                    // Advancing the start makes the windows consecutive: runs at T and T+60000
                    // give a second window from T to T+60000.
                    startTime = endTime

                }

                // The task reschedules itself after every run, whether or not the permission was
                // granted.
                ThreadUtils.runOnTimerThread(trafficLogRunnable, distance)
            }
            ThreadUtils.runOnTimerThread(trafficLogRunnable, distance)

        }
    }
}
