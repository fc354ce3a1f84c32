/*
 * Provides the Koin lambda for the configuration repository, which, unlike the other repositories
 * here, takes no Android context but receives a coroutine scope for its network work.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The qualifier must match the name under which the CoroutineScope was registered; an unqualified
 * or differently named scope will not satisfy this lookup.
 */
internal val configRepositoryDefinition: Scope.(ParametersHolder) -> ConfigRepository = {
    ConfigRepositoryImpl(
        remoteDataSource = get<RemoteDataSource>(),
        logHandler = get<LogHandler>(),
        networkScope = get<CoroutineScope>(named("networkScope"))
    )
}
