/*
 * Converts a map of loosely typed values to and from a JSON object. Writing turns the values into
 * JSON elements with the serialize helper. Reading turns each element back into a plain Kotlin
 * value.
 */
package co.quaneno.android.core.internal.serialization

import co.quaneno.android.core.internal.utils.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/** A map of loosely typed values (strings, numbers, booleans, lists) as a JSON object. */
object MetadataMapSerializer : KSerializer<Map<String, Any>> {
    /**
     * Both directions go through this String-to-JsonElement map, so the wire shape is a JSON
     * object with string keys.
     */
    private val delegate = MapSerializer(String.serializer(), JsonElement.serializer())
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: Map<String, Any>) =
        encoder.encodeSerializableValue(delegate, value.serialize())

    /**
     * A quoted primitive reads back as a String. Any other primitive is tried as Boolean, then
     * Long, then Double, so 3 reads as Long 3 and 3.5 as Double 3.5. A list or an object falls
     * back to its JSON text, for example "[1,2]", and so does JSON null, which reads back as
     * "null".
     */
    override fun deserialize(decoder: Decoder): Map<String, Any> =
        decoder.decodeSerializableValue(delegate).mapValues { (_, v) ->
            (v as? JsonPrimitive)?.let { p ->
                if (p.isString) p.content else p.booleanOrNull ?: p.longOrNull ?: p.doubleOrNull
            } ?: v.toString()
        }
}
