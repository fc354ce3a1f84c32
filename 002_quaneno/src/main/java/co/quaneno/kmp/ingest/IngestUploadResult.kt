/*
 * Outcome of one upload: accepted, retryable with a message and optional cause, or rejected with a
 * status code and message.
 */
package co.quaneno.kmp.ingest

public sealed interface IngestUploadResult {
    public data object Accepted : IngestUploadResult
    public data class Retry(
        val message: String,
        val cause: Throwable? = null,
    ) : IngestUploadResult
    public data class Rejected(val statusCode: Int, val message: String) : IngestUploadResult
}
