/*
 * Creates an isolated Koin container with viewModelModule, kept apart from any global Koin the
 * host app starts.
 */
package co.quaneno.android.uikit.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

internal object KoinInstance {
    val koinApp: KoinApplication = koinApplication {
        modules(listOf(viewModelModule))
    }

    val koin: Koin = koinApp.koin
}
