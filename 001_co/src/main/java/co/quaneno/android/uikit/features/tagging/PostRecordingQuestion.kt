/*
 * Rows for a finished measurement's tags. Each row shows a question title, its current answer and
 * an edit icon, with a divider underneath. Tapping anywhere in the row passes the question back to
 * the caller. Two wrappers build rows for the assistive device and the level of assistance from
 * string resources.
 */
package co.quaneno.android.uikit.features.tagging

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/** A tag of the finished measurement: its question and current answer; a tap opens its choices. */
@Composable
fun PostRecordingQuestion(
    question: OSTRecordingQuestionData,
    value: String?,
    onClick: (OSTRecordingQuestionData) -> Unit,
) {
    // The whole column is the tap target. Its test tag falls back to the question title when the
    // question has none.
    Column(Modifier.fillMaxWidth().clickable { onClick(question) }.testTag(question.testTag ?: question.title)) {
        // SpaceBetween pushes the edit icon to the row's end.
        Row(
            modifier = Modifier.fillMaxWidth().padding(Margins.gapL),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the texts all the width the icon leaves, so long titles wrap
            // instead of pushing the icon out.
            Column(Modifier.weight(1f)) {
                OSText(text = question.title, fontSize = 18.sp, fontWeight = FontWeight.W600)
                // A question with no answer yet shows "--".
                OSText(text = value ?: "--", fontSize = 16.sp, color = LocalPalette.current.neutral.p1)
            }
            // The icon has no content description, so screen readers read only the row's texts.
            Icon(painterResource(R.drawable.ic_edit), contentDescription = null)
        }
        // Each row draws its own divider, so a list of rows gets one line under every row,
        // including the last.
        HorizontalDivider(Modifier.fillMaxWidth())
    }
}

/**
 * Builds the question with a fixed test tag and no tag values. The lambda ignores the question it
 * receives and calls onClick with no argument.
 */
@Composable
fun AssistiveDeviceQuestion(assistiveDevice: OSTAssistiveDevice, onClick: () -> Unit) = PostRecordingQuestion(
    OSTRecordingQuestionData(stringResource(R.string.assistive_device_key_display), tagsValues = emptyList(), testTag = "tag_assistive_device"),
    stringResource(assistiveDevice.displayName),
) { onClick() }

/**
 * Built the same way as AssistiveDeviceQuestion, with the level's display name resource as the
 * answer.
 */
@Composable
fun LevelOfAssistanceQuestion(levelOfAssistance: OSTLevelOfAssistance, onClick: () -> Unit) = PostRecordingQuestion(
    OSTRecordingQuestionData(stringResource(R.string.level_of_assistance), tagsValues = emptyList(), testTag = "tag_level_of_assistance"),
    stringResource(levelOfAssistance.displayName),
) { onClick() }
