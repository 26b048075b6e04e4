/*
 * Receives Luban's compression events for one picture. It uploads the compressed file as a
 * multipart form to the endpoint named by HttpsManager.camera, together with orgId, appCode and
 * memberId read from preferences. A 200 answer goes to the page through a call to the script
 * function whose name is in HttpsManager.CaIMcallBack. HttpsManager.photo is 1 while the request
 * runs and goes back to 0 on error or completion. Every outcome hides the progress bar that
 * onStart showed.
 */
package com.meltatec.red.activity

import android.view.View
import android.widget.ProgressBar

import com.meltatec.red.R
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.PictureModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.view.X5WebView

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.OnCompressListener

internal class CropLubanCompressListener(private val activity: WebViewActivity, private val lang: String) :
    OnCompressListener {
    override fun onStart() {
        val uploadProgressBar: ProgressBar = activity.findViewById(R.id.uploadProgressBar)
        uploadProgressBar.visibility = View.VISIBLE
    }

    override fun onSuccess(file: File) {
        // Offline, no request is made: the bar is hidden and the network toast is shown.
        if (NetworkUtils.isConnected()) {
            val requestBody = RequestBody.create(MediaType.parse("image/png"), file)
            // The form field is named multipartFile. The part is always labelled image/png,
            // whatever format the compressed file has.
            val multipartFile = MultipartBody.Part.createFormData("multipartFile", file.name, requestBody)
            val mCompositeDisposable = CompositeDisposable()
            HttpsManager.photo = 1
            // The parameters are filled inside concatMap, so preferences are read when the stream
            // is subscribed. HashMapNull turns a null value into "".
            Observable.just(HashMapNull()).concatMap {
                it["orgId"] = SPStaticUtils.getString("orgId")
                it["appCode"] = SPStaticUtils.getString("appCode")
                it["memberId"] = SPStaticUtils.getString("memberId")
                HttpsManager.getInstance().apiService.uploadImage(lang,
                    HttpsManager.camera,
                    multipartFile,
                    it)
            }.compose(RxHelper.observableIO2Main(activity))
                .subscribe(object : BaseObserver<BaseModels<PictureModel>>(mCompositeDisposable) {
                    override fun onBaseNext(pictureBasemodel: BaseModels<PictureModel>) {
                        if (pictureBasemodel.code == 200) {
                            val datas = pictureBasemodel.datas
                            val ossKey = datas?.ossKey
                            val ossUrl = datas?.ossUrl
                            val id = datas?.id
                            // Example: ossKey k, ossUrl u and id 7 give
                            // cb([{"ossKey":"k","ossUrl":"u","id":"7"}]) for a callback name cb. A
                            // null datas field is written as null inside the quotes.
                            val jsonStr = "{\"ossKey\":\"$ossKey\",\"ossUrl\":\"$ossUrl\",\"id\":\"$id\"}"
                            val jsonscript = "${HttpsManager.CaIMcallBack}([$jsonStr])".trimIndent()
                            val webView: X5WebView = activity.findViewById(R.id.webView)
                            webView.evaluateJavascript(jsonscript, EvaluateJsCallback)
                            // Both values are cleared after the call, so one callback name serves
                            // only this one upload.
                            HttpsManager.imgcount = ""
                            HttpsManager.CaIMcallBack = ""
                        } else {
                            // A non-200 answer shows its code and message, and the page is not
                            // called.
                            ToastUtils.showLong("错误码：" + pictureBasemodel.code +
                                    pictureBasemodel.message)
                        }
                        val uploadProgressBar: ProgressBar = activity.findViewById(R.id.uploadProgressBar)
                        uploadProgressBar.visibility = View.GONE
                    }

                    override fun onBaseError(message: String) {
                        // With a message, connectivity decides between the server toast and the
                        // network toast. With an empty message, offline gives the network toast
                        // and online gives the general failure toast.
                        if (message != "") {
                            if (NetworkUtils.isConnected()) {
                                ToastUtils.showLong("请求失败，服务器响应异常")
                            } else {
                                ToastUtils.showLong("网路状况太差，请检查网络后重试" +
                                        "\n上传失败")
                            }
                        } else if (!NetworkUtils.isConnected()) {
                            ToastUtils.showLong("网路状况太差，请检查网络后重试" +
                                    "\n上传失败")
                        } else {
                            ToastUtils.showLong("图片上传失败")
                        }

                        val uploadProgressBar: ProgressBar = activity.findViewById(R.id.uploadProgressBar)
                        uploadProgressBar.visibility = View.GONE
                        HttpsManager.photo = 0
                    }

                    override fun onComplete() {
                        // Preferences and the disposable are cleared only when the batch in
                        // PhotoSelectActivity has finished. photo is reset to 0 in every case.
                        if (PhotoSelectActivity.photoselect.flag == "成功") {
                            val uploadProgressBar: ProgressBar = activity.findViewById(R.id.uploadProgressBar)
                            uploadProgressBar.visibility = View.GONE
                            ToastUtils.showLong("上传成功")
                            SPStaticUtils.put("orgId", "")
                            SPStaticUtils.put("appCode", "")
                            SPStaticUtils.put("memberId", "")
                            mCompositeDisposable.clear() //解除监听
                        }
                        HttpsManager.photo = 0
                    }
                })
        } else {
            val uploadProgressBar: ProgressBar = activity.findViewById(R.id.uploadProgressBar)
            uploadProgressBar.visibility = View.GONE
            ToastUtils.showLong("网路状况太差，请检查网络后重试" +
                    "\n上传失败")
        }
    }

    /**
     * Luban calls this when compression fails; nothing is uploaded.
     */
    override fun onError(e: Throwable) {
        val uploadProgressBar: ProgressBar = activity.findViewById(R.id.uploadProgressBar)
        uploadProgressBar.visibility = View.GONE
        ToastUtils.showLong("图片上传失败")
    }
}
