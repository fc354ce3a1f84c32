@file:JvmName("OSTUIKitKt")

package co.quaneno.android.uikit

import co.quaneno.android.core.OneStep

/**
 * Extension to get the OneStepUI SDK from the OneStep instance.
 *
 * @sample
 * ```kotlin
 * // Get the SDK for UI module access
 * val uiKit = oneStepSDK.getUIKit()
 *
 * // Access uiEvents to observe UI-related events
 * uiKit.uiEvents.onEach { event ->
 *     // handle event
 * }.launchIn(CoroutineScope(Dispatchers.Main))
 * ```
 */
fun OneStep.getUIKit(): OSTUIKit {
    // Returns one shared instance, so only the first receiver is bound to it.
    return OSTUIKitImpl.getInstance(this)
}
