/*
 * Receives a web view evaluation result and leaves it unused.
 */
package com.meltatec.red.jswebview

import com.tencent.smtt.sdk.ValueCallback

internal object WorkWebModelCallback4 : ValueCallback<String> {
    override fun onReceiveValue(s: String) {}
}
