/*
 * Room entity for the analyzed_bg_sample table, one row per timestamp, with optional background
 * metadata and local date text plus named float parameters.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import co.quaneno.android.core.external.models.measurement.OSTBackgroundMetadata

@Entity(tableName = "analyzed_bg_sample")
data class DatabaseAnalyzedBgSample(
    @PrimaryKey
    val timestamp: Long,
    val metadata: OSTBackgroundMetadata? = null,
    val dateLocal: String? = null,
    val params: Map<String, Float> = mapOf(),
)
