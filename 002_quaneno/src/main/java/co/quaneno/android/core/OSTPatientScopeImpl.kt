/*
 * Builds a per-patient scope whose calls all forward to one OneStepShared instance, created at
 * construction from services resolved out of the global Koin container. The patient id is kept in
 * a PatientContext and passed along on the user-attribute and custom-metadata calls, while sync
 * and flush reach the shared object without it. Events come straight from the shared object's
 * flow.
 */
package co.quaneno.android.core

import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.platform.analytics.AnalyticsService
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.kmp.ingest.IngestPipeline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import org.koin.core.Koin
import org.koin.core.qualifier.named
import kotlin.reflect.KClass

/**
 * [OSTPatientScope] implementation that resolves its dependencies from the root Koin scope
 * and delegates its operations to [OneStepShared].
 */
public class OSTPatientScopeImpl internal constructor(patientId: OSTPatientId) : OSTPatientScope {

    internal val patientContext: PatientContext = PatientContext(patientId, null)

    internal val cache: MutableMap<KClass<*>, Any> = mutableMapOf()

    /**
     * Declared before the init block because property initializers and init run in source order,
     * and the init block reads this field.
     */
    private val koin: Koin = KoinInstance.koin

    internal val shared: OneStepShared

    public val events: Flow<OSTEvent>

    init {
        val analyticsService = koin.get<AnalyticsService>()
        val preferenceManager = koin.get<PreferenceManager>()
        val featuresRepository = koin.get<FeaturesRepository>()
        val authRepository = koin.get<AuthRepository>()
        val ingestPipeline = koin.get<IngestPipeline>()
        // The qualifier picks the CoroutineScope registered under that name rather than an
        // unqualified binding.
        val applicationScope = koin.get<CoroutineScope>(named("appScope"))
        val logHandler = koin.get<OSTLogHandler>()
        shared = OneStepShared(
            analyticsService,
            preferenceManager,
            ingestPipeline,
            featuresRepository,
            authRepository,
            applicationScope,
            logHandler,
        )
        // Assigned only after shared exists, so shared must be built first.
        events = shared.events
    }

    override suspend fun sync(): OSTResult<Unit> = shared.sync()

    override suspend fun getUserAttributes(): OSTResult<OSTUserAttributes> =
        shared.getUserAttributes(patientContext.oneStepPatientId)

    override suspend fun updateCustomMetadata(metadata: Map<String, Any>): OSTResult<Map<String, Any?>> =
        shared.updateCustomMetadata(patientContext.oneStepPatientId, metadata)

    /**
     * A null flag is passed through unchanged.
     */
    override suspend fun flush(remoteTroubleshooting: Boolean?): OSTResult<Unit> =
        shared.flush(remoteTroubleshooting = remoteTroubleshooting)
}
