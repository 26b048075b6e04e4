/*
 * Shows a message page in an X5 web view and swaps in an offline panel, with state images and a
 * retry button, when loading fails or the network is down. Onto the page it adds long-press image
 * saving, which first asks for storage permission and then confirms in a dialog. onActivityCreated
 * must run first: it installs the web client and listeners and arms isOneInit, which the first
 * visible setUserVisibleHint uses to load the stored message URL. Public methods and onResume push
 * JavaScript into the page. The empty singleton callbacks discard the script results.
 */
package com.meltatec.red.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.meltatec.red.R
import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.networks.HttpsManager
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

class MessageFragment : Fragment() {
    /**
     * Set true in onActivityCreated and cleared by setUserVisibleHint, so the stored message URL
     * loads at most once after each onActivityCreated.
     */
    var isOneInit:Boolean = false

    /**
     * The context argument is not read; the result is always a new fragment with no arguments.
     */
    fun newInstance(context: AppCompatActivity): MessageFragment {
        return MessageFragment()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }
    /**
     * Acts only after onActivityCreated has armed isOneInit, so requireView finds a view, and only
     * while the fragment is visible to the user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isOneInit && userVisibleHint) {
            if (SPStaticUtils.getString(CommonVar.WAP_MESSAGE) != null) {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .loadUrl(SPStaticUtils.getString(CommonVar.WAP_MESSAGE))
            }

            // Cleared even when no URL was stored, so later visibility changes never trigger a
            // load.
            isOneInit = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The layout must contain webView, ll_not_network, tv_state and stb_retry, because the later
     * lookups rely on those ids.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_message, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isOneInit = true
        requireView().findViewById<X5WebView>(R.id.webView).webViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Connectivity is checked only when a page starts, and the panel is shown with the
                // no-network image.
                if (!NetworkUtils.isConnected()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                }
            }
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // The same scene tag is reported to crash reporting for HTTP, load and SSL errors
                // alike.
                CrashReport.setUserSceneTag(activity, 160484)
                // Only a 404 changes the state image here, and the panel's visibility is left as
                // it was, so other status codes change nothing visible.
                if (errorResponse!!.statusCode == 404) {
                    requireView().findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // Cancelling aborts a page whose certificate failed, instead of proceeding with
                // the load.
                handler!!.cancel()
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Any page that finishes while connected hides the panel, so a successful retry
                // clears it.
                if (NetworkUtils.isConnected()) {
                    val llNotNetwork:LinearLayout? = requireView().findViewById<LinearLayout>(R.id.ll_not_network)
                    if (llNotNetwork != null) {
                        requireView().findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                    }
                }
            }
        }

        // Reloads the current page; if that succeeds while connected, onPageFinished hides the
        // offline panel.
        requireView().findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
            requireView().findViewById<X5WebView>(R.id.webView).reload()
        }
        requireView().findViewById<X5WebView>(R.id.webView).setOnLongClickListener(View.OnLongClickListener {
            val webView = requireView().findViewById<X5WebView>(R.id.webView)
            // The hit test gives the type of the pressed element, and for images its extra holds
            // the image URL.
            val hitTestResult = webView.hitTestResult
            // an image, or an image inside a link
            if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
                // requestEach emits one result per requested permission, so with this single
                // permission the subscriber runs once per long press and takes one of three
                // branches.
                val rxPermissions = RxPermissions(activity!!)
                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { permission ->
                        if (permission.granted) {
                            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                            builder.setTitle("提示")
                            builder.setMessage("保存图片到本地")
                            builder.setPositiveButton("确认", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    // 获取图片的路径：
                                    val picUrl = hitTestResult.extra
                                    // The conversion runs on a new thread rather than the main
                                    // thread; nothing reports its outcome back to the dialog.
                                    Thread(Runnable {
                                        WebviewSavePictureUtils.url2bitmap(picUrl)
                                    }).start()
                                }
                            })
                            // The no-op listener leaves the button to only dismiss the dialog.
                            builder.setNegativeButton("取消", CancelClickListener)
                            builder.create().show()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            ToastUtils.showShort("拒绝权限申请")
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            NoticePermissionUtils.skipPermissionSetting(activity)
                        }
                    }
                // Returning true consumes long presses on images, so the web view's default
                // handling is skipped; every other hit type falls through to false.
                return@OnLongClickListener true
            }
            false
        })
    }

    override fun onResume() {
        super.onResume()
        // The shared HttpsManager.IS_REFRESH_MESSAGE flag requests one call of passPramToLastView
        // on resume, and resetting it to 0 keeps later resumes from repeating it.
        if (HttpsManager.IS_REFRESH_MESSAGE == 1) {
            requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript("passPramToLastView()", OnResumeValueCallback)
            HttpsManager.IS_REFRESH_MESSAGE = 0
        }
    }

    /**
     * Loads the given URL, then queues a forced page reload through a javascript: URL.
     */
    fun webViewReload(messageURL: String) {
        if (requireView().findViewById<X5WebView>(R.id.webView) != null) {
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl(messageURL)
            requireView().findViewById<X5WebView>(R.id.webView).loadUrl("javascript:window.location.reload( true )") //刷新
        }
    }

    fun setRefreshMessage(mathJs: String) {
        // Runs whatever script the caller supplies and ignores what it returns.
        requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript(mathJs, SetRefreshMessageCallback)
    }

    /**
     * Uses the function name stored under CALL_BACK when one is present. For example, a stored
     * name onNet and state 1 give onNet("1"); with no name the page gets listenInternet("1").
     */
    fun setNetWorkState(state: Int) {
        if (requireView().findViewById<X5WebView>(R.id.webView) != null) {
            val callBak = SPStaticUtils.getString(CommonVar.CALL_BACK)
            if (!StringUtils.isEmpty(callBak)) {
                requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript("$callBak(\"$state\")", SetNetWorkStateCallback)
            } else {
                requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript("listenInternet(\"$state\")", ListenInternetCallback)
            }
        }
    }

    /**
     * Does nothing while the fragment has no view. The context must be a HomeActivity, or the cast
     * throws.
     */
    fun refreshMessage() {
        if (view?.findViewById<X5WebView>(R.id.webView) != null) {
            // A non-empty identifier such as abc produces homePageNeedRefresh('abc') and is then
            // cleared, so the next call uses the no-argument form.
            if ((context as HomeActivity).refreshIdentifier != "") {
                requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript("javascript:homePageNeedRefresh('" + (context as HomeActivity).refreshIdentifier + "')", RefreshMessageValueCallback) //首页刷新
                (context as HomeActivity).refreshIdentifier = ""
            } else {
                requireView().findViewById<X5WebView>(R.id.webView).evaluateJavascript("javascript:homePageNeedRefresh()", RefreshMessageFallbackCallback) //首页刷新
            }
        }
    }
}
