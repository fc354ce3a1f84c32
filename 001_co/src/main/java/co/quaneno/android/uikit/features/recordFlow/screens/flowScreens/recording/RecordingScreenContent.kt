/*
 * Renders the record flow's recording screen in two layers: a stateful composable wired to
 * MotionRecorderViewModel, and a stateless one that lays out the header, timer, instructions and
 * stop control. The stateful overload initialises the view model once, hands it the result and
 * error callbacks, reports stage changes to analytics and to the host, and animates between
 * successive RecordingScreenData values. Each animated frame passes the data, subtitle, step count
 * and timer text to the stateless overload. That overload shrinks the timer on short screens so
 * the instructions keep a minimum height. The previews and the two public test tags exercise the
 * stateless layout.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.RecordingScreenDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.SlideToStopButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.TimerData
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import co.quaneno.android.uikit.utils.PreviewUtils
import co.quaneno.android.uikit.utils.SafeBackHandler

/**
 * Stateful entry point. Screen data, subtitle and timer come from view model State reads, and the
 * step count comes from a lifecycle-aware flow collection. Whenever any of these change, this
 * function recomposes and feeds the stateless overload below.
 */
@Composable
fun RecordingScreenContent(
    modifier: Modifier = Modifier,
    viewModel: MotionRecorderViewModel,
    onMeasurementResult: (OSTMotionMeasurement?) -> Unit,
    onBackPress: () -> Unit,
    onRecording: () -> Unit,
    onError: (OSTAnalyserError, activity: OSTActivityType) -> Unit
) {
    // Holds the State object itself rather than its value. Each later `.value` read subscribes
    // this scope, so any new screen data triggers recomposition and restarts the keyed effects.
    val screenData = viewModel.recodingScreenState
    val stepCount by viewModel.stepCount.collectAsStateWithLifecycle()
    val analyticsTracker =
        remember { UiKitServiceLocator.recordFlowAnalyticsTracker }
    // Captured once at first composition. A later configuration change does not alter the activity
    // type used for analytics on this screen.
    val activityType = remember {
        viewModel.configuration.value.activityType
    }

    // Keyed on Unit, so this runs once each time the screen enters composition. initState runs
    // before the result and error callbacks are assigned to the view model.
    LaunchedEffect(Unit) {
        viewModel.initState()
        viewModel.onMeasurementResult = onMeasurementResult
        viewModel.onError = onError
    }

    // Keyed on the whole screen data value, not just the stage. onRecording therefore fires again
    // on every data change while the stage is past GET_READY, not only once.
    LaunchedEffect(key1 = viewModel.recodingScreenState.value) {
        val stage = viewModel.recodingScreenState.value.recordScreenStage
        if (stage != RecordingScreenData.RecordScreenStage.GET_READY) {
            onRecording()
        }
    }

    // Keyed only on the stage, so each tracking call runs once per stage change, even if other
    // fields of the data change. The analyzing event records measurementSeconds() as it is when
    // the stage is entered.
    LaunchedEffect(key1 = screenData.value.recordScreenStage) {
        when (screenData.value.recordScreenStage) {
            RecordingScreenData.RecordScreenStage.GET_READY -> {
                analyticsTracker.trackMeasurementCountdownScreen(activityType)
            }

            RecordingScreenData.RecordScreenStage.ANALYZING -> {
                analyticsTracker.trackAnalyzingScreen(
                    activityType,
                    viewModel.measurementSeconds(),
                )
            }

            else -> Unit
        }
    }

    // Back presses go to the host through onBackPress. Nothing here stops recording or cancels the
    // view model on back.
    SafeBackHandler {
        onBackPress()
    }

    // Each new RecordingScreenData value starts a horizontal slide: the incoming content slides in
    // while the outgoing content slides out. The lambda receives the data for the frame being
    // drawn, so an outgoing frame keeps its old data during the animation.
    AnimatedContent(
        targetState = screenData.value,
        modifier = modifier,
        transitionSpec = {
            slideIntoContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.End,
                initialOffset = { -it }
            ) togetherWith slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Start,
                targetOffset = { it }
            )
        },
        label = ""
    ) { currentScreenData ->
        val subtitle = viewModel.subtitle.value ?: currentScreenData.instructions.text
        // A non-null subtitle from the view model overrides the instructions text in the screen
        // data. Only when it is null does the data's own text show.
        val timerValue = viewModel.timerValue.value
        // The stop callback logs the elapsed seconds before calling stopRecording. This way the
        // analytics value is read while recording is still in progress.
        RecordingScreenContent(
            modifier = Modifier,
            screenData = currentScreenData,
            subtitle = subtitle,
            stepCount = stepCount,
            timerValue = timerValue,
            onStopped = {
                analyticsTracker.trackMeasurementStopClicked(
                    activityType,
                    viewModel.currentElapsedSeconds(),
                )
                viewModel.stopRecording()
            },
        )
    }
}

