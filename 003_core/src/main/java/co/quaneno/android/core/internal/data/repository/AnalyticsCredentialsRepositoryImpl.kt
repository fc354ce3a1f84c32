/*
 * Fetches an analytics JWT through the remote data source, writes it to the credentials data store
 * on success, and answers expiry and refresh questions from stored snapshots. Only the fetch
 * writes; the other methods read from the data store, pass its flows through or clear it. The
 * expiry checks parse the stored expiry as an ISO_INSTANT string and count no snapshot, empty
 * fields or a parse error as expired or due for refresh. Tokens only become available after a
 * successful fetch.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.datastore.AnalyticsCredentialsDataStore
import co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.AnalyticsJwtResponse
import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow

internal class AnalyticsCredentialsRepositoryImpl(
    private val dataStore: AnalyticsCredentialsDataStore,
    private val remoteDataSource: RemoteDataSource,
    private val logger: OSTLogHandler
) : AnalyticsCredentialsRepository {

    companion object {
        private const val TAG = "AnalyticsCredentialsRepository"
    }

    /**
     * Only storage errors are caught here. A remote Failure is logged and returned unchanged, so
     * callers see the original error, and a Success carries Unit rather than the credentials.
     */
    override suspend fun fetchAndStoreAnalyticsJwt(): ApiResponse<Unit> {
        logger.d(TAG, "fetchAndStoreAnalyticsJwt - fetching analytics JWT")
        
        val response: ApiResponse<AnalyticsJwtResponse> = remoteDataSource.getAnalyticsJwt()
        
        return when (response) {
            is ApiResponse.Success<AnalyticsJwtResponse> -> {
                try {
                    val credentials: AnalyticsJwtResponse = response.value
                    // All four fields are written in one call, and if it throws, the exception
                    // becomes a Failure instead of reaching the caller.
                    dataStore.storeCredentials(
                        token = credentials.token,
                        expires = credentials.expires,
                        identityPoolId = credentials.identityPoolId,
                        firehoseStreamName = credentials.firehoseStreamName
                    )
                    logger.d(TAG, "Analytics JWT stored successfully")
                    ApiResponse.Success(Unit)
                } catch (e: Exception) {
                    logger.e(TAG, "Failed to store analytics JWT", e)
                    ApiResponse.Failure(e)
                }
            }
            is ApiResponse.Failure -> {
                logger.w(TAG, "Failed to fetch analytics JWT: ${response.error.message}")
                response
            }
        }
    }

    /**
     * The observe methods hand back the data store's flows directly with no expiry check, so
     * validity in hasValidCredentials is decided by the data store, not by isTokenExpired.
     */
    override fun observeCredentials(): Flow<AnalyticsCredentials> {
        return dataStore.getCredentials()
    }

    override suspend fun getCredentials(): AnalyticsCredentials? {
        return dataStore.getCredentialsSnapshot()
    }

    override fun hasValidCredentials(): Flow<Boolean> {
        return dataStore.hasValidCredentials()
    }

    /**
     * Expiry must be in ISO_INSTANT form, such as 2030-01-01T00:00:00Z.
     */
    override suspend fun isTokenExpired(): Boolean {
        val credentials = dataStore.getCredentialsSnapshot() ?: return true
        
        if (credentials.expires.isEmpty()) return true
        
        return try {
            val expiryTime = Instant.from(DateTimeFormatter.ISO_INSTANT.parse(credentials.expires))
            // isAfter is strict, so a token whose expiry equals the current instant still counts
            // as valid.
            Instant.now().isAfter(expiryTime)
        } catch (e: Exception) {
            logger.e(TAG, "Failed to parse expiry time", e)
            true
        }
    }

    /**
     * Returns null whenever isTokenExpired returns true, including when nothing is stored.
     */
    override suspend fun getTokenIfValid(): String? {
        if (isTokenExpired()) return null
        
        return dataStore.getCredentialsSnapshot()?.token
    }

    /**
     * Unlike isTokenExpired, an empty token also forces a refresh. With bufferSeconds 300 and
     * expiry at 12:05:00, a check at 12:00:01 gives a buffer time of 12:05:01, which is after
     * expiry, so it returns true. A check at 11:59:59 gives 12:04:59 and returns false.
     */
    override suspend fun shouldRefreshToken(bufferSeconds: Long): Boolean {
        val credentials = dataStore.getCredentialsSnapshot() ?: return true
        
        if (credentials.token.isEmpty() || credentials.expires.isEmpty()) return true
        
        return try {
            val expiryTime = Instant.from(DateTimeFormatter.ISO_INSTANT.parse(credentials.expires))
            val now = Instant.now()
            val bufferTime = now.plusSeconds(bufferSeconds)
            
            // Should refresh if we're within the buffer time of expiration
            bufferTime.isAfter(expiryTime)
        } catch (e: Exception) {
            logger.e(TAG, "Failed to parse expiry time for refresh check", e)
            true
        }
    }

    override suspend fun clearCredentials() {
        dataStore.clearCredentials()
    }
}
