/*
 * Checks BaseObserver's error routing and UpgradeUtils.cmpVersion without opening any screen.
 * Recorder subclasses BaseObserver to record what reaches onBaseError and whether onComplete ran,
 * while toasts are read from ShadowToast. A 401 passes its body to onBaseError, and an unknown
 * exception passes its message after a toast. Other HTTP errors, connection failures and parse
 * failures only toast.
 */
package com.meltatec.red

import android.content.Context
import android.net.ConnectivityManager

import com.google.gson.JsonParseException
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.utlis.UpgradeUtils

import io.reactivex.disposables.Disposables

import okhttp3.MediaType
import okhttp3.ResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import retrofit2.HttpException
import retrofit2.Response

import java.net.ConnectException

/** The rules the jobs rest on: request errors and version order. */
class RulesTest : AppTest() {

    /**
     * Records calls instead of acting on them, so each onError can be checked by what it added to
     * errors.
     */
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
        // A 401 hands the raw error body to onBaseError.
        observer.onError(HttpException(Response.error<String>(401, ResponseBody.create(MediaType.parse("application/json"), body))))
        assertEquals(listOf<String?>(body), observer.errors)

        // Another status, 502 here, only toasts bad_network and adds nothing to errors.
        observer.onError(HttpException(Response.error<String>(502, ResponseBody.create(null, ""))))
        assertEquals(toast(R.string.bad_network), ShadowToast.getTextOfLatestToast())
        observer.onError(ConnectException())
        assertEquals(toast(R.string.connect_error), ShadowToast.getTextOfLatestToast())
        observer.onError(JsonParseException("x"))
        assertEquals(toast(R.string.parse_error), ShadowToast.getTextOfLatestToast())
        // An unexpected exception toasts unknown_error and also passes its message. errors
        // therefore ends as the 401 body followed by "odd".
        observer.onError(IllegalStateException("odd"))
        assertEquals(toast(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String?>(body, "odd"), observer.errors)

        // With no active network, subscribing completes the observer at once and toasts the
        // open-the-network hint.
        shadowOf(appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        observer.onSubscribe(Disposables.empty())
        assertTrue(observer.completed)
        assertEquals(toast(R.string.please_open_the_network), ShadowToast.getTextOfLatestToast())
    }

    @Test
    @OptIn(ExperimentalUnsignedTypes::class)
    fun versionsCompareByNumberPerPart() {
        val upgrade = UpgradeUtils()
        // Parts compare as numbers: 4 < 10 gives -1, where comparing text would give 1. A -debug
        // suffix is ignored. With equal leading parts, the longer version is larger. In "3.0"
        // against "2.9.9", 3 > 2 decides before length matters.
        assertEquals(-1, upgrade.cmpVersion("2.1.4", "2.1.10"))
        assertEquals(0, upgrade.cmpVersion("2.1.4-debug", "2.1.4"))
        assertEquals(-1, upgrade.cmpVersion("1.18.1.20210714", "1.18.1.20210714.122"))
        assertEquals(1, upgrade.cmpVersion("3.0", "2.9.9"))
    }
}
