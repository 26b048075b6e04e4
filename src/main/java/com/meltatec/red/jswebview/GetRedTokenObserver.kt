/*
 * Handles the token response. On code 200 it stores the user id, the access and refresh tokens,
 * and the expiry in SPStaticUtils. It then calls the page's JavaScript function named in
 * WebModel.callback, passing the access token. Any other result shows a toast. Both the success
 * and the error path reset HttpsManager.photo to 0, undoing the 1 set by GetRedTokenFunction.
 */
package com.meltatec.red.jswebview

import com.google.gson.internal.LinkedTreeMap
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.WebModel
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.ToastUtils

import io.reactivex.disposables.CompositeDisposable

class GetRedTokenObserver(private val mNativeApis: NativeApis, private val mWebModel: WebModel, mCompositeDisposable: CompositeDisposable)
    : BaseObserver<BaseModels<Any>>(mCompositeDisposable) {
    override fun onBaseNext(model: BaseModels<Any>?) {
        if (null!=model && model.code == 200) {
            val data: LinkedTreeMap<*, *> = model.datas as LinkedTreeMap<*, *>
            val callback = mWebModel.callback
            //保存用户id
            SPStaticUtils.put(CommonVar.USER_ID, data["user_id"] as String)
            //access_token
            val token: String = data["access_token"] as String
            SPStaticUtils.put(CommonVar.ACCESS_TOKEN, data["access_token"] as String)
            //refresh_token
            SPStaticUtils.put(CommonVar.REFRESH_TOKEN, data["refresh_token"] as String)
            //过期时间
            SPStaticUtils.put(CommonVar.EXPIRES_IN, (data["expires_in"] as Double).toInt())
            // Gson parses JSON numbers in a LinkedTreeMap as Double seconds, so an expires_in of
            // 7200.0 becomes the current time plus 7,200,000 ms. That value is an absolute expiry
            // instant.
            val time = System.currentTimeMillis().toDouble() + (data["expires_in"] as Double) * 1000
            SPStaticUtils.put(CommonVar.EXPIRE_TIME, time.toLong())
            // This builds a call such as cb("abc") from the callback name and the token.
            val value = callback + "(\"" + token + "\")"
            mNativeApis.webView!!.evaluateJavascript(value, GetRedTokenCallback)
        } else {
            ToastUtils.showShort("请求redToken faild")
        }
        HttpsManager.photo = 0
    }

    override fun onBaseError(errMsg: String?) {
        ToastUtils.showShort(errMsg)
        HttpsManager.photo = 0
    }
}
