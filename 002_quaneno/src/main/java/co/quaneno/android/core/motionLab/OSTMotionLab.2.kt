package co.quaneno.android.core.motionLab

import android.content.Context

import androidx.annotation.VisibleForTesting

import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.core.OSTPatientScopeImpl
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.OneStepImpl
import co.quaneno.android.core.PatientContext
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.recorder.Recorder

import kotlinx.coroutines.CoroutineScope

import org.koin.core.qualifier.named

/**
 * Volatile so a write from clearMotionLabInstanceCache, the test seeders or one getMotionLab call
 * is seen by reads on other threads.
 */
@Volatile
private var motionLabInstanceCache: OSTMotionLabImpl? = null

/** Clears the process-wide MotionLab instance cache. */
internal fun clearMotionLabInstanceCache() {
    motionLabInstanceCache = null
}

@VisibleForTesting
internal fun seedMotionLabInstanceCacheForTest(instance: OSTMotionLabImpl?) {
    motionLabInstanceCache = instance
}

@VisibleForTesting
internal fun peekMotionLabInstanceCacheForTest(): OSTMotionLabImpl? = motionLabInstanceCache

/**
 * Returns the MotionLab capability for this receiver. Only an authenticated
 * [OneStepImpl] with a patient context provides one (wraps [OSTMotionLabImpl]);
 * otherwise returns an error result with [OSTError.Type.NotIdentified].
 *
 * The returned instance is cached process-wide. The cache is rebuilt whenever the
 * patient context differs from the cached instance's, or when the caller passes a
 * [config] block whose resolved [MotionLabConfig] differs from the cached
 * instance's config.
 */
fun OneStep.getMotionLab(
    config: (MotionLabConfigScope.() -> Unit)? = null
): OSTResult<OSTMotionLab> = synchronized(this) {
    val sdk = this as? OneStepImpl
        ?: return asErrorResult(OSTError.Type.NotIdentified, "Not authenticated")
    val patientContext = sdk.patientContext?.value
        ?: return asErrorResult(OSTError.Type.NotIdentified, "Not authenticated")

    // Always resolved, but only compared when a config block was passed; with no block it is just
    // the default config.
    val newConfig = MotionLabConfigScope().apply { config?.invoke(this) }.asMotionLabConfig()
    // Reuse the cached instance when the patient context matches and either no config
    // block was passed or it resolves to the cached config. `null` config means "give me
    // whatever is cached" — never reconfigure on a no-arg call.
    motionLabInstanceCache?.let { cached ->
        val sameContext = cached.patientContext == patientContext
        // A no-arg call reuses the cached instance even if it was built with a non-default config.
        val sameConfig =
            config == null || cached.config == newConfig
        if (sameContext && sameConfig) {
            // Registration is repeated on every cache hit, under the same class key used for a
            // fresh instance.
            sdk.registerSyncSubscriber(OSTMotionLabImpl::class, cached)
            sdk.registerLogoutSubscriber(OSTMotionLabImpl::class, cached)
            return@synchronized asSuccess(cached)
        }
    }

    val impl = createInstance(patientContext, config ?: {})
    // The cache is replaced before registering, so the previous instance is no longer returned by
    // later calls.
    motionLabInstanceCache = impl
    sdk.registerSyncSubscriber(OSTMotionLabImpl::class, impl)
    sdk.registerLogoutSubscriber(OSTMotionLabImpl::class, impl)
    asSuccess(impl)
}

/**
 * Scope-bound factory — returns the instance cached in this scope, creating a new one
 * when none is cached or when [config] resolves to a different [MotionLabConfig].
 */
fun OSTPatientScope.getMotionLab(
    config: (MotionLabConfigScope.() -> Unit)? = null
): OSTMotionLab = synchronized(this) {
    // Any OSTPatientScope that is not OSTPatientScopeImpl makes this cast throw
    // ClassCastException.
    val impl = this as OSTPatientScopeImpl
    val cached = impl.cache[OSTMotionLab::class] as? OSTMotionLabImpl
    // Reconfigure if the new config block resolves to a different
    // MotionLabConfig than the cached instance is using.
    val newConfig = config
        ?.let { MotionLabConfigScope().apply(it).asMotionLabConfig() }
    // A null config with a cached instance always reuses it; with nothing cached, defaults are
    // used.
    val reconfigure = newConfig != null && cached != null && newConfig != cached.config
    cached
        ?.takeIf { !reconfigure }
        ?: run {
            val fresh = createInstance(
                patientContext = impl.patientContext,
                config = config ?: {}
            )
            impl.cache[OSTMotionLab::class] = fresh
            // Only the sync subscriber is registered here, unlike the OneStep overload, which also
            // registers for logout.
            impl.shared.registerSyncSubscriber(OSTMotionLabImpl::class, fresh)
            fresh
        }
}

private fun createInstance(
    patientContext: PatientContext,
    config: MotionLabConfigScope.() -> Unit
): OSTMotionLabImpl {
    val koin = KoinInstance.koin
    val context = koin.get<Context>()
    val recorder = koin.get<Recorder>()
    val preferenceManager = koin.get<PreferenceManager>()
    val measurementRepository = koin.get<MotionMeasurementRepository>()
    val syncer = koin.get<SyncScheduler>()
    val logHandler = koin.get<OSTLogHandler>()
    val appScope = koin
        .get<CoroutineScope>(named("appScope"))

    // The config block runs again here, so it must resolve to the same config it did during the
    // cache comparison.
    val configScope = MotionLabConfigScope().apply(config)

    return OSTMotionLabImpl(
        patientContext = patientContext,
        context = context,
        recorder = recorder,
        preferenceManager = preferenceManager,
        measurementRepository = measurementRepository,
        syncer = syncer,
        logHandler = logHandler,
        appScope = appScope,
        config = configScope.asMotionLabConfig()
    )
}
