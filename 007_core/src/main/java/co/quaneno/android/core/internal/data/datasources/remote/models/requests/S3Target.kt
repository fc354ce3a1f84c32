/*
 * Names the two upload targets, each carrying a lowercase string in value.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

enum class S3Target(val value: String) {
    IN_APP("inapp"),
    BACKGROUND("background")
}
