package co.quaneno.android.uikit.features.recordFlow.configurations

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data class for a single tag screen in the recording flow.
 * @property title The title of the tag screen
 * @property tagsValues List of available tags to choose from
 * @property isMultiSelect If true, multiple tags can be selected; if false, only one tag can be selected at a time
 */
@Parcelize
data class TagScreenData(
    val title: String,
    val tagsValues: List<String>,
    val isMultiSelect: Boolean = false
) : Parcelable
