/*
 * Stores one analyzed sample's gait metrics as a Room table row keyed by a string uuid. Only uuid
 * and timestamp must be non-null; doubleSupport and walkScore are nullable but have no defaults,
 * so callers must pass them, even as null.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each constructor property becomes a column of this table, and each row needs a unique uuid.
 */
@Entity(tableName = "analyzed_bg_sample")
data class DatabaseAnalyzedBgSample(
    @PrimaryKey val uuid: String,
    val timestamp: String,
    val steps: Int? = null,
    val doubleSupport: Float?,
    val walkScore: Float?,
    val distance: Float? = null,
    val cadence: Float? = null,
    val cadenceVariability: Float? = null,
    val velocity: Float? = null,
    val velocityVariability: Float? = null,
    val consistency: Float? = null,
    val strideLength: Float? = null,
    val stepLengthLeft: Float? = null,
    val stepLengthRight: Float? = null,
    val stepLengthAsymmetry: Float? = null,
    val baseWidth: Float? = null,
    val singleSupportRight: Float? = null,
    val singleSupportLeft: Float? = null,
    val stanceRight: Float? = null,
    val stanceLeft: Float? = null,
    val stanceAsymmetry: Float? = null
)
