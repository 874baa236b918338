/*
 * Starts LinesApplication under Robolectric against the local line host and DNS server that
 * AppHost starts once for the class. It then checks what start-up left in the store: the line list
 * with ids 1 and 2, and the TXT domain the config reply carried.
 */
package app

import app.lines.DefaultLogicStore
import com.lornelix.common.data.HenDomainTxtItem
import com.lornelix.common.data.HenDomainTxtList
import com.lornelix.common.data.HenLineList
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import stubs.AppHost

@RunWith(RobolectricTestRunner::class)
@Config(application = LinesApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LinesApplicationTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = AppHost.startStandIns()
    }

    @Test
    fun theStartStoresTheLinesAndTheConfig() {
        // Start-up work runs asynchronously, so the store is read only after awaitStart has pumped
        // the main looper until that work and its request finish.
        AppHost.awaitStart()
        val store = DefaultLogicStore.getStore()
        assertEquals(listOf("1", "2"), store.get("mLineList", HenLineList(), HenLineList::class).list.map { it.id })
        assertEquals(listOf(HenDomainTxtItem("txt.lines.test", "dns")), store.get("mTxtRemote", HenDomainTxtList(), HenDomainTxtList::class).list)
    }
}
