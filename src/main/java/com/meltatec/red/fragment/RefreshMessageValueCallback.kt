/*
 * Discards the result of homePageNeedRefresh called with a refresh identifier.
 */
package com.meltatec.red.fragment

import com.tencent.smtt.sdk.ValueCallback

object RefreshMessageValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
