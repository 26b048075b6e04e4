/*
 * Discards the result of the passPramToLastView script run in onResume.
 */
package com.meltatec.red.fragment

import com.tencent.smtt.sdk.ValueCallback

object OnResumeValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
