/*
 * Receives the result string of a web view script evaluation and discards it.
 */
package com.meltatec.red.jswebview

import com.tencent.smtt.sdk.ValueCallback

internal object GetRedTokenCallback : ValueCallback<String> {
    override fun onReceiveValue(s: String) {}
}
