/*
 * Internal contract whose one suspend method must be called from a coroutine to trigger background
 * recording.
 */
package co.quaneno.android.core.internal.utils

internal interface DevTools {
    suspend fun triggerBackgroundRecording()
}
