/*
 * One function object serves as many small callbacks, switching on caseId. Its cases build the
 * JsonElement descriptor's elements, format a JSON object entry, turn sort rules into order text,
 * set lenient Json options, store the fetched config and user, log, and find serializers for a
 * KClass. KeyValueStore uses case 11 to configure its Json and case 27 to find serializers for
 * typed reads and writes. Each case casts input to the type it needs, so the caller must pass the
 * matching kind of value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.common

import com.lornelix.common.data.HenConfig
import com.lornelix.common.data.HenDomainTxtList
import com.lornelix.common.data.HenNullResult
import com.lornelix.common.data.HenUser
import com.lornelix.conduit.data.HenEventList
import events.EventPrefs
import kotlin.reflect.KClass
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.internal.isInterface
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.internal.printQuoted
import kotlinx.serialization.serializerOrNull
import app.lines.DefaultLogicStore
import app.lines.UserStore
import screens.DetailScreen
import screens.EditScreen
import screens.HomeScreen
import screens.SearchScreen
import settings.DeferredDescriptor
import settings.DescriptorProvider
import sorting.SortRule
import logging.AppLog as Logger

/**
 * caseId picks the behaviour and the expected type of input; a mismatched argument fails its
 * cast and throws.
 */
class CaseLambda(val caseId: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (caseId) {
            // Element names and their order make up the descriptor, so renaming or reordering them
            // changes it.
            0 -> {
                val builder = input as ClassSerialDescriptorBuilder
                builder.element("JsonPrimitive", DeferredDescriptor(DescriptorProvider(1)))
                builder.element("JsonNull", DeferredDescriptor(DescriptorProvider(2)))
                builder.element("JsonLiteral", DeferredDescriptor(DescriptorProvider(3)))
                builder.element("JsonObject", DeferredDescriptor(DescriptorProvider(4)))
                builder.element("JsonArray", DeferredDescriptor(DescriptorProvider(5)))
                return Unit
            }

            1 -> {
                val entry = input as Map.Entry<*, *>
                // Keys must be Strings and values JsonElements, which is what a JsonObject's
                // entries are.
                val key = entry.key as String
                val value = entry.value as JsonElement
                // Example: key a with value 1 gives "a":1; printQuoted adds the quotes and escapes
                // the key.
                val builder = StringBuilder()
                builder.printQuoted(key)
                return builder.append(':').append(value).toString()
            }

            16 -> return input

            15 -> return (input as Sequence<*>).iterator()
            17 -> return (input as IndexedValue<*>).value
            18 -> return input == null
            // Cases 19 and 22 to 24 ignore input and always return the placeholder "?".
            19 -> return "?"

            12 -> {
                // This resets the stored event list to an empty HenEventList, overwriting whatever
                // mHenEvent held.
                EventPrefs.store.put(
                    "mHenEvent",
                    HenEventList()
                )
                return Unit
            }

            // The as? cast gives null instead of throwing when input is no CoroutineDispatcher,
            // unlike the other casts here.
            26 -> return input as? kotlinx.coroutines.CoroutineDispatcher
            20 -> {
                val rule = input as SortRule
                // Example: column "name" ascending gives "name asc".
                val suffix = if (rule.ascending) "asc" else "desc"
                return "${rule.column} $suffix"
            }

            21 -> {
                val map = input as Map<*, *>
                // Both entries must be present; a missing or null value fails the non-null cast
                // and throws.
                val column = map["column"] as String
                val isAsc = map["isAsc"] as Boolean
                // Example: column "date" with isAsc false gives "date DESC"; unlike case 20, the
                // direction is upper case.
                return column + " " + (if (isAsc) "ASC" else "DESC")
            }

            22, 23, 24 -> return "?"
            // Example: 3 gives "media_type = 3"; a null input gives "media_type = null", because
            // string concatenation prints null.
            25 -> return "media_type = " + (
                input as Int?
            )

            2 -> {
                // The value of HomeScreen.stable is read and discarded; the case always returns
                // Unit.
                HomeScreen.stable
                return Unit
            }

            7, 8, 11 -> {
                val config = input as JsonBuilder
                // ignoreUnknownKeys lets decoding skip JSON fields the target class lacks, and
                // isLenient accepts unquoted strings and keys. Cases 7, 8 and 11 share this setup.
                config.ignoreUnknownKeys = true
                config.isLenient = true
                return Unit
            }

            9 -> {
                val result = input as HenNullResult<*>
                // Both entries are written only for a successful result with data; otherwise
                // nothing is stored.
                if (result.isSuccess && result.data != null) {
                    // mTxtRemote is kept apart from mTxtLocal, which LinesApplication seeds from
                    // the bundled list.
                    DefaultLogicStore.getStore().put(
                        "mTxtRemote",
                        HenDomainTxtList(
                            (result.data as HenConfig).txtDomains
                        )
                    )
                    DefaultLogicStore.getStore().put(
                        "mUserMaxDays",
                        (result.data as HenConfig).userCreatedAtDays
                    )
                }
                return Unit
            }

            10 -> {
                Logger.log("config = $input")
                return Unit
            }

            13 -> {
                val result = input as HenNullResult<*>
                // A success with null data writes nothing. Otherwise user id, creation time and
                // token are written in that order, each as its own separate put.
                if (result.isSuccess) {
                    (result.data as HenUser?)?.let { user ->
                        UserStore.getStore().put(
                            "mUserId",
                            user.userId
                        )
                        UserStore.getStore().put(
                            "mUserCreatedAt",
                            user.userCreatedAt
                        )
                        UserStore.getStore().put(
                            "mToken",
                            user.token
                        )
                    }
                }
                return Unit
            }

            14 -> {
                Logger.log("api = $input")
                return Unit
            }

            5 -> {
                DetailScreen.stable
                // Cases 3 to 6 return null rather than Unit; cases 4, 5 and 6 first read a
                // screen's stable field.
                return null
            }

            6 -> {
                EditScreen.stable
                return null
            }

            4 -> {
                SearchScreen.stable
                return null
            }

            3 -> {
                return null
            }

            // Returns the serializer as is, or null when none exists and the class is no
            // interface.
            27 -> {
                val kClass = input as KClass<*>
                return kClass.serializerOrNull()
                    ?: if (kClass.isInterface()) PolymorphicSerializer(kClass) else null
            }

            else -> {
                // Every caseId not listed above lands here and is treated as a KClass; the found
                // serializer is wrapped as nullable.
                val kClass = input as KClass<*>
                val serializer = kClass.serializerOrNull()
                    ?: if (kClass.isInterface()) PolymorphicSerializer(kClass) else null
                // Example: a class with no serializer that is not an interface gives null, and the
                // ?. keeps it null instead of wrapping it.
                return serializer?.nullable
            }
        }
    }
}
