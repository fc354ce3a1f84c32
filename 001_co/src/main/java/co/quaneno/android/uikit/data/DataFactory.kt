package co.quaneno.android.uikit.data

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData

/**
 * These wrappers pass the Context to DataFactory, which uses it to resolve localized strings.
 */
fun walkInstructions(context: Context) = DataFactory.walkInstructionsData(context)

fun stsInstructions(context: Context) = DataFactory.stsInstructionsData(context)

fun tugInstructions(context: Context) = DataFactory.tugInstructionsData(context)

fun romExtInstructions(context: Context) = DataFactory.romExtInstructionsData(context)

fun balanceTestInstructions(context: Context) = DataFactory.balanceTestInstructionsData(context)

fun staticBalanceInstructions(context: Context) = DataFactory.staticBalanceInstructionsData(context)

/**
 * Only the title is localized here. The steps list is empty and no media is set, so the screen
 * shows just the title.
 */
fun genericRecordingInstructions(context: Context) = OSTMeasurementInstructionsData(
    title = context.getString(R.string.generic_recording_title),
    instructions = emptyList()
)

fun dualTaskInstructions(context: Context) = DataFactory.dualTaskInstructionsData(context)

fun sixMinWalkInstructions(context: Context) = DataFactory.sixMinWalkInstructionsData(context)

fun twoMinWalkInstructions(context: Context) = DataFactory.twoMinWalkInstructionsData(context)

/**
 * Only the title is required. Each media source defaults to null, and the values are passed
 * through unchanged.
 */
fun customInstructions(
    title: String,
    instructions: List<String> = emptyList(),
    gifUrl: String? = null,
    @RawRes gifResId: Int? = null,
    videoUrl: String? = null,
    @RawRes videoResId: Int? = null,
    imageUrl: String? = null,
    @DrawableRes imageResId: Int? = null
) = OSTMeasurementInstructionsData(
    title = title,
    instructions = instructions,
    gifUrl = gifUrl,
    gifResId = gifResId,
    videoUrl = videoUrl,
    videoResId = videoResId,
    imageUrl = imageUrl,
    imageResId = imageResId
)

/**
 * The when has no else branch, so a new OSTAssistiveDevice value will not compile until it gets an
 * icon here. NONE also maps to a drawable, so this never returns an empty icon.
 */
@DrawableRes fun OSTAssistiveDevice.icon(): Int = when(this) {
    OSTAssistiveDevice.CANE -> R.drawable.ic_cane
    OSTAssistiveDevice.CRUTCH_DOUBLE -> R.drawable.ic_two_crutches
    OSTAssistiveDevice.CRUTCH_SINGLE -> R.drawable.ic_one_crutch
    OSTAssistiveDevice.WALKER -> R.drawable.ic_walker
    OSTAssistiveDevice.ROLLATOR -> R.drawable.ic_rollator
    OSTAssistiveDevice.NONE -> R.drawable.ic_none
}
