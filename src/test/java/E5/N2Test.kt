package E5

import com.lornelix.common.data.HenLineItem
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class N2Test {
    interface Shape

    @Test
    fun jsonCases() {
        val descriptor = buildClassSerialDescriptor("element") { n_2(0)(this) }
        assertEquals(listOf("JsonPrimitive", "JsonNull", "JsonLiteral", "JsonObject", "JsonArray"), (0 until descriptor.elementsCount).map { descriptor.getElementName(it) })
        assertEquals("kotlinx.serialization.json.JsonObject", descriptor.getElementDescriptor(3).serialName)

        assertEquals("\"a\\\"b\":1", n_2(1)(mapOf("a\"b" to JsonPrimitive(1)).entries.first()))

        assertEquals(HenLineItem.serializer().descriptor, (n_2(27)(HenLineItem::class) as kotlinx.serialization.KSerializer<*>).descriptor)
        assertTrue(n_2(27)(Shape::class) is PolymorphicSerializer<*>)
        assertNull(n_2(27)(Any::class))
        assertTrue((n_2(28)(HenLineItem::class) as kotlinx.serialization.KSerializer<*>).descriptor.isNullable)

        for (case in listOf(7, 8, 11)) {
            val configuration = Json { n_2(case)(this) }.configuration
            assertTrue(configuration.ignoreUnknownKeys && configuration.isLenient)
        }
    }

    @Test
    fun clauseCases() {
        assertEquals("name asc", n_2(20)(o1.f_2("name", true)))
        assertEquals("col DESC", n_2(21)(mapOf("column" to "col", "isAsc" to false)))
        assertThrows(NullPointerException::class.java) { n_2(21)(mapOf("column" to "col")) }
        assertEquals("media_type = 1", n_2(25)(1))
        assertEquals(listOf("?", "?"), listOf(n_2(19)(null), n_2(22)(null)))
    }
}
