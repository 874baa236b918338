/*
 * Tests the line lookup under Robolectric against two loopback servers: a local HTTPS line host,
 * and a UDP DNS server answering TXT queries from that host's strings. setUp points DnsConfig's
 * resolvers, port and DoH templates at them. One test runs the full lookup and checks the stored
 * lines and the chosen line. Another checks that the ping refuses bad certificates, and a third
 * checks the error code each lookup returns.
 */
package app.lines

import com.lornelix.common.data.HenDomainTxtItem
import com.lornelix.common.data.HenDomainTxtList
import com.lornelix.common.data.HenLineItem
import com.lornelix.common.data.HenResponseLine
import env.AppEnv
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.DnsStub
import stubs.LineHostStub

@RunWith(RobolectricTestRunner::class)
class LineLookupTest {
    private val host = LineHostStub()
    /**
     * The bound reference host::txtStrings is called afresh for every DNS query rather than once
     * here.
     */
    private val dns = DnsStub(host::txtStrings)

    @Before
    fun setUp() {
        AppEnv.application = RuntimeEnvironment.getApplication()
        DnsConfig.DNS_RESOLVERS = listOf("127.0.0.1")
        DnsConfig.DNS_PORT = dns.port
        DnsConfig.DOH_RESOLVE_URLS = listOf(host.resolveTemplate)
    }

    @After
    fun tearDown() {
        host.close()
        dns.close()
    }

    @Test
    fun runOnIoStoresTheFastestLinesAndTheLineThatAnswers() {
        host.lines = listOf("2,Osaka,${host.logic}", "1,Tokyo,127.0.0.1:1", "broken")
        // The local TXT list holds one DNS and one DoH source, so both kinds of lookup run. The
        // DoH entry targets the host's own /resolve path, and the test expects exactly two such
        // requests.
        DefaultLogicStore.getStore().put("mTxtLocal", HenDomainTxtList(listOf(
            HenDomainTxtItem(LineHostStub.TXT_NAME, "dns"),
            HenDomainTxtItem("https://${host.logic}/resolve?name=${LineHostStub.TXT_NAME}&type=TXT", "doh"))))

        // runOnIo suspends, so runBlocking holds the test until the whole lookup is done.
        runBlocking { LineRepository.runOnIo() }

        assertEquals(listOf(HenLineItem("1", "Tokyo", "127.0.0.1:1"), HenLineItem("2", "Osaka", host.logic)), LineRepository.getLines())
        assertEquals("https://${host.logic}", DefaultLogicStore.getStore().get("mLastLogic", "", null))
        assertEquals("2", DefaultLogicStore.getStore().get("mLastLineId", "", null))
        assertTrue(dns.questions.any { it.startsWith(LineHostStub.TXT_NAME) })
        assertEquals(2, host.requests.count { it.path!!.startsWith("/resolve") })

        // Passing an empty id must leave mLastLogic as it was.
        LineRepository.updateLastLine("")
        assertEquals("https://${host.logic}", DefaultLogicStore.getStore().get("mLastLogic", "", null))
    }

    @Test
    fun pingRefusesACertificateThatIsNotTrustedOrNotForTheLine() {
        // This server's certificate names the loopback address, but it is self-signed and trusted
        // by no one, so the ping must fail its handshake.
        val untrusted = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()).build().sslSocketFactory(), false)
            start(InetAddress.getByName("127.0.0.1"), 0)
            enqueue(MockResponse())
        }
        assertEquals(-1000, PingChecker.pingDomain("https://127.0.0.1:${untrusted.port}").duration)
        // The trusted host is reached here by the name localhost, which the test expects its
        // certificate not to cover, so this ping must fail as well.
        assertEquals(-1000, PingChecker.pingDomain("https://localhost:${host.server.port}").duration)
        untrusted.shutdown()
    }

    @Test
    fun lookupsGiveTheirErrorCodes() {
        host.routes["/fail"] = MockResponse().setResponseCode(500)
        // Each lookup is cast to a two-argument function and called with GlobalScope and a null
        // second argument. Its return value is then read directly as a HenResponseLine.
        fun run(lookup: Any) = ((lookup as kotlin.jvm.functions.Function2<Any?, Any?, Any?>).invoke(GlobalScope, null) as HenResponseLine).duration

        // The test expects -100 for a DNS name with no TXT record and for a DoH reply with status
        // 500. It expects -1 for a DoH reply that arrives but holds no lines.
        assertEquals(-100L, run(DnsTxtLookup(HenDomainTxtItem("none.lines.test", "dns"), null)))
        assertEquals(-100L, run(DohLookup(HenDomainTxtItem("https://${host.logic}/fail", "doh"), null)))
        assertEquals(-1L, run(DohLookup(HenDomainTxtItem("https://${host.logic}/resolve?name=none.lines.test&type=TXT", "doh"), null)))
    }
}
