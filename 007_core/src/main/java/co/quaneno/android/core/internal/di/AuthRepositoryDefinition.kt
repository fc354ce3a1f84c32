/*
 * Builds the authentication repository by pulling its collaborators from the Koin scope at
 * resolution time, so each of them must already be registered in the container that runs this
 * lambda.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.AuthRepositoryImpl
import co.quaneno.android.core.internal.utils.PreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * androidContext() needs Koin to have been started with an Android context; otherwise resolving
 * this definition throws instead of passing a null context.
 */
internal val authRepositoryDefinition: Scope.(ParametersHolder) -> AuthRepository = {
    AuthRepositoryImpl(
        app = androidContext(),
        preferenceManager = get<PreferenceManager>(),
        remoteDataSource = get<RemoteDataSource>(),
        logHandler = get<LogHandler>(),
        deviceInfoProvider = get<DeviceInfoProvider>()
    )
}
