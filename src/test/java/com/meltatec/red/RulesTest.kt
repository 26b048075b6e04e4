package com.meltatec.red

import android.content.Context
import android.net.ConnectivityManager

import com.google.gson.JsonParseException
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.RegexUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.TimeUtils
import com.meltatec.red.utlis.UpgradeUtils

import io.reactivex.disposables.Disposables

import okhttp3.MediaType
import okhttp3.ResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import retrofit2.HttpException
import retrofit2.Response

import java.net.ConnectException

/** The rules the jobs rest on: request errors, token expiry, version order, phone and password checks. */
class RulesTest : AppTest() {

    private class Recorder : BaseObserver<String>() {
        val errors = mutableListOf<String?>()
        var completed = false
        override fun onBaseNext(t: String) {}
        override fun onBaseError(s: String?) {
            errors.add(s)
        }

        override fun onComplete() {
            completed = true
        }
    }

    private fun toast(res: Int) = appContext().getString(res)

    @Test
    fun requestErrorsReachTheScreenOrAToast() {
        val observer = Recorder()
        val body = "{\"error\":\"invalid_token\"}"
        observer.onError(HttpException(Response.error<String>(401, ResponseBody.create(MediaType.parse("application/json"), body))))
        assertEquals(listOf<String?>(body), observer.errors)

        observer.onError(HttpException(Response.error<String>(502, ResponseBody.create(null, ""))))
        assertEquals(toast(R.string.bad_network), ShadowToast.getTextOfLatestToast())
        observer.onError(ConnectException())
        assertEquals(toast(R.string.connect_error), ShadowToast.getTextOfLatestToast())
        observer.onError(JsonParseException("x"))
        assertEquals(toast(R.string.parse_error), ShadowToast.getTextOfLatestToast())
        observer.onError(IllegalStateException("odd"))
        assertEquals(toast(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String?>(body, "odd"), observer.errors)

        shadowOf(appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        observer.onSubscribe(Disposables.empty())
        assertTrue(observer.completed)
        assertEquals(toast(R.string.please_open_the_network), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tokensAreRenewedWithinSixHoursOfTheirExpiry() {
        val now = System.currentTimeMillis() / 1000
        assertTrue(TimeUtils.needRefreshToken((now + 5 * 3600).toInt(), true))
        assertFalse(TimeUtils.needRefreshToken((now + 7 * 3600).toInt(), true))
        assertTrue(TimeUtils.needRefreshToken(0, false))
        SPStaticUtils.put(CommonVar.EXPIRE_TIME, System.currentTimeMillis() + 12 * 3600 * 1000L)
        assertFalse(TimeUtils.needRefreshToken(0, false))
        assertEquals(7, TimeUtils.getHourNumber(TimeUtils.millis2String((now + 7 * 3600 + 60) * 1000), TimeUtils.getNowString()))
    }

    @Test
    @OptIn(ExperimentalUnsignedTypes::class)
    fun versionsCompareByNumberPerPart() {
        val upgrade = UpgradeUtils()
        assertEquals(-1, upgrade.cmpVersion("2.1.4", "2.1.10"))
        assertEquals(0, upgrade.cmpVersion("2.1.4-debug", "2.1.4"))
        assertEquals(-1, upgrade.cmpVersion("1.18.1.20210714", "1.18.1.20210714.122"))
        assertEquals(1, upgrade.cmpVersion("3.0", "2.9.9"))
    }

    @Test
    fun phonesAndPasswordsAreChecked() {
        assertTrue(RegexUtils.isMobileExact("13800000001"))
        assertFalse(RegexUtils.isMobileExact("12800000001"))
        assertFalse(RegexUtils.isMobileExact("1380000000"))
        assertEquals("13800000001", RegexUtils.getPhoneNumber("138 0000 0001"))
        assertTrue(RegexUtils.isPasswordTwoStrengthen("abc123"))
        assertFalse(RegexUtils.isPasswordTwoStrengthen("abcdefgh"))
        assertFalse(RegexUtils.isPasswordTwoStrengthen("12345678"))
        assertFalse(RegexUtils.isPasswordTwoStrengthen("ab1"))
    }
}
