/*
 * Builds the Retrofit-based remote data source from the API service, preferences and logging, all
 * resolved from the Koin scope.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.retrofit.ApiService
import co.quaneno.android.core.internal.data.datasources.remote.retrofit.RetrofitDataSource
import co.quaneno.android.core.internal.utils.PreferenceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments are positional and must match the RetrofitDataSource constructor; a missing ApiService
 * registration makes this lookup throw.
 */
internal val remoteDataSourceDefinition: Scope.(ParametersHolder) -> RemoteDataSource = {
    RetrofitDataSource(get<ApiService>(), get<PreferenceManager>(), get<LogHandler>())
}
