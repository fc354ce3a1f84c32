/*
 * Renders the post-summary tagging screen and turns its answers into an OSTUserInputMetaData for
 * the caller. The public composable works out whether only a note is asked for, remembers the note
 * text and a base metadata value, and passes them with every callback to a private content class.
 * That class is rebuilt on each recomposition, but its state lives in those remembered holders.
 * Each tag row hands the note typed so far to its edit callback, and the finish button builds tags
 * through onFinishTagging before calling action.
 */
package co.quaneno.android.uikit.features.tagging

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTPostTaggingData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.FadingSurfaceToTransparent
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test

/**
 * The tagging screen after a recording's summary: the tags [postTaggingData] asks for, a note, and
 * a finish button that hands the answers to [action].
 */
@Composable
fun PostSummaryTagScreen(
    modifier: Modifier = Modifier,
    postTaggingData: OSTPostTaggingData.OSTPostTaggingScreen?,
    onEditAssistiveDeviceClicked: (note: String) -> Unit,
    onEditLevelOfAssistanceClicked: (note: String) -> Unit,
    onEditFootwearClicked: (note: String) -> Unit,
    onGoToQuestionsClicked: (note: String, question: OSTRecordingQuestionData) -> Unit,
    assistiveDevice: OSTAssistiveDevice,
    levelOfAssistance: OSTLevelOfAssistance,
    footwear: Footwear?,
    note: String,
    action: (OSTUserInputMetaData) -> Unit,
) {
    // True when there is no tagging data, or when none of the three tag flags is set and there are
    // no questions. For example, flags all false with questions = [] gives true. The note flag
    // plays no part here, so noteOnly can be true even when no note field will be shown.
    val noteOnly = postTaggingData?.run { !assistiveDeviceTag && !levelOfAssistanceTag && !footwearTag && questions.isNullOrEmpty() } ?: true
    // The note state is remembered without keys, so only the first value of note seeds it. Later
    // changes to the note argument do not replace what the user has typed. The metadata holder
    // likewise starts from a default OSTUserInputMetaData and keeps that value.
    PostSummaryTagScreenContent(
        modifier, rememberScrollState(),
        stringResource(if (noteOnly) R.string.add_a_note_about_the_measurement else R.string.tags_key_display), noteOnly,
        postTaggingData, levelOfAssistance, onEditLevelOfAssistanceClicked, assistiveDevice, onEditAssistiveDeviceClicked,
        footwear, LocalContext.current, onEditFootwearClicked, remember { mutableStateOf(note) }, onGoToQuestionsClicked,
        action, remember { mutableStateOf(OSTUserInputMetaData()) },
    ).Content()
}

/**
 * Holds no state of its own: every value is passed in on each recomposition. The only values that
 * survive recomposition are the scroll state and the two MutableState holders.
 */
