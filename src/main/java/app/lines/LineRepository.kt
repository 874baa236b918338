/*
 * Picks and remembers a working network line. ioTask reads the domain list, runs every TXT lookup
 * concurrently and stores the fastest non-empty line list under mLineList. It then pings each
 * line's https URL and passes the first one that answers to updateLastLine, which records the URL
 * and its matching line id. Separately, fetchAllDomains races heartbeat checks over the given
 * bases and returns the first that answers within three seconds. All persistent values go through
 * DefaultLogicStore.
 */
package app.lines

import android.util.Base64
import logging.AppLog as Logger
import com.lornelix.common.NativeHenUtil
import com.lornelix.common.data.HenConfig
import com.lornelix.common.data.HenDomainTxtItem
import com.lornelix.common.data.HenDomainTxtList
import com.lornelix.common.data.HenLineItem
import com.lornelix.common.data.HenLineList
import com.lornelix.common.data.HenNullResult
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Deferred
import app.common.CaseLambda
import app.datastore.FetchTxtCoroutine
import com.lornelix.common.data.HenPingResult
import com.lornelix.common.data.HenResponseLine
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.selects.select
import kotlinx.serialization.json.Json
import prefs.KeyValueStore
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.internal.Ref
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.seconds
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object LineRepository {
    /**
     * SupervisorJob keeps one failed child from cancelling the rest of the scope.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var initialized = true
    /**
     * The client is built on first use, on whichever thread calls checkHeartbeat first.
     */
    @JvmField val httpClient = lazy { OkHttpClient.Builder().build() }
    @JvmField val json = lazy { Json { CaseLambda(8)(this) } }
    var cacheStore: KeyValueStore? = null
    val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    /** A line that failed a request: logged with its reason. */
    @JvmField val reportFailure: (String, String) -> Unit = { line, message -> Logger.log("eLine ======>>>>>> line fail $line $message") }

    // ---- 域名列表（远程缓存优先，否则内置）----
    val domainList: List<HenDomainTxtItem> get() {
        // The remote list wins only if it is non-empty and initialized is true. An empty remote
        // list falls back to mTxtLocal even when initialized is true.
        return if (DefaultLogicStore.getStore().get("mTxtRemote", HenDomainTxtList(), HenDomainTxtList::class).list.isNotEmpty() && initialized) {
            DefaultLogicStore.getStore().get("mTxtRemote", HenDomainTxtList(), HenDomainTxtList::class).list
        } else {
            DefaultLogicStore.getStore().get("mTxtLocal", HenDomainTxtList(), HenDomainTxtList::class).list
        }
    }

    // ---- 直连测速并发 ----
    suspend fun checkHeartbeat(base: String): Boolean = suspendCoroutine { c ->
        val req = Request.Builder().url(base.trimEnd('/') + "/cache/heartbeat.check").head().build()
        httpClient.value.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                c.resume(false)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { c.resume(it.isSuccessful) }
            }
        })
    }
    suspend fun runOnIo() = withContext(Dispatchers.IO) { ioTask() }

    /** 并发查询全部 TXT 域名，保存最快且有线路的结果，再并发测速，记住最先应答的线路 */
    private suspend fun ioTask() = coroutineScope {
        // Every domain item yields a DohLookup, and items of type "dns" also yield a DnsTxtLookup.
        // So 3 items with one of type "dns" start 4 concurrent lookups.
        val lookups = domainList.flatMap { item ->
            listOfNotNull(if (item.type == "dns") DnsTxtLookup(item, null) else null, DohLookup(item, null))
        }.map { lookup -> async { FetchTxtCoroutine { (lookup as suspend CoroutineScope.() -> Any?)(this) } as HenResponseLine } }
        // Results need a positive duration and data. For example, given durations 120 with data
        // and 80 without, 120 is chosen.
        val fastest = lookups.awaitAll().filter { it.duration > 0 && it.data.isNotEmpty() }.minByOrNull { it.duration }
        if (fastest == null) {
            Logger.log("eLine ======>>>>>> no lines from ${lookups.size} lookups")
            return@coroutineScope
        }
        // The list is stored before getLineUrls runs, because that method reads it back from the
        // store.
        DefaultLogicStore.getStore().put("mLineList", HenLineList(fastest.data))
        val urls = getLineUrls()
        val queue = ConcurrentLinkedQueue<Deferred<Any?>>()
        urls.mapTo(queue) { url -> async { (PingDomainSuspend(url, null) as suspend CoroutineScope.() -> Any?)(this) } }
        val finished = Ref.IntRef()
        var answered: HenPingResult? = null
        // Each select resumes with whichever ping finishes first, mapped through
        // PingResultCollector. The loop stops at the first non-null result or once finished
        // reaches the URL count, and with no URLs it never runs.
        while (answered == null && finished.element < urls.size) {
            answered = select {
                queue.forEach { ping -> ping.onAwait { (PingResultCollector(queue, ping, finished, null) as suspend (Any?) -> Any?)(it) as HenPingResult? } }
            }
        }
        answered?.let { updateLastLine(it.url) } ?: Logger.log("eLine ======>>>>>> no line answered")
    }

    /** 并发探测：返回最先响应的 base，3s 内无结果返回 null */
    @JvmStatic suspend fun fetchAllDomains(targetList: List<String>): String? {
        // The channel is a rendezvous channel: only the first probe to send is received, and later
        // senders stay suspended until the finally block cancels them.
        val channel = Channel<String>()
        // Each probe runs in its own scope rather than as a child of the caller, so nothing
        // cancels it except the explicit cancel in finally.
        val jobs = targetList.map { base -> CoroutineScope(Dispatchers.IO).async { DomainCheckCoroutine(base, channel) } }
        return try {
            // With no bases, or no successful heartbeat within 3 s, this returns null.
            withTimeoutOrNull(3.seconds) { RemoteSyncCoroutine(channel) }
        } finally { jobs.forEach { it.cancel() } }
    }

    // ---- 线路列表 ----
    fun getLines(): List<HenLineItem> = DefaultLogicStore.getStore().get("mLineList", HenLineList(), HenLineList::class).list

    /** 把上次使用的线路地址存入缓存，并记录主机名匹配的线路 id */
    @JvmStatic fun updateLastLine(lastLineUrl: String) {
        if (lastLineUrl.isNotEmpty()) {
            DefaultLogicStore.getStore().put("mLastLogic", lastLineUrl)
        }
        val lastUrl = lastLineUrl.toHttpUrlOrNull() ?: return
        // Only the first line whose URL (https://logic) equals it is recorded; no match records
        // nothing.
        getLines().firstOrNull { "https://${it.logic.trimEnd('/')}".toHttpUrlOrNull() == lastUrl }?.let {
            DefaultLogicStore.getStore().put("mLastLineId", it.id)
            Logger.log("eLine ======>>>>>> lastLineUrl = " + it.id)
        }
    }

    /** 返回候选线路 URL 列表（https://logic） */
    @JvmStatic fun getLineUrls(): List<String> =
        getLines().map { "https://${it.logic.trimEnd('/')}" }

    val lastLogicChars: List<String>
        get() {
            val last = DefaultLogicStore.getStore().get("mLastLogic", "", null)
            if (last.isEmpty()) return emptyList()
            // Splitting on "" gives empty strings at both ends, which the filter drops, leaving
            // one string per character: "ab" gives [a, b].
            return DefaultLogicStore.getStore().get("mLastLogic", "", null).split("").filter { it.isNotEmpty() }
        }

    // ---- SDK 初始化 ----
    fun initSdk(base: String, isReload: Boolean) {
        // Only a reload fetches the remote config; its answer goes to CaseLambda(9), which stores the
        // TXT domains, and a failure to CaseLambda(10), which logs it.
        if (isReload) {
            // 拉取远程配置
            val request = ApiRequest("GET", "https://api.lines.example/cache/config.capi", typeOf<HenNullResult<HenConfig>>())
            request.successCallback = CaseLambda(9)
            request.failureCallback = CaseLambda(10)
            request.send()
        }
        // base is used only in this log line, which is written only when cacheStore is set.
        if (cacheStore != null) {
            Logger.log("LxSdk init: $isReload --- $base")
        }
    }

    /** Base64 解码 + NativeHenUtil 字节解密 */
    @JvmStatic fun decodeLineItem(piece: String): HenLineItem? {
        if (piece.isEmpty()) return null
        return try {
            val bytes = piece.toByteArray()
            val decoded = NativeHenUtil.decode(Base64.decode(bytes, Base64.NO_WRAP)) ?: return null
            val text = String(decoded, Charsets.UTF_8)
            var item: HenLineItem? = null
            if (text.isNotEmpty()) {
                // Only the first three comma fields are used: "x,y,z,w" gives HenLineItem(x, y,
                // z), while "x,y" gives null.
                val parts = text.split(",")
                if (parts.size >= 3) item = HenLineItem(parts[0], parts[1], parts[2])
            }
            item
        } catch (ex: Exception) {
            Logger.log("eLine ======>>>>>>  code err " + ex.message)
            null
        }
    }
}
