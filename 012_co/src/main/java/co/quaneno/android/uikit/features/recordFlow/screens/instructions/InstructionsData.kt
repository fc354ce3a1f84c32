/*
 * Parcelable instructions for one activity: its name, instruction and hint lines, and optional
 * media given as a URL or a resource id, all defaulting to null.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class InstructionsData(
    val activityDisplayName: String,
    val instructions: List<String>,
    val hints: List<String> = emptyList(),
    val gifUrl: String? = null,
    @RawRes val gifResId: Int? = null,
    val videoUrl: String? = null,
    @RawRes val videoResId: Int? = null,
    val imageUrl: String? = null,
    @DrawableRes val imageResId: Int? = null
): Parcelable
