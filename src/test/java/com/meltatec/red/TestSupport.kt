package com.meltatec.red

import android.content.Context
import android.os.Looper

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import redserver.RedServer

/** The server stand-in, started once per test run on a free loopback port, and the app pointed at it. */
object TestServer {
    val server: RedServer by lazy {
        RedServer.start(0).also { System.setProperty("red.server", it.url()) }
    }
}

fun appContext(): Context = RuntimeEnvironment.getApplication()

/** Runs the main looper until the condition holds, letting background requests finish. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}
