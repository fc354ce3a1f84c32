package co.quaneno.android.core.internal.di

import android.content.Context
import android.util.Log
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * Thread-safe Koin Instance holder
 */
internal object KoinInstance {

    /**
     * Volatile lets the unlocked fast path in the getter see a fully built application once
     * another thread has published it.
     */
    @Volatile
    private var _koinApp: KoinApplication? = null
    private val lock = Any()

    val koinApp: KoinApplication
        get() = _koinApp ?: synchronized(lock) {
            // Checked again under the lock so that threads racing on first access build only one
            // application.
            _koinApp ?: createKoinApp().also { _koinApp = it }
        }

    /**
     * Convenience property for accessing the Koin instance.
     */
    val koin: Koin get() = koinApp.koin
    
    private fun createKoinApp(): KoinApplication = koinApplication {
        modules(
            listOf(
                appModule,
                databaseModule,
                networkModule,
                repositoryModule,
                coroutineModule,
                syncModule,
                soundRecordingModule
            )
        )
    }

    /**
     * The next read of koinApp after this builds a fresh application, but a caller already holding
     * the old reference keeps the closed one.
     */
    fun close() {
        synchronized(lock) {
            _koinApp?.close()
            _koinApp = null
        }
    }

    /**
     * Ensures Koin is properly initialized.
     * This should be called as early as possible in the component lifecycle
     * to ensure Koin is ready and has the Android context properly set up.
     */
    fun ensureKoinInitialized(context: Context, caller: String) {
        // Ensure Koin Instance is initialized with context, this will fail if Koin Android
        // was never initialized (ie, if the app was killed and relaunched in the background)
        try {
            // Try to access Koin - this will trigger initialization if needed
            this.koin.scopeRegistry.rootScope.get<Context>()
            Log.d("KoinInstance", "Koin initialization ensured at: $caller")
        } catch (e: Exception) {
            // Any exception from the lookup ends up here, not only a missing Context, and the
            // given context is then registered on the existing application.
            Log.i(
                "KoinInstance",
                "App was killed - initializing Koin for at $caller. Error was: ${e.message}"
            )
            // No Android context was registered, so register it now
            this.koinApp.androidContext(context)
            Log.i("KoinInstance", "Successfully initialized Koin Android context for $caller")
        }
    }
}
