/*
 * Provides top-level builders for measurement instruction screens and a drawable lookup for
 * assistive devices. Each named builder hands the context to a matching DataFactory method and
 * returns its OSTMeasurementInstructionsData as is, while customInstructions builds that data
 * directly from its own arguments.
 */
package co.quaneno.android.uikit.data

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData

fun walkInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.walkInstructionsData(context)

fun stsInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.stsInstructionsData(context)

fun tugInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.tugInstructionsData(context)

fun romExtInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.romExtInstructionsData(context)

fun balanceTestInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.balanceTestInstructionsData(context)

fun dualTaskInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.dualTaskInstructionsData(context)

fun sixMinWalkInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.sixMinWalkInstructionsData(context)

fun twoMinWalkInstructions(context: Context): OSTMeasurementInstructionsData = DataFactory.twoMinWalkInstructionsData(context)

/**
 * Only title is required: instructions default to an empty list and every media field to null, and
 * each argument goes by name to the constructor parameter of the same name.
 */
fun customInstructions(
    title: String,
    instructions: List<String> = emptyList(),
    gifUrl: String? = null,
    @RawRes gifResId: Int? = null,
    videoUrl: String? = null,
    @RawRes videoResId: Int? = null,
    imageUrl: String? = null,
    @DrawableRes imageResId: Int? = null,
) = OSTMeasurementInstructionsData(
    title = title,
    instructions = instructions,
    gifUrl = gifUrl,
    gifResId = gifResId,
    videoUrl = videoUrl,
    videoResId = videoResId,
    imageUrl = imageUrl,
    imageResId = imageResId,
)

/**
 * Returns a drawable resource id. The when has no else branch, so a new OSTAssistiveDevice
 * constant won't compile until it gets an icon here.
 */
fun OSTAssistiveDevice.icon(): Int = when (this) {
    OSTAssistiveDevice.CANE -> R.drawable.ic_cane
    OSTAssistiveDevice.CRUTCH_DOUBLE -> R.drawable.ic_two_crutches
    OSTAssistiveDevice.CRUTCH_SINGLE -> R.drawable.ic_one_crutch
    OSTAssistiveDevice.WALKER -> R.drawable.ic_walker
    OSTAssistiveDevice.ROLLATOR -> R.drawable.ic_rollator
    // Even NONE maps to a drawable, so callers get an icon for every device.
    OSTAssistiveDevice.NONE -> R.drawable.ic_none
}
