/*
 * Enumerates the file kinds, each paired with a value string, e.g. JSON gives json.gz.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
internal enum class FileType(val value: String) {
    JSON("json.gz"),
    AVRO("file.avro"),
    AUDIO("m4a");
}
