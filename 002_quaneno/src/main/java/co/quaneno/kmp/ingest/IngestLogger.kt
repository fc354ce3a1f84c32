/*
 * Tagged logging sink for info, warning and error messages; only error takes a throwable, which
 * defaults to null.
 */
package co.quaneno.kmp.ingest

public interface IngestLogger {
    public fun i(
        tag: String,
        message: String,
    )

    public fun w(
        tag: String,
        message: String,
    )

    public fun e(
        tag: String,
        message: String,
        throwable: Throwable? = null,
    )
}
