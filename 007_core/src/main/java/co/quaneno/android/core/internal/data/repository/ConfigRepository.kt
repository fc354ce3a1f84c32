/*
 * Gives the current Config and a way to request a refresh.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.internal.data.domain.Config

internal interface ConfigRepository {
    fun refresh()
    fun config(): Config
}
