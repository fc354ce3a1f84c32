/*
 * Starts the Datadog SDK for one user: initDataDog builds a release configuration, initializes the
 * SDK, sets verbose SDK logging and the user id, then turns on logs, tracing and RUM in that
 * order, after initialize as those features need.
 */
package co.quaneno.android.core.internal.logging

import android.content.Context
import android.util.Log

import com.datadog.android.Datadog
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.rum.Rum
import com.datadog.android.rum.RumConfiguration
import com.datadog.android.trace.AndroidTracer
import com.datadog.android.trace.Trace
import com.datadog.android.trace.TraceConfiguration

import io.opentracing.util.GlobalTracer

fun Context.initDataDog(userId: String) {
    val config = Configuration.Builder(
        clientToken = "<DATADOG_CLIENT_TOKEN>",
        env = "release",
        service = "co.quaneno.android.core"
    ).build()

    // Consent is passed as GRANTED, so collected data is sent without waiting for a user choice.
    Datadog.initialize(this, config, TrackingConsent.GRANTED)

    Datadog.setVerbosity(Log.VERBOSE)

    Datadog.setUserInfo(userId)

    setupLogCollection()
    setupTracing()
    setupRUM()
}

private fun setupLogCollection() {
    val logsConfig = LogsConfiguration.Builder().build()
    Logs.enable(logsConfig)
}

private fun setupTracing() {
    val traceConfig = TraceConfiguration.Builder().build()
    Trace.enable(traceConfig)

    val tracer = AndroidTracer.Builder().build()
    // registerIfAbsent keeps any tracer already registered globally, so repeated setup doesn't
    // replace it.
    GlobalTracer.registerIfAbsent(tracer)
}

private fun setupRUM() {
    // Background tracking also records events while no screen is shown.
    val rumConfig = RumConfiguration.Builder("co.quaneno.android.core")
        .trackBackgroundEvents(true)
        .build()

    Rum.enable(rumConfig)
}
