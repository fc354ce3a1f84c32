/*
 * Room entity holding one stored walk analysis update per uuid, with its analysis time, a step
 * count and nullable gait measures such as walk score, stride, cadence, per-side stance and
 * support, and variability.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Only uuid and analysisTime must be given; the other fields are mutable with defaults, so steps
 * start at 0 and any unset measure stays null rather than zero.
 */
@Entity
data class DatabaseWalkAnalysisUpdate(
    @PrimaryKey val uuid: String,
    val analysisTime: Date,
    var steps: Int = 0,
    var walkScore: Float? = null,
    var stepRate: Float? = null,
    var stanceAsymmetry: Float? = null,
    var strideLength: Float? = null,
    var velocity: Float? = null,
    var consistency: Float? = null,
    var distance: Float? = null,
    var cadence: Float? = null,
    var cadenceVariability: Float? = null,
    var stepLengthLeft: Float? = null,
    var stepLengthRight: Float? = null,
    var stepLengthAsymmetry: Float? = null,
    var baseWidth: Float? = null,
    var doubleSupport: Float? = null,
    var singleSupportRight: Float? = null,
    var singleSupportLeft: Float? = null,
    var stanceRight: Float? = null,
    var stanceLeft: Float? = null,
    var velocityVariability: Float? = null
)
