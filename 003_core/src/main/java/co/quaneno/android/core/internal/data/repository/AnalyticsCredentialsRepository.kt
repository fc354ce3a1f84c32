package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.internal.data.datasources.local.proto.AnalyticsCredentials
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for managing analytics credentials.
 */
interface AnalyticsCredentialsRepository {
    
    /**
     * Fetches and stores credentials from the analytics JWT endpoint.
     * @return ApiResponse<Unit> - Success if credentials were stored, Failure otherwise
     */
    suspend fun fetchAndStoreAnalyticsJwt(): ApiResponse<Unit>
    
    /**
     * Observes the current credentials from DataStore.
     */
    fun observeCredentials(): Flow<AnalyticsCredentials>
    
    /**
     * Gets the current credentials snapshot.
     */
    suspend fun getCredentials(): AnalyticsCredentials?
    
    /**
     * Observes whether valid credentials exist.
     */
    fun hasValidCredentials(): Flow<Boolean>
    
    /**
     * Checks if the current token is expired.
     */
    suspend fun isTokenExpired(): Boolean
    
    /**
     * Gets the token if it's still valid, or null if expired.
     */
    suspend fun getTokenIfValid(): String?
    
    /**
     * Checks if credentials should be refreshed (e.g., within buffer time of expiration).
     * @param bufferSeconds Number of seconds before expiration to trigger refresh
     */
    suspend fun shouldRefreshToken(bufferSeconds: Long = 300): Boolean
    
    /**
     * Clears all stored credentials.
     */
    suspend fun clearCredentials()
}
