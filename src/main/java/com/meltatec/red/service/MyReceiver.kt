/*
 * Receives JPush broadcasts and branches on the intent action. A delivered notification raises a
 * process-wide unread count, passes it to BadgeUtils.setCount, and posts the notification title on
 * the default EventBus. Opening a notification lowers the count and launches WebViewActivity on a
 * message-page URL built from values saved in SPStaticUtils. Registration and custom-message
 * actions, like any other action, are only logged. The count lives in the companion object, so
 * every receiver instance shares it and it starts again at zero when the process restarts.
 */
package com.meltatec.red.service

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder

import cn.jpush.android.helper.Logger

import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.BadgeUtils
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.GsonUtils
import com.meltatec.red.utlis.SPStaticUtils

import org.greenrobot.eventbus.EventBus

class MyReceiver : BroadcastReceiver() {
    private val TAG = "MyReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        var uri = intent.data
        val bundle = intent.extras
        Logger.d(TAG, "onReceive - " + intent.action + ", extras: " )
        if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
            Logger.d(TAG, "JPush 用户注册成功")
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
            Logger.d(TAG, "接受到推送下来的自定义消息")
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
            Logger.d(TAG, "接受到推送下来的通知")
            receivingNotification(context, bundle)
            count++
            BadgeUtils.setCount(count, context);
            // The title defaults to an empty string when the extra is absent, so subscribers
            // always receive a String event.
            EventBus.getDefault().post(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", ""))
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            // The guard keeps count from going below zero when more notifications are opened than
            // were counted, e.g. after a process restart has reset it to 0.
            if (count > 0) count--
            BadgeUtils.setCount(count, context);
            Logger.d(TAG, "用户点击打开了通知")
            var jsonObject = GsonUtils.toJsonObject(bundle.getString("cn.jpush.android.EXTRA"))
            val spannableStringBuilder: SpannableStringBuilder = SpannableStringBuilder()
            // Builds
            // MESSAGE_HOST_URL?access_token=…&refresh_token=…&login_name=…&login_type=…&name=…&user_id=…&app_id=app_mpm_android&hideHeader=1&lang=zh_CN,
            // with each value appended exactly as SPStaticUtils returns it.
            spannableStringBuilder.append(HttpsManager.MESSAGE_HOST_URL)
            spannableStringBuilder.append("?access_token=")
            spannableStringBuilder.append(SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
            spannableStringBuilder.append("&refresh_token=")
            spannableStringBuilder.append(SPStaticUtils.getString(CommonVar.REFRESH_TOKEN))
            spannableStringBuilder.append("&login_name=")
            spannableStringBuilder.append(SPStaticUtils.getString(CommonVar.USER_NAME))
            spannableStringBuilder.append("&login_type=")
            spannableStringBuilder.append(SPStaticUtils.getString(CommonVar.LOGIN_TYPE))
            spannableStringBuilder.append("&name=")
            spannableStringBuilder.append(SPStaticUtils.getString(CommonVar.VERSION_NAME))
            spannableStringBuilder.append("&user_id=")
            spannableStringBuilder.append(SPStaticUtils.getString(CommonVar.USER_ID))
            spannableStringBuilder.append("&app_id=app_mpm_android")
            spannableStringBuilder.append("&hideHeader=1")
            spannableStringBuilder.append("&lang=zh_CN")
            val intent = Intent(context, WebViewActivity::class.java)
            // Android rejects startActivity from a non-Activity Context such as a receiver's
            // unless this flag is set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The full page address travels under the webUrl extra key.
            intent.putExtra("webUrl", spannableStringBuilder.toString())
            context.startActivity(intent)
        } else {
            Logger.d(TAG, "Unhandled intent - " + intent.action)
        }
    }

    private fun openNotification(context: Context, bundle: Bundle) {
    }

    companion object {
        /**
         * Only onReceive changes the count in this class, and Android calls it on the main thread,
         * so these increments and decrements do not race each other.
         */
        var count: Int = 0
    }

    // 打印所有的 intent extra 数据
    private fun receivingNotification(context: Context, bundle: Bundle) {
        // A key missing from the extras is logged as null.
        val title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        Logger.d(TAG, " title : $title")
        val message = bundle.getString("cn.jpush.android.ALERT")
        Logger.d(TAG, "message : " + message)

        // The extra is logged as the raw string the push carried, without parsing.
        val extras = bundle.getString("cn.jpush.android.EXTRA")
        Logger.d(TAG, "extras : " + extras)

    }

    /**
     * 检测本应用是否有正在运行的任务（基础或顶部 Activity 属于本应用）。
     */
    private fun getCurrentTask(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Checks at most 50 tasks and returns true at the first one whose base or top activity
        // belongs to this package.
        val taskList = am.getRunningTasks(50)
        for (info in taskList) {
            if (info.baseActivity.packageName == context.packageName || info.topActivity
                            .packageName == context.packageName) {
                return true
            }
        }
        return false
    }

}
