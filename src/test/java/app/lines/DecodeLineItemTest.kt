/*
 * Checks that decodeLineItem reads Base64 text holding id, name and host:port into a HenLineItem,
 * and that it gives null for text that is not Base64 or lacks a field.
 */
package app.lines

import android.util.Base64
import com.lornelix.common.data.HenLineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecodeLineItemTest {
    /**
     * NO_WRAP keeps the encoded text on one line with no trailing newline.
     */
    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    @Test
    fun decodesBase64LinesAndRejectsTheRest() {
        assertEquals(HenLineItem("7", "Tokyo", "1.2.3.4:443"), LineRepository.decodeLineItem(b64("7,Tokyo,1.2.3.4:443")))
        assertNull(LineRepository.decodeLineItem("===="))
        assertNull(LineRepository.decodeLineItem(b64("7,Tokyo")))
    }
}
