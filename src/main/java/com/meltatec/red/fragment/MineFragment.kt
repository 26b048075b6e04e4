/*
 * Shows a web page in an X5WebView inside a fragment and links that page to the app. The URL
 * stored under CommonVar.WAP_MY loads the first time the fragment becomes visible after
 * onActivityCreated has set isOneInit. The WebViewClient set up there shows or hides a no-network
 * panel and swaps error icons. A long press on an image asks for storage permission before
 * offering to save the image. The host activity calls webViewReload, setNetWorkState and
 * refreshMine to drive the page through URLs and JavaScript. The first two call requireView, which
 * throws before the view exists, while refreshMine skips its work when there is no view.
 */
package com.meltatec.red.fragment

import android.Manifest
import android.annotation.SuppressLint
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

/**
 * 用户
 */
class MineFragment : Fragment() {
    /**
     * Set true in onActivityCreated and cleared after the load in setUserVisibleHint, so each
     * onActivityCreated allows one page load.
     */
    var isOneInit = false

    /** 创建实例 */
    fun newInstance(context: AppCompatActivity): MineFragment {
        return MineFragment()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //只在首次可见时加载页面
        if (isOneInit && userVisibleHint) {
            // isOneInit only becomes true in onActivityCreated, so the view exists whenever this
            // runs; a visible hint that arrives earlier loads nothing.
            requireView().findViewById<X5WebView>(R.id.webView)
                .loadUrl(SPStaticUtils.getString(CommonVar.WAP_MY))
            // Cleared so that later visibility changes do not reload the page.
            isOneInit = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The ids webView, ll_not_network, tv_state and stb_retry looked up below must all exist
        // in this layout.
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    @SuppressLint("ClickableViewAccessibility", "CheckResult")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arms the one-time load in setUserVisibleHint.
        isOneInit = true
        val webViewClient: WebViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shows the no-network panel with the no-network icon when a load starts offline;
                // onPageFinished hides it again only if the device is connected by then.
                if (!NetworkUtils.isConnected()){
                    requireView().findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.image_nonet, 0, 0
                    )
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Reads statusCode with !!, so errorResponse is expected to be non-null here.
                val errorCode = errorResponse!!.statusCode
                // All three error callbacks tag the crash report with the same scene value.
                CrashReport.setUserSceneTag(activity, 160484)
                // Only a 404 changes the tv_state icon; any other status code just gets the tag.
                if (errorCode == 404) {
                    //页面加载失败错误
                    requireView().findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.image_404, 0, 0
                    )
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // Cancels the load after the super call, so a page with a certificate error does
                // not proceed.
                handler!!.cancel()
                CrashReport.setUserSceneTag(activity, 160484)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // An offline finish leaves the panel visible, so the retry button stays reachable.
                if (NetworkUtils.isConnected()) {
                    val llNotNetwork: LinearLayout? = requireView().findViewById(R.id.ll_not_network)
                    llNotNetwork?.visibility = View.GONE
                }
            }
        }
        requireView().findViewById<X5WebView>(R.id.webView).webViewClient = webViewClient

        //重新加载
        requireView().findViewById<StateButton>(R.id.stb_retry).setOnClickListener {
            // Reloads the current page, and onPageStarted and onPageFinished then update the panel
            // again.
            requireView().findViewById<X5WebView>(R.id.webView).reload()
        }

        //监听长按
        requireView().findViewById<X5WebView>(R.id.webView).setOnLongClickListener {
            // The hit test describes the element under the press; its extra holds the image URL
            // that is saved later.
            val hitTestResult = requireView().findViewById<X5WebView>(R.id.webView)
                .hitTestResult
            //如果是图片类型或者是带有图片链接的类型
            if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE ||
                hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
            ) { // 弹出保存图片的对话框

                // Requests WRITE_EXTERNAL_STORAGE; requestEach emits one Permission result per
                // permission to the subscriber below.
                val rxPermissions = activity?.let { it1 -> RxPermissions(it1) }
                rxPermissions!!.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        when {
                            // When granted, a confirm dialog opens, and confirming downloads the
                            // image on a new thread so the network work stays off the main thread.
                            it!!.granted -> {
                                // 用户已经同意该权限
                                val builder =
                                    AlertDialog.Builder(requireActivity())
                                builder.setTitle("提示")
                                builder.setMessage("保存图片到本地")
                                builder.setPositiveButton("确认") { dialog: DialogInterface, which: Int ->
                                    //获取图片的路径：
                                    val picUrl = hitTestResult.extra
                                    //下载图片到本地
                                    Thread(Runnable {
                                        // picUrl comes from the hit test captured at the moment of
                                        // the long press, not from a fresh one.
                                        WebviewSavePictureUtils.url2bitmap(picUrl)
                                    }).start()
                                }
                                builder.setNegativeButton("取消") { dialog: DialogInterface, which: Int -> }
                                // 显示弹出的对话框
                                builder.create().show()
                            }
                            // Denied without "don't ask again" only shows a toast, so the next
                            // long press asks again.
                            it.shouldShowRequestPermissionRationale -> {
                                // 用户拒绝了该权限，没有选中『不再询问』
                                ToastUtils.showShort("拒绝权限申请")
                            }
                            else -> {
                                // Permanently denied, so the user is sent to the app's permission
                                // settings instead.
                                NoticePermissionUtils.skipPermissionSetting(requireActivity())
                            }
                        }
                    }
                // Consumes the long press for image hits; any other type returns false and falls
                // through to default handling.
                return@setOnLongClickListener true
            }
            false
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /** 重新加载 */
    fun webViewReload(myURL: String) {
            // Loads myURL, then runs a JavaScript window.location.reload(true) so the page reloads
            // after that navigation.
            if (requireView().findViewById<X5WebView>(R.id.webView) != null) {
                requireView().findViewById<X5WebView>(R.id.webView).loadUrl(myURL)
                requireView().findViewById<X5WebView>(R.id.webView)
                    .loadUrl("javascript:window.location.reload( true )")
            }
    }

    /** 改变网络状态 */
    fun setNetWorkState(state: Int) {
            if (requireView().findViewById<X5WebView>(R.id.webView) != null) {
                // The JavaScript function name comes from CommonVar.CALL_BACK and falls back to
                // listenInternet when empty; for example, callback onNet with state 1 runs
                // onNet("1").
                val callback = SPStaticUtils.getString(CommonVar.CALL_BACK)
                if (!StringUtils.isEmpty(callback)) {
                    // The result of the script is ignored because the lambda is empty.
                    requireView().findViewById<X5WebView>(R.id.webView)
                        .evaluateJavascript("$callback(\"" + state + "\")", {
                        })
                } else {
                    requireView().findViewById<X5WebView>(R.id.webView)
                        .evaluateJavascript("listenInternet(\"" + state + "\")", {
                        })
                }
            }
    }

    /** 刷新我的界面 */
    fun refreshMine(){
        if (view?.findViewById<X5WebView>(R.id.webView) != null) {
            // Casts the host context, so this needs the fragment to be attached to a HomeActivity.
            val homeActivity = context as HomeActivity
            // A non-empty identifier is passed once, for example abc runs
            // homePageNeedRefresh('abc'), then it is cleared so the next call passes no argument.
            if (homeActivity.refreshIdentifier != "") {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .evaluateJavascript("javascript:homePageNeedRefresh('" + homeActivity.refreshIdentifier + "')", {
                    })
                homeActivity.refreshIdentifier = ""
            } else {
                requireView().findViewById<X5WebView>(R.id.webView)
                    .evaluateJavascript("javascript:homePageNeedRefresh()", {
                    })
            }
        }
    }

}
