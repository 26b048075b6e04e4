/*
 * Turns any parameter map into the country-code request from the shared API service, so a stream
 * can concatMap into it and get raw JSON.
 */
package com.meltatec.red.activity

import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager

import io.reactivex.Observable
import io.reactivex.functions.Function

object CountryCodeFunction : Function<HashMapNull, Observable<String>> {
    override fun apply(params: HashMapNull): Observable<String> {
        return HttpsManager.getInstance().apiService.getCountryCodeInfo(
                HttpsManager.COUNTRY_CODE_URL)
    }
}
