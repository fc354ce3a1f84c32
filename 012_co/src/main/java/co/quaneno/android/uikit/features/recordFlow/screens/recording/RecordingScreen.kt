/*
 * Renders the motion-recording flow as a Compose screen driven by MotionRecorderViewModel.
 * RecordingScreen reads the view model's screen state, subtitle and timer and registers the result
 * and error callbacks once. It then passes plain values to RecordingScreenContent, which lays out
 * the title, coloured panel, instructions, countdown, loader slot and bottom controls in a
 * ConstraintLayout. A stop gesture goes back to the view model through stopRecording. The preview
 * feeds provider data straight into the content with a fixed timer string for each stage.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.core.external.models.recording.OSTAnalyserError
import co.quaneno.android.uikit.features.recordFlow.RecordingScreenDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.components.BorderBrandButton
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.SlideToStopButton
import co.quaneno.android.uikit.utils.oneStepBackground

@ExperimentalComposeUiApi
@Composable
fun RecordingScreen(
    modifier: Modifier = Modifier,
    viewModel: MotionRecorderViewModel,
    onMeasurementResult: (OSTMotionMeasurement) -> Unit,
    onBackPress: () -> Unit,
    onRecording: () -> Unit,
    onError: (OSTAnalyserError) -> Unit
) {
    val screenState = viewModel.recodingScreenState
    // Keyed on Unit, so this runs once when the screen enters composition and not on
    // recomposition. initState is called before the result and error callbacks are handed to the
    // view model.
    LaunchedEffect(Unit) {
        viewModel.initState()
        viewModel.setOnMeasurementResult(onMeasurementResult)
        viewModel.setOnError(onError)
    }
    // Keyed on the state value, so this re-runs each time the state changes. onRecording fires for
    // every stage other than GET_READY, which means it can be called more than once as the stage
    // moves on.
    LaunchedEffect(viewModel.recodingScreenState.value) {
        if (viewModel.recodingScreenState.value.recordScreenStage != RecordingScreenData.RecordScreenStage.GET_READY) {
            onRecording()
        }
    }
    // Sends the system back gesture to onBackPress instead of the default back behaviour.
    BackHandler(
        onBack = onBackPress
    )
    // Cross-fades whenever the state value changes. The lambda receives the state being drawn, so
    // the outgoing and incoming frames each render their own screen data.
    AnimatedContent(
        targetState = screenState.value,
        label = "",
        modifier = modifier,
        transitionSpec = { fadeIn() togetherWith fadeOut() }
    ) { screenStateValue ->
        val instructionsText = when (viewModel.subtitle.value) {
            // A non-null subtitle from the view model takes precedence over the stage's own
            // instructions text.
            null -> screenStateValue.instructions.text
            else -> viewModel.subtitle.value!!
        }
        // The timer is read from the view model on each composition and is not taken from
        // screenStateValue.
        RecordingScreenContent(
            screenData = screenStateValue,
            subtitle = instructionsText,
            timerValue = viewModel.timerValue.value,
            onStopped = { viewModel.stopRecording() }
        )
    }

}


/**
 * Stateless: everything it shows comes from its parameters, which is what lets the preview call it
 * without a view model.
 */
