/*
 * Discards the result of calling the stored network-state JavaScript function.
 */
package com.meltatec.red.fragment

import com.tencent.smtt.sdk.ValueCallback

object SetNetWorkStateCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