private class PostSummaryTagScreenContent(private val modifier: Modifier = Modifier,
                                          private val scrollState: ScrollState,
                                          private val title: String,
                                          private val noteOnly: Boolean,
                                          private val postTaggingData: OSTPostTaggingData.OSTPostTaggingScreen?,
                                          private val levelOfAssistance: OSTLevelOfAssistance,
                                          private val onEditLevelOfAssistanceClicked: (note: String) -> Unit,
                                          private val assistiveDevice: OSTAssistiveDevice,
                                          private val onEditAssistiveDeviceClicked: (note: String) -> Unit,
                                          private val footwear: Footwear?,
                                          private val context: Context,
                                          private val onEditFootwearClicked: (note: String) -> Unit,
                                          private val newNote: MutableState<String>,
                                          private val onGoToQuestionsClicked: (note: String, question: OSTRecordingQuestionData) -> Unit,
                                          private val action: (OSTUserInputMetaData) -> Unit,
                                          private val userInputMetaData: MutableState<OSTUserInputMetaData>,
) {


    @Composable
    fun Content() {
        Box(
            modifier = modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            // Scrolls its whole content under the finish button, which the outer Box draws on top
            // of this column.
            Column(modifier = Modifier
                .wrapContentHeight()
                .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {

                OSText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Margins.gapL),
                    text = title,
                    fontSize = 28.sp,
                    lineHeight = 38.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start,

                    )

                // In note-only mode the title already asks for a note, so no divider separates it
                // from the note field.
                if (!noteOnly) {
                    HorizontalDivider(Modifier.fillMaxWidth())
                }

                if (postTaggingData?.levelOfAssistanceTag == true) {
                    // The lambda reads newNote.value when it is clicked, not when it is
                    // remembered. The callback therefore gets the current text even though the
                    // lambda is only rebuilt when the callback changes.
                    val onLevelOfAssistanceQuestionClicked: () -> Unit = remember(onEditLevelOfAssistanceClicked) {
                        { onEditLevelOfAssistanceClicked(newNote.value) }
                    }
                    LevelOfAssistanceQuestion(levelOfAssistance, onLevelOfAssistanceQuestionClicked)
                }

                if (postTaggingData?.assistiveDeviceTag == true) {
                    val onAssistiveDeviceQuestionClicked: () -> Unit = remember(onEditAssistiveDeviceClicked) {
                        { onEditAssistiveDeviceClicked(newNote.value) }
                    }
                    AssistiveDeviceQuestion(assistiveDevice, onAssistiveDeviceQuestionClicked)
                }

                if (postTaggingData?.footwearTag == true) {
                    // The footwear row is shaped as a recording question so it can reuse
                    // PostRecordingQuestion. Its only answer is the footwear's display name, or
                    // "--" when no footwear is set.
                    val title = stringResource(R.string.footwear)
                    val footwearQuestion = OSTRecordingQuestionData(
                        stringResource(R.string.footwear),
                        title,
                        listOf(
                            footwear?.displayName(context.applicationContext) ?: "--"),
                        false,
                    )
                    // Null when footwear is null, so the row then shows no selected value.
                    // Footwear.NONE still gets a value here, even though onFinishTagging leaves it
                    // out of the tags.
                    val userAnswer = footwear?.displayName?.let { stringResource(it) }
                    // The question argument is ignored; tapping only reports the current note,
                    // like the other tag rows.
                    val onFootwearQuestionClicked: (OSTRecordingQuestionData) -> Unit = remember(onEditFootwearClicked) {
                        { onEditFootwearClicked(newNote.value) }
                    }
                    PostRecordingQuestion(question = footwearQuestion, value = userAnswer, onFootwearQuestionClicked)
                }

                // Rows follow the order of the questions list. Each row shows only the first
                // selected answer, or no value when selectedAnswers is null.
                postTaggingData?.questions?.forEach { question ->
                    val postRecordingValue = question.selectedAnswers?.first()
                    // Keying on question as well as the callback keeps each row's lambda bound to
                    // its own question inside the loop.
                    val onQuestionClicked: (OSTRecordingQuestionData) -> Unit = remember(onGoToQuestionsClicked, question) {
                        { onGoToQuestionsClicked(newNote.value, question) }
                    }
                    PostRecordingQuestion(question = question, value = postRecordingValue, onQuestionClicked)
                }

                // No gap is added in note-only mode because nothing sits between the title and the
                // note field.
                Spacer(
                    Modifier.height(
                        if (noteOnly) {
                            0.dp
                        } else {
                            Margins.gapL
                        }
                    )
                )

                // The note field depends only on the note flag, so with null tagging data there is
                // no note field, even though the title then asks for a note.
                if (postTaggingData?.note == true) {
                    // The label repeats the note-only title, so it is shown only when the title
                    // reads as the tags heading.
                    if (!noteOnly) {
                        OSText(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp),
                            text = stringResource(R.string.add_a_note_about_the_measurement),
                            fontSize = 18.sp,
                            lineHeight = 25.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    }
                    // The field is given the shared MutableState, so whatever it writes is what
                    // the edit callbacks and the finish action read.
                    CustomTextField(text = newNote)
                }
                // Bottom padding lets the last rows scroll clear of the 110 dp fade and the button
                // that overlay this column.
                Spacer(modifier = Modifier.height(100.dp))
            }

            // Drawn after the column inside the same Box, so it sits on top of the scrolled
            // content at the bottom edge.
            Box(modifier = Modifier
                .align(Alignment.BottomCenter)
                .background(Color.Transparent)) {

                FadingSurfaceToTransparent(Modifier.height(110.dp),
                    LocalPalette.current.neutral.m3)

                // The tag string identifies this button for UI tests.
                BrandButton(mainButtonData = BrandButtonData(
                    text = TextData(text = stringResource(id = R.string.finish),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.SemiBold),
                    onClick = remember(footwear,
                                context,
                                postTaggingData,
                                action,
                                assistiveDevice,
                                levelOfAssistance )
                    {
                        {
                            // newNote and userInputMetaData are not remember keys because they are
                            // MutableState holders read at click time. The other values are
                            // captured, so they appear as keys to rebuild the lambda when they
                            // change.
                            onFinishTagging(action,
                                newNote,
                                assistiveDevice,
                                levelOfAssistance,
                                footwear,
                                context,
                                postTaggingData,
                                userInputMetaData)
                        }
                    }
                ), modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(Margins.gapL).test("tag_screen_main_button"))
            }
        }

    }
}

// Collects the footwear and all selected answers as tags and reports the updated metadata.
private fun onFinishTagging(action: (OSTUserInputMetaData) -> Unit,
                            newNote: MutableState<String>,
                            assistiveDevice: OSTAssistiveDevice,
                            levelOfAssistance: OSTLevelOfAssistance,
                            footwear: Footwear?,
                            context: Context,
                            postTaggingData: OSTPostTaggingData.OSTPostTaggingScreen?,
                            userInputMetaData: MutableState<OSTUserInputMetaData>) {
    // Tag order is footwear first, then the answers of each question in list order.
    val tags = arrayListOf<String>()
    // Footwear.NONE is treated like no footwear. This uses the context passed in, whereas the
    // on-screen row uses the application context.
    if (footwear != null && footwear != Footwear.NONE) tags += footwear.displayName(context)
    // Questions whose selectedAnswers is null are skipped, and every selected answer of the rest
    // is kept. For example, footwear null with answers ["a","b"], null, ["c"] gives tags [a, b,
    // c].
    tags += postTaggingData?.questions?.mapNotNull { it.selectedAnswers }?.flatten()
        ?: emptyList()
    // Only note, tags, assistiveDevice and levelOfAssistance are replaced. Other fields keep the
    // remembered value, which nothing in this file writes, so they stay at the defaults of
    // OSTUserInputMetaData().
    action.invoke(userInputMetaData.value.copy(
        note = newNote.value,
        tags = tags,
        assistiveDevice = assistiveDevice,
        levelOfAssistance = levelOfAssistance
    ))
}
