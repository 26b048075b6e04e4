/*
 * Decides whether the installed app is older than the version the update server publishes and, if
 * so, shows an upgrade dialog. checkUpgrade fetches the latest and minimum version numbers and
 * stores them together with the check time. It then makes the same decision that upgradeOnline
 * later repeats from the stored values without a network call. A version below the minimum gets a
 * dialog with no later button; a version only below the latest gets one unless the user chose
 * later within the past day. Both paths go through cmpVersion and showDialog, and the dialog
 * buttons lead to upgradeNow or upgradeLater, which rely on mContext and dialog being set earlier.
 */
package com.meltatec.red.utlis

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper

import java.util.ArrayList
import java.util.Date

class UpgradeUtils {
    /**
     * Set by both checkUpgrade and upgradeOnline and read by upgradeNow, so a dialog button only
     * works after one of them has run.
     */
    private var mContext: Context? = null
    private var dialog: Dialog? = null
    /**
     * Minimum gap between server checks in milliseconds: 300,000, five minutes.
     */
    private val checkTime = 5*60*1000
    /**
     * How long a later choice silences the optional dialog: 86,400,000 ms, one day. Local vals
     * named laterTime in both check methods shadow it, which is why they reach it through a
     * qualified reference.
     */
    private val laterTime = 24*60*60*1000
    /**
     * Keeps a second checkUpgrade from starting while a request is pending; every observer
     * callback below clears it again.
     */
    private var isUpgradeChecking = false

    @SuppressLint("CheckResult")
    fun checkUpgrade(context: Context) {
        // 先判断是否超过 检查更新的限制时间
        val lastTime = SPStaticUtils.getString(CommonVar.UPGRADE_CHECK, "0")
        val nowTime = Date().time
        // With the stored default of "0" the difference is the whole epoch time, so a first check
        // always goes ahead; a stored value that isn't a number makes toLong throw.
        if (nowTime - lastTime.toLong() <= checkTime) {
            return
        }
        if (isUpgradeChecking) {
            return
        }
        isUpgradeChecking = true

        this.mContext = context
        val urlStr = HttpsManager.UPGRADE_HOST + "/api/platform/version?releasePlatformType=1"
        HttpsManager.photo = 1
        // The context must be a BaseActivity, because its compositeDisposable is taken here; any
        // other context throws a ClassCastException.
        HttpsManager.getInstance().apiService.checkUpgrade(urlStr, SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
                .compose(RxHelper.observableIO2Main(mContext)).subscribe(object : BaseObserver<BaseModels<Any>>((mContext as BaseActivity).compositeDisposable) {
                    override fun onBaseNext(data: BaseModels<Any>) {
                        isUpgradeChecking = false
                        // 存储检查时间
                        val time = Date().time
                        // The time is stored before the response code is looked at, so a non-200
                        // reply also postpones the next check by five minutes.
                        SPStaticUtils.put(CommonVar.UPGRADE_CHECK, time.toString())
                        if (200 == data.code) {
                            val resMap = data.datas
                            // Only a JSON object parsed into a map is read; any other shape of
                            // datas leaves the stored versions unchanged and shows nothing.
                            if (resMap is LinkedTreeMap<*, *>) {
                                val res: LinkedTreeMap<String, String> = resMap as LinkedTreeMap<String, String>

                                // A missing field becomes "0", which no real version compares
                                // below, so a missing field by itself never triggers a dialog.
                                val newVersion = res["versionNumber"] ?: "0"
                                val miniVersion = res["minVersionNumber"] ?: "0"
                                // kept for the screens' own check, upgradeOnline
                                SPStaticUtils.put(CommonVar.NEW_VERSION, newVersion)
                                SPStaticUtils.put(CommonVar.MINI_VERSION, miniVersion)
                                // 如果需要更新
                                if (cmpVersion(currentVersion(), newVersion) < 0) {
                                    SPStaticUtils.put(CommonVar.CHECK_IS_UPGRADE, "1")
                                    // 强制更新
                                    if (cmpVersion(currentVersion(), miniVersion) < 0) {
                                        showDialog(context, true)
                                        // Resetting the check time to "0" lets the very next
                                        // checkUpgrade reach the server again instead of waiting
                                        // five minutes.
                                        SPStaticUtils.put(CommonVar.UPGRADE_CHECK, "0")
                                    } else {
                                        // 根据 稍后更新时间 判断是否弹出提示
                                        val laterTime = SPStaticUtils.getString(CommonVar.UPGRADE_LATER, "0")
                                        val nTime = Date().time
                                        // Example: a later choice made 25 hours ago gives
                                        // 90,000,000 ms, which is above 86,400,000, so the
                                        // optional dialog shows again.
                                        if (nTime - laterTime.toLong() > this@UpgradeUtils.laterTime) {
                                            showDialog(context, false)
                                        }
                                    }
                                }
                            }
                        } else {
                            HttpsManager.photo = 0
                        }
                    }

                    override fun onBaseError(message: String) {
                        isUpgradeChecking = false
                        HttpsManager.photo = 0
                    }

                    override fun onError(e: Throwable) {
                        isUpgradeChecking = false
                        HttpsManager.photo = 0
                    }

                    override fun onException(reason: BaseObserver.ExceptionReason) {
                        isUpgradeChecking = false
                        HttpsManager.photo = 0
                    }
                })
    }

    // 根据已存储的版本信息判断是否弹出更新提示
    fun upgradeOnline(context: Context){
        mContext = context
        // 强制更新 和 普通更新 分别处理

        // 先判断是否有新的版本，生成一个弹窗
        val newVersion = SPStaticUtils.getString(CommonVar.NEW_VERSION)
        val miniVersion = SPStaticUtils.getString(CommonVar.MINI_VERSION)
        // 如果需要更新
        if (cmpVersion(currentVersion(), newVersion) < 0) {
            // 强制更新
            if (cmpVersion(currentVersion(), miniVersion) < 0) {
                showDialog(context, true)
                SPStaticUtils.put(CommonVar.UPGRADE_CHECK, "0")
            } else {
                // 根据 稍后更新时间 判断是否弹出提示
                val laterTime = SPStaticUtils.getString(CommonVar.UPGRADE_LATER, "0")
                val nTime = Date().time
                if (nTime - laterTime.toLong() > this.laterTime) {
                    showDialog(context, false)
                }
            }
        }
    }

    private fun showDialog(context: Context, isForce: Boolean) {
        // Only one dialog shows at a time: while one is still visible, later calls return without
        // replacing it.
        if (null != dialog) {
            if (dialog!!.isShowing) return
        }
        val inflate: View = LayoutInflater.from(context).inflate(R.layout.upgrade_view, null)
        dialog = Dialog(context, R.style.DialogTheme)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setContentView(inflate)
        // Returning true for the back key consumes it, so together with the outside-touch setting
        // the dialog closes only through its buttons.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        val mUpgrade = inflate.findViewById<View>(R.id.upgrade_now)
        val mLater = inflate.findViewById<View>(R.id.upgrade_later)
        val mImg = inflate.findViewById<View>(R.id.upgrade_img) as ImageView
        val mBg = inflate.findViewById<View>(R.id.upgrade_bg)
        val requestOptions = RequestOptions()
                .transform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(8)))
        Glide.with(context).load(R.drawable.update_bg).apply(requestOptions).into(mImg)

