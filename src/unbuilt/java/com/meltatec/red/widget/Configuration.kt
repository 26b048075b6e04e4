/*
 * Builds a Retrofit ServerApi whose requests pass through CommonInterceptor and then body logging,
 * with Moshi handling JSON including BigDecimal. Each call creates a new client and does not
 * assign server.
 */
package com.meltatec.red.widget

import android.content.Context

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object Configuration {
	var token = ""
	/**
	 * Reading this before it is assigned throws UninitializedPropertyAccessException.
	 */
	lateinit var server: ServerApi

	fun getServer(cx: Context, url: String): ServerApi {
		val moshi = Moshi.Builder()
			.add(BigDecimalAdapter())
			.build()

		val logging = HttpLoggingInterceptor()
		logging.setLevel(HttpLoggingInterceptor.Level.BODY)
		// Interceptors run in the order added, so the log shows requests after CommonInterceptor
		// has changed them.
		val client = OkHttpClient.Builder()
			.addInterceptor(CommonInterceptor(cx))
			.addInterceptor(logging)
			.build()

		// Retrofit rejects a base url that does not end in '/'.
		return Retrofit.Builder()
			.client(client)
			.addConverterFactory(MoshiConverterFactory.create(moshi))
			.addCallAdapterFactory(CoroutineCallAdapterFactory())
			.baseUrl(url)
			.build()
			.create(ServerApi::class.java)
	}
}
