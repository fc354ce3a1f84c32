/*
 * Holds a standalone Koin application, not registered globally, loading viewModelModule; koin
 * exposes its container for lookups.
 */
package co.quaneno.android.uikit.di

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

object KoinInstance {

    val koinApp: KoinApplication = koinApplication {
        modules(modules = listOf(viewModelModule))
    }
    val koin:Koin = koinApp.koin

}
