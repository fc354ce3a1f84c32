/*
 * Hands out OSTPatientAdmin instances, either from the OneStep entry point or from a patient
 * scope, reusing a cached instance while its patient context and configuration still match. The
 * OneStep path keeps a single instance in one file-level volatile field, while the scope path
 * stores its instance in the scope's own cache keyed by the OSTPatientAdmin class. Both paths lock
 * on the receiver while they check and replace the cached instance. New instances come from
 * createInstance, which pulls the logger, the network coroutine scope and the auth repository from
 * the Koin container.
 */
package co.quaneno.android.core

import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.platform.auth.AuthRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.named

@Volatile
private var patientAdminInstanceCache: OSTPatientAdminImpl? = null

fun OneStep.getPatientAdmin(config: (PatientAdminConfigScope.() -> Unit)? = null): OSTResult<OSTPatientAdmin> =
    synchronized(this) {
        // Fails with NotIdentified when the receiver is not a OneStepImpl or when it has no
        // current patient context.
        val implementation: OneStepImpl = this as? OneStepImpl
            ?: return asErrorResult(
                type = OSTError.Type.NotIdentified,
                message = "Not authenticated",
            )

        val patientContext: PatientContext = implementation.patientContext?.value
            ?: return asErrorResult(
                type = OSTError.Type.NotIdentified,
                message = "Not authenticated",
            )

        val patientAdminConfigScope = PatientAdminConfigScope().apply { config?.invoke(this) }
        val newPatientAdminConfig = patientAdminConfigScope.asPatientAdminConfig()

        // A null config reuses the cached instance whatever its config, so a call with no block
        // after a call with a block returns the earlier instance.
        patientAdminInstanceCache?.also { patientAdminImpl ->
            if (patientAdminImpl.patientContext == patientContext
                && (config == null || patientAdminImpl.config == newPatientAdminConfig)
            ) {
                return@synchronized patientAdminImpl.asSuccess()
            }
        }

        createInstance(patientContext, config ?: {}).also {
            patientAdminInstanceCache = it
        }.asSuccess()
    }

fun OSTPatientScope.getPatientAdmin(config: (PatientAdminConfigScope.() -> Unit)? = null): OSTPatientAdmin =
    synchronized(this) {
        this as OSTPatientScopeImpl
        val newConfig = config?.let { PatientAdminConfigScope().apply(it).asPatientAdminConfig() }
        val cached = cache[OSTPatientAdmin::class] as? OSTPatientAdminImpl
        // Only a supplied config that differs from the cached one forces a new instance; without a
        // config, an existing cached instance is kept.
        val isNewConfig = newConfig != null && cached != null && newConfig != cached.config

        if (cached == null || isNewConfig) {
            createInstance(this.patientContext, config ?: {}).also {
                this.cache[OSTPatientAdmin::class] = it
            }
        } else cached
    }

private fun createInstance(
    patientContext: PatientContext,
    config: (PatientAdminConfigScope.() -> Unit),
): OSTPatientAdminImpl {
    return OSTPatientAdminImpl(
        patientContext = patientContext,
        logger = KoinInstance.koin.get<OSTLogHandler>(),
        networkScope = KoinInstance.koin.get<CoroutineScope>(named("networkScope")),
        authRepository = KoinInstance.koin.get<AuthRepository>(),
        config = PatientAdminConfigScope().apply(config).asPatientAdminConfig(),
    )
}
