/*
 * At process start, the application publishes itself to AppEnv and seeds the shared key-value
 * store with a TXT domain list if none is stored. It then gives that store to LineRepository, puts
 * its own Glide loaders ahead of the defaults, and launches the line lookup on LineRepository's
 * scope. AppEnv.application is set first because the store reads through AppEnv.context().
 */
package app

import android.app.Application
import android.net.Uri
import app.lines.DefaultLogicStore
import app.lines.LineRepository
import app.loader.ContextBoundLoader
import app.loader.HttpUrlLoaderFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.lornelix.common.data.HenDomainTxtList
import env.AppEnv
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * The start: stores the built-in TXT domain list when there is none, registers the image loaders,
 * then finds the lines and fetches the config through them.
 */
class LinesApplication : Application() {
    lateinit var startJob: Job

    @Suppress("UNCHECKED_CAST")
    override fun onCreate() {
        super.onCreate()
        AppEnv.application = this
        val store = DefaultLogicStore.getStore()
        if (store.get<HenDomainTxtList?>("mTxtLocal", null, HenDomainTxtList::class) == null) {
            // txtListFile wins when set; otherwise the bundled resource is read, and the non-null
            // assertion throws if the resource is missing.
            val text = txtListFile?.readText() ?: javaClass.getResource("/txt_domains.json")!!.readText()
            store.put("mTxtLocal", Json.decodeFromString<HenDomainTxtList>(text))
        }
        LineRepository.cacheStore = store
        Glide.get(this).registry
            .prepend(GlideUrl::class.java, InputStream::class.java, HttpUrlLoaderFactory())
            .prepend(Uri::class.java, InputStream::class.java, ContextBoundLoader(this, InputStream::class.java) as ModelLoaderFactory<Uri, InputStream>)
        startJob = LineRepository.scope.launch(LineRepository.exceptionHandler) {
            LineRepository.runOnIo()
            // With no type and a String default, get reads mLastLogic as plain text, so an absent
            // key passes "" to initSdk.
            LineRepository.initSdk(store.get("mLastLogic", "", null), true)
        }
    }

    companion object {
        /** Setting: a TXT domain list to use in place of the built-in one. */
        @JvmField var txtListFile: File? = null
    }
}
