/*
 * Counts of files uploaded and failed and rows flushed and cleaned; EMPTY holds zero for all four.
 */
package co.quaneno.kmp.ingest

/** Result stats for one [IngestPipeline.runUploadCycle]. */
public data class IngestUploadStats(
    val filesUploaded: Int,
    val filesFailed: Int,
    val rowsFlushed: Int,
    val rowsCleaned: Int,
) {
    public companion object {
        public val EMPTY: IngestUploadStats = IngestUploadStats(0, 0, 0, 0)
    }
}
