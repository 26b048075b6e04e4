/*
 * Turns an upstream HashMapNull emission into the token-request Observable, so it can sit inside a
 * flatMap chain. The emitted map itself is never read. The request runs with HttpsManager.photo
 * set to 1, and GetRedTokenObserver sets it back to 0 when the response or the error arrives.
 */
package com.meltatec.red.jswebview

import android.util.Base64

import com.meltatec.red.model.BaseModels
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class GetRedTokenFunction(private val userId: String, private val token: String) : Function<HashMapNull, Observable<BaseModels<Any>>> {
    override fun apply(map: HashMapNull): Observable<BaseModels<Any>> {
        // The userId and token are appended to the query string exactly as they were given.
        val url = HttpsManager.API_HOST + "/authserver/valid/userLogin?clientId=mpm24_android&&userId=" + userId + "&token=" + token
        val CLIENT_ID = "mpm24_android"
        val CLIENT_SECRET = "YOUR_CLIENT_SECRET"
        val auth = CLIENT_ID + ":" + CLIENT_SECRET
        val Authorization = "Basic " + String(Base64.encode(auth.toByteArray(), Base64.DEFAULT))
        // This stays 1 until GetRedTokenObserver's onBaseNext or onBaseError clears it.
        HttpsManager.photo = 1
        return HttpsManager.getInstance().apiService.getRedToken(url,)
    }
}
