/*
 * Accepts the string a web view script returns and does nothing with it.
 */
package com.meltatec.red.jswebview

import com.tencent.smtt.sdk.ValueCallback

internal object RefreshTokenCallback : ValueCallback<String> {
    override fun onReceiveValue(s: String) {}
}
