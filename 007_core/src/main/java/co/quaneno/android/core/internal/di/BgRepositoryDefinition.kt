/*
 * Supplies the Koin lambda that assembles the background repository from the local and remote data
 * sources, preferences, logging and analytics, all looked up from the calling scope when the
 * definition is resolved.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.BgRepositoryImpl
import co.quaneno.android.core.internal.utils.PreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments are named, so their order here need not follow the constructor; the ParametersHolder
 * is ignored, so callers cannot inject their own values at resolution.
 */
internal val bgRepositoryDefinition: Scope.(ParametersHolder) -> BgRepository = {
    BgRepositoryImpl(
        app = androidContext(),
        localDataSource = get<LocalDataSource>(),
        remoteDataSource = get<RemoteDataSource>(),
        preferenceManager = get<PreferenceManager>(),
        logHandler = get<LogHandler>(),
        analyticsHandler = get<AnalyticsHandler>()
    )
}
