/*
 * Assembles the walk repository for Koin from the same collaborator set as the background
 * repository: Android context, local and remote data sources, preferences, logging and analytics.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.repository.WalkRepository
import co.quaneno.android.core.internal.data.repository.WalkRepositoryImpl
import co.quaneno.android.core.internal.utils.PreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each get call throws when its type has no registration, so a missing AnalyticsHandler, imported
 * from the external services package, fails the whole construction rather than yielding a partial
 * repository.
 */
internal val walkRepositoryDefinition: Scope.(ParametersHolder) -> WalkRepository = {
    WalkRepositoryImpl(
        app = androidContext(),
        localDataSource = get<LocalDataSource>(),
        remoteDataSource = get<RemoteDataSource>(),
        preferenceManager = get<PreferenceManager>(),
        logHandler = get<LogHandler>(),
        analyticsHandler = get<AnalyticsHandler>()
    )
}
