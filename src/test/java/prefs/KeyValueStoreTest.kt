/*
 * Tests the key-value store from DefaultLogicStore. It covers typed puts and gets, defaults for
 * missing or undecodable values, what the preferences file keeps, and how StoreHolder reports a
 * file that becomes corrupt while being collected.
 */
package prefs

import app.datastore.PrefetchCollector
import app.datastore.StoreHolder
import app.lines.DefaultLogicStore
import app.settings.dataStore
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.lornelix.common.data.HenLineItem
import com.lornelix.common.data.HenLineList
import env.AppEnv
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KeyValueStoreTest {
    @Before
    fun setUp() {
        AppEnv.application = RuntimeEnvironment.getApplication()
    }

    @Test
    fun putsAndGetsValuesThatTheFileKeeps() {
        // Strings, longs and booleans are kept as their own preference types. When get is given a
        // class, it decodes the stored text as JSON of that class.
        val store = DefaultLogicStore.getStore()
        val lines = HenLineList(listOf(HenLineItem("1", "Tokyo", "1.2.3.4:443")))
        store.put("mLastLogic", "https://1.2.3.4:443")
        store.put("mDeviceCreatedAt", 42L)
        store.put("mFlag", true)
        store.put("mLineList", lines)

        assertEquals("https://1.2.3.4:443", store.get("mLastLogic", "", null))
        assertEquals(42L, store.get("mDeviceCreatedAt", 0L, null))
        assertEquals(true, store.get("mFlag", false, null))
        assertEquals(lines, store.get("mLineList", HenLineList(), HenLineList::class))
        // A key that was never written gives back the default passed to get.
        assertEquals("none", store.get("mNeverWritten", "none", null))

        // A second StoreHolder on the same file reads the preferences directly, checking that the
        // values reached the file under the same keys and types.
        val reopened = StoreHolder(AppEnv.context().dataStore.file)
        val prefs = runBlocking { reopened.data.first() }
        assertEquals("https://1.2.3.4:443", prefs[stringPreferencesKey("mLastLogic")])
        assertEquals(42L, prefs[longPreferencesKey("mDeviceCreatedAt")])
        assertEquals(true, prefs[booleanPreferencesKey("mFlag")])
    }

    @Test
    fun textThatIsNotJsonOfItsTypeGivesTheDefault() {
        val store = DefaultLogicStore.getStore()
        // Plain text under mLineList fails to decode as HenLineList, and get must return the
        // default rather than throw.
        store.put("mLineList", "not json")
        assertEquals(HenLineList(), store.get("mLineList", HenLineList(), HenLineList::class))
    }

    @Test
    fun aReadThatFailsAfterCollectionStartedReachesTheCollectorAsItsError() {
        // Uses its own file, so this test leaves the app's store untouched.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "later.preferences_pb")
        val holder = StoreHolder(file)
        val failure = runBlocking {
            val first = CompletableDeferred<Unit>()
            // The collector completes first on its first emission, so the file is overwritten only
            // after the holder has read it once.
            val collecting = async(Dispatchers.IO) { runCatching { holder.data.collect { first.complete(Unit) } }.exceptionOrNull() }
            first.await()
            file.writeText("not a preferences file")
            // Emitting through PrefetchCollector must cause the read that fails. The corrupt file
            // must end the collection with CorruptionException, which runCatching hands back.
            PrefetchCollector(1, holder).emit(Unit)
            collecting.await()
        }
        assertTrue(failure.toString(), failure is CorruptionException)
    }
}
