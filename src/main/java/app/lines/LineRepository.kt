package app.lines

import android.util.Base64
import app.logging.Logger
import com.lornelix.common.NativeHenUtil
import com.lornelix.common.data.HenConfig
import com.lornelix.common.data.HenDomainTxtItem
import com.lornelix.common.data.HenDomainTxtList
import com.lornelix.common.data.HenLineItem
import com.lornelix.common.data.HenLineList
import com.lornelix.common.data.HenNullResult
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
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
import okhttp3.HttpUrl.Companion.toHttpUrl

object LineRepository {
    /**
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var initialized = true
    private val httpClient by lazy { OkHttpClient.Builder().build() }
    private val moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
    var cacheStore: CacheStore? = null
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    // ---- 域名列表（远程缓存优先，否则内置）----
    val domainList: List<HenDomainTxtItem> get() {
        // The remote list is used only when it is non-empty and initialized is set; otherwise the
        // built-in list is used. Each branch reads the store again.
        return if (DefaultLogicStore.getStore().get("mTxtRemote", HenDomainTxtList(), HenDomainTxtList::class).list.isNotEmpty() && initialized) {
            DefaultLogicStore.getStore().get("mTxtRemote", HenDomainTxtList(), HenDomainTxtList::class).list
        } else {
            DefaultLogicStore.getStore().get("mTxtLocal", HenDomainTxtList(), HenDomainTxtList::class).list
        }
    }

    // ---- 直连测速并发 ----
    suspend fun checkHeartbeat(base: String): Boolean = suspendCoroutine { c ->
        val req = Request.Builder().url(base.trimEnd('/') + "/cache/heartbeat.check").head().build()
        // A HEAD request checks only the status, with no body. Exactly one callback resumes; a
        // non-2xx answer gives false rather than an error.
        httpClient.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                c.resume(false)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, releasing its connection.
                response.use { c.resume(it.isSuccessful) }
            }
        })
    }
    suspend fun runOnIo() = withContext(Dispatchers.IO) { ioTask() }

    /** 并发探测：返回最先响应的 base，3s 内无结果返回 null */
    suspend fun fetchAllDomains(targetList: List<String>): String? {
        // Rendezvous channel: the first probe to send hands its domain to the single receive, and
        // later senders stay suspended until cancelled.
        val channel = Channel<String>()
        // Probes run in separate scopes, not the caller's, so finally must cancel them explicitly.
        val jobs = targetList.map { base -> CoroutineScope(Dispatchers.IO).async { DomainCheckCoroutine(base, channel) } }
        return try {
            // Example: with three bases where the second answers at 800 ms, the second is
            // returned. If none answers within 3 s, the result is null.
            withTimeoutOrNull(3.seconds) { RemoteSyncCoroutine(channel) }
        } finally { jobs.forEach { it.cancel() } }
    }

    // ---- 线路列表 ----
    fun getLines(): List<HenLineItem> = DefaultLogicStore.getStore().get("mLineList", HenLineList(), HenLineList::class).list

    /** 把上次使用的线路地址存入缓存，并记录主机名匹配的线路 id */
    fun updateLastLine(lastLineUrl: String) {
        // An empty URL leaves the stored last line unchanged.
        if (lastLineUrl.isNotEmpty()) {
            DefaultLogicStore.getStore().put("mLastLogic", lastLineUrl)
        }
        val host = lastLineUrl.toHttpUrl().host
        // Only the first line whose logic equals the host exactly is recorded; no match records
        // nothing.
        getLines().firstOrNull { it.logic == host }?.let {
            DefaultLogicStore.getStore().put("mLastLineId", it.id)
            Logger.log("eLine ======>>>>>> lastLineUrl = " + it.id)
        }
    }

    /** 返回候选线路 URL 列表（https://logic） */
    fun getLineUrls(): List<String> =
        getLines().map { "https://${it.logic.trimEnd('/')}" }

    val lastLogicChars: List<String>
        get() {
            val last = DefaultLogicStore.getStore().get("mLastLogic", "", null)
            // No stored last line gives an empty list without further parsing.
            if (last.isEmpty()) return emptyList()
            return com.bumptech.glide.e_2.u0(DefaultLogicStore.getStore().get("mLastLogic", "", null)).filter { it.isNotEmpty() }
        }

    // ---- SDK 初始化 ----
    fun initSdk(base: String, isReload: Boolean) {
        // Only a reload fetches the remote config; its result callbacks do nothing here.
        if (isReload) {
            // 拉取远程配置
            val request = ApiRequest("GET", "https://api.lines.example/cache/config.capi", typeOf<HenNullResult<HenConfig>>())
            request.onSuccess = { }
            request.onFailure = { }
            request.send()
        }
        if (cacheStore != null) {
            Logger.log("LxSdk init: $isReload --- $base")
        }
    }

    /** Base64 解码 + NativeHenUtil 字节解密 */
    fun decodeLineItem(env: String): HenLineItem? {
        if (env.isEmpty()) return null
        // Any exception, such as malformed Base64, is logged and results in null.
        return try {
            val e = env.toByteArray()
            // A null result from the native decoder yields null.
            val decoded = NativeHenUtil.decode(Base64.decode(e, Base64.NO_WRAP)) ?: return null
            val text = String(decoded, Charsets.UTF_8)
            var item: HenLineItem? = null
            if (text.isNotEmpty()) {
                // Example: "a,b,c,d" builds an item from a, b and c. Fewer than three fields gives
                // null.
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
