package co.quaneno.android.core.internal.utils

import android.os.Process
import java.util.UUID

/**
 * In-memory runtime context for SDK process lifecycle tracking.
 *
 * A new UUID, start time and PID are taken when an instance is created with
 * the default values, so a changed UUID indicates a new process.
 *
 * Note: All data lives only in memory and is lost when the process dies.
 */
data class SdkRuntimeContext(
    /**
     * Unique identifier generated when this context is created.
     */
    val processUuid: String = UUID.randomUUID().toString(),

    /**
     * Timestamp when this context was created.
     */
    val processStartTime: Long = System.currentTimeMillis(),

    /**
     * Process ID from the current app runtime.
     */
    val processPid: Int = Process.myPid()
)