/**
 * Stateless layout, usable from previews and tests. It draws the header, timer and scrollable
 * instructions in a column. In the RECORDING stage it also overlays a bottom area with the step
 * count and the stop control.
 */
@Composable
fun RecordingScreenContent(
    modifier: Modifier = Modifier,
    screenData: RecordingScreenData,
    subtitle: String,
    stepCount: Int,
    timerValue: String,
    onStopped: () -> Unit,
) {
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
    ) {
        // Shrink the counter when the screen is too short to keep the minimum instructions height
        val counterRoom = maxHeight - INSTRUCTIONS_TOP_MARGIN - TIMER_GAP - MIN_INSTRUCTIONS_HEIGHT - BOTTOM_CTA_RESERVE
        // The reserved heights total 488dp (200 + 64 + 120 + 104), so the room left for the
        // counter is maxHeight minus 488dp. If that is less than 146dp, the counter shrinks in
        // proportion. On a 560dp-tall screen, 72 / 146 gives a scale of about 0.49. The scale never
        // drops below the one that renders the counter at the instructions' font size.
        val counterScale = if (counterRoom < COUNTER_HEIGHT_AT_DEFAULT_SCALE) {
            (counterRoom.coerceAtLeast(0.dp) / COUNTER_HEIGHT_AT_DEFAULT_SCALE)
                .coerceAtLeast(screenData.instructions.fontSize.value / screenData.timerData.text.fontSize.value)
                .coerceAtMost(1f)
        } else {
            // With enough room the timer keeps its configured size. On the 891dp preview, the room
            // is 891 minus 488, which is 403dp, well above 146dp.
            1f
        }

        // The bottom padding equals the height of the bottom overlay. This keeps the instructions
        // from running under the step count and stop control.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = BOTTOM_CTA_RESERVE),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // At the floor scale the timer matches the instructions' font size. With 28sp
            // instructions and a 115sp timer, the floor is about 0.24, which applies on any screen
            // 488dp tall or less, because the room is then coerced to zero.
            Text(
                text = screenData.headerText.text,
                fontSize = screenData.headerText.fontSize,
                fontWeight = screenData.headerText.fontWeight,
            )
            // The scale applies only to the counter's font size. A 115sp timer at scale 0.49
            // renders at about 56sp.
            Text(
                text = timerValue,
                modifier = Modifier.testTag(TIMER_TEST_TAG),
                fontSize = screenData.timerData.text.fontSize * counterScale,
                fontWeight = screenData.timerData.text.fontWeight,
            )
            // The gap is fixed and does not scale with the counter. The scale calculation reserves
            // this same 64dp.
            Spacer(modifier = Modifier.height(TIMER_GAP))
            // weight(1f) gives the instructions all the height the column has left, never less
            // than 120dp. The vertical scroll lets long text scroll inside that box instead of
            // pushing the layout.
            Text(
                text = subtitle,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = MIN_INSTRUCTIONS_HEIGHT)
                    .verticalScroll(rememberScrollState())
                    .testTag(INSTRUCTIONS_SCROLL_TEST_TAG),
                fontSize = screenData.instructions.fontSize,
                fontWeight = screenData.instructions.fontWeight,
            )
        }

        // The bottom overlay exists only while recording. In GET_READY and other stages, the step
        // count and stop control are not drawn at all.
        if (screenData.recordScreenStage == RecordingScreenData.RecordScreenStage.RECORDING) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .height(BOTTOM_CTA_RESERVE),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = stepCount.toString())
                // The stop text appears only when the data carries slide-to-stop data. Tapping it
                // runs onStopped, not the action stored in that data.
                screenData.slideToStopData?.let { slideToStop ->
                    Text(
                        text = slideToStop.text.text,
                        modifier = Modifier.clickable(onClick = onStopped),
                        fontSize = slideToStop.text.fontSize,
                        fontWeight = slideToStop.text.fontWeight,
                    )
                }
            }
        }
    }
}

/**
 * Pins a tall phone size so the long-instructions case can be checked without any timer scaling.
 */
