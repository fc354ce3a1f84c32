/*
 * Walking bout fields plus a day string; it carries no Room entity annotation.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.entities

data class WalkingBoutWithDay (
    val day: String,
    val timestamp: Long,
    val duration: Long,
    val steps: Int,
    val synced: Boolean
)
