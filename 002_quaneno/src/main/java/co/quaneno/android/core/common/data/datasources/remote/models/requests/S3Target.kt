package co.quaneno.android.core.common.data.datasources.remote.models.requests

/** Where a signed upload goes; value is the server's target. */
enum class S3Target(val value: String) {
    IN_APP("inapp"),
    BACKGROUND("background"),
}
