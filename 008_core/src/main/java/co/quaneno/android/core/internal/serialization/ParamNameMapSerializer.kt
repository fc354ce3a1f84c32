/*
 * Stores a map from parameter name to Float as a JSON object of numbers keyed by strings, through
 * a plain String-to-Float map serializer.
 */
package co.quaneno.android.core.internal.serialization

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.toParamName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes a parameter map keyed by each name's columnName; reading drops names it does not know. */
object ParamNameMapSerializer : KSerializer<Map<OSTParamName, Float>> {
    private val delegate = MapSerializer(String.serializer(), Float.serializer())
    override val descriptor: SerialDescriptor = delegate.descriptor

    /**
     * Each key is written as its name's columnName string, so the JSON keys are column names.
     */
    override fun serialize(encoder: Encoder, value: Map<OSTParamName, Float>) =
        encoder.encodeSerializableValue(delegate, value.mapKeys { it.key.columnName })

    /**
     * Turning the string keys back into parameter names is left to toParamName.
     */
    override fun deserialize(decoder: Decoder): Map<OSTParamName, Float> =
        decoder.decodeSerializableValue(delegate).toParamName()
}
