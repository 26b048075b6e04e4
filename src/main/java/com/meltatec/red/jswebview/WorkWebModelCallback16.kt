/*
 * Discards the string result of a script run in the web view.
 */
package com.meltatec.red.jswebview

import com.tencent.smtt.sdk.ValueCallback

internal object WorkWebModelCallback16 : ValueCallback<String> {
    override fun onReceiveValue(s: String) {}
}
