/*
 * Small Robolectric checks of separate pieces: the token and id checks in RemoteInterfaceStub,
 * name lookup and WebView wrapping through LookupCallable, HenLineList's parceling, request
 * signing, and two small function objects.
 */
package app.lines

import android.os.Parcel
import androidx.webkit.internal.JavaScriptReplyProxyImpl
import androidx.webkit.internal.WebViewRenderProcessImpl
import app.ipc.RemoteInterfaceStub
import com.lornelix.common.data.HenLineItem
import com.lornelix.common.data.HenLineList
import dns.AppDns
import env.AppEnv
import java.util.concurrent.Callable
import kotlinx.coroutines.runBlocking
import okio.ByteString.Companion.encodeUtf8
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebViewRendererBoundaryInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    @Test
    fun remoteInterfaceStubChecksTheTokenAndDispatchesById() {
        class Stub(id: Int) : RemoteInterfaceStub("app.ipc.Lines", id) {
            /**
             * Answering true only for code 1 makes onTransact's result show whether the call
             * reached dispatch.
             */
            override fun dispatchCallV2(code: Int, data: Parcel, reply: Parcel) = code == 1
        }
        fun transact(stub: Stub, token: String): Boolean {
            val data = Parcel.obtain().apply { writeInterfaceToken(token) }
            // Rewinding to 0 lets onTransact read the interface token from the start of the
            // parcel.
            data.setDataPosition(0)
            return stub.onTransact(1, data, Parcel.obtain(), 0)
        }
        // The test expects dispatch for id 2 and a false result for id 1. A token other than the
        // descriptor must throw SecurityException.
        assertTrue(transact(Stub(2), "app.ipc.Lines"))
        assertFalse(transact(Stub(1), "app.ipc.Lines"))
        assertThrows(SecurityException::class.java) { transact(Stub(2), "other") }
    }

    @Test
    fun lookupCallableResolvesAndWraps() {
        // AppDns must resolve localhost to loopback addresses only.
        assertTrue(AppDns().lookup("localhost").all { it.isLoopbackAddress })
        val proxy = object : JsReplyProxyBoundaryInterface {
            override fun postMessage(message: String) {}
            // Both boundary objects create their peer at once through the Callable they receive,
            // so call() returns whatever LookupCallable's case builds.
            override fun getOrCreatePeer(create: Callable<Any>): Any = create.call()
        }
        val renderer = object : WebViewRendererBoundaryInterface {
            override fun terminate() = true
            override fun getOrCreatePeer(create: Callable<Any>): Any = create.call()
        }
        assertTrue(LookupCallable(1, proxy).call() is JavaScriptReplyProxyImpl)
        assertTrue(LookupCallable(2, renderer).call() is WebViewRenderProcessImpl)
    }

    @Test
    fun henLineListGoesThroughAParcel() {
        // One item has isSelected set to true, so the round trip also checks that the flag
        // survives.
        val lines = HenLineList(listOf(HenLineItem("1", "Tokyo", "1.2.3.4:443", isSelected = true), HenLineItem("2", "Osaka", "5.6.7.8")))
        val parcel = Parcel.obtain()
        lines.writeToParcel(parcel, 0)
        // Rewinding lets CREATOR read exactly what writeToParcel wrote.
        parcel.setDataPosition(0)
        assertEquals(lines, HenLineList.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun signParamsSignsTheSortedNonEmptyParams() {
        AppEnv.signKey = "k"
        // The empty c is dropped, a and b are sorted by name, and key=k from AppEnv.signKey is
        // appended last before hashing.
        assertEquals("a=1&b=2&key=k".encodeUtf8().md5().hex(), ApiClient.signParams(linkedMapOf("b" to "2", "c" to "", "a" to "1")))
    }

    @Test
    fun actionRunnableRunsItsBlockAndSuspendLambdaStringGivesItsInput() {
        var runs = 0
        // ActionRunnable cases 0 and 1 must each run the block once, giving two runs in all.
        ActionRunnable({ runs++ }, 0).run()
        ActionRunnable({ runs++ }, 1).run()
        assertEquals(2, runs)
        @Suppress("UNCHECKED_CAST")
        val echo = SuspendLambdaString(2, null) as suspend (Any?) -> Any?
        assertEquals("x", runBlocking { echo("x") })
    }
}
