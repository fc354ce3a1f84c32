/*
 * Creates or reuses a named Datadog SDK instance for the core library and turns on log collection
 * for it. dataDogInstance returns the existing instance when that name is already initialized.
 * Otherwise initDataDog initializes it with tracking consent granted, restricts the SDK's own
 * logcat output, enables Logs and returns the instance.
 */
package co.quaneno.android.core.internal.logging

import android.content.Context
import com.datadog.android.Datadog
import com.datadog.android.api.SdkCore
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent

fun dataDogInstance(context: Context): SdkCore {
    return if (Datadog.isInitialized("co.quaneno.android.core")) {
        Datadog.getInstance("co.quaneno.android.core")
    } else {
        initDataDog(context)
    }
}

fun initDataDog(context: Context): SdkCore {
    val clientToken = "<DATADOG_CLIENT_TOKEN>"
    val configuration =
        Configuration.Builder(
            clientToken = clientToken,
            env = "release",
            service = "co.quaneno.android.core",
        ).build()
    val trackingConsent = TrackingConsent.GRANTED

    Datadog.initialize(
        instanceName = "co.quaneno.android.core",
        context = context,
        configuration = configuration,
        trackingConsent = trackingConsent,
    )

    // ASSERT is the highest Android priority, so almost none of the SDK's internal messages reach
    // logcat.
    Datadog.setVerbosity(android.util.Log.ASSERT)
    Datadog.getInstance("co.quaneno.android.core")?.let { dd ->
        setupLogCollection(dd)
    }
    return Datadog.getInstance("co.quaneno.android.core")
}

private fun setupLogCollection(dataDogInstance: SdkCore?) {
    val logsConfiguration =
        LogsConfiguration.Builder()
            .build()

    // The default instance is used only when null is passed; initDataDog passes only a non-null
    // instance.
    val core = dataDogInstance ?: Datadog.getInstance()
    Logs.enable(logsConfiguration, core)
}
