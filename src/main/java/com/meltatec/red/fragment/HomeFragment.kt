/*
 * Shows the app's home page in an X5WebView and reacts to its load results, errors and long
 * presses. onActivityCreated picks the start URL from stored preferences and loads it. It then
 * installs a WebViewClient that shows or hides a no-network panel and swaps its icon for offline
 * or 404 pages. A long press on an image asks for storage permission and, once the user confirms,
 * hands the image URL to a saver on a background thread. webViewReload, setNetWorkState and
 * refreshHome let other code drive the page afterwards by looking up the same web view by id on
 * each call.
 */
package com.meltatec.red.fragment

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.meltatec.red.R
import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.NoticePermissionUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.WebviewSavePictureUtils
import com.meltatec.red.view.StateButton
import com.meltatec.red.view.X5WebView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class HomeFragment : Fragment() {
    /**
     * Home fragment.
     *
     * @param context 当前activity上下文
     */
    fun newInstance(context: AppCompatActivity): HomeFragment {
        // The context argument is never read, and each call returns a new fragment with no
        // arguments bundle.
        return HomeFragment()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This layout must contain the ids looked up later (webView, ll_not_network, tv_state,
        // stb_retry), because requireView().findViewById on a missing id yields null and the
        // non-null Kotlin types then fail.
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A non-empty cached suffix is appended to the cached base, so a base of "A/" and a suffix
        // of "b" load "A/b". Only an empty or absent suffix falls back to the stored home URL.
        val urlCacheValue = SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)
        if (!TextUtils.isEmpty(urlCacheValue)) {
            requireView().findViewById<X5WebView>(R.id.webView)
                .loadUrl(
                    SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE) + urlCacheValue
                )
        } else {
            requireView().findViewById<X5WebView>(R.id.webView)
                .loadUrl(SPStaticUtils.getString(CommonVar.WAP_HOME))
        }
        val webView = requireView().findViewById<X5WebView>(R.id.webView)
        // Setting this client replaces the web view's default handling, so every callback below
        // first delegates to super.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
                // Being offline when any page starts reveals the panel with the no-network icon.
                // Nothing here hides it; only onPageFinished does.
                if (!NetworkUtils.isConnected()) {
                    val llNotNetwork = requireView().findViewById<LinearLayout>(R.id.ll_not_network)
                    llNotNetwork.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_state)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                }
            }

            override fun onReceivedHttpError(
                webView: WebView?,
                webResourceRequest: WebResourceRequest?,
                webResourceResponse: WebResourceResponse?
            ) {
                // The scene tag is set against the nullable activity before the status is
                // examined, so it is recorded for every HTTP error.
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse)
                //Bugly上报网络请求异常
                CrashReport.setUserSceneTag(activity, 160484)
                if (webResourceResponse == null) {
                    throw NullPointerException()
                }
                val statusCode = webResourceResponse.statusCode
                // Only status 404 swaps the icon, and the panel's visibility is not touched here.
                // A 500, for example, leaves tv_state with whatever icon it already had.
                if (statusCode == 404) {
                    requireView().findViewById<TextView>(R.id.tv_state)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                }
            }

            override fun onReceivedError(
                webView: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                //Bugly上报网络请求异常
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onReceivedSslError(
                webView: WebView?,
                sslErrorHandler: SslErrorHandler?,
                sslError: SslError?
            ) {
                // Calling cancel on the handler refuses the connection whose certificate failed,
                // so the page does not continue over it.
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                if (sslErrorHandler == null) {
                    throw NullPointerException()
                }
                //拒绝证书无效的连接
                sslErrorHandler.cancel()
                //Bugly上报ssl异常
                CrashReport.setUserSceneTag(activity, 1234)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // The panel is hidden only when the network is up at finish time. If a page starts
                // and finishes offline, the panel stays visible until a later load completes while
                // connected.
                if (NetworkUtils.isConnected()) {
                    val llNotNetwork = requireView().findViewById<LinearLayout>(R.id.ll_not_network)
                    llNotNetwork?.visibility = View.GONE
                }
            }
        }

        // Retry reloads whatever URL the web view currently holds, which may be the cached URL or
        // the home URL.
        requireView().findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
            requireView().findViewById<X5WebView>(R.id.webView).reload()
        }

        requireView().findViewById<X5WebView>(R.id.webView)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    val webView = requireView().findViewById<X5WebView>(R.id.webView)
                    // For both accepted hit types, the hit test's extra field carries the image
                    // URL that the save dialog uses later.
                    val result = webView.getHitTestResult()
                    if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        val rxPermission = RxPermissions(activity ?: throw NullPointerException())
                        // requestEach emits one result per requested permission, so this
                        // subscriber runs once for the storage permission. The branches are
                        // granted, denied but askable again (shown as a toast), and denied
                        // permanently (which opens the settings page).
                        rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe { permission ->
                                when {
                                    permission.granted -> {
                                        //用户已经同意该权限
                                        val builder = AlertDialog.Builder(activity)
                                        builder.setTitle("提示")
                                        builder.setMessage("保存图片到本地")
                                        builder.setPositiveButton("确认") { _, _ ->
                                            val picUrl = result.extra
                                            // The save runs on a new thread so the dialog's button
                                            // callback on the main thread does not wait for it.
                                            Thread {
                                                WebviewSavePictureUtils.url2bitmap(picUrl)
                                            }.start()
                                        }
                                        builder.setNegativeButton("取消") { _, _ ->
                                            //取消保存
                                        }
                                        builder.create().show()
                                    }
                                    permission.shouldShowRequestPermissionRationale -> ToastUtils.showShort("拒绝权限申请")
                                    else -> //如果用户勾选了禁止后不再询问，引导用户进入应用权限设置页面
                                        NoticePermissionUtils.skipPermissionSetting(activity)
                                }
                            }
                        // Returning true consumes the long press on images. Returning false for
                        // other hit types lets the web view's default long-press handling proceed.
                        return true
                    }
                    return false
                }
            })
    }

    fun webViewReload(homeURL: String) {
        // This loads the given URL and then issues a JavaScript forced reload of the current
        // location through the same web view.
        if (requireView().findViewById<X5WebView>(R.id.webView) != null) {
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl(homeURL)
            requireView().findViewById<X5WebView>(R.id.webView)
                .loadUrl("javascript:window.location.reload( true )")
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 监听网络改变状态
     */
    fun setNetWorkState(state: Int) {
        if (requireView().findViewById<X5WebView>(R.id.webView) != null) {
            // A stored callback name is used as the JavaScript function. For example, name "f"
            // with state 1 runs f("1"), so the state always reaches the page as a quoted string.
            // An empty name falls back to listenInternet.
            val callback = SPStaticUtils.getString(CommonVar.CALL_BACK)
            if (!StringUtils.isEmpty(callback)) {
                val webView = requireView().findViewById<X5WebView>(R.id.webView)
                webView.evaluateJavascript(
                    "$callback(\"" + state + "\")"
                ) {}
            } else {
                val webView = requireView().findViewById<X5WebView>(R.id.webView)
                webView.evaluateJavascript(
                    "listenInternet(\"" + state + "\")"
                ) {}
            }
        }
    }

    /**
     * 刷新首页js
     */
    fun refreshHome() {
        // Using view? instead of requireView makes this a no-op before the view exists, whereas
        // the two methods above throw in that case.
        if (view?.findViewById<X5WebView>(R.id.webView) != null) {
            // The cast assumes the fragment is attached to a HomeActivity. Any other host makes
            // this line throw.
            val activity = context as HomeActivity
            // A pending identifier is sent once and then cleared. For example, "x" runs
            // homePageNeedRefresh('x'), and the next call runs homePageNeedRefresh() with no
            // argument.
            if (activity.refreshIdentifier != "") {
                val webView = requireView().findViewById<X5WebView>(R.id.webView)
                webView.evaluateJavascript(
                    "javascript:homePageNeedRefresh('" + activity.refreshIdentifier + "')"
                ) {}
                //清空flag
                activity.refreshIdentifier = ""
            } else {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .evaluateJavascript("javascript:homePageNeedRefresh()") {}
            }
        }
    }
}