@Preview(
    showBackground = true,
    widthDp = 411,
    heightDp = 891,
)
@Composable
fun GetReadyLongInstructionsPreview() {
    // The long text is longer than the instructions area can show, so the preview shows the
    // scrolling path.
    val longInstructions = """
        Before we begin, please make sure you are standing in a clear, open area with at least four metres of unobstructed space in front of you. Place the phone securely in your front trouser pocket, or strap it flat against your thigh, with the screen facing outwards. Keep your arms relaxed at your sides and look straight ahead. When the countdown reaches zero, begin walking at your normal, comfortable pace until you are told to stop.
    """.trimIndent()

    OneStepUiKitTheme {
        RecordingScreenContent(
            modifier = Modifier.fillMaxSize(),
            screenData = RecordingScreenData(
                recordScreenStage = RecordingScreenData.RecordScreenStage.GET_READY,
                headerText = TextData(
                    text = "Get ready",
                    fontSize = 60.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.W600,
                ),
                instructions = TextData(
                    text = longInstructions,
                    fontSize = 28.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.W600,
                ),
                timerData = TimerData(
                    text = TextData(
                        text = "10",
                        fontSize = 115.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.W600,
                    ),
                    countdown = true,
                ),
            ),
            stepCount = 0,
            timerValue = "10",
            subtitle = longInstructions,
            onStopped = {},
        )
    }
}

/**
 * One preview per data set from RecordingScreenDataProvider, across the language variants.
 */
@PreviewUtils.LanguagePreviews
@Composable
fun RecordingScreenPreview(
    @PreviewParameter(RecordingScreenDataProvider::class)
    screenData: RecordingScreenData
) {
    OneStepUiKitTheme {
        // The timer text is chosen by stage to mimic the view model. Stages other than GET_READY
        // and RECORDING get an empty timer.
        val timerValue = when (screenData.recordScreenStage) {
            RecordingScreenData.RecordScreenStage.GET_READY -> "10"
            RecordingScreenData.RecordScreenStage.RECORDING -> "0:56"
            else -> ""
        }

        RecordingScreenContent(
            modifier = Modifier,
            screenData = screenData,
            stepCount = 0,
            timerValue = timerValue,
            subtitle = screenData.instructions.text,
            onStopped = {}
        )
    }
}

/**
 * Builds the data from string resources, so each language variant shows localized header-adjacent
 * text.
 */
@PreviewUtils.LanguagePreviews
@Composable
fun RecordingScreenContentPreview() {
    val screenData = RecordingScreenData(
        headerText = TextData(
            text = "Data is ready for analysis",
            fontSize = 60.sp,
            fontWeight = FontWeight.SemiBold,
        ),
        instructions =
            TextData(
                text = stringResource(id = R.string.place_your_phone_securely_in_your_pocket_or_flat_against_your_thigh),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            ),
        timerData = TimerData(
            text = TextData(
                text = "10",
                fontSize = 115.sp,
                fontWeight = FontWeight.Bold,
            ),
            countdown = true,
        ),
        slideToStopData = SlideToStopButtonData(
            iconData = IconData(R.drawable.ic_play_button),
            text = TextData(
                text = stringResource(id = R.string.slide_to_stop),
                fontSize = 24.sp,
                fontWeight = FontWeight.Normal,
            ),
            action = {}
        ),
        recordScreenStage = RecordingScreenData.RecordScreenStage.GET_READY
    )

    // The stage is GET_READY, so the step count of 50 and the slide-to-stop data are not drawn in
    // this preview.
    OneStepUiKitTheme {
        RecordingScreenContent(
            modifier = Modifier.fillMaxSize(),
            screenData = screenData,
            stepCount = 50,
            timerValue = "\u0441\u0442\u0430\u0440\u0442",
            subtitle = screenData.instructions.text,
            onStopped = {}
        )
    }
}

/**
 * Public so UI tests can find the instructions scroller and the timer by tag.
 */
const val INSTRUCTIONS_SCROLL_TEST_TAG = "instructions_scroll"
const val TIMER_TEST_TAG = "recording_timer"

/**
 * The scale calculation subtracts this from the screen height as reserved space above the
 * instructions.
 */
private val INSTRUCTIONS_TOP_MARGIN = 200.dp
private val TIMER_GAP = 64.dp
/**
 * Timer height at scale 1. The room left for the counter is divided by this to get the shrink
 * factor.
 */
private val COUNTER_HEIGHT_AT_DEFAULT_SCALE = 146.dp
/**
 * Used both as the bottom padding of the main column and as the height of the recording overlay,
 * so the two stay aligned.
 */
private val BOTTOM_CTA_RESERVE = 104.dp
/**
 * The smallest height the instructions box may take. The scale calculation reserves it before
 * giving room to the counter.
 */
private val MIN_INSTRUCTIONS_HEIGHT = 120.dp
