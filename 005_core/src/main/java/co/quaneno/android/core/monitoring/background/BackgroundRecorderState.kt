/*
 * Lifecycle phases a background recorder reports, declared from initialized through finalizing to
 * done.
 */
package co.quaneno.android.core.monitoring.background

enum class BackgroundRecorderState {
    INITIALIZED, RECORDING, FINALIZING, DONE
}
