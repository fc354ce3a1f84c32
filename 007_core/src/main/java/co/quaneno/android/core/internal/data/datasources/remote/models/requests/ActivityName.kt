/*
 * Defines the single activity constant, which Gson serializes as lowercase walk.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import com.google.gson.annotations.SerializedName

enum class ActivityName {
    @SerializedName("walk")
    WALK,
}
