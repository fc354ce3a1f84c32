/*
 * Cause given when a background recording starts; startRecording defaults to QA.
 */
package co.quaneno.android.core.internal.background

internal enum class Reason {
    QA,
    ActivityRecognition,
    StepsIdentified,
}
