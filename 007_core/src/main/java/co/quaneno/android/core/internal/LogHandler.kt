/*
 * Logging contract with one method per level and a debug switch. Records travel as LogData through
 * logFlow.
 */
package co.quaneno.android.core.internal

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

interface LogHandler {

    val logFlow: MutableSharedFlow<LogData>

    /**
     * The default getter returns the same logFlow instance typed as read-only, so collectors
     * cannot emit through it.
     */
    val logs: SharedFlow<LogData>
        get() = logFlow


    fun setDebugLog(enabled: Boolean)
    fun d(tag: String, message: String, extras: Map<String, Any>? = null)
    fun i(tag: String, message: String, extras: Map<String, Any>? = null)
    fun w(tag: String, message: String, extras: Map<String, Any>? = null)
    /**
     * Unlike the other levels, an error log requires a non-null throwable.
     */
    fun e(tag: String, message: String, throwable: Throwable, extras: Map<String, Any>? = null)

    /**
     * The level is a plain String with no fixed set of values enforced here.
     */
    data class LogData(
        val tag: String,
        val message: String,
        val level: String,
        val throwable: Throwable? = null,
        val extras: Map<String, Any>? = null
    )

}
