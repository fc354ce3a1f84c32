/*
 * Holds the OS name and versions; on Android, androidVersion is filled and iosVersion is left
 * null.
 */
package co.quaneno.kmp.ingest

public data class PlatformInfo(
    val os: String,
    val androidVersion: String?,
    val iosVersion: String?,
)
