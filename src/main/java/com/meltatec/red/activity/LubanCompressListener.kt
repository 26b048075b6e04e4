/*
 * Luban compression callback that uploads each compressed image to the URL in the web model while
 * a progress bar is shown. onStart shows the bar. onSuccess picks a language code, stores the file
 * in the shared photoselect map, wraps it as a multipart part and sends it with org, app and
 * member ids, handing the response to UploadObserver. With no connection, or on a compression
 * error, the bar is hidden and a toast is shown.
 */
package com.meltatec.red.activity

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.meltatec.red.R
import com.meltatec.red.activity.PhotoSelectActivity.photoselect
import com.meltatec.red.model.WebModel
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.view.X5WebView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Each callback casts context to WebViewActivity, so any other Context throws ClassCastException
 * at the first callback.
 */
class LubanCompressListener(private val context: Context, private val imgPath: String,private val listpath:ArrayList<*>, private val webModel: WebModel, private val webView: X5WebView) :
    OnCompressListener {
    override fun onStart() {
        (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.VISIBLE
    }

    override fun onSuccess(file: File) {
        //上传文件
        var  language = "zh_CN"
        // "english" and "chinese" force en and zh_CN. "system" or an empty value follows the
        // device language: a device language containing "zh" gives zh_CN, and anything else gives
        // en. Any other stored value keeps the zh_CN default.
        when (SPStaticUtils.getString("morelang")) {
            "system","" -> {
                if (LanguageUtils.getLanguage(context).contains("zh")) {
                    language = "zh_CN"
                } else {
                    language = "en"
                }
            }
            "english"->{language = "en"}
            "chinese"->{language = "zh_CN"}
        }

        if (NetworkUtils.isConnected()){
            photoselect.compressedFile[imgPath] = file
            val size: Int = listpath.size
            Log.i("file的顺序值",photoselect.compressedFile.values.toString())
            val requestBody = RequestBody.create(MediaType.parse("image/png"), file)
            val filepart =
                MultipartBody.Part.createFormData("multipartFile", file.name, requestBody)
            HttpsManager.photo = 1
            // A new CompositeDisposable is made for each upload and given to UploadObserver
            // together with the list size.
            val mCompositeDisposable = CompositeDisposable()
            Observable.just(FaceUploadParams())
                //在链表中的每个元素上生成Observables并且按次序连续地发射这些元素
                .concatMap { upload ->
                    upload.put("orgId", SPStaticUtils.getString("orgId"))
                    upload.put("appCode", SPStaticUtils.getString("appCode"))
                    upload.put("memberId", SPStaticUtils.getString("memberId"))
                    HttpsManager.getInstance().apiService.uploadImage(language, webModel.params.uploadImgUrl, filepart, upload)
                }
                .compose(RxHelper.observableIO2Main(context))

                .subscribe(
                    UploadObserver(
                        this,
                        filepart,
                        size,
                        mCompositeDisposable
                    )
                )
            // subscribe returns before the upload finishes, so the map is emptied of every path at
            // once. The file has already been captured in filepart.
            photoselect.compressedFile.remove(imgPath)
            photoselect.compressedFile.clear()
        }else{
            (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
                ToastUtils.showLong("网路状况太差，请检查网络后重试\n上传失败")
        }


    }

    /**
     * A failed compression uploads nothing: the progress bar from onStart is hidden and a toast is shown.
     */
    override fun onError(e: Throwable) {
        (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
        ToastUtils.showLong("图片上传失败")
    }

}
