/*
 * Each picture's upload gets its own observer, and all of them append to photoselect.uploaded. The
 * observer whose answer brings the count to size sets the flag, calls the page and hides the
 * progress bar.
 */
package com.meltatec.red.activity

import android.view.View
import android.widget.ProgressBar

import com.meltatec.red.R
import com.meltatec.red.activity.PhotoSelectActivity.photoselect
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.PictureModel
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.ToastUtils

import io.reactivex.disposables.CompositeDisposable

import okhttp3.MultipartBody

/**
 * The answer to one picture of a batch: keeps it, and once all `size` pictures are in, hands the
 * page `callback([{"ossKey","ossUrl","id"}, ...])`.
 */
internal class UploadObserver(private val listener: LubanCompressListener, private val part: MultipartBody.Part,
                              private val size: Int, disposable: CompositeDisposable) :
    BaseObserver<BaseModels<PictureModel>>(disposable) {

    override fun onBaseNext(data: BaseModels<PictureModel>) {
        // A non-200 answer adds nothing, so the count stays below size and the page is not called
        // for this batch.
        if (data.code != 200) {
            ToastUtils.showLong("错误码：" + data.code + data.message)
            hideProgress()
            return
        }
        val datas = data.datas
        photoselect.uploaded.add("{\"ossKey\":\"" + datas?.ossKey + "\",\"ossUrl\":\"" + datas?.ossUrl + "\",\"id\":\"" + datas?.id + "\"}")
        // Example: with size 3, the third 200 answer produces cb([a,b,c]). Entries follow the
        // order in which answers arrived, not the order of the paths.
        if (photoselect.uploaded.size == size) {
            photoselect.flag = "成功"
            val script = photoselect.webModel?.callback + "([" + photoselect.uploaded.joinToString(",") + "])"
            photoselect.webView?.evaluateJavascript(script, EvaluateJsCallback)
            hideProgress()
        }
    }

    /**
     * Hides the bar and resets photo to 0, as onComplete does after a success.
     */
    override fun onBaseError(message: String?) {
        ToastUtils.showLong("图片上传失败")
        hideProgress()
        HttpsManager.photo = 0
    }

    override fun onComplete() {
        HttpsManager.photo = 0
    }

    private fun hideProgress() {
        (photoselect.webView?.context as? WebViewActivity)?.findViewById<ProgressBar>(R.id.uploadProgressBar)?.visibility = View.GONE
    }
}
