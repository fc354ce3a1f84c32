package co.quaneno.android.core.common.ingest

import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.SdkRuntimeContext
import co.quaneno.kmp.ingest.IngestEnvironment

fun ingestEnvironment(
    preferenceManager: PreferenceManager,
    runtimeContext: SdkRuntimeContext,
): IngestEnvironment {
    // Package name and installation UUID are lambdas, so they are re-read from preferenceManager
    // on every call rather than fixed here.
    return IngestEnvironment(
        versionCode = 20201,
        appVersion = "2.2.1",
        processStartTime = runtimeContext.processStartTime,
        consumerPackageName = { preferenceManager.consumerPackageName },
        installationUUID = { preferenceManager.installationUUID },
    )
}
