/*
 * Stores a map keyed by OSTParamName as an ordinary string-to-float map by wrapping the built-in
 * map serializer and converting the keys on each side: to column names on writing, through
 * toParamName on reading.
 */
package co.quaneno.android.core.common.serialization

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.toParamName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Parameters keyed by their column name; unknown names are dropped on reading. */
object ParamNameMapSerializer : KSerializer<Map<OSTParamName, Float>> {
    private val delegate = MapSerializer(String.serializer(), Float.serializer())
    /**
     * Sharing the delegate's descriptor makes the wire form identical to a Map<String, Float>.
     */
    override val descriptor = delegate.descriptor

    /**
     * If two names share a column name, mapKeys keeps the value of the later entry.
     */
    override fun serialize(encoder: Encoder, value: Map<OSTParamName, Float>) =
        encoder.encodeSerializableValue(delegate, value.mapKeys { it.key.columnName })

    override fun deserialize(decoder: Decoder): Map<OSTParamName, Float> =
        decoder.decodeSerializableValue(delegate).toParamName()
}
