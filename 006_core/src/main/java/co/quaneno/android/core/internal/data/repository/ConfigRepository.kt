/*
 * refresh() suspends to fetch; config() reads the current value synchronously.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.internal.data.domain.Config

internal interface ConfigRepository {
    suspend fun refresh()
    fun config(): Config
}
