package co.quaneno.android.uikit

import co.quaneno.android.core.OSTEvent
import kotlinx.coroutines.flow.Flow

/**
 * Interface for OneStepUI SDK operations.
 */
interface OSTUIKit {
    /**
     * Flow of UI-related events for observing.
     * Use with `lifecycleScope.launch` or `repeatOnLifecycle` to avoid leaks.
     *
     * @sample
     * ```kotlin
     * lifecycleScope.launch {
     *     oneSDK.getUIKit().uiEvents.collect { event ->
     *         // handle event
     *     }
     * }
     * ```
     */
    val uiEvents: Flow<OSTEvent>
}
