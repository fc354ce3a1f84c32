/*
 * Keeps one set of analytics credentials in a Proto DataStore file, read and written through a
 * serializer that is given a Tink AEAD primitive. That primitive comes from an AES-256-GCM keyset
 * kept in shared preferences and wrapped by an Android Keystore master key. Writes and clears
 * replace the stored message through updateData, while reads come from the DataStore data flow. An
 * empty token counts as no credentials.
 */
package co.quaneno.android.core.internal.data.datasources.local.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials
import com.google.crypto.tink.Aead
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.aead.AesGcmKeyManager
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Data store for analytics credentials with encryption
 */
class AnalyticsCredentialsDataStore(
    private val context: Context,
    private val logger: OSTLogHandler
) {

    companion object {
        private const val TAG = "AnalyticsCredentialsDataStore"
    }

    private val aead: Aead by lazy {
        initializeAead()
    }

    /**
     * The delegate's arguments are evaluated when an instance is constructed, so reading aead here
     * runs initializeAead at that point; aead must be declared above this property.
     */
    private val Context.analyticsDataStore: DataStore<AnalyticsCredentials> by dataStore(
        fileName = "analytics_credentials.pb",
        serializer = AnalyticsCredentialsSerializer(aead, logger)
    )

    private fun initializeAead(): Aead {
        // Registers Tink's AEAD key managers, which getPrimitive needs in order to find a manager
        // for the keyset.
        AeadConfig.register()

        // Reads the keyset stored under analytics_keyset in the analytics_credentials_prefs file,
        // or generates one from the template and saves it if none exists; the Keystore master key
        // encrypts it at rest.
        val keysetHandle = AndroidKeysetManager.Builder()
            .withSharedPref(context, "analytics_keyset", "analytics_credentials_prefs")
            .withKeyTemplate(AesGcmKeyManager.aes256GcmTemplate())
            .withMasterKeyUri("android-keystore://analytics_master_key")
            .build()
            .keysetHandle

        return keysetHandle.getPrimitive(RegistryConfiguration.get(), Aead::class.java)
    }

    /**
     * Store analytics credentials
     */
    suspend fun storeCredentials(
        token: String,
        expires: String,
        identityPoolId: String,
        firehoseStreamName: String
    ) {
        try {
            // updateData applies the change atomically; toBuilder keeps any fields not set here,
            // and the timestamp is in epoch milliseconds.
            context.analyticsDataStore.updateData { credentials ->
                credentials.toBuilder()
                    .setToken(token)
                    .setExpires(expires)
                    .setIdentityPoolId(identityPoolId)
                    .setFirehoseStreamName(firehoseStreamName)
                    .setStoredTimestamp(System.currentTimeMillis())
                    .build()
            }

            logger.d(TAG, "Analytics credentials stored successfully")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to store analytics credentials", e)
            // Rethrows, so callers, including cancelled coroutines, still see the failure after it
            // is logged.
            throw e
        }
    }

    /**
     * Get analytics credentials; emits the default instance on read errors
     */
    fun getCredentials(): Flow<AnalyticsCredentials> =
        context.analyticsDataStore.data
            .catch { ex ->
                if (ex is IOException) {
                    logger.e(TAG, "Error reading analytics credentials", ex)
                    // On a read IOException, the flow emits an empty default message and then
                    // completes; other errors still propagate.
                    emit(AnalyticsCredentials.getDefaultInstance())
                } else {
                    throw ex
                }
            }

    /**
     * Get the current credentials once, or null if no token is stored
     */
    suspend fun getCredentialsSnapshot(): AnalyticsCredentials? =
        try {
            // first() takes the current stored value and stops collecting.
            val credentials = context.analyticsDataStore.data.first()
            if (credentials.token.isNotEmpty()) credentials else null
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general catch so that it is not turned into a
            // null result.
            throw e
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get analytics credentials snapshot", e)
            null
        }

    /**
     * Clear stored credentials
     */
    suspend fun clearCredentials() {
        try {
            // The default instance has an empty token, so afterwards the snapshot returns null and
            // hasValidCredentials emits false.
            context.analyticsDataStore.updateData {
                AnalyticsCredentials.getDefaultInstance()
            }
            logger.d(TAG, "Analytics credentials cleared")
        } catch (e: Exception) {
            // Unlike storeCredentials, this logs the failure without rethrowing it, so callers do
            // not see it.
            logger.e(TAG, "Failed to clear analytics credentials", e)
        }
    }

    /**
     * Check if credentials are available
     */
    fun hasValidCredentials(): Flow<Boolean> = getCredentials().map { it.token.isNotEmpty() }
}
