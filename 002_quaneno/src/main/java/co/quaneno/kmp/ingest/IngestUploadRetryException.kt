/*
 * Exception type that holds only a message and is named for an upload that should be retried.
 */
package co.quaneno.kmp.ingest

public class IngestUploadRetryException(message: String) : Exception(message)
