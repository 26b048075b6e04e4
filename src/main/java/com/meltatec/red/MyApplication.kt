/*
 * Keeps the application context in a companion field and runs startup setup: on Android P and
 * later it gives each non-default process its own WebView data directory, then sets the locale,
 * disables QbSdk sensitive APIs and turns off debug logging. getProcessName finds the current
 * process name, which webviewSetPath compares with the package name.
 */
package com.meltatec.red

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import com.meltatec.red.utlis.I18NUtils
import com.meltatec.red.utlis.LogMpmUtils
import com.tencent.smtt.sdk.QbSdk

class MyApplication: Application() {

    companion object{
        /**
         * Stays null until onCreate assigns it.
         */
        var context: Context? = null

        val appContext: Context? get() = context
    }



    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }


    override fun onCreate() {
        super.onCreate()
        context = applicationContext
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          webviewSetPath(this)
       }
        I18NUtils.setLocale(this)
        QbSdk.disableSensitiveApi()
        LogMpmUtils.isDebug(false)
    }



    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    /**
     *  非默认进程中为 webview 设置数据目录后缀
     */
    fun webviewSetPath(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String? = getProcessName(context)
            if (context.packageName != processName) {//判断不等于默认进程名称
                // Since Android P, processes in one app cannot share a WebView data directory, and
                // the suffix must be set before this process uses any WebView.
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    /**
     * @return 获取进程的名字
     */
    fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The current process is found by matching its pid against the running app processes.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        // Null when no running process entry has this pid.
        return null
    }

}
