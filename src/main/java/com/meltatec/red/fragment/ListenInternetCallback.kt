/*
 * Discards the result of MessageFragment's fallback listenInternet JavaScript call.
 */
package com.meltatec.red.fragment

import com.tencent.smtt.sdk.ValueCallback

object ListenInternetCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
