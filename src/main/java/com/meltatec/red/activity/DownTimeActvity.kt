/*
 * Shows a notice whose times come from intent extras and, on confirmation, logs the user out.
 * initView copies the known extras into fields, wires okBtn, then fills the text using either the
 * Chinese or the English time values. The OK handler removes the JPush alias, clears notifications
 * and stops push. Unless LoginActivity is already in front, it then wipes the login and web state
 * and opens LoginActivity. The back key closes every activity instead of returning.
 */
package com.meltatec.red.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.service.TagAliasOperatorHelper
import com.meltatec.red.utlis.ActivityManages
import com.meltatec.red.utlis.AppUtils
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.tencent.smtt.sdk.WebStorage

import java.util.Random

class DownTimeActvity:BaseActivity() {
    /**
     * These are filled in initView from extras of the same name; absent extras leave them empty,
     * so the notice shows blank times.
     */
    var date:String=""
    var entimes:String=""
    var endate:String=""
    var error:String = "未知错误"

    var times:String=""
    override fun setLayoutId(): Int {
        return R.layout.activity_down_time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //更改状态栏颜色
        window.statusBarColor = Color.WHITE
        // The light-status-bar flag exists only from API 23, so older devices get just the white
        // bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

             /*
            6.0 及以上状态栏使用深色图标
            */
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Assigning this flag replaces every other system UI flag set on the decor view.
            decorView.systemUiVisibility = option
        }
    }

    override fun initView() {
        if(intent!=null && intent.extras!=null){
            val extras = intent.extras
            // Only keys actually present are read, but the non-null assertion throws if one of
            // these keys holds null or a non-String value, since getString returns null then.
            val iterator = extras!!.keySet().iterator();
            while (iterator.hasNext()) {
                val key = iterator.next()
                when (key) {
                    "date" -> {
                        date= extras.getString("date")!!
                    }
                    "times" -> {
                        times= extras.getString("times")!!
                    }
                    "error" -> {
                        error= extras.getString("error")!!
                    }
                    "entimes" -> {
                        entimes= extras.getString("entimes")!!
                    }
                    "endate" -> {
                        endate= extras.getString("endate")!!
                    }
                }
            }
        }

        findViewById<Button>(R.id.okBtn).setOnClickListener( object :View.OnClickListener{
            override fun onClick(view: View?) {
                //移除别名操作

                var bean:TagAliasOperatorHelper.TagAliasBean= TagAliasOperatorHelper.TagAliasBean()
                bean.isAliasAction = true

                // A random int, which may be negative, tags this delete request for
                // TagAliasOperatorHelper.
                var sequence:Int = Random().nextInt()

                // 清除别名操作
                bean.action = TagAliasOperatorHelper.ACTION_DELETE
                // The alias to remove is the stored user id.
                bean.alias =  SPStaticUtils.getString(CommonVar.USER_ID)

                // 匹配增加序列号参数
                TagAliasOperatorHelper.getInstance().handleAction(this@DownTimeActvity, sequence, bean)


                JPushInterface.clearAllNotifications(this@DownTimeActvity)
                JPushInterface.stopPush(this@DownTimeActvity)
                // The check goes by the fully qualified class name string; if the login screen is
                // in front, the handler stops after stopping push and keeps the stored login
                // state.
                if (AppUtils.isActivityForeground(this@DownTimeActvity,"com.meltatec.red.activity.LoginActivity")){
                   return
                }
                // Login state, the loginmodel mode, the stored web URL, both URL cache entries and
                // all web storage are reset before navigating, so the login screen starts from a
                // logged-out state.
                SPStaticUtils.put(CommonVar.IS_LOGIN,false)
                HttpsManager.loginmodel="home"
                SPStaticUtils.put(CommonVar.WEB_URL,"")
                SPStaticUtils.put(CommonVar.SAVE_URL_CACHE,"")
                SPStaticUtils.put(CommonVar.SAVE_URL_CACHE_VALUE,"")
                WebStorage.getInstance().deleteAllData()
                // Older activities are finished before LoginActivity is launched, leaving this
                // screen and then login as the only ones.
                ActivityManages.getAppManager().finishAllActivitiesExceptNewest()
                IntentUtils.skipActivity(this@DownTimeActvity,LoginActivity::class.java)
            }

        })

        // An empty or "system" value follows the device language, while "chinese" and "english"
        // force a variant; any other stored value matches no branch and leaves both texts unset.
        var selected=SPStaticUtils.getString("morelang")
        when(selected) {
            "", "system" -> {
                if (LanguageUtils.getLanguage(this).contains("zh")) {
                    // Both variants share the same string resources and differ only in the time
                    // values; for example times "2" yields contentOne + "<b>2 </b>" + contentTwo,
                    // and the English form puts a space before entimes.
                    findViewById<TextView>(R.id.contentTv).setText(Html.fromHtml(resources.getString(R.string.system_contentOne)  + "<b>" + times + " </b>" + resources.getString(R.string.system_contentTwo)))
                    findViewById<TextView>(R.id.timeTv).setText(date)
                }else{
                    findViewById<TextView>(R.id.contentTv).setText(Html.fromHtml(resources.getString(R.string.system_contentOne) + "<b> " + entimes + " </b>" + resources.getString(R.string.system_contentTwo)))
                    findViewById<TextView>(R.id.timeTv).setText( endate)
                }
            }
            "chinese" -> {
                findViewById<TextView>(R.id.contentTv).setText(Html.fromHtml(resources.getString(R.string.system_contentOne)  + "<b>" + times + " </b>" + resources.getString(R.string.system_contentTwo)))
                findViewById<TextView>(R.id.timeTv).setText(date)
            }
            "english" -> {
                findViewById<TextView>(R.id.contentTv).setText(Html.fromHtml(resources.getString(R.string.system_contentOne) + "<b> " + entimes + " </b>" + resources.getString(R.string.system_contentTwo)))
                findViewById<TextView>(R.id.timeTv).setText(endate)
            }
        }
    }

    override fun initData() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and every activity is finished, so the notice cannot be dismissed just
        // by going back.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //返回键不返回上一页，直接关闭所有页面
            ActivityManages.getAppManager().finishAllActivity()
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

}
