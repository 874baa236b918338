// Stand-in for the app's servers, which cannot be had here: one HTTPS server on loopback that is a
// line host (HEAD /cache/heartbeat.check, GET /cache/config.capi) and a DoH resolver answering TXT
// queries (?name=…&type=TXT) in DoH's JSON form. Its answers are computed from the lines it is
// given, each TXT string being the Base64 of "id,name,logic".
package stubs

import java.io.File
import java.security.KeyStore
import java.util.Base64
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class LineHostStub(val txtName: String = TXT_NAME) : Dispatcher() {
    val server = MockWebServer()
    /** Each line as "id,name,logic". */
    @Volatile var lines: List<String> = emptyList()
    /** The config's TXT domains, as JSON items. */
    @Volatile var configDomains: List<String> = emptyList()
    @Volatile var userCreatedAtDays = 30
    /** Answers for other paths, by path. */
    val routes: MutableMap<String, MockResponse> = Collections.synchronizedMap(HashMap())
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(ArrayList())

    init {
        server.useHttps(serverCertificates.sslSocketFactory(), false)
        server.dispatcher = this
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
    }

    /** This server's own address, as a line's logic. */
    val logic get() = "127.0.0.1:${server.port}"
    val resolveTemplate get() = "https://$logic/resolve?name=%s&type=TXT"

    fun txtStrings(name: String): List<String> =
        if (name.trimEnd('.') == txtName) lines.map { Base64.getEncoder().encodeToString(it.toByteArray()) } else emptyList()

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        val path = request.requestUrl!!.encodedPath
        routes[path]?.let { return it }
        return when (path) {
            "/cache/heartbeat.check" -> MockResponse()
            "/cache/config.capi" -> MockResponse().addHeader("encrypted", "0").setBody(
                """{"code":200,"message":"","data":{"txtDomains":[${configDomains.joinToString(",")}],"userCreatedAtDays":$userCreatedAtDays}}"""
            )
            "/resolve" -> {
                val name = request.requestUrl!!.queryParameter("name").orEmpty()
                val answers = txtStrings(name).map { """{"name":"$name.","type":16,"TTL":0,"data":"\"$it\""}""" }
                val status = if (answers.isEmpty()) 3 else 0
                MockResponse().setBody(
                    """{"Status":$status,"Question":[{"name":"$name.","type":16}]""" +
                        (if (answers.isEmpty()) "" else ""","Answer":[${answers.joinToString(",")}]""") + "}"
                )
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    fun close() = server.shutdown()

    companion object {
        const val TXT_NAME = "txt.lines.test"
        private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
        private val serverCertificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()

        init {
            // The JVM trusts this server through the usual trust store settings.
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("line-host", certificate.certificate)
            val file = File.createTempFile("line-host", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, "changeit".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }
}
