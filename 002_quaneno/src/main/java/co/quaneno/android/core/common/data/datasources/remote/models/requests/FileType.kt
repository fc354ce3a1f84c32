package co.quaneno.android.core.common.data.datasources.remote.models.requests

/** The kinds of file uploaded through a signed S3 URL; value is the server's file_type. */
enum class FileType(val value: String) {
    JSON("json.gz"),
    AVRO("file.avro"),
    AUDIO("m4a"),
}
