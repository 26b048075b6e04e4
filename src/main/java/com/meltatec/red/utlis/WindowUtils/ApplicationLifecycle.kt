/*
 * Logs every activity lifecycle transition under the "MyApplication" tag once registered as an
 * Application's activity lifecycle callbacks. It also keeps a running count of started activities,
 * which rises on start and falls on stop, so zero after a stop means no activity is visible.
 */
package com.meltatec.red.utlis.WindowUtils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

class ApplicationLifecycle : Application.ActivityLifecycleCallbacks {
    /**
     * Activities started but not yet stopped: A starts (1), B starts (2), A stops (1), B stops
     * (0). It is only written to the log.
     */
    private var started = 0
    override fun onActivityPaused(activity: Activity) {
        Log.e("MyApplication", "$activity" + "MyApplication的onActivityPaused暂停！！！")
    }

    override fun onActivityResumed(activity: Activity) {
        Log.e("MyApplication", "$activity" + "MyApplication的onActivityResumed可见！！！")
    }

    override fun onActivityStarted(activity: Activity) {
        // Going from 0 to 1 here marks the app returning to the foreground.
        started++
        Log.e("MyApplication", "$activity" + "MyApplication的onActivityStarted应用在前台了！！！看看start的值：" + started)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.e("MyApplication", "$activity" + "MyApplication的onActivityDestroyed结束！！！")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.e("MyApplication", "$activity" + "MyApplication的onActivitySaveInstanceState保存实例状态！！！")
    }

    override fun onActivityStopped(activity: Activity) {
        // Reaching 0 here marks the app moving to the background.
        started--
        Log.e("MyApplication", "$activity" + "MyApplication的onActivityStopped应用在后台了！！！看看start的值：" + started)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.e("MyApplication", "$activity" + "MyApplication的onActivityCreated应用开始创建了！！！")
    }
}
