/*
 * Handles a tap on a push notification, then always finishes itself. handleOpenClick takes the
 * payload from the intent data URI, or else from the "JMessageExtra" extra, and parses its JSON
 * fields. It shows those fields in a plain TextView and reports the open to JPush. It then routes
 * by the extras string: an http value opens WebViewActivity with the token and user id appended,
 * and anything else opens HomeActivity or NoLayoutActivity. getCurrentTask decides whether a task
 * of this app is already running, which controls whether HomeActivity must be started underneath.
 */
package com.meltatec.red.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.jpush.android.api.JPushInterface

import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.json.JSONException
import org.json.JSONObject

class OpenClickActivity:AppCompatActivity() {
    private val TAG = "OpenClickActivity"
    /**
     * These are keys in the notification JSON payload read by handleOpenClick.
     */
    private val KEY_MSGID = "msg_id"
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"

    private var mTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTextView = TextView(this)
        setContentView(mTextView)
        handleOpenClick()
    }

    private fun handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知")

        //消息内容
        var msgContent:String? = null

        //获取目标 Activity 数据
        var intent=intent

        //获取地址消息
        var url=intent.data
        // The data URI takes priority; the extra is read only when the URI is missing or gives an
        // empty string.
        if (url != null) {
            msgContent =url.toString()
        }


        if(TextUtils.isEmpty(msgContent) && intent.extras!=null){
            msgContent =intent.extras!!.getString("JMessageExtra")
        }




        Log.w(TAG, "msg content is $msgContent")
        // Without a payload the activity finishes at once and starts nothing.
        if (TextUtils.isEmpty(msgContent)) {
            finish()
            return
        }

        try {
            val jsonObject:JSONObject = JSONObject(msgContent)
            val msgId = jsonObject.optString(KEY_MSGID)
            // optInt gives 0 when the key is missing or not numeric, which getPushSDKName maps to
            // "jpush".
            val whichPushSDK = jsonObject.optInt(KEY_WHICH_PUSH_SDK).toByte()
            val title = jsonObject.optString(KEY_TITLE)
            val contentStr = jsonObject.optString(KEY_CONTENT)
            val extras = jsonObject.optString(KEY_EXTRAS)

            val sb = StringBuilder()
            sb.append("msgId:").append(msgId).append("\n");

            sb.append("title:").append(title).append("\n");
            sb.append("content:").append(contentStr).append("\n");
            sb.append("extras:").append(extras).append("\n");
            sb.append("platform:").append(getPushSDKName(whichPushSDK))
            mTextView!!.text = sb.toString()

            //上报点击事件
            JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK)


            //处理 extras
            if (extras.startsWith("http")){
                // The parameters are joined with "&", so an extras value such as X?id=1 becomes
                // X?id=1&access_token=<token>&user_id=<id>&closeWb=1&hideHeader=1.
                var intent= Intent(this, WebViewActivity::class.java)
                intent.putExtra("webUrl",StringBuilder(extras).append("&access_token=").append(SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)).append("&user_id=").append(SPStaticUtils.getString(CommonVar.USER_ID)).append("&closeWb=1").append("&hideHeader=1").toString())

                // When no task of this app runs, HomeActivity is started beneath the web page, so
                // back leads home; startActivities puts the last intent on top.
                if(!getCurrentTask(this)){
                    //建立返回栈
                    var intent1= Intent(this, HomeActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivities(arrayOf(intent1,intent))
                }else{
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }else {
                // Other extras open HomeActivity on a cold start, or NoLayoutActivity when the app
                // is already running.
                if(!getCurrentTask(this)){
                    var intent1= Intent(this, HomeActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivities(arrayOf(intent1))
                }else{
                    var intent1= Intent(this, NoLayoutActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent1)
                }
            }




            // Finishing after the launch keeps this activity out of the back stack; a JSON parse
            // error finishes it too.
            finish()
        } catch (e:JSONException) {
            Log.w(TAG, "parse notification error")
            finish()
        }

    }

    /**
     * Scans up to 50 running tasks and returns true if any task's base or top activity belongs to
     * this package; from API 21 getRunningTasks returns only the caller's own tasks.
     */
    private fun getCurrentTask(context: Context):Boolean {
        //得到ActivityManager
        var activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //得到正在运行的任务列表
        var forList=activityManager!!.getRunningTasks(50)
        for( info in forList) {
            //根Activity 或栈顶Activity 属于本应用
            if (info.baseActivity.packageName == context.packageName || info.topActivity.packageName == context.packageName) {
                return true
            }
        }

        return false
    }

    /**
     * Codes with no branch, such as 6 or 7, keep the default "jpush"; for example 8 gives "fcm".
     */
    private fun getPushSDKName(whichPushSDK: Byte): String {
        var name = "jpush"
        when(whichPushSDK) {
            0.toByte() -> name = "jpush"
            1.toByte() -> name = "xiaomi"
            2.toByte() -> name = "huawei"
            3.toByte() -> name = "meizu"
            4.toByte() -> name = "oppo"
            5.toByte() -> name = "vivo"
            8.toByte() -> name = "fcm"
        }
        return name
    }
}
