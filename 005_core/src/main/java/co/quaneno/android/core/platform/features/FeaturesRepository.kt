package co.quaneno.android.core.platform.features

import kotlinx.coroutines.flow.StateFlow

interface FeaturesRepository {

    /**
     * Current state of the features
     */
    val features: StateFlow<Features>

    /**
     * Suspend call to fetch the flags from the backend
     */
    suspend fun fetch()
}
