/*
 * Process-wide holder for the SDK state flow, which starts at Uninitialized, and for the event
 * flow, each exposed as a mutable and a read-only view.
 */
package co.quaneno.android.core.platform

import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.OSTState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds SDK state and events.
 */
internal object SdkStateHolder {

    val mutableState = MutableStateFlow<OSTState>(OSTState.Uninitialized)
    val state: StateFlow<OSTState> = mutableState.asStateFlow()

    /**
     * tryEmit succeeds while up to 64 events wait for slow collectors; with no subscribers,
     * emitted events are dropped.
     */
    val mutableEvents = MutableSharedFlow<OSTEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<OSTEvent> = mutableEvents.asSharedFlow()
}
