/*
 * Receives the Tencent SDK user-info callback and parses its response text with Gson into a
 * QQUserInfoModel through QQUserInfoTypeToken; the cancel and error callbacks do nothing.
 */
package com.meltatec.red.activity

import com.meltatec.red.model.QQUserInfoModel
import com.meltatec.red.utlis.GsonUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class QQUserInfoListener : IUiListener {
    override fun onComplete(response: Any?) {
        val type = QQUserInfoTypeToken().type
        val userInfo = GsonUtils.fromJson<QQUserInfoModel>(response.toString(), type)
    }

    override fun onCancel() {

    }

    override fun onError(error: UiError?) {

    }
}
