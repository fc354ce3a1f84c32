package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class OSTRecordingInstruction(
    val startTimeMillis: Long,
    @StringRes val textRes: Int,
    val ttsLocale: String? = null,
    val audioResId: Int? = null,
    val marker: String? = null,
) : Parcelable