        // upgradeNow never dismisses a forced dialog, so it stays up after the store opens.
        mUpgrade.setOnClickListener { upgradeNow(isForce) }
        mLater.setOnClickListener { upgradeLater() }
        // Forced mode hides the later button and sets the background to 308 dp.
        if (isForce) {
            mLater.visibility = View.GONE
            val layoutParams = mBg.layoutParams
            layoutParams.height = SizeUtils.dp2px(308f)
            mBg.layoutParams = layoutParams
        }

        // Zeroing the decor padding and using WRAP_CONTENT width lets the layout's own size set
        // the dialog width, centered on screen.
        val window = dialog!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        dialog!!.show()
    }

    private fun upgradeNow(isForce: Boolean) {
        // For an optional update, the dialog closes and the later time is recorded first, so
        // returning from the store does not prompt again for a day.
        if (!isForce) {
            this.upgradeLater()
        }
        try {
            // Opens this package's store page through the market scheme; if no app handles it,
            // startActivity throws and the toast asks the user to update by hand. NEW_TASK allows
            // starting from a context that isn't an Activity.
            val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext!!.packageName))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext!!.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("您尚未安装任何市场，请手动到应用市场下载最新版本", 0)
        }
    }

    private fun upgradeLater() {
        // Assumes dialog is set, which holds because only the dialog's buttons call this.
        dialog!!.dismiss()
        SPStaticUtils.put(CommonVar.UPGRADE_LATER, Date().time.toString())
        // Clears the flag that checkUpgrade sets to "1" when a newer version exists.
        SPStaticUtils.put(CommonVar.CHECK_IS_UPGRADE, "0")
    }

    /**
     * 版本号比较
     * @param v1 本地版本
     * @param v2 新版版本
     * 版本号以 . 分割，如：1.18.1.20210714
     * 1.18.1.20210714与1.18.1.20210714进行比较，返回 0
     * 1.18.1.20210714与1.18.1.20210712进行比较，返回 1
     * 1.18.1.20210714与1.18.1.20210714.122进行比较，返回 -1
     * 版本号比较（先根据预设分隔符进行拆分，然后把拆分的字符串先转成数字，相同位数进行比较）
     */
    @ExperimentalUnsignedTypes
    @SuppressLint("DefaultLocale")
    fun cmpVersion(v1: String, v2: String): Int{
        // -debug 版无法处理，去掉 -debug
        val s1 = v1.substringBefore("-debug")
        val s2 = v2.substringBefore("-debug")
        // 转换string
        val vString1 = ArrayList<String>(s1.split("."))
        if (vString1.size==0) { return -1 }
        val vString2 = ArrayList<String>(s2.split("."))
        if (vString2.size==0) {
            return 1
        }
        // 保持相同位数
        if (vString1.size>vString2.size) {
            val i = vString1.size - vString2.size
            if (i>=0) { for (a in 0 until i) { vString2.add("0") } }
        } else if (vString1.size<vString2.size) {
            val i = vString2.size - vString1.size
            if (i>=0) { for (a in 0 until i) { vString1.add("0") } }
        }
        // 循环比较
        for ((i, value) in vString1.withIndex()) {
            // Parts are compared as unsigned numbers, not as text, so "1.10" is newer than "1.9".
            // A part that isn't a plain non-negative integer, such as "2b" or an empty string,
            // makes toUInt throw.
            val compare = value.toUInt().compareTo(vString2[i].toUInt())
            if (compare!=0) { return compare }
        }
        return 0
    }

    fun currentVersion(): String {
        return AppUtils.getAppVersionName()
    }
}
