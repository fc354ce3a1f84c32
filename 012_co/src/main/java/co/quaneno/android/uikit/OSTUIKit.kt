package co.quaneno.android.uikit

import co.quaneno.android.core.OSTEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Public event channel for UIKit user interaction events.
 *
 * Feature-specific events extend [co.quaneno.android.core.OSTEvent] and are emitted here.
 */
object OSTUIKit {
    /**
     * With no replay, events emitted while nobody is collecting are dropped; the extra buffer of
     * 64 lets emitters continue while collectors lag.
     */
    internal val _uiEvents = MutableSharedFlow<OSTEvent>(extraBufferCapacity = 64)

    /**
     * A shared flow of UI events emitted by UIKit feature screens.
     * Use [kotlinx.coroutines.flow.filterIsInstance] or Kotlin's `when` expression
     * to narrow down to specific event types.
     */
    val uiEvents: Flow<OSTEvent> = _uiEvents.asSharedFlow()
}
