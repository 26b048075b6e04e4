/*
 * Opens one activity in Robolectric the way a user or another screen would, then prints the
 * visible text and writes a PNG of the screen. launch uses the manifest's launcher activity, or,
 * given -Dactivity, an explicit intent after loggedIn stores a session and three tab pages. It
 * then collects the visible windows, prints each tree through printTexts and draws them into one
 * image through save. NATIVE graphics mode makes views draw real pixels, and the zh-rCN qualifier
 * selects Chinese resources.
 */
package com.meltatec.red

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView

import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

import java.io.File
import java.io.FileOutputStream

/**
 * The start command's host part (README): starts the server stand-in, launches the manifest's
 * launcher activity as Android would, prints the texts the screen shows and saves a screenshot.
 * With -Dactivity=<class> it opens that screen by its intent instead, logged in as a seeded user.
 * Not a test; run it with `mvn -B test -Dtest=AppLauncher`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
class AppLauncher : AppTest() {

    @Test
    fun launch() {
        println("server stand-in: " + TestServer.server.url())
        val context = appContext()
        // An empty property means the app starts as it does from its icon.
        val screen = System.getProperty("activity", "")
        val intent = if (screen.isEmpty()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            loggedIn()
            // webUrl carries the stored page, and show is passed as true.
            Intent().setClassName(context, screen).putExtra("webUrl", SPStaticUtils.getString(CommonVar.WEB_URL)).putExtra("show", true)
        }
        // An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK, and the
        // launcher intent gets it too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        waitUntil { true }
        // WindowManagerGlobal keeps every added root view in its private mViews list. Sorting by
        // window type puts the activity's base window (TYPE_BASE_APPLICATION, 1) ahead of dialogs
        // (TYPE_APPLICATION, 2, and above). sortedBy is stable, so windows of equal type keep the
        // order they were added.
        val roots = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isShown }
            .sortedBy { (it.layoutParams as WindowManager.LayoutParams).type }
        println("screen: " + activity.javaClass.simpleName)
        roots.forEach { printTexts(it) }
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        save(roots, file)
        println("screenshot: " + file.absolutePath)
    }

    /** The seeded user's session, and the tabs a page stores with openHomePage. */
    private fun loggedIn() {
        storeLocalSession("13800000001", "abc123456")
        // mapOf keeps insertion order, so index i pairs each page with the title key and URL key
        // at the same position. Index 0 pairs message with Title_MESSAGE, and WAP_MESSAGE gets
        // HOST + /h5/message.html.
        mapOf("message" to "消息", "home" to "首页", "org" to "我的").entries.forEachIndexed { i, (page, title) ->
            SPStaticUtils.put(listOf(CommonVar.Title_MESSAGE, CommonVar.Title_HOME, CommonVar.Title_MY)[i], title)
            SPStaticUtils.put(listOf(CommonVar.WAP_MESSAGE, CommonVar.WAP_HOME, CommonVar.WAP_MY)[i], HttpsManager.HOST + "/h5/$page.html")
        }
    }

    private fun printTexts(view: View) {
        // A hidden view skips its whole subtree. Buttons and EditTexts are TextViews, so their
        // text prints too.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    /** The activity's window, with every window above it (dialogs) centred over a dimmed screen. */
    private fun save(roots: List<View>, file: File) {
        // The base window comes first in roots and sets the image size; an empty list throws here.
        val base = roots.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        base.draw(canvas)
        for (window in roots.drop(1)) {
            // Before each upper window, a black layer with alpha 110 of 255 dims everything drawn
            // so far, so stacked dialogs darken the base further.
            canvas.drawColor(Color.argb(110, 0, 0, 0))
            canvas.save()
            // Centres the window: a 900 by 600 dialog over a 1080 by 1920 base is drawn at (90,
            // 660). restore undoes the shift before the next window.
            canvas.translate((base.width - window.width) / 2f, (base.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
