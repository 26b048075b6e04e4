/*
 * Shared setup and helpers for the app's Robolectric tests. TestServer starts one RedServer for
 * the whole JVM and publishes its URL in the red.server and google.places system properties.
 * Before each test, AppTest touches that server and resets static state that would otherwise carry
 * from one test into the next. The free functions drive the main looper (waitUntil, nextStarted),
 * log in or register through the app's own Retrofit service, and reach into X5WebView to call its
 * NativeApis bridge and read the scripts Robolectric recorded.
 */
package com.meltatec.red

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.meltatec.red.activity.HomeActivity

import com.meltatec.red.jswebview.NativeApis
import com.meltatec.red.model.LoginModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.json.JsonUtils
import com.meltatec.red.view.X5WebView

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

import redserver.RedServer

/** The server stand-in, started once per test run on a free loopback port, and the app pointed at it. */
object TestServer {
    /**
     * by lazy runs the start once, on first access, with Kotlin's default synchronized lazy. Port
     * 0 lets the system choose a free port, and the URL is published before the value is returned.
     */
    val server: RedServer by lazy {
        RedServer.start(0).also {
            System.setProperty("red.server", it.url())
            System.setProperty("google.places", it.url())
        }
    }
}

/** Base of the app's tests: the server stand-in runs before any app class reads its address. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: RedServer get() = TestServer.server

    @Before
    fun startServer() {
        // Reading the property triggers the lazy start on the first test and does nothing later.
        TestServer.server
        // These are statics on HttpsManager, so values one test set would otherwise carry into the
        // next.
        HttpsManager.loginmodel = ""
        HttpsManager.checkdowntime = 0
        // FileProvider keeps the first test's folders for good; each test has its own
        (ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache")).clear()
        // the screens of earlier tests stay registered: a new bus leaves them behind
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
    }
}

fun appContext(): Context = RuntimeEnvironment.getApplication()

/** Runs the main looper until the condition holds, letting background requests finish. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // The deadline uses wall-clock time, because background requests run on real threads while
    // idle() only runs tasks that are already due.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling first runs whatever the background threads have posted. The condition is then
        // checked, at least once even with a timeout of 0.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        // A short sleep gives the background threads time between idles.
        Thread.sleep(20)
    }
}

/** The next screen the activity started that passes the test, waiting for it; others are passed over. */
fun nextStarted(activity: Activity, test: (Intent) -> Boolean = { true }): Intent {
    var intent: Intent? = null
    // nextStartedActivity removes each intent it returns, so intents that fail the test are
    // dropped for good. The one that passes is kept in intent.
    waitUntil { shadowOf(activity).nextStartedActivity?.takeIf(test)?.also { intent = it } != null }
    // waitUntil returns only once the lambda has set intent, and throws otherwise, so !! cannot
    // fail here.
    return intent!!
}

/** The web view of the home screen's tab of that type, once the pager has made the tab's view. */
fun HomeActivity.tabWebView(tab: Class<out Fragment>): X5WebView {
    // Waits until some fragment of the type has its view, because the pager may not have created
    // it yet.
    waitUntil { supportFragmentManager.fragments.any { tab.isInstance(it) && it.view != null } }
    return supportFragmentManager.fragments.first { tab.isInstance(it) }.requireView().findViewById(R.id.webView)
}

/** A password login against the stand-in, through the app's own API. */
fun passwordGrant(username: String, password: String): LoginModel {
    val form = HashMapNull()
    form["grant_type"] = "password"
    form["username"] = username
    form["password"] = password
    // blockingFirst waits on the calling thread for the reply and throws if the request fails.
    return HttpsManager.getInstance().apiService.ouathLogin("zh_CN", form).blockingFirst()
}

/** The session LoginActivity stores after a local login. */
fun storeLocalSession(phone: String, password: String) {
    // The user name is local:<phone>:86, with 86 as the area code.
    val model = passwordGrant("local:$phone:86", password)
    SPStaticUtils.put(CommonVar.START_ISFIRST, false)
    SPStaticUtils.put(CommonVar.IS_LOGIN, true)
    SPStaticUtils.put(CommonVar.LOGIN_TYPE, model.login_type)
    SPStaticUtils.put(CommonVar.USER_NAME, model.login_name)
    SPStaticUtils.put(CommonVar.USER_PASSWORD, password)
    SPStaticUtils.put(CommonVar.USER_ID, model.user_id)
    SPStaticUtils.put(CommonVar.ACCESS_TOKEN, model.access_token)
    SPStaticUtils.put(CommonVar.REFRESH_TOKEN, model.refresh_token)
    // WEB_URL is the organisation page with the new token appended.
    SPStaticUtils.put(CommonVar.WEB_URL, HttpsManager.ORG_HOST_URL + "?access_token=" + model.access_token)
}

/** A new local account, made through the app's own registration calls. */
fun registerUser(phone: String, password: String) {
    val api = HttpsManager.getInstance().apiService
    api.getUrl(HttpsManager.API_HOST + "/odms/common/member/phonecodeNew?areaCode=86&phonecodeType=1&mobile=" + phone).blockingFirst()
    // lastCode is read after the code request has returned, so it holds the code the server issued
    // for that request.
    val body = mapOf("areaCode" to "86", "code" to TestServer.server.lastCode(phone), "phone" to phone, "pwd" to password)
    val result = api.postUrl("zh_CN", HttpsManager.API_HOST + "/odms/common/member/activate/saveNew",
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(body))).blockingFirst()
    // Fails with the server's message unless the result code is 200.
    check(result.code == 200) { result.message }
}

/** The system WebView inside the app's X5WebView, where Robolectric records loads and scripts. */
fun X5WebView.inner(): android.webkit.WebView = view as android.webkit.WebView

/** The bridge object the page reaches as window.NativeApis. */
fun X5WebView.bridge(): NativeApis = shadowOf(inner()).getJavascriptInterface("NativeApis") as NativeApis

/** The page's call of NativeApis.postMessage, as the page sends it. */
fun X5WebView.postMessage(func: String, params: String = "{}", callback: String = "cb") {
    // params is inserted as raw JSON and must already be a JSON object. func and callback are
    // quoted as given, without escaping.
    bridge().postMessage("{\"func\":\"$func\",\"params\":$params,\"callback\":\"$callback\"}")
}

/** The last script the app ran in the page. */
fun X5WebView.lastScript(): String? = shadowOf(inner()).lastEvaluatedJavascript

/** A page's call and the script the app answers it with. */
fun X5WebView.reply(func: String, params: String = "{}"): String {
    // Sets a known last script, so the wait below ends only after the app has answered with a
    // different one. An answer that was itself "mark" would not be seen.
    inner().evaluateJavascript("mark", null)
    postMessage(func, params)
    waitUntil { lastScript() != "mark" }
    return lastScript()!!
}

/** The request a web engine reports with a page's error. */
fun request(url: String): android.webkit.WebResourceRequest = object : android.webkit.WebResourceRequest {
    // Describes a main-frame GET with no headers, no redirect and no user gesture, for the given
    // address.
    override fun getUrl(): android.net.Uri = android.net.Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders(): Map<String, String> = mapOf()
}
