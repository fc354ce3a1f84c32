/*
 * A measurement in the form kotlinx.serialization reads and writes. The timestamp goes through
 * DateAsMillisSerializer, and the free-form metadata and the parameter map go through their own
 * map serializers. Every field except id, timestamp and type has a default, so decoding JSON that
 * leaves the others out still succeeds, with empty maps, an empty metadata object, NOT_SYNCED and
 * nulls.
 */
package co.quaneno.android.core.motionLab

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.common.serialization.MetadataMapSerializer
import co.quaneno.android.core.common.serialization.ParamNameMapSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Date

/**
 * A recorded measurement with its analysis. params holds the computed parameters; status tells
 * whether it is still local, uploaded or analyzed.
 */
@Serializable
data class OSTMotionMeasurement(
    val id: String,
    @Serializable(with = DateAsMillisSerializer::class) val timestamp: Date,
    val type: OSTActivityType,
    @Serializable(with = MetadataMapSerializer::class) val customMetadata: Map<String, Any?> = emptyMap(),
    val metadata: OSTMeasurementMetadata = OSTMeasurementMetadata(),
    @Serializable(with = ParamNameMapSerializer::class) val params: Map<OSTParamName, Float> = emptyMap(),
    val parameterArrays: Map<String, List<Float>> = emptyMap(),
    val status: MotionMeasurementStatus = MotionMeasurementStatus.NOT_SYNCED,
    val error: OSTMeasurementError? = null,
    val resultState: OSTResultState? = null,
    val summaryUrl: String? = null,
) {
    /**
     * A new measurement starts as NOT_SYNCED. kotlinx.serialization writes these constants by
     * name, so renaming one stops JSON written under the old name from decoding.
     */
    enum class MotionMeasurementStatus {
        NOT_SYNCED,
        SYNCED,
        ANALYZED,
    }
}

/** Dates go to JSON as epoch milliseconds. */
internal object DateAsMillisSerializer : KSerializer<Date> {
    /**
     * Declares a primitive long kind named OSTDate, so formats write a bare number rather than a
     * nested object.
     */
    override val descriptor = PrimitiveSerialDescriptor("OSTDate", PrimitiveKind.LONG)
    /**
     * Stores Date.time unchanged, so the round trip keeps full millisecond precision; for example,
     * 1.5 seconds after the epoch is written as 1500 and read back as the same Date.
     */
    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)
    override fun deserialize(decoder: Decoder): Date = Date(decoder.decodeLong())
}
