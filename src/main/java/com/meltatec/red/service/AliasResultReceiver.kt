package com.meltatec.red.service

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

/**
 * Hears the JPush service's answers to alias requests and hands them to TagAliasOperatorHelper,
 * which retries the ones the service could not handle yet.
 */
class AliasResultReceiver : JPushMessageReceiver() {

    override fun onAliasOperatorResult(context: Context, message: JPushMessage) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, message)
    }
}
