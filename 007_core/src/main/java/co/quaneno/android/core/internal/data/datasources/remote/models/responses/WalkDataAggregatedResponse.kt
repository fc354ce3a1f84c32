/*
 * Gson model of walk data that also carries first-ever and last-ever timestamps.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "result" fills the plural property results, and both timestamps stay raw strings
 * that are not parsed here.
 */
data class WalkDataAggregatedResponse(
    @SerializedName("result") val results: List<WalkDataDto>,
    @SerializedName("first_ever_timestamp") val firstEver: String,
    @SerializedName("last_ever_timestamp") val lastEver: String
)
