/*
 * Exercises CaseLambda, a function object whose numeric case selects its behaviour, by calling
 * each case with the argument type it expects and checking the result.
 */
package app.common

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
import sorting.SortRule

class CaseLambdaTest {
    interface Shape

    @Test
    fun jsonCases() {
        val descriptor = buildClassSerialDescriptor("element") { CaseLambda(0)(this) }
        assertEquals(listOf("JsonPrimitive", "JsonNull", "JsonLiteral", "JsonObject", "JsonArray"), (0 until descriptor.elementsCount).map { descriptor.getElementName(it) })
        assertEquals("kotlinx.serialization.json.JsonObject", descriptor.getElementDescriptor(3).serialName)

        // Case 1 renders a map entry as a JSON member and escapes the quote in the key, so key a"b
        // with value 1 becomes "a\"b":1.
        assertEquals("\"a\\\"b\":1", CaseLambda(1)(mapOf("a\"b" to JsonPrimitive(1)).entries.first()))

        // Case 27 finds a serializer by class: a serializable class gets its own, an interface
        // gets a PolymorphicSerializer, and Any gets null. Case 28 gives a nullable serializer.
        assertEquals(HenLineItem.serializer().descriptor, (CaseLambda(27)(HenLineItem::class) as kotlinx.serialization.KSerializer<*>).descriptor)
        assertTrue(CaseLambda(27)(Shape::class) is PolymorphicSerializer<*>)
        assertNull(CaseLambda(27)(Any::class))
        assertTrue((CaseLambda(28)(HenLineItem::class) as kotlinx.serialization.KSerializer<*>).descriptor.isNullable)

        // Cases 7, 8 and 11 each configure a Json builder, and every one must turn on both
        // ignoreUnknownKeys and isLenient.
        for (case in listOf(7, 8, 11)) {
            val configuration = Json { CaseLambda(case)(this) }.configuration
            assertTrue(configuration.ignoreUnknownKeys && configuration.isLenient)
        }
    }

    @Test
    fun clauseCases() {
        // Case 20 writes the direction in lower case and case 21 in upper case.
        assertEquals("name asc", CaseLambda(20)(SortRule("name", true)))
        assertEquals("col DESC", CaseLambda(21)(mapOf("column" to "col", "isAsc" to false)))
        // Case 21 reads column and isAsc from a map, and a map without isAsc must throw
        // NullPointerException rather than default to ascending.
        assertThrows(NullPointerException::class.java) { CaseLambda(21)(mapOf("column" to "col")) }
        assertEquals("media_type = 1", CaseLambda(25)(1))
        // Cases 19 and 22 both give a single ? for a null argument.
        assertEquals(listOf("?", "?"), listOf(CaseLambda(19)(null), CaseLambda(22)(null)))
    }
}
