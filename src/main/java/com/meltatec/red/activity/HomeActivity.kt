/*
 * Hosts a three-tab screen in which a bottom navigation bar and a swipeable pager are kept in
 * step, each tab backed by a fragment held in BottomAdapter. Tab taps and onResume refresh the
 * visible fragment, with each tab refreshed at most once per three seconds on taps, and EventBus
 * sticky events deliver refresh strings and third-party launch requests. On each resume and each
 * tab tap, a background thread polls a config host for maintenance status; when a shutdown is
 * flagged, it opens DownTimeActvity and finishes the app's activities. The activity also registers
 * network and upgrade receivers, applies organization and language switches, and draws an unread
 * badge. The Static companion offers a blocking maintenance check and a config-center sync that
 * caches per-app settings through SPStaticUtils.
 */
package com.meltatec.red.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.broadcast.NetBroadcastReceiver
import com.meltatec.red.event.ThirdSelectEvent
import com.meltatec.red.fragment.HomeFragment
import com.meltatec.red.fragment.MessageFragment
import com.meltatec.red.fragment.MineFragment
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.ActivityManages
import com.meltatec.red.utlis.AnimUtil
import com.meltatec.red.utlis.BottomAdapter
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.GsonUtils
import com.meltatec.red.utlis.I18NUtils
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.LogMpmUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.UpgradeUtils
import com.meltatec.red.view.CustomScrollViewPager

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Pages are indexed 0 message, 1 home, 2 mine throughout. Menu items, pager positions and adapter
 * indices must keep that order, because every refresh path casts the fragment it gets by index.
 */
class HomeActivity :  BaseActivity() {
    /**
     * Both receivers are created in setBreoadcast, called from initView, and unregistered in
     * onDestroy.
     */
    private var receiver: NetBroadcastReceiver? = null
    private var upgradeReceiver: BroadcastReceiver? = null
    private var selectPosition: Int = 1
    private var pushType: String = "0"
    private lateinit var bottomAdapter : BottomAdapter
    /**
     * isRefresh0 and isRefresh2 are first-tap flags for the message and mine tabs. Until a flag is
     * 1, a tap only switches the page, so the first tap on each of those tabs never refreshes.
     */
    private var isRefresh0: Int = 0
    private var isRefresh2: Int = 0
    /**
     * Millisecond timestamps of the last tap-driven refresh of each tab, compared with the clock
     * to allow one refresh per 3000 ms. Because they start at 0, the first eligible tap always
     * refreshes.
     */
    private var recentNow0: Long = 0L
    private var recentNow1: Long = 0L
    private var recentNow2: Long = 0L
    private val REQUEST_QR_CODE = 1
    var refreshIdentifier: String = ""

