/*
 * Sets no content view. Finishing inside onCreate means the screen is never drawn.
 */
package com.meltatec.red.activity

import android.app.Activity
import android.os.Bundle

/**
 * Opened by a notification tap while the app runs: it closes at once, which brings the app's
 * current screen back to the front.
 */
class NoLayoutActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
