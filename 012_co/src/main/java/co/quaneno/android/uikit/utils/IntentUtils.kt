/*
 * Reads the recording configuration stored under the "CONFIGURATION" key of a Bundle, or returns
 * null if it is absent.
 */
package co.quaneno.android.uikit.utils

import android.os.Build
import android.os.Bundle

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration

fun Bundle.extractRecordingConfiguration(): OSTRecordingConfiguration? {
    // From API 33 on, the typed getter is used; older versions use the untyped call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this.getParcelable("CONFIGURATION", OSTRecordingConfiguration::class.java)
    } else {
        this.getParcelable("CONFIGURATION")
    }
}
