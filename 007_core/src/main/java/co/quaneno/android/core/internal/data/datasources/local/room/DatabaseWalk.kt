/*
 * Describes one recorded walk as a Room row in the walk table, with its identity, timing, location
 * and nullable gait metrics. The val fields are fixed once the object is built, while the metric
 * fields are var and can be assigned later on the same instance.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Rows are keyed by the uuid string; omitted arguments default to zero seconds, zero pedometer, an
 * empty note, no tags and null metrics.
 */
@Entity(tableName = "walk")
data class DatabaseWalk(
    @PrimaryKey
    val uuid: String,
    val activityName: String,
    val timestamp: Date,
    val date: String,
    val seconds: Int = 0,
    val pedometer: Int = 0,
    val geoLat: Double? = null,
    val geoLng: Double? = null,
    val note: String = "",
    val tags: List<String> = emptyList(),
    val dataPath: String? = null,
    val uploadTime: Date? = null,
    val analysisTime: Date? = null,
    var steps: Int? = null,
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
    var velocityVariability: Float? = null,
)
