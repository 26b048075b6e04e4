/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable that emits
 * the decoded response once subscribed. Endpoints with a fixed path take it from the companion
 * constants, resolved against the Retrofit base URL, while the rest take an absolute or relative
 * address at call time through @Url. Methods with a header parameter send it as the lang request
 * header, and the others add no header. Parameters arrive either as single @Field/@Query values or
 * as a HashMapNull whose entries are spread into form fields or query pairs.
 */
package com.meltatec.red.networks

import com.google.gson.JsonObject
import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.ChackTokenModel
import com.meltatec.red.model.IsLoginModel
import com.meltatec.red.model.LoginModel
import com.meltatec.red.model.PictureModel
import com.meltatec.red.model.WeiXinTokenModel

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {
    @GET(CHECK_TOKEN_URL)
    fun checkToken(@Header("lang") header: String, @Query("token") token: String): Observable<ChackTokenModel>

    @GET(SEND_CODE_URL)
    fun getSendCode(@Header("lang") header: String, @Query("phone") phone: String): Observable<BaseModels<Any>>

    /**
     * Same shape as getRedToken: a GET to whatever URL is passed, with the body decoded as
     * BaseModels<Any>.
     */
    @GET
    fun getUrl(@Url url: String): Observable<BaseModels<Any>>

    @GET
    fun getRedToken(@Url url: String): Observable<BaseModels<Any>>

    /**
     * Retrofit appends the token as a token query parameter after any query string the passed URL
     * already holds.
     */
    @GET
    fun checkUpgrade(@Url url: String, @Query("token") token: String): Observable<BaseModels<Any>>

    /**
     * The part is the only part of the multipart body, while the HashMapNull entries go into the
     * URL query string, not the body.
     */
    @Multipart
    @POST
    fun uploadImage(@Header("lang") header: String, @Url url: String, @Part part: MultipartBody.Part, @QueryMap map: HashMapNull): Observable<BaseModels<PictureModel>>


    /**
     * GET 请求
     */
    @GET
    fun getWxCheckAccessToken(@Url url: String, @QueryMap map: HashMapNull): Observable<String>

    /**
     * 刷新token
     */
    @GET
    fun getWxRefreshToken(@Url url: String, @QueryMap map: HashMapNull): Observable<String>

    /**
     * getWxCheckAccessToken, getWxRefreshToken and this method return the raw response text as a
     * String for the caller to parse, whereas getWxAccessToken below is decoded straight into
     * WeiXinTokenModel.
     */
    @GET
    fun getWxUserInfoToken(@Url url: String, @QueryMap map: HashMapNull): Observable<String>


    /**
     * This and getCountryCodeInfo return raw text, while getGoogleSearchInfo returns an untyped
     * Gson JsonObject tree instead of a model class.
     */
    @GET
    fun getGoogleLocationInfo(@Url url: String): Observable<String>

    @GET
    fun getCountryCodeInfo(@Url url: String): Observable<String>

    @GET
    fun getGoogleSearchInfo(@Url url: String): Observable<JsonObject>

    @GET
    fun getWxAccessToken(@Url url: String, @QueryMap map: HashMapNull): Observable<WeiXinTokenModel>

    /**
     * Each map entry becomes one url-encoded form field in the POST body.
     */
    @FormUrlEncoded
    @POST(IS_STANDARDLOGIN_URL)
    fun isLogin(@Header("lang") header: String, @FieldMap map: HashMapNull): Observable<BaseModels<IsLoginModel>>


    /**
     * Unlike most calls here, the response is LoginModel itself, not wrapped in BaseModels.
     */
    @FormUrlEncoded
    @POST(LOGIN_URL)
    fun ouathLogin(@Header("lang") header: String, @FieldMap map: HashMapNull): Observable<LoginModel>

    /**
     * postUrl and postUrlX send the same caller-built RequestBody to a caller-given URL and differ
     * only in decoding: BaseModels<Any> here, BaseModels<LoginModel> in postUrlX.
     */
    @POST
    fun postUrl(@Header("lang") header: String, @Url url: String, @Body body: RequestBody): Observable<BaseModels<Any>>

    /**
     * Every value, including the new password, is sent as a form field in the body, not in the URL.
     */
    @FormUrlEncoded
    @POST
    fun postResetPasswordUrl(@Header("lang") header: String, @Url url: String, @Field("areaCode") areaCode:String,@Field("phone") phone:String,@Field("phoneCode")phoneCode:String,@Field("newPwd") newPwd:String): Observable<BaseModels<Any>>

    @POST
    fun postUrlX(@Header("lang") header: String, @Url url: String, @Body body: RequestBody): Observable<BaseModels<LoginModel>>


    /**
     * Same form-field encoding as isLogin, posted to the fixed SET_NEW_PASSWORD_URL path.
     */
    @FormUrlEncoded
    @POST(SET_NEW_PASSWORD_URL)
    fun setNewPassword(@Header("lang") header: String, @FieldMap map: HashMapNull): Observable<BaseModels<Any>>


    companion object {
        // The leading slash makes Retrofit resolve this path from the host root, dropping any path
        // in the base URL, whereas LOGIN_URL and the other paths without a slash are resolved
        // under the base URL's path.
        const val IS_STANDARDLOGIN_URL = "/valid/standardlogin"
        const val LOGIN_URL = "oauth/token"
        const val CHECK_TOKEN_URL = "oauth/check_token"
        const val SEND_CODE_URL = "usercenter/authenticate/phonecode"
        const val SET_NEW_PASSWORD_URL = "usercenter/authenticate/forgotPassword"
        //　微信授权
        const val WEIXIN_ACCESSTOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token"
        // No constant from here down is used by an annotation in this interface; those with a
        // leading slash resolve from the host root and UPLOAD resolves under the base path.
        const val UPLOAD = "common/upload"
        const val FILE = "/api/org/member/file"
        const val CHECK_PASSWORD = "/odms/api/account/checkpassword"
        const val CHANGE_PASSWORD = "/usercenter/api/authenticate/modifypwdNew"
        const val GET_MESSAGE_CODE_CHANGE_PHONE = "/odms/common/updatephone/phonecodeNew"
        const val BINDPHONE = "/usercenter/authenticate/bindphone"
        const val UPDATA_CHANGEPHONE = "/odms/api/account/updatephoneNew"
        const val GET_RESET_MESSAGE_CODE = "/usercenter/authenticate/phonecodeNew"
        const val RESET_PASSWORD = "/usercenter/authenticate/forgotPasswordNew"

        const val OTHER_LOGIN="/mpm-open-sub/oauth/autoLogin"
        const val OTHER_LOGIN_BIND_PHONE="/mpm-open-sub/oauth/oauthLoginBindPhone"
    }
}
