/*
 * Reads a recording configuration from a Bundle, and writes and reads a patient-scope token on an
 * Intent, under fixed keys.
 */
package co.quaneno.android.uikit.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration

internal fun Bundle.extractRecordingConfiguration(): OSTRecordingConfiguration? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this.getParcelable("CONFIGURATION", OSTRecordingConfiguration::class.java)
    } else {
        @Suppress("DEPRECATION")
        this.getParcelable("CONFIGURATION")
    }

internal const val EXTRA_PATIENT_SCOPE_TOKEN = "co.quaneno.uikit.EXTRA_PATIENT_SCOPE_TOKEN"

/**
 * Attaches the patient-scope token to the intent; a null token leaves the intent unchanged.
 */
fun Intent.putPatientScopeToken(token: String?) {
    token?.let { putExtra(EXTRA_PATIENT_SCOPE_TOKEN, it) }
}

/**
 * Null when putPatientScopeToken got a null token.
 */
internal fun Intent.extractPatientScopeToken(): String? =
    this.getStringExtra(EXTRA_PATIENT_SCOPE_TOKEN)
