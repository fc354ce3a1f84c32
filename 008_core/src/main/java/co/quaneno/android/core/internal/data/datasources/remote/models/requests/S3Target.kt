/*
 * Two S3 targets, each carrying the lowercase string kept in value.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Keep shields this enum from code shrinking.
 */
@Serializable
@Keep
enum class S3Target(val value: String) {
    IN_APP("inapp"),
    BACKGROUND("background")
}
