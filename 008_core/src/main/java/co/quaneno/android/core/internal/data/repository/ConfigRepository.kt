/*
 * Gives the current Features, and refreshes them in a suspending call whose source may be null.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.internal.data.domain.Features

internal interface ConfigRepository {
    fun features(): Features
    suspend fun refresh(refreshSource: String?)
}
