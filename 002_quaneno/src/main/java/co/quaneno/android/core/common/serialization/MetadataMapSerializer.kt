/*
 * Serializes a loosely typed map by turning it into a JsonObject with the serialize extension and
 * handing that to JsonObject's own serializer. Decoding runs the same path backwards through
 * deserialize.
 */
package co.quaneno.android.core.common.serialization

import co.quaneno.android.core.common.utils.deserialize
import co.quaneno.android.core.common.utils.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

/** A map of plain values (strings, numbers, booleans, dates, lists, maps) as a JSON object. */
object MetadataMapSerializer : KSerializer<Map<String, Any?>> {
    /**
     * JsonObject's serializer accepts only a JSON encoder or decoder, so this serializer works
     * with the Json format alone.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Map<String, Any?>) =
        encoder.encodeSerializableValue(JsonObject.serializer(), JsonObject(value.serialize()))

    override fun deserialize(decoder: Decoder): Map<String, Any?> =
        decoder.decodeSerializableValue(JsonObject.serializer()).deserialize()
}
