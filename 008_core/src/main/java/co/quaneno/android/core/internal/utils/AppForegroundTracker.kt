/*
 * Tracks whether the whole app process is in the foreground by observing ProcessLifecycleOwner,
 * and passes each change to registered AppForegroundListener instances. ON_START marks the app as
 * foreground at once, writes lastInappSeen and notifies listeners. ON_STOP only schedules a check
 * on the main-thread handler 500 ms later, and an ON_START that arrives first cancels it. register
 * must be called before any events arrive, and unregister detaches the observer and drops a
 * pending check; both run their work on the main thread. Adding, removing and notifying listeners
 * share a lock on the list.
 */
package co.quaneno.android.core.internal.utils

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import co.quaneno.android.core.external.analytics.OSTLogHandler

internal class AppForegroundTracker(
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler
) : LifecycleEventObserver {

    /**
     * Every access is under synchronized(listeners); each listener appears at most once.
     */
    private val listeners = mutableListOf<AppForegroundListener>()
    /**
     * Bound to the main looper, so the delayed check runs on the thread that delivers lifecycle
     * events.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    @Volatile
    var isInForeground: Boolean = false
        private set

    companion object {
        private val TAG = AppForegroundTracker::class.java.simpleName
        // Delay before confirming the app went to background, to ride out Activity recreation
        private const val BACKGROUND_CHECK_DELAY_MS = 500L
    }
    
    // Track scheduled background detection to cancel if foreground returns quickly
    private var backgroundCheckRunnable: Runnable? = null

    /**
     * Add a listener to be notified of foreground/background changes
     */
    fun addListener(listener: AppForegroundListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                logger.d(tag = TAG, message = "Listener added, total: ${listeners.size}")
            }
        }
    }

    /**
     * Remove a listener
     */
    fun removeListener(listener: AppForegroundListener) {
        synchronized(listeners) {
            listeners.remove(listener)
            logger.d(tag = TAG, message = "Listener removed, total: ${listeners.size}")
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        logger.d(tag = TAG, message = "onStateChanged: event=$event, currentState=${source.lifecycle.currentState}")
        when (event) {
            Lifecycle.Event.ON_START -> {
                // Cancel pending background check if app came back to foreground quickly
                // (e.g., during Activity recreation from rotation)
                backgroundCheckRunnable?.let {
                    handler.removeCallbacks(it)
                    backgroundCheckRunnable = null
                }
                
                // An ON_START after a cancelled check finds the flag still true and notifies no
                // one. Example: ON_STOP at 0 ms and ON_START at 200 ms remove the check, so no
                // callbacks fire.
                if (!isInForeground) {
                    isInForeground = true
                    onAppEnteredForeground()
                    logger.d(tag = TAG, message = "App entered foreground")
                    notifyListeners(true)
                }
            }
            Lifecycle.Event.ON_STOP -> {
                // Schedule delayed background check instead of immediate
                // This prevents false positives from Activity recreation (e.g., rotation)
                if (isInForeground) {
                    backgroundCheckRunnable = Runnable {
                        // Double-check we're still in background state
                        val currentState = ProcessLifecycleOwner.get().lifecycle.currentState
                        // Re-reads the process state instead of trusting the earlier ON_STOP.
                        // Example: ON_STOP at 0 ms with no ON_START by 500 ms finds the state
                        // below STARTED, sets the flag to false and notifies listeners once.
                        if (!currentState.isAtLeast(Lifecycle.State.STARTED) && isInForeground) {
                            isInForeground = false
                            logger.d(tag = TAG, message = "App entered background")
                            notifyListeners(false)
                        }
                        backgroundCheckRunnable = null
                    }
                    // The field was assigned just above on the same thread, so it is non-null
                    // here.
                    handler.postDelayed(backgroundCheckRunnable!!, BACKGROUND_CHECK_DELAY_MS)
                }
            }
            else -> {}
        }
    }

    private fun onAppEnteredForeground() {
        // Record when the app was last seen in foreground
        preferenceManager.lastInappSeen = System.currentTimeMillis()
        logger.d(tag = TAG, message = "App entered foreground (started)")
    }

    private fun notifyListeners(isInForeground: Boolean) {
        synchronized(listeners) {
            // Iterates a snapshot, so a listener that adds or removes listeners in its callback
            // does not disturb the loop; the lock is reentrant on this thread.
            listeners.toList().forEach { listener ->
                try {
                    listener.onForegroundChanged(isInForeground)
                } catch (e: Exception) {
                    logger.e(tag = TAG, message = "Error notifying listener: ${e.message}", throwable = e)
                }
            }
        }
    }

    /**
     * Execute block on main thread.
     */
    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs at once; otherwise it is queued, and the caller
        // returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post { block() }
        }
    }

    /**
     * Register with the lifecycle.
     */
    fun register() {
        runOnMain {
            try {
                // Observers must be added on the main thread. Adding one replays events up to the
                // current state, so if the app is already started, ON_START is delivered here and
                // listeners are notified before the next line.
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                // Initialize state based on current lifecycle state
                val currentState = ProcessLifecycleOwner.get().lifecycle.currentState
                // Sets the flag from the current state even when no event was replayed.
                isInForeground = currentState.isAtLeast(Lifecycle.State.STARTED)
                logger.d(tag = TAG, message = "AppForegroundTracker registered with initial state: foreground=$isInForeground, lifecycle=$currentState")
            } catch (e: Exception) {
                logger.w(tag = TAG, message = "Failed to register AppForegroundTracker: ${e.message} exception: ${e.message}")
            }
        }
    }

    /**
     * Unregister from the lifecycle.
     */
    fun unregister() {
        runOnMain {
            try {
                // Cancel any pending background check
                backgroundCheckRunnable?.let {
                    handler.removeCallbacks(it)
                    backgroundCheckRunnable = null
                }
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
                logger.d(tag = TAG, message = "AppForegroundTracker unregistered")
            } catch (e: Exception) {
                logger.w(tag = TAG, message = "Failed to unregister AppForegroundTracker: ${e.message} exception: ${e.message}")
            }
        }
    }
}
