// Plays the host for the README's start command: starts the line-host and DNS stand-ins on
// loopback, points the app's settings at them, lets Robolectric create the Application, waits for
// its start-up work and prints what the app stored and what the stand-ins were asked.
// -Dstub.lines=none starts the stand-ins with no lines.
package stubs

import android.os.Looper
import app.LinesApplication
import app.lines.ApiClient
import app.lines.DefaultLogicStore
import app.lines.DnsConfig
import com.lornelix.common.data.HenDomainTxtList
import com.lornelix.common.data.HenLineList
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = LinesApplication::class)
// The stand-ins start before Robolectric sets up each test, so they and the app keep the JDK's TLS.
@ConscryptMode(ConscryptMode.Mode.OFF)
class AppHost {
    @Test
    fun start() {
        awaitStart()
        val store = DefaultLogicStore.getStore()
        println("mLineList    = " + store.get("mLineList", HenLineList(), HenLineList::class).list)
        println("mLastLogic   = " + store.get("mLastLogic", "", null))
        println("mTxtRemote   = " + store.get("mTxtRemote", HenDomainTxtList(), HenDomainTxtList::class).list)
        println("mUserMaxDays = " + store.get("mUserMaxDays", 0, null))
        println("DNS stand-in was asked: " + dns.questions)
        println("line host was asked: " + host.requests.map { "${it.method} ${it.path}" })
    }

    companion object {
        lateinit var host: LineHostStub
        lateinit var dns: DnsStub

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            ShadowLog.stream = System.out
            host = LineHostStub()
            dns = DnsStub(host::txtStrings)
            if (System.getProperty("stub.lines") != "none") host.lines = listOf("1,Local,${host.logic}", "2,Gone,127.0.0.1:1")
            host.configDomains = listOf("""{"domain":"${LineHostStub.TXT_NAME}","type":"dns"}""")
            LinesApplication.txtListFile = File.createTempFile("txt_domains", ".json").apply {
                deleteOnExit()
                writeText("""{"list":[{"domain":"${LineHostStub.TXT_NAME}","type":"dns"},""" +
                    """{"domain":"https://${host.logic}/resolve?name=${LineHostStub.TXT_NAME}&type=TXT","type":"doh"}]}""")
            }
            DnsConfig.DNS_RESOLVERS = listOf("127.0.0.1")
            DnsConfig.DNS_PORT = dns.port
            DnsConfig.DOH_RESOLVE_URLS = listOf(host.resolveTemplate)
        }

        /** Runs the main looper until the start-up work and its request are done. */
        fun awaitStart() {
            val app = RuntimeEnvironment.getApplication() as LinesApplication
            // Robolectric gives no APK path; this APK does not exist, so the channel is v1.
            app.applicationInfo.sourceDir = app.filesDir.path + "/base.apk"
            val deadline = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < deadline &&
                (!app.startJob.isCompleted || (ApiClient.client?.dispatcher?.runningCallsCount() ?: 0) > 0)) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }
    }
}
