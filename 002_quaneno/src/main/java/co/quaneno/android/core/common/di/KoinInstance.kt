package co.quaneno.android.core.common.di

import android.content.Context
import android.util.Log
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** The SDK's own, isolated Koin application: the host's global Koin is never touched. */
object KoinInstance {
    @Volatile
    private var _koinApp: KoinApplication? = null
    private val lock = Any()

    val koinApp: KoinApplication
        get() = _koinApp ?: synchronized(lock) {
            _koinApp ?: createKoinApp().also { _koinApp = it }
        }

    val koin: Koin get() = koinApp.koin

    private fun createKoinApp(): KoinApplication = koinApplication {
        modules(listOf(appModule, databaseModule, networkModule, repositoryModule, coroutineModule, syncModule, soundRecordingModule))
    }

    /**
     * Registers the Android context when none is there yet (first start, or a process relaunched in the
     * background by a worker, receiver or service).
     */
    fun ensureKoinInitialized(context: Context, caller: String) {
        if (koin.getOrNull<Context>() == null) {
            koinApp.androidContext(context.applicationContext)
            Log.i("KoinInstance", "Koin Android context registered for $caller")
        }
    }
}
