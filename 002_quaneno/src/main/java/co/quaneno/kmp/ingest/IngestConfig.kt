/*
 * Holds ingestion tuning values with defaults; DEFAULT equals IngestConfig(), and copy() can
 * override single fields.
 */
package co.quaneno.kmp.ingest

data class IngestConfig(
    /** Master switch for ingestion. */
    val enabled: Boolean = true,
    val channelCapacity: Int = 256,
    val batchMaxSize: Int = 50,
    val batchIdleMs: Long = 250L,
    val eventsPerFlush: Int = 5_000,
    val retentionDays: Long = 7,
    val periodicUploadIntervalMinutes: Long = 15,
    val workerRetryLimit: Int = 3,
) {
    companion object {
        val DEFAULT = IngestConfig()
    }
}
