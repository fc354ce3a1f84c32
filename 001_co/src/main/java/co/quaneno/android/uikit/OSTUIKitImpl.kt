package co.quaneno.android.uikit

import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.OneStep
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Implementation of OSTUIKit interface for OneStepUI operations.
 *
 * This is the Impl of the UIKit module's public API.
 * Application code should not directly instantiate this class.
 */
class OSTUIKitImpl(
    internal val oneStepSdk: OneStep
) : OSTUIKit {

    internal companion object {
        /**
         * Volatile makes the instance written inside the lock visible to the unlocked first check.
         */
        @Volatile
        internal var instance: OSTUIKitImpl? = null

        internal fun getInstance(oneStepSdk: OneStep): OSTUIKit {
            return instance ?: synchronized(this) {
                // The first caller's OneStep is kept, and later arguments are ignored.
                instance ?: OSTUIKitImpl(oneStepSdk).also { instance = it }
            }
        }
    }

    /**
     * Up to 64 undelivered events buffer for slow collectors before emit suspends or tryEmit
     * fails.
     */
    override val uiEvents = MutableSharedFlow<OSTEvent>(extraBufferCapacity = 64)

}
