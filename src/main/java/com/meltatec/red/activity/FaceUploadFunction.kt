/*
 * Builds the face image upload request as an RxJava mapping step. It fills the given parameter map
 * with the stored orgId, appCode and memberId values. It then calls the API service's uploadImage
 * with the language and file part fixed at construction, plus HttpsManager.camera.
 */
package com.meltatec.red.activity

import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.PictureModel
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.SPStaticUtils
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.MultipartBody

internal class FaceUploadFunction constructor(private val lang: String, private val part: MultipartBody.Part) :
    Function<FaceUploadParams, Observable<BaseModels<PictureModel>>> {
    override fun apply(params: FaceUploadParams):
            Observable<BaseModels<PictureModel>> {
        // These values are read when apply runs, so they must already be saved at that point;
        // FaceUploadObserver blanks all three after a successful completion.
        params.put("orgId", SPStaticUtils.getString("orgId"))
        params.put("appCode", SPStaticUtils.getString("appCode"))
        params.put("memberId", SPStaticUtils.getString("memberId"))
        return HttpsManager.getInstance().apiService.uploadImage(
            lang,
            HttpsManager.camera,
            part,
            params
        )
    }

}
