/*
 * Gives two ways to obtain an OSTInsights: one from the OneStep object and one from a patient
 * scope. The OneStep path keeps one file-level cached instance, and the patient-scope path stores
 * its instance in that scope's own cache. Both paths build an InsightsConfig from an optional
 * builder block, reuse a cached instance when it still fits, and otherwise call createInstance.
 * createInstance pulls the repository, the logger and a network coroutine scope from Koin.
 */
@file:JvmName("OSTInsightsKt")

package co.quaneno.android.core.insights

import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTPatientScope
import co.quaneno.android.core.OSTPatientScopeImpl
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.OneStepImpl
import co.quaneno.android.core.PatientContext
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.insights.internal.OSTInsightsImpl
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.named

@Volatile private var insightsInstanceCache: OSTInsightsImpl? = null

/** Gets the insights domain if already authenticated. */
public fun OneStep.getInsights(config: (InsightsConfigScope.() -> Unit)? = null): OSTResult<OSTInsights> {
    synchronized(this) {
        val sdkImpl = this as? OneStepImpl
        // This is null both when the receiver is not a OneStepImpl and when no patient context is
        // set. Both cases are reported as NotIdentified.
        val patientContext = sdkImpl?.patientContext?.value
        if (patientContext == null) {
            return OSTError.Type.NotIdentified.asErrorResult("Not authenticated")
        }
        // A null config becomes an empty builder block, which yields the default InsightsConfig.
        val currentConfigBuilder = InsightsConfigScope().apply(config ?: {})
        val currentConfig = currentConfigBuilder.toInsightsConfig()

        insightsInstanceCache?.let { cached ->
            // Without an explicit config, any cached config for the same patient is reused.
            val configMatches = config == null || cached.config == currentConfig
            // Reuse requires an equal patientContext and, when a config block was passed, an
            // InsightsConfig equal to the cached one.
            if (cached.patientContext == patientContext && configMatches)
                return cached.asSuccess()
        }
        // The config is built again from the same block inside createInstance. The currentConfig
        // above only serves the comparison.
        val instance = createInstance(patientContext, config ?: {})
        insightsInstanceCache = instance
        return instance.asSuccess()
    }
}

/** Gets the insights domain from within a patient scope. */
public fun OSTPatientScope.getInsights(config: (InsightsConfigScope.() -> Unit)? = null): OSTInsights {
    synchronized(this) {
        // This is a hard cast, so a receiver that is not an OSTPatientScopeImpl throws
        // ClassCastException instead of returning an error.
        val scopeImpl = this as OSTPatientScopeImpl
        val cachedInstance = scopeImpl.cache.get(OSTInsights::class) as? OSTInsightsImpl
        val currentConfig = config?.let { InsightsConfigScope().apply(it).toInsightsConfig() }
        // Example: with no config passed and a cached instance present, the cached instance is
        // returned whatever config it holds. With an empty cache, a new instance is always made.
        val needsNewInstance =
                currentConfig != null && cachedInstance != null && currentConfig != cachedInstance.config
        return if (cachedInstance == null || needsNewInstance) {
            val newInstance = createInstance(scopeImpl.patientContext, config ?: {})
            scopeImpl.cache.put(OSTInsights::class, newInstance)
            newInstance
        } else cachedInstance
    }
}

private fun createInstance(
        patientContext: PatientContext,
        config: InsightsConfigScope.() -> Unit
): OSTInsightsImpl {
    // Resolves dependencies from the global Koin container. Each get throws if its definition is
    // not registered.
    val koin = KoinInstance.koin
    val repository = koin.get<MotionIntelligenceRepository>()
    val logHandler = koin.get<OSTLogHandler>()
    // The lookup uses the "networkScope" qualifier, so an unqualified CoroutineScope definition
    // does not satisfy it.
    val networkScope = koin.get<CoroutineScope>(named("networkScope"))
    val insightsConfig = InsightsConfigScope().apply(config).toInsightsConfig()
    return OSTInsightsImpl(
        patientContext = patientContext,
        motionRepo = repository,
        logger = logHandler,
        networkScope = networkScope,
        config = insightsConfig,
    )
}
