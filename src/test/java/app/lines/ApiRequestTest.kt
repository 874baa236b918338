/*
 * Drives ApiRequest and LineRepository under Robolectric against LineHostStub, a local HTTPS line
 * host. Each test seeds the shared store with a line list whose first line cannot answer and whose
 * second is the local host, so a request succeeds only after moving to a line that answers. send()
 * turns the callback pair into a blocking result. The tests cover the signed config fetch, user
 * headers carried from one request to the next, and how HTTP, parsing and line failures reach
 * failureCallback.
 */
package app.lines

import app.common.CaseLambda
import com.lornelix.common.data.HenConfig
import com.lornelix.common.data.HenDomainTxtItem
import com.lornelix.common.data.HenLineItem
import com.lornelix.common.data.HenLineList
import com.lornelix.common.data.HenNullResult
import com.lornelix.common.data.HenUser
import env.AppEnv
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.reflect.typeOf
import okhttp3.mockwebserver.MockResponse
import okio.ByteString.Companion.encodeUtf8
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubs.LineHostStub

@RunWith(RobolectricTestRunner::class)
class ApiRequestTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host, which tearDown
     * closes to free its port.
     */
    private val host = LineHostStub()
    /**
     * Read through a getter, so getStore is first called inside setUp, after AppEnv.application is
     * assigned.
     */
    private val store get() = DefaultLogicStore.getStore()

    @Before
    fun setUp() {
        AppEnv.application = RuntimeEnvironment.getApplication()
        // Robolectric gives no APK path; this APK does not exist, so the channel is v1.
        AppEnv.application.applicationInfo.sourceDir = AppEnv.application.filesDir.path + "/base.apk"
        // The line with id 1 points at loopback port 1, which the tests treat as dead. The line
        // with id 2 points at the local host, so only a move to the second line reaches a server.
        store.put("mLineList", HenLineList(listOf(HenLineItem("1", "Dead", "127.0.0.1:1"), HenLineItem("2", "Osaka", host.logic))))
    }

    @After
    fun tearDown() = host.close()

    /** Sends the request and gives what reached successCallback, or what reached failureCallback. */
    private fun send(request: ApiRequest, onSuccess: ((Any?) -> Any?)? = null): Pair<Any?, Any?> {
        // Whichever callback fires first completes the future. get waits at most 10 seconds and
        // throws TimeoutException if neither callback fires.
        val result = CompletableFuture<Pair<Any?, Any?>>()
        // The success value goes first in the pair and the error second, so callers read .second
        // for failures. onSuccess runs before completion, so its effects are in place when send
        // returns.
        request.successCallback = { value: Any? -> onSuccess?.invoke(value); result.complete(value to null) }
        request.failureCallback = { error: Any? -> result.complete(null to error) }
        request.send()
        return result.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun initSdkFetchesTheSignedConfigThroughTheLineThatAnswers() {
        // The config reply lists one TXT domain as JSON text, and initSdk must replace the domain
        // list with it.
        host.configDomains = listOf("""{"domain":"txt.remote.test","type":"dns"}""")
        LineRepository.initSdk("", true)
        // The fetch finishes after initSdk returns, so the test polls every 50 ms, for at most 10
        // seconds, until the new domain shows up.
        val deadline = System.currentTimeMillis() + 10_000
        while (LineRepository.domainList.none { it.domain == "txt.remote.test" } && System.currentTimeMillis() < deadline) Thread.sleep(50)

        assertEquals(listOf(HenDomainTxtItem("txt.remote.test", "dns")), LineRepository.domainList)
        // The config fetch must also set mUserMaxDays and record the line that answered as
        // mLastLogic.
        assertEquals(30, store.get("mUserMaxDays", 0, null))
        assertEquals("https://${host.logic}", store.get("mLastLogic", "", null))
        val config = host.requests.first { it.path == "/cache/config.capi" }
        assertEquals("1", config.getHeader("appId"))
        assertEquals("v1", config.getHeader("channelId"))
        assertTrue(config.getHeader("deviceId")!!.isNotEmpty())
        val ts = config.getHeader("ts")!!
        // The expected sign is the MD5 hex of method, path, an empty field, ts, the name-sorted
        // parameters joined by & (appId=1, channelId=v1, os=android, st=1, ts) and a trailing
        // empty field, all joined by |.
        val signed = "get|/cache/config.capi||$ts|appId=1&channelId=v1&os=android&st=1&ts=$ts|"
        assertEquals(signed.encodeUtf8().md5().hex(), config.getHeader("sign"))
    }

    @Test
    fun aUserRequestStoresTheUserThatLaterRequestsSend() {
        // The request URL names another host, but the test expects the request to reach the host
        // stored here as mLastLogic.
        store.put("mLastLogic", "https://${host.logic}")
        host.routes["/user/info"] = MockResponse().setBody("""{"code":200,"data":{"userId":"u1","userCreatedAt":5,"token":"t1"}}""")
        // Each call builds a fresh request carrying the X-USER header.
        fun userRequest() = ApiRequest("GET", "https://api.lines.example/user/info", typeOf<HenNullResult<HenUser>>()).apply {
            headers = mapOf("X-USER" to "1")
        }

        // CaseLambda(13) is passed as onSuccess, so it runs on the first reply before send
        // returns. The second request must then carry X-Token t1, userId u1 and userCreatedAt 5
        // taken from that reply.
        val (user, _) = send(userRequest(), CaseLambda(13))
        assertEquals(HenUser("u1", 5, "t1"), (user as HenNullResult<*>).data)
        send(userRequest())

        // The last recorded request is taken as the second user request.
        val second = host.requests.last()
        assertEquals("t1", second.getHeader("X-Token"))
        assertEquals("u1", second.getHeader("userId"))
        assertEquals("5", second.getHeader("userCreatedAt"))
    }

    @Test
    fun failuresReachFailureCallback() {
        store.put("mLastLogic", "https://${host.logic}")
        host.routes["/fail"] = MockResponse().setResponseCode(500)
        host.routes["/garbage"] = MockResponse().setBody("not json")
        fun request(path: String) = ApiRequest("GET", "https://api.lines.example$path", typeOf<HenNullResult<HenConfig>>())

        // A 500 status must reach failureCallback with an error whose text holds the code. A 200
        // reply whose body is not JSON must fail decoding with SerializationException.
        assertTrue(send(request("/fail")).second.toString().contains("500"))
        assertTrue(send(request("/garbage")).second is kotlinx.serialization.SerializationException)

        // With mLastLogic and the only line both at the dead port, no line can answer. The error
        // must say host bad, and the AppLog tag must log the failed line.
        store.put("mLastLogic", "https://127.0.0.1:1")
        store.put("mLineList", HenLineList(listOf(HenLineItem("1", "Dead", "127.0.0.1:1"))))
        assertTrue(send(request("/cache/config.capi")).second.toString().contains("host bad"))
        assertTrue(ShadowLog.getLogsForTag("AppLog").any { it.msg.startsWith("eLine ======>>>>>> line fail https://127.0.0.1:1") })
    }
}
