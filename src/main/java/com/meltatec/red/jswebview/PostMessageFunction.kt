/*
 * Parses a page's JSON message into a WebModel. It also stores the raw text in the shared
 * WebModel.paramsString, which each call overwrites.
 */
package com.meltatec.red.jswebview

import android.util.Log

import com.meltatec.red.model.WebModel
import com.meltatec.red.utlis.GsonUtils

import io.reactivex.functions.Function

internal object PostMessageFunction : Function<String, WebModel> {
    override fun apply(msg: String): WebModel {
        val mWebModel = GsonUtils.fromJson(msg, WebModel::class.java)
        Log.e("https", msg)
        WebModel.paramsString=msg;
        return mWebModel
    }
}
