/*
 * Converts between "MM:ss" strings and second counts, and steps an "MM:ss" string by one second up
 * or down.
 */
package co.quaneno.android.uikit.utils

import java.util.Locale

fun String.toLongValue(): Long {
    val parts = split(":")
    if (parts.size != 2) {
        throw IllegalArgumentException("The string must be formatted as MM:ss")
    }

    val minutes = parts[0].toLong()
    val seconds = parts[1].toLong()

    // Minutes have no upper bound, so "90:05" parses to 5405 seconds.
    if (seconds >= 60) {
        throw IllegalArgumentException("Seconds must be less than 60")
    }

    return (minutes * 60) + seconds
}

fun emptyString(): String {
    return ""
}

/**
 * Counts up unless countdown is true, null included; e.g. down "01:00" gives "00:59", up "00:59"
 * gives "01:00", and down "00:00" stays "00:00".
 */
fun String.toDisplayTime(countdown: Boolean? = false): String {
    val parts = split(":")
    // Unlike toLongValue, a wrong part count returns an empty string, though non-numeric parts
    // still throw from toInt.
    if (parts.size != 2) return emptyString()
    var minutes = parts[0].toInt()
    var seconds = parts[1].toInt()

    if (countdown == true) {
        if (seconds == 0) {
            if (minutes > 0) {
                minutes--
                seconds = 59
            }
        } else if (seconds > 0) {
            seconds--
        }
    }else{
        seconds++
        if (seconds >= 60) {
            seconds = 0
            minutes++
        }
    }

    return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
}

fun Long.toDisplayTime(): String {
    val minutes = this / 60
    val seconds = this % 60
    return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
}
