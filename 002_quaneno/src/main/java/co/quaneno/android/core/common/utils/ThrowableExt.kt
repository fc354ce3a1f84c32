package co.quaneno.android.core.common.utils

/** The message, or the class name when there is none. */
fun Throwable.getMessageOrClassName(): String = message ?: this::class.java.simpleName
