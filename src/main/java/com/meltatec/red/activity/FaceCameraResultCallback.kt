/*
 * Takes the value a page script returns and does nothing with it.
 */
package com.meltatec.red.activity

import com.tencent.smtt.sdk.ValueCallback

internal object FaceCameraResultCallback : ValueCallback<String?> {
    override fun onReceiveValue(s: String?) {}
}
