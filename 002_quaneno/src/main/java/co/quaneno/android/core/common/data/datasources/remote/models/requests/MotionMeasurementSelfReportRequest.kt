/*
 * Builds a serializable request holding self-reported motion results, written under the snake_case
 * keys set by SerialName.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both values default to null, so either result can be omitted.
 */
@Keep
@Serializable
data class MotionMeasurementSelfReportRequest(
    @SerialName("sts_repetitions")
    val stsRepetitions: Int? = null,

    @SerialName("tug_duration_seconds")
    val tugDurationSeconds: Int? = null,
)
