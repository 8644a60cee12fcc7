/*
 * Sets up a login flow for automated test builds through the Application's activity lifecycle
 * callbacks. On the first activity created, it reads a launch flag plus uid and ticket extras from
 * the intent. If the flag is set, three seconds later it requests a set of permissions. When
 * credentials are missing and storage permission is granted, it fills them from a JSON account
 * list on external storage. All state lives in shared companion fields, so init must run before
 * the first activity is created, and handleLogin acts only if credentials exist by the time it is
 * called.
 */
package ctrip.android.basebusiness.utils

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.permission.CTPermissionHelper
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.io.File

class AutoTestUtil {

    companion object AutoTestHelper {

        /**
         * 对于自动化打包，增加启动参数字段 isAutoTestPackage = true，app 启动时会取这个启动参数，判断是否需要走特殊流程
         * 如果为 true，应用启动的时候，会从外置存储中读取预先设置好的登录信息
         * 然后声请所有权限，超时后尝试登录
         */
        @JvmStatic
        fun init(context: Application, autoTestBusinessConfig: AutoTestBusinessConfig?) {
            // Kept for two later uses: requestPermissions reads extra permissions from it, and
            // handleLogin sends the login through it. With null, no extra permissions are added
            // and login never happens.
            AutoTestUtil.autoTestBusinessConfig = autoTestBusinessConfig
            context.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // Only the first activity created after registration is read, because the flag
                    // is cleared below on every call.
                    if (isFirstActivity) {
                        // A missing extra leaves the flag unchanged, false by default; any value
                        // other than exactly "true" sets it to false.
                        activity.intent?.getStringExtra(KEY_IS_AUTO_TEST)?.let {
                            isAutoTestPackage = (it == "true") // 通过 app 启动参数读取
                        }
                        // Both extras are read whether or not the flag is set; a missing extra
                        // gives null, which later triggers the file fallback.
                        uid = activity.intent?.getStringExtra(KEY_UID)
                        ticket = activity.intent?.getStringExtra(KEY_TICKET)
                        if (isAutoTestPackage) {
                            ThreadUtils.postDelayed({ requestPermissions(activity) }, 3000)
                        }
                    }
                    isFirstActivity = false
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

            })
        }

        /**
         * App 配置拉取完成后，代表 App 初始化完成，可以进行 是否需要登录的相关处理
         * 通过 App 启动时传入的 uid 和 ticket 进行快速登录
         */
        @JvmStatic
        fun handleLogin() {
            // Nothing happens unless the flag, the config and both credentials are all present.
            if (isAutoTestPackage) {
                if (autoTestBusinessConfig != null && uid != null && ticket != null) {
                    autoTestBusinessConfig!!.handleLogin(uid!!, ticket!!)
                }
            }
        }




        private var autoTestBusinessConfig: AutoTestBusinessConfig? = null
        private const val KEY_IS_AUTO_TEST = "isAutoTestPackage"
        private const val KEY_UID = "uid"
        private const val KEY_TICKET = "ticket"
        private const val USER_INFO_FILE_PATH = "ctrip_autotest_userinfo.txt"
        private var isFirstActivity = true
        private var ticket: String? = null
        private var uid: String? = null
        private var isAutoTestPackage = false


        private fun requestPermissions(activity: Activity) {
            // Declared as a Set so extra permissions that repeat one of these three are merged
            // rather than requested twice.
            var permissionList: Set<String> = setOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            autoTestBusinessConfig?.getExtraPermissions()?.let {
                permissionList = permissionList.plus(it)
            }

            CTPermissionHelper.requestPermissions(activity, permissionList.toTypedArray(), true,
                object : CTPermissionHelper.CTPermissionCallback{
                    override fun onPermissionCallback(
                        permissions: Array<out String>?,
                        grantResults: Array<out CTPermissionHelper.PermissionResult>?
                    ) {
                        // When both credentials came from the launch intent, the stored account
                        // file is never read.
                        if (uid != null && ticket!= null){
                            return
                        }
                        // A result counts only when its index matches the index of
                        // WRITE_EXTERNAL_STORAGE in permissions; for example, with that permission
                        // at index 0, only a granted result at index 0 loads the file.
                        grantResults?.forEach { result ->
                            val i = grantResults.indexOf(result)
                            val readStorageGranted = i ==permissions?.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            if (readStorageGranted && result.grantResult == PackageManager.PERMISSION_GRANTED){
                                val userFile =
                                    File(FileUtil.getExternalDirPath(), USER_INFO_FILE_PATH)
                                // If the file is absent, uid and ticket stay as they were.
                                if (!userFile.exists()) {
                                    return@forEach
                                }
                                // 从预置的账号列表中随机取一个
                                val jsonArray = JSON.parseArray(FileUtil.file2String(userFile))
                                // Picks one account uniformly at random; an empty JSON array makes
                                // random() throw NoSuchElementException.
                                val userAccount = jsonArray.getJSONObject(jsonArray.indices.random())
                                uid = userAccount.getString(KEY_UID)
                                ticket = userAccount.getString(KEY_TICKET)
                            }
                        }
                    }

                    override fun onPermissionsError(
                        errMsg: String?,
                        permissions: Array<out String>?,
                        grantResults: Array<out CTPermissionHelper.PermissionResult>?
                    ) {
                        TODO("not implemented")
                    }

                })
        }

    }


    /**
     * Implemented by the host app: getExtraPermissions adds permission names to the base request,
     * and handleLogin receives the chosen uid and ticket.
     */
    interface AutoTestBusinessConfig {
        fun getExtraPermissions():Array<String>
        fun handleLogin(uid:String, ticket:String)
    }


}
