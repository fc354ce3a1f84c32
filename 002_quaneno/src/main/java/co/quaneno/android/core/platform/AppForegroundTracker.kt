/*
 * Keeps a process-wide foreground flag from the process lifecycle and tells registered listeners
 * when it flips or when the process resumes. register() attaches on the main thread and seeds the
 * flag from the current lifecycle state. ON_START sets foreground at once. ON_STOP posts a delayed
 * check that only switches to background if the process is still below STARTED when it runs. An
 * ON_START in between cancels that check, so a quick stop and start sends no foreground-change
 * notification. The listener list is guarded by its own lock, and unregister() cancels any pending
 * check before detaching.
 */
package co.quaneno.android.core.platform

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager

/**
 * Tracks when the app enters and leaves the foreground.
 */
class AppForegroundTracker(
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler
) : LifecycleEventObserver {

    companion object {
        private val TAG = AppForegroundTracker::class.java.simpleName
        // Delay before confirming that the app went to background
        private const val BACKGROUND_CHECK_DELAY_MS = 500L
    }

    /**
     * Guarded by synchronized(listeners) in every add, remove and notify path.
     */
    private val listeners = mutableListOf<AppForegroundListener>()

    /**
     * Bound to the main looper, so the delayed background check runs on the main thread alongside
     * the lifecycle callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The pending background check, kept so ON_START and unregister() can cancel it; null when
     * none is scheduled.
     */
    private var backgroundCheckRunnable: Runnable? = null
    /**
     * Volatile so isInForeground() sees the latest value when called off the main thread.
     */
    @Volatile
    private var isInForeground = false

    fun addListener(listener: AppForegroundListener) {
        synchronized(listeners) {
            // Duplicates are ignored, so each listener gets one callback per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                logger.d(TAG, "Listener added, total: ${listeners.size}")
            }
        }
    }

    fun removeListener(listener: AppForegroundListener) {
        synchronized(listeners) {
            listeners.remove(listener)
            logger.d(TAG, "Listener removed, total: ${listeners.size}")
        }
    }

    fun isInForeground(): Boolean = isInForeground

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        logger.d(TAG, "onStateChanged: event=$event, currentState=${source.lifecycle.currentState}")

        when (event) {
            Lifecycle.Event.ON_START -> {
                // Cancel any pending background check since we're back in foreground
                backgroundCheckRunnable?.let {
                    // Example: ON_STOP at 0 ms and ON_START at 300 ms removes the check due at 500
                    // ms, so the flag stays true and nothing is sent.
                    handler.removeCallbacks(it)
                    backgroundCheckRunnable = null
                }

                // Make foreground detection instant
                if (!isInForeground) {
                    // Reached only on a false-to-true change; the flag is set before the
                    // callbacks, so a listener that reads isInForeground() sees true.
                    isInForeground = true
                    onAppEnteredForeground()
                    logger.event(SdkEvent.APP_FOREGROUNDED, TAG, Log.DEBUG)
                    notifyListeners(true)
                }
            }

            Lifecycle.Event.ON_STOP -> {
                // If the flag is already false, no check is scheduled.
                if (isInForeground) {
                    // Use consistent delay to prevent race condition with ON_START
                    backgroundCheckRunnable = Runnable {
                        // Double-check the current lifecycle state before declaring background
                        val currentState = ProcessLifecycleOwner.get().lifecycle.currentState

                        // Only declare background if we're really in background state and our flag still says foreground
                        if (!currentState.isAtLeast(Lifecycle.State.STARTED) && isInForeground) {
                            isInForeground = false
                            logger.event(SdkEvent.APP_BACKGROUNDED, TAG, Log.DEBUG)
                            notifyListeners(false)
                        }
                        backgroundCheckRunnable = null
                    }

                    // The !! holds because the field was assigned just above on the same thread.
                    handler.postDelayed(backgroundCheckRunnable!!, BACKGROUND_CHECK_DELAY_MS)
                }
            }

            Lifecycle.Event.ON_RESUME -> {
                // Sent on every ON_RESUME, whatever the foreground flag says.
                logger.d(TAG, "App resumed")
                // Notify listeners about app resumed event
                notifyResumed()
            }

            else -> {
                // Other events don't require action
            }
        }
    }

    private fun onAppEnteredForeground() {
        // Update preferences to track when inapps were last seen
        val currentTimestamp = System.currentTimeMillis()
        // Written as epoch milliseconds, and only on a background-to-foreground change.
        preferenceManager.lastInappSeen = currentTimestamp

        logger.event(SdkEvent.APP_FOREGROUNDED, TAG, Log.DEBUG, "started")
    }

    private fun notifyListeners(isInForeground: Boolean) {
        synchronized(listeners) {
            // Iterating a copy means a listener that adds or removes listeners during its callback
            // can't break the loop, and the catch lets the rest still be told.
            listeners.toList().forEach { listener ->
                try {
                    listener.onForegroundChanged(isInForeground)
                } catch (e: Exception) {
                    logger.e(TAG, "Error notifying listener: ${e.message}", e)
                }
            }
        }
    }

    private fun notifyResumed() {
        synchronized(listeners) {
            listeners.toList().forEach { listener ->
                try {
                    listener.onAppResumed()
                } catch (e: Exception) {
                    logger.e(TAG, "Error notifying listener onAppResumed: ${e.message}", e)
                }
            }
        }
    }

    private fun runOnMain(block: () -> Unit) {
        // Runs the block inline when already on the main thread; otherwise it posts the block, so
        // it runs later. Lifecycle observers must be added and removed on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else handler.post { block() }
    }

    fun register() {
        runOnMain {
            try {
                // Add this instance as observer for process lifecycle
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                val currentState = ProcessLifecycleOwner.get().lifecycle.currentState
                // Seeds the flag so isInForeground() is correct right after registering, even if
                // no ON_START follows.
                isInForeground = currentState.isAtLeast(Lifecycle.State.STARTED)
                logger.d(TAG, "AppForegroundTracker registered with initial state: foreground=$isInForeground, lifecycle=$currentState")
            } catch (e: Exception) {
                // Failure is only logged; the tracker stays detached and the flag keeps its
                // previous value.
                logger.w(
                    TAG,
                    "Failed to register AppForegroundTracker: ${e.message} exception: ${e.message}"
                )
            }
        }
    }

    fun unregister() {
        runOnMain {
            // The pending check is cancelled first, so no background notification fires after
            // detaching.
            try {
                // Cancel any pending tasks
                backgroundCheckRunnable?.let { handler.removeCallbacks(it); backgroundCheckRunnable = null }
                // Remove instance as observer
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
                logger.d(TAG, "AppForegroundTracker unregistered")
            } catch (e: Exception) {
                logger.w(
                    TAG,
                    "Failed to unregister AppForegroundTracker: ${e.message} exception: ${e.message}"
                )
            }
        }
    }

}
