/*
 * Gson model of walk data: a list of WalkDataDto items plus a total count.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import com.google.gson.annotations.SerializedName

/**
 * total comes from its own JSON field, so nothing here ties it to results.size.
 */
data class WalkDataResponse(
    @SerializedName("result") val results: List<WalkDataDto>,
    @SerializedName("total") val total: Int
)
