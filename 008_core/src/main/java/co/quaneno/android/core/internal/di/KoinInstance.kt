/*
 * Holds a single Koin application, built apart from the global Koin context, that loads all of the
 * SDK's modules; the Android context is attached later, on demand. Callers probe the root scope
 * for a Context, and if that lookup throws they register the given context. This check must run
 * before anything that needs a Context is resolved.
 */
package co.quaneno.android.core.internal.di

import android.content.Context
import android.util.Log
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication

internal object KoinInstance {
    val koinApp =
        koinApplication {
            modules(
                listOf(
                    appModule,
                    databaseModule,
                    networkModule,
                    repositoryModule,
                    coroutineModule,
                    syncModule,
                    soundRecordingModule,
                ),
            )
        }

    val koin = koinApp.koin

    fun ensureKoinInitialized(
        context: Context,
        caller: String,
    ) {
        // Any exception from the lookup leads to registering the context, not only a missing
        // definition.
        try {
            // Try to access a context to check if Koin is initialized
            koin.scopeRegistry.rootScope.get<Context>()
            Log.d("KoinInstance", "Koin initialization ensured at: $caller")
        } catch (e: Exception) {
            // Context isn't available, so we need to initialize Koin
            Log.i("KoinInstance", "App was killed - initializing Koin for at $caller. Error was: ${e.message}")
            koinApp.androidContext(context)
            Log.i("KoinInstance", "Successfully initialized Koin Android context for $caller")
        }
    }
}
