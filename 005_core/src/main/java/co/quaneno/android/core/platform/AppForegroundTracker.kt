/*
 * Tracks whether the app process as a whole is in the foreground by observing
 * ProcessLifecycleOwner, and passes changes to the registered AppForegroundListener instances.
 * ON_START switches to foreground at once, stores a timestamp through preferenceManager and
 * cancels any pending background check. ON_STOP only schedules a delayed check on the main looper,
 * so a quick stop and restart sends no notification. ON_RESUME is forwarded to listeners
 * separately. register must be called before any events arrive.
 */
package co.quaneno.android.core.platform

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager

class AppForegroundTracker(
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler
) : LifecycleEventObserver {
    /**
     * Every access here happens inside synchronized(listeners), and addListener rejects
     * duplicates.
     */
    private val listeners = mutableListOf<AppForegroundListener>()
    /**
     * Uses the main looper, so the delayed background check runs on the thread that delivers
     * lifecycle events.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Non-null only while a background check is pending; ON_START, unregister or the runnable
     * itself clears it.
     */
    private var backgroundCheckRunnable: Runnable? = null
    /**
     * Volatile so that isInForeground() callers on other threads see the latest value written on
     * the main thread.
     */
    @Volatile
    private var isInForeground = false

    fun addListener(listener: AppForegroundListener) {
        synchronized(listeners) {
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
                // Cancelling the pending check means an ON_STOP followed by ON_START within 500 ms
                // never reports background.
                backgroundCheckRunnable?.let {
                    handler.removeCallbacks(it)
                    backgroundCheckRunnable = null
                }
                // Only the false-to-true transition notifies; a repeated ON_START while already in
                // the foreground does nothing.
                if (!isInForeground) {
                    isInForeground = true
                    onAppEnteredForeground()
                    logger.d(TAG, "App entered foreground")
                    notifyListeners(true)
                }
            }
            Lifecycle.Event.ON_STOP -> {
                // If register recorded a stopped state, isInForeground is false and ON_STOP
                // schedules nothing.
                if (isInForeground) {
                    // Background is confirmed only after a short delay, unless the app is started again meanwhile.
                    backgroundCheckRunnable = Runnable {
                        // Re-reads the real process state when the delay runs out, instead of
                        // trusting the earlier ON_STOP.
                        val currentState = ProcessLifecycleOwner.get().lifecycle.currentState
                        val isActuallyInForeground = currentState.isAtLeast(Lifecycle.State.STARTED)
                        if (!isActuallyInForeground && isInForeground) {
                            isInForeground = false
                            logger.d(TAG, "App entered background")
                            notifyListeners(false)
                        }
                        backgroundCheckRunnable = null
                    }
                    // Example: an ON_STOP at time t is checked at t + 500 ms.
                    handler.postDelayed(backgroundCheckRunnable!!, BACKGROUND_CHECK_DELAY_MS)
                }
            }
            Lifecycle.Event.ON_RESUME -> {
                logger.d(TAG, "App resumed")
                // Sent on every ON_RESUME, whatever the value of isInForeground.
                notifyResumed()
            }
            else -> {}
        }
    }

    private fun onAppEnteredForeground() {
        // Stores epoch milliseconds on each transition into the foreground.
        preferenceManager.setLastInappSeen(System.currentTimeMillis())
        logger.d(TAG, "App entered foreground (started)")
    }

    private fun notifyListeners(isInForeground: Boolean) {
        synchronized(listeners) {
            // Iterates over a snapshot; an exception from one listener is logged and the rest are
            // still notified.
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
            listeners.forEach { listener ->
                try {
                    listener.onAppResumed()
                } catch (e: Exception) {
                    logger.e(TAG, "Error notifying listener onAppResumed: ${e.message}", e)
                }
            }
        }
    }

    private fun runOnMain(block: () -> Unit) {
        // Runs inline when already on the main thread and posts otherwise, because lifecycle
        // observers are added and removed on the main thread.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) block() else handler.post { block() }
    }

    fun register() {
        runOnMain {
            try {
                // addObserver delivers catch-up events such as ON_START synchronously, so
                // onStateChanged can notify listeners before the next line runs; the assignment
                // then matches the flag to the actual state.
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                val lifecycleState = ProcessLifecycleOwner.get().lifecycle.currentState
                isInForeground = lifecycleState.isAtLeast(Lifecycle.State.STARTED)
                logger.d(TAG, "AppForegroundTracker registered with initial state: foreground=$isInForeground, lifecycle=$lifecycleState")
            } catch (e: Exception) {
                logger.w(TAG, "Failed to register AppForegroundTracker: ${e.message} exception: ${e.message}")
            }
        }
    }

    fun unregister() {
        runOnMain {
            try {
                // Cancelled first so that a pending check cannot notify listeners after
                // unregistering.
                backgroundCheckRunnable?.let {
                    handler.removeCallbacks(it)
                    backgroundCheckRunnable = null
                }
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
                logger.d(TAG, "AppForegroundTracker unregistered")
            } catch (e: Exception) {
                logger.w(TAG, "Failed to unregister AppForegroundTracker: ${e.message} exception: ${e.message}")
            }
        }
    }

    companion object {
        private val TAG = AppForegroundTracker::class.java.simpleName
        private const val BACKGROUND_CHECK_DELAY_MS = 500L
    }
}
