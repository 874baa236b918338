/*
 * Starts LinesApplication with AppHost's local servers and checks the Glide registry of the
 * running app. A GlideUrl must go to HttpUrlLoader and a media content URI to UriLoader, and each
 * must actually stream its bytes. Content URIs of other authorities must not be given to
 * UriLoader.
 */
package app.loader

import android.net.Uri
import app.LinesApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import stubs.AppHost

@RunWith(RobolectricTestRunner::class)
@Config(application = LinesApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class GlideLoadersTest {
    /**
     * Runs once for the class, so the servers are up before Robolectric creates the application.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = AppHost.startStandIns()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val registry get() = Glide.get(app).registry

    @Suppress("UNCHECKED_CAST")
    private fun load(model: Any): String {
        val loader = registry.getModelLoaders(model).first() as ModelLoader<Any, InputStream>
        val result = CompletableFuture<InputStream>()
        loader.buildLoadData(model, 10, 10, Options())!!.fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<InputStream> {
            override fun onDataReady(data: InputStream?) { result.complete(data) }
            override fun onLoadFailed(e: Exception) { result.completeExceptionally(e) }
        })
        return result.get(5, TimeUnit.SECONDS).readBytes().decodeToString()
    }

    @Test
    fun theRegisteredLoadersLoadUrlsAndMediaStoreUris() {
        val server = MockWebServer()
        // The local server answers the first request with this queued body.
        server.enqueue(MockResponse().setBody("image bytes"))
        val url = GlideUrl(server.url("/a.png").toString())
        assertTrue(registry.getModelLoaders(url).first() is HttpUrlLoader)
        assertEquals("image bytes", load(url))
        server.shutdown()

        val media = Uri.parse("content://media/external/images/media/7")
        // Robolectric's content resolver serves these bytes for the media URI, so no media store
        // row is needed.
        shadowOf(app.contentResolver).registerInputStream(media, "media bytes".byteInputStream())
        assertTrue(registry.getModelLoaders(media).first() is UriLoader)
        assertEquals("media bytes", load(media))
        // The test expects no UriLoader for a URI of another authority, so UriLoader must not
        // claim every content URI.
        assertTrue(registry.getModelLoaders(Uri.parse("content://app.files/a.png")).none { it is UriLoader })
    }
}