    override fun onResume() {
        super.onResume()
        // Starts the maintenance poll on its own thread without waiting, so the refresh below runs
        // before the poll's result is known.
        checkDowmTimeHome(bundle)
        navigationbarLanguage()
        // Refreshes whichever tab the bar marks as checked; the else-if chain runs at most one
        // branch.
        if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0).isChecked){
            val messge=bottomAdapter.getItem(0) as MessageFragment
            messge.refreshMessage()
        }else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1).isChecked){
            val home=bottomAdapter.getItem(1) as HomeFragment
            home.refreshHome()
        }else  if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2).isChecked){
            val mine=bottomAdapter.getItem(2) as MineFragment
            mine.refreshMine()
        }
      // Runs after the refresh, so an organization switch can reload all three web views and may
      // restart the app for a new language.
      switchOrgLang()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed on entry.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }
     override fun initView() {
         // Registering replays any sticky String or ThirdSelectEvent already posted to the
         // @Subscribe methods below.
         EventBus.getDefault().register(this)
         HttpsManager.loginmodel="home"
        // A null tint list lets the menu icons draw in their own colors instead of the theme tint.
        findViewById<BottomNavigationView>(R.id.bottomNaView).itemIconTintList = null
        findViewById<BottomNavigationView>(R.id.bottomNaView).setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // Every tab tap re-runs the maintenance poll before switching pages.
                checkDowmTimeHome(bundle)
                val recentNow = System.currentTimeMillis()
                when (menuItem.itemId) {
                    R.id.item_message -> {
                        findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = 0
                        // Example: the first message tap sets the flag and returns. A tap at 10000
                        // ms, with recentNow0 still 0, refreshes and stores 10000. A tap at 12000
                        // ms is only 2000 ms later and does not refresh.
                        if (isRefresh0 == 1) {
                            if ((recentNow - recentNow0) > 3000) {
                                val messge=bottomAdapter.getItem(0) as MessageFragment
                                messge.refreshMessage()
                                recentNow0 = recentNow
                            }
                        } else {
                            isRefresh0 = 1
                            return true
                        }
                    }
                    R.id.item_home -> {
                        findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(1)
                        // Home has no first-tap flag, so its first selection always refreshes,
                        // since recentNow1 starts at 0.
                        if ((recentNow - recentNow1) > 3000) {
                            val home=bottomAdapter.getItem(1) as HomeFragment
                            home.refreshHome()
                            recentNow1 = recentNow
                        }
                    }
                    R.id.item_mine -> {
                        findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(2)
                        if (isRefresh2 == 1) {
                            if ((recentNow - recentNow2) > 3000) {
                                val mine=bottomAdapter.getItem(2) as MineFragment
                                mine.refreshMine()
                                recentNow2 = recentNow
                            }
                        } else {
                            isRefresh2 = 1
                            return true
                        }

                    }
                    else -> {
                      // Returning false for an unknown id leaves the current highlight; returning
                      // true marks the tapped item as selected.
                      return false
                    }
                }
                return true
            }

        })
            // Attaches the unread badge to the message item; tvBadgeNumber can be used only after
            // this runs.
            setBadge()

         // Creates bottomAdapter; every later getItem or fragments access in this class depends on
         // this having run.
         setUpViewPager(findViewById<CustomScrollViewPager>(R.id.viewPager))
        setBreoadcast()
        findViewById<CustomScrollViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the bar's checked item, which onResume and setbundle read, matched to the
                // page reached by swiping.
                findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(position).isChecked = true
                selectPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
         // With three pages, a limit of 3 keeps every page retained once created, rather than
         // destroying off-screen pages.
         findViewById<CustomScrollViewPager>(R.id.viewPager).offscreenPageLimit =3
         // "1" opens on the message tab; any other value opens on home.
         if (pushType=="1") {
             findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = 0
         }else  {
             findViewById<CustomScrollViewPager>(R.id.viewPager).setCurrentItem(1)
         }
        // A stored flag of "1" starts an online upgrade; checkUpgrade then runs in every case.
        if (SPStaticUtils.getString(CommonVar.CHECK_IS_UPGRADE)=="1") {
                 UpgradeUtils().upgradeOnline(this)
        }
        UpgradeUtils().checkUpgrade(this)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard skips unregistering when the activity is not a registered subscriber.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        // Pairs with the two registerReceiver calls in setBreoadcast.
        unregisterReceiver(receiver)
        unregisterReceiver(upgradeReceiver)
    }

    private fun switchOrgLang() {
        // Acts only after an organization was selected; both flags are reset at the end, so the
        // reload and language step run once per selection.
        if (HttpsManager.SELECT_ORGANIZATION_STATE == 1) {
            if (bottomAdapter.fragments != null) {
                // Jumps to the home page, then reloads each tab's web view from the address stored
                // for it.
                selectMessage(1)

                val messge=bottomAdapter.getItem(0) as MessageFragment
                messge.webViewReload(SPStaticUtils.getString(CommonVar.WAP_MESSAGE))
                val home=bottomAdapter.getItem(1) as HomeFragment
                home.webViewReload(SPStaticUtils.getString(CommonVar.WAP_HOME))

                val mine=bottomAdapter.getItem(2) as MineFragment
                mine.webViewReload(SPStaticUtils.getString(CommonVar.WAP_MY))
            }
            // Maps lang to a toSetLanguage index: "zh" gives 2, "en" gives 1, and "system", empty
            // or any other value give 0. The choice is recorded under "morelang".
            when (HttpsManager.lang) {
                "system" -> {
                    toSetLanguage(0)
                    navigationbarLanguage()
                    SPStaticUtils.put("morelang","system")
                }
                "" -> {
                    toSetLanguage(0)
                    navigationbarLanguage()
                    SPStaticUtils.put("morelang","system")
                }
                "zh" -> {
                    toSetLanguage(2)
                    navigationbarLanguage()
                    SPStaticUtils.put("morelang","chinese")
                }
                "en" -> {
                    toSetLanguage(1)
                    navigationbarLanguage()
                    SPStaticUtils.put("morelang","english")
                }
                else -> {
                    toSetLanguage(0)
                    navigationbarLanguage()
                    SPStaticUtils.put("morelang","system")
                }
            }
            HttpsManager.lang=""
            HttpsManager.SELECT_ORGANIZATION_STATE=0
        }

    }


    /**
     * Insertion order fixes the page indices: message 0, home 1, mine 2.
     */
    fun setUpViewPager(viewPager: ViewPager) {
        bottomAdapter = BottomAdapter (
            supportFragmentManager
        )
        bottomAdapter.addFragment(MessageFragment().newInstance(this))
        bottomAdapter.addFragment(HomeFragment().newInstance(this))
        bottomAdapter.addFragment(MineFragment().newInstance(this))
        viewPager.adapter = bottomAdapter
    }

    private fun homeRightCornner() {
    }


    private var backPressTime=0L
    /**
     * Back is consumed and sends the user to the launcher with a HOME intent, so this activity
     * stays in its task instead of finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
             true
        } else super.onKeyDown(keyCode, event)
    }

    private lateinit var tvBadgeNumber: TextView

    /**
     * The bar's first child is its menu view, and that view's first child is the message item. The
     * badge is inflated without attaching to menuView and is then added to that item.
     */
    fun setBadge() {
        val menuView =
            findViewById<BottomNavigationView>(R.id.bottomNaView).getChildAt(0) as BottomNavigationMenuView
        var bottomNavigationItemView =
            menuView.getChildAt(0) as BottomNavigationItemView
        val badge =
            LayoutInflater.from(this).inflate(R.layout.menu_badge_number, menuView, false)
        tvBadgeNumber = badge.findViewById(R.id.tv_msg_count) as TextView
        bottomNavigationItemView.addView(badge)
    }

    /**
     * Example: 150 shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
     */
    fun setVisiBadge(number: Int) {
        if (number > 0) {
            if (number > 99) {
                tvBadgeNumber.text = "99+"
            } else {
                tvBadgeNumber.text = number.toString()
            }
            tvBadgeNumber.visibility = View.VISIBLE
        } else {
            tvBadgeNumber.visibility = View.GONE
        }
    }

    /**
     * Sticky String subscriber run on the main thread. EventBus dispatches by event type, so every
     * String posted here also reaches setbundle.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setRefreshMessage(mathJs: String) {
        // Forwards the string to the message fragment only once the adapter holds at least one
        // fragment.
        if (bottomAdapter.fragments != null) {
            if (bottomAdapter.fragments.size > 0) {
                val mf = bottomAdapter.fragments[0] as MessageFragment
                mf.setRefreshMessage(mathJs)
            }
        }
    }

    private var mPopupWindow: PopupWindow? = null
    /**
     * Fills the popup from the menu layout with a transparent, focusable, outside-dismissable
     * setup. It anchors the popup under the scan button shifted 100 px left and runs toggleBright
     * when the popup is dismissed.
     */
    private fun showPop() {
        mPopupWindow!!.contentView = LayoutInflater.from(this)
            .inflate(R.layout.menu, null)
        mPopupWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow!!.animationStyle = R.style.pop_add
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isTouchable = true
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.showAsDropDown(findViewById<Button>(R.id.scan), -100, 0)
        mPopupWindow!!.setOnDismissListener{
            toggleBright()
        }
    }

    /**
     * bright picks the direction of the next animation and is flipped when each run ends; bgAlpha
     * holds the last alpha applied.
     */
    var bright: Boolean = false
    var bgAlpha: Float = 1f
    private var animUtil: AnimUtil? = null

    /**
     * 动画的持续时间
     */
    val DURATION = 500L

    /**
     * 0.7是背景变得最暗的数值
     */
    val START_ALPHA = 0.7f

    /**
     * 1.0是正常值
     */
    val END_ALPHA = 1f

    var context: Context?=null

    /**
     * Progress runs from START_ALPHA to END_ALPHA. When bright is true, progress is applied
     * directly (0.7 up to 1); otherwise it is mirrored as 1.7 − progress (1 down to 0.7). Example:
     * progress 0.75 gives 0.75 when bright and 0.95 otherwise.
     */
    private fun toggleBright() { //三个参数分别为起始值 终点值  时间
        animUtil!!.setValueAnimator(START_ALPHA, END_ALPHA, DURATION)
        animUtil!!.addUpdateListener { progress ->
            // 此处监听亮度变化状态
            bgAlpha = if (bright) {
                progress
            } else {
                START_ALPHA + END_ALPHA - progress
            }
            backgroundAlpha(
                bgAlpha
            )
        }

        animUtil!!.addEndListner { // 在一次动画结束的时候，翻转状态
            bright = !bright
        }
        animUtil!!.startAnimator()
    }

    /**
     * The window alpha fades the whole window, and FLAG_DIM_BEHIND is added on every call.
     */
    private fun backgroundAlpha(bgAlphaf: Float) {
        val lp = window.attributes
        lp.alpha = bgAlphaf
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Forwards the network state only when exactly three fragments are present, so all three casts
     * match their positions.
     */
    fun isStateNet(state: Int) {
        if (bottomAdapter.fragments != null) {
            if (bottomAdapter.fragments.size == 3) {
                val messge=bottomAdapter.fragments[0] as MessageFragment
                messge.setNetWorkState(state)
                val home=bottomAdapter.fragments[1] as HomeFragment
                home.setNetWorkState(state)
                val mine=bottomAdapter.fragments[2] as MineFragment
                mine.setNetWorkState(state)
            }
        }
    }

    /**
     * Moves the pager, and onPageSelected then checks the matching bar item.
     */
    fun selectMessage(position:Int) {
        findViewById<CustomScrollViewPager>(R.id.viewPager).currentItem = position
    }

    /**
     * The first receiver listens for the three wifi and connectivity actions; the second listens
     * for the app's own upgrade-check action.
     */
    fun setBreoadcast() {
        receiver = NetBroadcastReceiver()
        val filter =
            IntentFilter()
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(receiver, filter)
        val upgradeFilter=IntentFilter()
        upgradeFilter.addAction(CommonVar.UPGRADE_CHECK_NOTIF)
        upgradeReceiver = UpgradeBroad()
        registerReceiver(upgradeReceiver,upgradeFilter)
    }

    /**
     * An inner class, so it can pass the enclosing activity to UpgradeUtils; each broadcast it
     * receives starts an online upgrade.
     */
    inner class UpgradeBroad : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
           UpgradeUtils().upgradeOnline(this@HomeActivity)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initData() {

    }


    //重启应用
    private fun toSetLanguage(index: Int) {
        val activity = this
        // Per switchOrgLang's mapping, 0 follows the system, 1 is English and 2 is Chinese. Only a
        // change sets the locale and restarts; the type is stored either way.
        val isSame = I18NUtils.isSameLanguage(activity, index)
        if (!isSame) { //不相同才设置
            I18NUtils.setLocale(activity,index)
            I18NUtils.putLanguageType(activity,index)
            I18NUtils.toRestartMainActvity(activity)
        }else{
            I18NUtils.putLanguageType(activity, index)
        }
    }

    //底部导航栏语言类型
    fun navigationbarLanguage(){
        // Only the home title is checked; once it is non-empty, all three titles are read from
        // storage and applied by menu position.
        if (SPStaticUtils.getString(CommonVar.Title_HOME)!="") {
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0).title =
                SPStaticUtils.getString(CommonVar.Title_MESSAGE)
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1).title =
                SPStaticUtils.getString(CommonVar.Title_HOME)
            findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2).title =
                SPStaticUtils.getString(CommonVar.Title_MY)
        }
    }

    /**
     * Shared by every checkDowmTimeHome call. The poll thread writes the four maintenance fields
     * into it before passing it to DownTimeActvity, so values from earlier polls persist in it.
     */
    private var bundle = Bundle()
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setbundle(bundle:String){
        // The parameter shadows the bundle field. Any non-empty String refreshes the checked tab,
        // as onResume does.
        if (bundle!="") {
            if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(0).isChecked){
                val messge=bottomAdapter.getItem(0) as MessageFragment
                messge.refreshMessage()
            }else if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(1).isChecked){
                val home=bottomAdapter.getItem(1) as HomeFragment
                home.refreshHome()
            }else  if (findViewById<BottomNavigationView>(R.id.bottomNaView).menu.getItem(2).isChecked){
                val mine=bottomAdapter.getItem(2) as MineFragment
                mine.refreshMine()
            }
        }

    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onThirdSelect(event: ThirdSelectEvent) {
        // The installed check uses HttpsManager.packageName; only the URL comes from the event.
        if (isApkInstalled(this, HttpsManager.packageName)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.url)))
        } else {
            // Otherwise opens that package's store page in the first installed store from
            // storePackage. If no listed store is installed, it passes null and lets the system
            // pick a handler.
            launchAppDetail(HttpsManager.packageName, storePackage.firstOrNull { isApkInstalled(this, it) })
        }
    }

    /**
     * A null or empty name returns false without a lookup, and NameNotFoundException also means
     * false. GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their data.
     */
    fun isApkInstalled(context: Context,packageName: String?): Boolean {
        var installed = false
        if (!TextUtils.isEmpty(packageName)) {
            try {
                context.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                installed = true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

        }
        return installed
    }

    /**
     * Builds a market details URI and restricts it to the given store when one is named. Any
     * failure, including no activity to handle the intent, is caught and printed.
     */
    fun launchAppDetail(appPkg: String, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) return

            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Searched in list order, so the earlier entry wins when several stores are installed.
     */
    private  val storePackage:List<String> = listOf(
        "com.xiaomi.market",
        "com.huawei.appmarket",
        "com.meizu.mstore",
        "com.oppo.market",
        "com.bbk.appstore",
        "com.android.vending",
        "com.wandoujia.phoenix2",
        "com.dragon.android.pandaspace",
        "com.pp.assistant",
        "com.sogou.androidtool",
        "com.sec.android.app.samsungapps",
        "com.lenovo.leos.appstore",
        "zte.com.market",
        "com.hiapk.marketpho",
        "com.yingyonghui.market",
        "com.mappn.gfan",
        "com.hiapk.marketpho",
        "cn.goapk.market",
        "com.yulong.android.coolmart",
        "com.coolapk.market",
        "com.gionee.aora.market",
        "com.tencent.android.qqdownloader",
        "com.qihoo.appstore",
        "com.baidu.appsearch"
    )

    /**
     * Runs blocking requests on a new thread. A status code of "1000" ends the check; any other
     * code fetches the maintenance page data. Any exception, including a null body, is logged and
     * ends the check.
     */
    fun checkDowmTimeHome(bundle: Bundle) {
        Thread {
            try {
                val resp = OkHttpClient().newCall(
                    Request.Builder().url(HttpsManager.CONFIG_HOST + "/api/fetch_all_configs?appName=maintain_status&env=prod").build()
                ).execute()
                val con = resp.body()!!.string()
                val code1 = GsonUtils.toJsonObject(con).getString("code")
                LogMpmUtils.i("停机校验状态码:$code1"
                )
                if (code1 == "1000") {

                }else{
                    try {
                        val resp = OkHttpClient().newCall(
                            Request.Builder().url(HttpsManager.CONFIG_HOST + "/api/fetch_all_app_address?appName=maintain_page&env="+HttpsManager.enV).build()
                        ).execute()
                        // Removes tabs and line breaks, then the \s regex strips all remaining
                        // whitespace, including spaces inside values, before parsing.
                        val data = resp.body()!!.string().replace("\r\n\t", "").replace("\t", "")
                            .replace("\r", "").replace("\n", "").replace("\r\n", "").replace("\\s".toRegex(), "")
                        LogMpmUtils.i("停机数据:$data")
                        // Each field lookup reparses the whole cleaned text.
                        val isupdate = GsonUtils.toJsonObject(data).getString("isupdate")
                        val times = GsonUtils.toJsonObject(data).getString("times")
                        val date = GsonUtils.toJsonObject(data).getString("date")
                        val entimes = GsonUtils.toJsonObject(data).getString("entimes")
                        val endate = GsonUtils.toJsonObject(data).getString("endate")
                        LogMpmUtils.i("停机数据:$code1$isupdate$times$date$entimes$endate")
                        // "yes" copies the four fields into the bundle, starts DownTimeActvity and
                        // finishes the managed activities; any other value sets checkdowntime to
                        // 0. Inside the lambda, this is the activity, and these steps run on the
                        // poll thread.
                        if (isupdate == "yes") {
                            bundle.putString("times", times)
                            bundle.putString("date", date)
                            bundle.putString("entimes", entimes)
                            bundle.putString("endate", endate)
                            IntentUtils.skipBundleActivity(this,DownTimeActvity::class.java,bundle)
                            ActivityManages.getAppManager().finishAllActivity()
                        }else{
                            HttpsManager.checkdowntime=0
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        LogMpmUtils.i("停机服务异常访问：$e")
                    }
                }

            }catch (e:Exception){
                e.printStackTrace()
                LogMpmUtils.i("停机服务异常访问：$e")
            }
        }.start()
    }

    /**
     * Companion functions here can be called without a HomeActivity instance.
     */
    class Static{
        companion object{
            /**
             * Makes the same two requests as checkDowmTimeHome but only records the outcome.
             * checkdowntime becomes 1 when isupdate is "yes" and 0 otherwise. It stays untouched
             * when the status is "1000" or a request fails, and spaces inside values are not
             * stripped.
             */
            fun checkDowmTime(bundle: Bundle) {
                val thread1: Thread = Thread {
                    try {
                        val resp = OkHttpClient().newCall(
                            Request.Builder().url(HttpsManager.CONFIG_HOST + "/api/fetch_all_configs?appName=maintain_status&env=prod").build()
                        ).execute()
                        val con = resp.body()!!.string()
                        val code1 = GsonUtils.toJsonObject(con).getString("code")
                        LogMpmUtils.i(
                            "停机校验状态码:$code1"
                        )
                        if (code1 == "1000") {

                        }else{
                            try {
                                val resp = OkHttpClient().newCall(
                                    Request.Builder().url(HttpsManager.CONFIG_HOST + "/api/fetch_all_app_address?appName=maintain_page&env="+HttpsManager.enV).build()
                                ).execute()
                                val data = resp.body()!!.string().replace("\r\n\t", "").replace("\t", "")
                                    .replace("\r", "").replace("\n", "").replace("\r\n", "")
                                LogMpmUtils.i("停机数据：$data")
                                val isupdate = GsonUtils.toJsonObject(data).getString("isupdate")
                                val times = GsonUtils.toJsonObject(data).getString("times")
                                val date = GsonUtils.toJsonObject(data).getString("date")
                                val entimes = GsonUtils.toJsonObject(data).getString("entimes")
                                val endate = GsonUtils.toJsonObject(data).getString("endate")
                                LogMpmUtils.i("停机数据：$code1$isupdate$times$date$entimes$endate")
                                if (isupdate == "yes") {
                                    bundle.putString("times", times)
                                    bundle.putString("date", date)
                                    bundle.putString("entimes", entimes)
                                    bundle.putString("endate", endate)

                                    HttpsManager.checkdowntime=1
                                }else{
                                    HttpsManager.checkdowntime=0
                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                                LogMpmUtils.i("停机服务异常访问：$e")
                            }
                        }

                    }catch (e:Exception){
                        e.printStackTrace()
                        LogMpmUtils.i("停机服务异常访问：$e")
                    }
                }
                thread1.start()
                // join makes the call synchronous: the caller waits until the requests finish or
                // fail, so checkdowntime and the bundle are settled when it returns.
                thread1.join()
            }

            /**
             * Syncs config-center data on a new thread. It clears cached app settings when
             * BASE_URL changed, compares the latest appconfig response with a stored snapshot, and
             * refetches per-app settings when they differ.
             */
            fun configCen(){
                Thread {
                    val appNames = arrayOf("noticeapp", "attendenceapp")
                    // WHAT_EN holds the BASE_URL of the last sync. A mismatch blanks every key
                    // listed under SUM_KEY plus the app name, clears both snapshots and resets
                    // enV.
                    if (SPStaticUtils.getString(CommonVar.WHAT_EN)!=HttpsManager.BASE_URL){
                        for(i in appNames.indices) {
                            HttpsManager.singleAppName=appNames[i]
                            val keys = SPStaticUtils.getString(CommonVar.SUM_KEY+HttpsManager.singleAppName)
                            // Example: a stored list of "noticeapp,attendenceapp" blanks both of
                            // those keys.
                            val keyArray = keys.split(",").toTypedArray()
                            for(j in 0 until keyArray.size) {
                                val key: String = keyArray[j]
                                LogMpmUtils.i("环境变化时配置中心的所有的单个key:$key")
                                SPStaticUtils.put(key, "")
                            }
                        }
                        SPStaticUtils.put("moreTimes", "")
                        SPStaticUtils.put("default", "")
                        HttpsManager.singleAppName=""
                        HttpsManager.enV=""
                    }
                    try {
                        val resp = OkHttpClient().newCall(
                            Request.Builder().url(HttpsManager.CONFIG_HOST + "/api/fetch_all_app_address?appName=appconfig&env="+HttpsManager.enV).build()
                        ).execute()
                        val data = resp.body()!!.string()
                        // On the first sync, default is empty, so the response becomes default and
                        // moreTimes is cleared; the two then differ and force the per-app fetch.
                        SPStaticUtils.put("moreTimes", data)
                        if (SPStaticUtils.getString("default") == "") {
                            SPStaticUtils.put("default", data)
                            SPStaticUtils.put("moreTimes", "")
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        LogMpmUtils.i("配置中心验证异常:$e")
                    }

                    val ivks: MutableList<String> = ArrayList()
                    // Differing snapshots refetch each app's settings; equal snapshots skip the
                    // network and just copy moreTimes into default.
                    if (SPStaticUtils.getString("default") != SPStaticUtils.getString("moreTimes")) {
                        for (i in appNames.indices) {
                            HttpsManager.singleAppName = appNames[i]
                            try {
                                val resp = OkHttpClient().newCall(
                                    Request.Builder().url(HttpsManager.CONFIG_HOST + "/api/fetch_all_app_address?appName="+HttpsManager.singleAppName+"&env="+HttpsManager.enV).build()
                                ).execute()
                                val data = resp.body()!!.string()
                                    .replace("\r\n\t", "")
                                    .replace("\t", "")
                                    .replace("\r", "")
                                    .replace("\n", "")
                                    .replace("\r\n", "")
                                    .replace("\\s".toRegex(), "").trim()
                                // Each response is stored, with whitespace stripped, under the app
                                // name; only apps whose request succeeded are added to ivks.
                                SPStaticUtils.put(HttpsManager.singleAppName, data)
                                ivks.add(HttpsManager.singleAppName)
                            }catch (e:Exception){
                                e.printStackTrace()
                                LogMpmUtils.i("配置中心访问异常：$e")
                            }
                            HttpsManager.singleAppName=""
                        }
                        // Example: if both succeed, the list becomes "noticeapp,attendenceapp"
                        // once the trailing comma is cut. It is stored under SUM_KEY plus each
                        // name, which the next environment change reads back. The size check keeps
                        // substring off an empty list.
                        if (ivks.size > 0) {
                            var keyarry=""
                            ivks.forEach{
                                keyarry+="$it" +","
                            }
                            keyarry = keyarry.substring(0, keyarry.length - 1)
                            ivks.forEach { SPStaticUtils.put(CommonVar.SUM_KEY + it, keyarry) }
                        }
                    }else{
                        SPStaticUtils.put("default", SPStaticUtils.getString("moreTimes"))
                    }
                    // Records the current BASE_URL, so the next call can detect an environment
                    // change.
                    SPStaticUtils.put(CommonVar.WHAT_EN,HttpsManager.BASE_URL)
                }.start()
            }
        }
    }

}
