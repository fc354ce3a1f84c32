/*
 * Holds one instruction for a recording: a time in milliseconds, a string resource for its
 * message, and optional locale, audio and label values.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties; only timeMs and
 * messageRes are required, the rest default to null.
 */
@Parcelize
data class OSTRecordingInstruction(
    val timeMs: Long,
    @StringRes val messageRes: Int,
    val locale: String? = null,
    val audioResId: Int? = null,
    val timestampLabel: String? = null,
    val audioUrl: String? = null,
) : Parcelable
