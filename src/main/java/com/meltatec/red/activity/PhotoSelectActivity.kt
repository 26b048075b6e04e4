/*
 * A companion object holds the shared state of one batch. LUban resets it, and each picture's
 * LubanCompressListener and UploadObserver read and fill it.
 */
package com.meltatec.red.activity

import com.meltatec.red.model.WebModel
import com.meltatec.red.view.X5WebView

import java.io.File

import top.zibin.luban.Luban

/**
 * Uploading several pictures a page picked: each is compressed and uploaded on its own, and the
 * page hears once all are in.
 */
class PhotoSelectActivity {

    class photoselect {
        companion object {
            /** "成功" once every picture of the current batch is uploaded. */
            var flag = ""
            val compressedFile: MutableMap<String, File> = HashMap()
            /** The answers collected for the current batch, one JSON object each. */
            val uploaded: MutableList<String> = ArrayList()
            var webView: X5WebView? = null
            var webModel: WebModel? = null

            fun LUban(activity: WebViewActivity, paths: ArrayList<String>, webView: X5WebView?, webModel: WebModel) {
                // These are cleared before the batch starts, so answers from an earlier batch
                // never count toward this one.
                flag = ""
                uploaded.clear()
                // These are kept so the observer of the last upload can find the page and its
                // callback name.
                this.webView = webView
                this.webModel = webModel
                for (path in paths) {
                    Luban.with(activity)
                            .load(path)
                            .ignoreBy(100)
                            .setCompressListener(LubanCompressListener(activity, path, paths, webModel, webView!!))
                            .launch()
                }
            }
        }
    }
}
