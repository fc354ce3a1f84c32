/*
 * Gives any throwable a readable text, never null, for display or logs.
 */
package co.quaneno.android.core.common.utils

/**
 * Uses the message first, then the class name; anonymous classes have none, giving "Unknown
 * error".
 */
val Throwable.messageOrClassName: String
    get() = message ?: (this::class.simpleName ?: "Unknown error")
