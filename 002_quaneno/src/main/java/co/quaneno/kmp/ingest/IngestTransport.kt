package co.quaneno.kmp.ingest

/** Outbound upload transport. */
public interface IngestTransport {
    /**
     * Upload a single gzipped NDJSON blob.
     */
    public suspend fun upload(gzippedNdjson: ByteArray): IngestUploadResult
}
