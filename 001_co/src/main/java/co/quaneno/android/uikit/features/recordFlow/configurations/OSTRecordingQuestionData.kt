/*
 * Describes one recording-flow question with its tag options and holds the chosen answers in
 * Compose state, so UI that reads them recomposes when they change.
 */
package co.quaneno.android.uikit.features.recordFlow.configurations

import android.os.Parcelable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Stable
@Parcelize
@Serializable
data class OSTRecordingQuestionData(
    val title: String,
    val description: String? = null,
    val tagsValues: List<String>,
    val isMultiSelect: Boolean = false,
    val testTag: String? = null,
) : Parcelable {
    /**
     * Only constructor properties are serialized, parceled or compared by the data class, so a
     * decoded or restored copy starts with a null selection.
     */
    @Transient
    private val selectedAnswersState: MutableState<List<String>?> = mutableStateOf<List<String>?>(null)
    var selectedAnswers: List<String>?
        get() = selectedAnswersState.value
        set(value) {
            // Writing the state value instead of a plain field is what notifies readers to
            // recompose.
            selectedAnswersState.value = value
        }

}
