/*
 * Carries build and process facts for events. The bundle and installation IDs are functions read
 * on demand, and either may return null.
 */
package co.quaneno.kmp.ingest

class IngestEnvironment(
    val sdkVersionCode: Int?,
    val sdkVersionName: String?,
    val processStartTimeEpochMillis: Long,
    val appBundleId: () -> String?,
    val installationId: () -> String?,
)
