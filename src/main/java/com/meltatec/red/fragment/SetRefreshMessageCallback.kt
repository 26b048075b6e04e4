/*
 * Discards the result of scripts run through MessageFragment.setRefreshMessage.
 */
package com.meltatec.red.fragment

import com.tencent.smtt.sdk.ValueCallback

object SetRefreshMessageCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
