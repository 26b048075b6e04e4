/*
 * Reports the face upload result through a progress bar and toasts, and updates HttpsManager
 * state. onBaseNext accepts only server code 200: it stores the returned ossKey, ossUrl and id as
 * a JSON-style string in HttpsManager.finalValue and finishes the activity. onBaseError chooses
 * its toast from connectivity and whether a message came. onComplete always resets
 * HttpsManager.photo to 0, and also blanks the stored ids when PhotoSelectActivity's flag is set.
 */
package com.meltatec.red.activity

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.PictureModel
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.ToastUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * compositeDisposable is cleared only on successful completion.
 */
internal class FaceUploadObserver constructor(private val context: Activity,private val uploadProgressBar: ProgressBar,private val compositeDisposable: CompositeDisposable) :

BaseObserver<BaseModels<PictureModel>>(compositeDisposable){
    override fun onBaseNext(data: BaseModels<PictureModel>) {
        if (data.code == 200) {
            val datas = data.datas
            // If datas is null, each field holds the text null, e.g. "ossKey":"null"; the other
            // fields are appended as they are.
            HttpsManager.finalValue = "{\"ossKey\":\"" + datas?.ossKey + "\",\"ossUrl\":\"" + datas?.ossUrl + "\",\"id\":\"" + datas?.id + "\"}"
            ToastUtils.showLong("上传成功")
            context.finish()
        } else {
            ToastUtils.showLong("返回码非200${data.message}")
        }

        uploadProgressBar.visibility = View.GONE
    }

    /**
     * When offline, both branches show the same toast; the message decides only the online text
     * and is never displayed.
     */
    override fun onBaseError(message: String) {
        if (message != "") {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong("网路状况太差，请检查网络后重试\n上传失败")
            } else {
                ToastUtils.showLong("请求失败，服务器响应异常")
            }
        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong("网路状况太差，请检查网络后重试\n上传失败")
            } else {
                ToastUtils.showLong("图片上传失败")
            }
        }

        uploadProgressBar.visibility = View.GONE
        HttpsManager.photo = 0
    }

    override fun onComplete() {
        // Compares against the literal 成功, so any other flag value leaves the bar, the stored ids
        // and the disposables untouched.
        if (PhotoSelectActivity.photoselect.flag == "成功") {
            uploadProgressBar.visibility = View.GONE
            ToastUtils.showLong("上传成功")
            SPStaticUtils.put("orgId","")
            SPStaticUtils.put("appCode","")
            SPStaticUtils.put("memberId","")
            compositeDisposable.clear()
        }
        HttpsManager.photo = 0
    }
}
