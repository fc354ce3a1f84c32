/*
 * Builds log text from an event name, so "init" with "ok" gives "init: ok", while a null or blank
 * message gives just "init".
 */
@file:JvmName("OSTLogHandlerKt")

package co.quaneno.android.core.common.logging

import co.quaneno.android.core.common.analytics.SdkEvent

fun SdkEvent.toLogText(message: String?): String =
    if (message.isNullOrBlank()) eventName else "$eventName: $message"
