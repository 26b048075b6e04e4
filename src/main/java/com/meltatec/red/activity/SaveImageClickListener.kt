/*
 * Confirm handler that asks for storage write permission and then saves the long-pressed web
 * image. RxPermissions reports one Permission result for the request. If it is granted, the image
 * URL from the hit test goes to WebviewSavePictureUtils.url2bitmap on a new thread, so the work
 * runs off the main thread. A denial that may be asked again shows a toast; any other denial sends
 * the user to the settings screen.
 */
package com.meltatec.red.activity

import android.Manifest
import android.content.DialogInterface
import com.meltatec.red.utlis.NoticePermissionUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.WebviewSavePictureUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.WebView
import io.reactivex.functions.Consumer

class SaveImageClickListener constructor (private val activity: WebViewActivity,private val hitTestResult: WebView.HitTestResult) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        RxPermissions(activity)
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Permission> {
                @Throws(Exception::class)
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        // For image hit results, extra holds the image's URL.
                        val picUrl = hitTestResult.extra
                        Thread(Runnable {WebviewSavePictureUtils.url2bitmap( picUrl )}).start()

                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.showShort("拒绝权限申请")
                    } else {
                        NoticePermissionUtils.skipPermissionSetting(activity)
                    }
                }
            })
    }
}