@ExperimentalComposeUiApi
@Composable
fun RecordingScreenContent(
    modifier: Modifier = Modifier,
    screenData: RecordingScreenData,
    subtitle: String,
    timerValue: String,
    onStopped: () -> Unit,

    ) {
    ConstraintLayout(
        modifier = oneStepBackground(
            modifier = modifier
                .fillMaxSize()
        )
    ) {
        // Each reference is bound by exactly one constrainAs call below.
        val (
            title,
            bottomBox,
            instructions,
            timer,
            bottomCta,
            slideToStop,
            loader,
        ) = createRefs()
        OSText(
            modifier = Modifier.constrainAs(title) {
                top.linkTo(parent.top)
                centerHorizontallyTo(parent)
            },
            text = screenData.title.text,
            fontSize = screenData.title.textSize,
            color = (if (screenData.recordScreenStage.isRecording()) {
                if (isSystemInDarkTheme()) {
                    Color.White
                } else screenData.colorTheme
            } else screenData.colorTheme),
            fontWeight = screenData.title.fontWeight,
        )

        // The panel stretches from the title's bottom to the parent's bottom. It uses the same
        // colour rule as the title, so it turns white in dark theme while recording.
        Box(
            modifier = Modifier
                .constrainAs(bottomBox) {
                    top.linkTo(title.bottom)
                    bottom.linkTo(parent.bottom)
                    height = Dimension.fillToConstraints
                }
                .fillMaxSize()
                .background(
                    if (screenData.recordScreenStage.isRecording()) if (isSystemInDarkTheme()) Color.White else screenData.colorTheme
                    else screenData.colorTheme
                )
        )

        // The instructions are declared after the panel, so they are drawn on top of it. Their
        // colour is the inverse of the panel's: colorTheme on the white dark-theme recording
        // panel, white otherwise.
        AnimatedContent(
            targetState = subtitle,
            label = "recording screen instructions",
            modifier = Modifier
                .constrainAs(instructions) {
                    top.linkTo(title.bottom)
                    centerHorizontallyTo(parent)
                }
                .padding(horizontal = 20.dp),
            content = { instructionsText ->
                OSText(
                    text = instructionsText,
                    fontSize = screenData.instructions.textSize,
                    color = if (screenData.recordScreenStage.isRecording() && isSystemInDarkTheme()) screenData.colorTheme else Color.White,
                    fontWeight = screenData.instructions.fontWeight,
                )
            }
        )

        // The timer needs both a non-empty live string and a timerValue in the stage data. When it
        // disappears at "0", the fade-out starts only after a 600 ms delay.
        if (timerValue.isNotEmpty() && screenData.timerValue != null) {
            // The timer fades out once the countdown reaches "0"
            AnimatedVisibility(
                visible = timerValue != "0",
                modifier = Modifier.constrainAs(timer) {
                    top.linkTo(instructions.bottom)
                    centerHorizontallyTo(parent)
                },
                exit = fadeOut(tween(delayMillis = 600))
            ) {
                OSText(
                    text = timerValue,
                    fontSize = screenData.title.textSize,
                    color = if (screenData.recordScreenStage.isRecording() && isSystemInDarkTheme()) screenData.colorTheme else Color.White,
                    fontWeight = screenData.title.fontWeight,
                )
            }
        }
        // Visible only while the stage is analyzing. It is centred in the parent and shifted 50 dp
        // down.
        AnimatedVisibility(
            visible = screenData.recordScreenStage.isAnalyzing(),
            modifier = Modifier
                .constrainAs(loader) { centerTo(parent) }
                .offset(y = 50.dp)
        ) {
        }


        // Shown only when the stage data supplies it. A completed slide calls onStopped, which
        // RecordingScreen routes to viewModel.stopRecording.
        screenData.slideToStopButton?.let { slideToStopButton ->
            SlideToStopButton(
                modifier = Modifier.constrainAs(slideToStop) {
                    bottom.linkTo(parent.bottom)
                    centerHorizontallyTo(parent)
                },
                slideToStopButton = slideToStopButton,
                onStopped = onStopped
            )
        }
        // Optional like the slide control, and pinned to the same bottom-centre position.
        screenData.bottomButton?.let { bottomButton ->
            BorderBrandButton(
                modifier = Modifier.constrainAs(bottomCta) {
                    bottom.linkTo(parent.bottom)
                    centerHorizontallyTo(parent)
                },
                bottomButton = bottomButton
            )
        }
    }
}

/**
 * Two previews render the same provider data in light and dark mode.
 */
@Preview(
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO
)
@Preview(
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES
)

@ExperimentalComposeUiApi
@Composable
fun RecordingScreenPreview(
    @PreviewParameter(RecordingScreenDataProvider::class) screenData: RecordingScreenData
) {
    // The timer is fixed per stage: "10" for GET_READY and "0:56" for RECORDING. Any other stage
    // gets an empty string, which fails the isNotEmpty check and hides the timer.
    RecordingScreenContent(
        screenData = screenData,
        subtitle = screenData.instructions.text,
        onStopped = {},
        timerValue = when (screenData.recordScreenStage) {
            RecordingScreenData.RecordScreenStage.GET_READY -> "10"
            RecordingScreenData.RecordScreenStage.RECORDING -> "0:56"
            else -> ""
        }
    )
}
