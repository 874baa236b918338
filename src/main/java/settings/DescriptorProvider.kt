/*
 * Picks, by a numeric kind, the JSON element serializer whose descriptor to return. As a () ->
 * SerialDescriptor it can be handed to anything that wants a deferred descriptor. The file-wide
 * suppression lets it reach JsonLiteralSerializer, which the library keeps internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package settings

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonLiteralSerializer
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Gives the descriptor of one JSON element kind: JsonPrimitive (1), JsonNull (2), JsonLiteral (3),
 * JsonObject (4), JsonArray (5).
 */
class DescriptorProvider(val kind: Int) : () -> SerialDescriptor {
    override fun invoke(): SerialDescriptor = when (kind) {
        1 -> JsonPrimitive.serializer().descriptor
        2 -> JsonNull.serializer().descriptor
        3 -> JsonLiteralSerializer.descriptor
        // Any kind outside 1 to 4, such as 0 or 6, falls to this branch and gets the JsonArray
        // descriptor.
        4 -> JsonObject.serializer().descriptor
        else -> JsonArray.serializer().descriptor
    }
}
