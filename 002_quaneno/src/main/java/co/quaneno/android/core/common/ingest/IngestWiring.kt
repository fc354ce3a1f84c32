/*
 * Builds the ingest environment from fixed SDK version values, the process start time and
 * preference lookups.
 */
package co.quaneno.android.core.common.ingest

import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.kmp.ingest.IngestEnvironment

internal fun ingestEnvironment(
    preferenceManager: PreferenceManager,
    runtimeContext: SdkRuntimeContext,
): IngestEnvironment {
    // The bundle and installation ids are passed as lambdas, so the preferences are read each time
    // they are called, not once here.
    return IngestEnvironment(
        sdkVersionCode = 20201,
        sdkVersionName = "2.2.1",
        processStartTimeEpochMillis = runtimeContext.processStartTime,
        appBundleId = { preferenceManager.consumerPackageName },
        installationId = { preferenceManager.installationUUID },
    )
}
