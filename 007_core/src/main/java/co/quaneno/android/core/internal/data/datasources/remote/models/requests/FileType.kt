/*
 * Pairs each of the two file types with a fixed string in value.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

enum class FileType(val value: String) {
    JSON("json.gz"),
    AVRO("file.avro")
}
