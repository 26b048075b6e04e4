/*
 * Discards the result of the no-argument homePageNeedRefresh script call.
 */
package com.meltatec.red.fragment

import com.tencent.smtt.sdk.ValueCallback

object RefreshMessageFallbackCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
