/*
 * Serializes the AnalyticsCredentials protobuf for an androidx DataStore, encrypting the bytes
 * with a Tink Aead on every write and decrypting them on every read. A read of an empty stream
 * yields the default instance, and any failure while reading is logged and rethrown as
 * CorruptionException.
 */
package co.quaneno.android.core.internal.data.datasources.local.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials
import com.google.crypto.tink.Aead
import java.io.InputStream
import java.io.OutputStream

internal class AnalyticsCredentialsSerializer(
    private val aead: Aead,
    private val logger: OSTLogHandler,
) : Serializer<AnalyticsCredentials> {
    override val defaultValue: AnalyticsCredentials =
        AnalyticsCredentials.getDefaultInstance()

    override suspend fun readFrom(input: InputStream): AnalyticsCredentials {
        return try {
            val encryptedBytes = input.readBytes()
            // An empty stream returns the default instance without calling decrypt.
            if (encryptedBytes.isEmpty()) {
                defaultValue
            } else {
                // The null associated data must match the null passed to encrypt in writeTo, or
                // decryption fails.
                val decryptedBytes = aead.decrypt(encryptedBytes, null)
                AnalyticsCredentials.parseFrom(decryptedBytes)
            }
        } catch (e: Exception) {
            logger.e(TAG, "Failed to decrypt analytics credentials", e)
            throw CorruptionException("Cannot decrypt analytics credentials", e)
        }
    }

    override suspend fun writeTo(t: AnalyticsCredentials, output: OutputStream) {
        val bytes = t.toByteArray()
        // Unlike readFrom, encryption failures are not caught here and propagate to the caller of
        // the write.
        val encryptedBytes = aead.encrypt(bytes, null)
        output.write(encryptedBytes)
    }
    
    companion object {
        private const val TAG = "AnalyticsCredentialsSerializer"
    }
}
