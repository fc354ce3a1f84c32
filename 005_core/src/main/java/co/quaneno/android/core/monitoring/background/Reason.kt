/*
 * Reasons for starting a recording; startRecording defaults to QA.
 */
package co.quaneno.android.core.monitoring.background

enum class Reason {
    QA, StepsIdentified
}
