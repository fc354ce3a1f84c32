/*
 * Lays out the recording screen inside a ConstraintLayout scope: a title area chosen by step
 * count, a themed background with a wave fill that tracks step progress while recording,
 * height-limited instructions, a timer or value line, an analyzing indicator and an optional
 * slide-to-stop or bottom button. Each invocation assigns the tracker state, saves the scope's
 * helpersHashCode, resets the scope and creates fresh refs before composing children. The
 * instructions' maximum height is derived from availableHeight minus the space reserved for the
 * counter and the bottom controls. When the helpers hash differs at the end, onHelpersChanged is
 * scheduled through SideEffect.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.components.WaterFillWave
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

import unnamed.SlideToStopButton

/**
 * Acts as a composable lambda whose inputs are fixed at construction, so each new set of screen
 * values needs a new instance to change what is drawn.
 */
private class RecordingConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val stepCount: Int,
    private val screenData: RecordingScreenData,
    private val timerValue: String,
    private val availableHeight: Float,
    private val subtitle: String,
    private val onStopped: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        contentTracker.value = Unit
        with(scope) {
            // The hash must be read before reset(), otherwise the comparison at the end would
            // compare the new layout with itself.
            val prevHelpersHashCode = helpersHashCode
            // Clears the scope's earlier refs and helpers so createRefs below starts from a clean
            // state on every pass.
            reset()
            val (titleBoxRef, backgroundRef, contentRef, timerRef, bottomCtaRef, slideToStopButtonRef,
                analyzingIndicatorRef, fillWaveRef) = createRefs()

            // The steps variant appears only once stepCount exceeds 20: 20 steps still shows the
            // false branch, and 21 switches it.
            AnimatedContent(
                modifier = Modifier.constrainAs(titleBoxRef) { titleBoxConstraints() },
                targetState = stepCount > 20,
                transitionSpec = { stepChangeTransition() },
            ) { showSteps ->
                showSteps.stepContent(screenData)
            }

            // Uses the same constraints as the wave so both cover the area below the title; being
            // declared first, it is drawn underneath the wave.
            Box(
                modifier =
                    Modifier.constrainAs(backgroundRef) { fillWaveRefConstraints(titleBoxRef) }
                        .fillMaxSize()
                        .background(screenData.colorTheme)
            )

            // Converts steps to a 0–100 percentage capped at 20 steps, e.g. 5 steps gives 25f and
            // 30 steps is clamped to 20, giving 100f.
            val targetProgress = minOf(stepCount, 20) * 100f / 20f
            val animatedProgress by
                animateFloatAsState(
                    targetValue = targetProgress,
                    animationSpec =
                        if (targetProgress == 100f) {
                            tween(durationMillis = 0) // Instant for final fill
                        } else {
                            tween(durationMillis = 600) // Smooth transition for incremental steps
                        },
                    label = "stepsFill",
                )

            // The wave is composed only in the recording stage; it receives the animated
            // percentage, not the raw step count.
            if (screenData.recordScreenStage.isRecording()) {
                WaterFillWave(
                    modifier =
                        Modifier.constrainAs(fillWaveRef) { fillWaveRefConstraints(titleBoxRef) }
                            .fillMaxSize(),
                    fillFraction = animatedProgress,
                    fillColor = LocalPalette.current.success.p3,
                    true,
                )
            }

            // The timer part repeats the condition that shows the timer below, so space is
            // reserved exactly when a timer or a value line is composed.
            val hasCounter =
                (timerValue.isNotEmpty() && screenData.timerValue != null) ||
                    screenData.value != null
            val hasBottomContent =
                screenData.bottomButton != null || screenData.slideToStopButton != null
            // Space kept for the counter text, which grows with the user's font scale
            val timerReserveHeight =
                if (hasCounter) {
                    // With a font scale of 1.5, the reserve is TIMER_GAP plus 1.5 times the
                    // default counter height.
                    TIMER_GAP + COUNTER_HEIGHT_AT_DEFAULT_SCALE * LocalDensity.current.fontScale
                } else 0.dp
            val contentAreaHeight = (availableHeight.dp - INSTRUCTIONS_TOP_MARGIN)
            val availableInstructionsHeight = contentAreaHeight - timerReserveHeight
            val bottomReserve =
                if (hasBottomContent) {
                    BOTTOM_CTA_RESERVE
                } else {
                    0.dp
                }
            // The floor is applied before the cap, so the cap wins: if contentAreaHeight is below
            // MIN_INSTRUCTIONS_HEIGHT the result equals contentAreaHeight, and if
            // contentAreaHeight is negative the result is 0.dp.
            val maxInstructionsHeight =
                (availableInstructionsHeight - bottomReserve)
                    .coerceAtLeast(MIN_INSTRUCTIONS_HEIGHT)
                    .coerceAtMost(contentAreaHeight.coerceAtLeast(0.dp))

            // Keyed on subtitle, so only a change of subtitle text triggers the content
            // transition; the derived height limit is passed into instructionsContent.
            AnimatedContent(
                modifier =
                    Modifier.constrainAs(contentRef) { instructionsConstraints(titleBoxRef) }
                        .padding(horizontal = Margins.gapL),
                targetState = subtitle,
                label = "recording screen instructions",
            ) { targetText ->
                targetText.instructionsContent(maxInstructionsHeight, screenData)
            }

            // Both the formatted string and screenData.timerValue must be present. When the string
            // becomes "0" the timer hides, with its fade starting after a 600 ms delay.
            if (timerValue.isNotEmpty() && screenData.timerValue != null) {
                AnimatedVisibility(
                    modifier =
                        Modifier.constrainAs(timerRef) { timerConstraints(contentRef) }
                            .testTag("recording_timer"),
                    visible = timerValue != "0",
                    exit = fadeOut(animationSpec = tween(delayMillis = 600)),
                ) {
                    timerContent(
                        contentRef = contentRef,
                        timerRef = timerRef,
                        timerValue = timerValue,
                        screenData = screenData,
                    )
                }
            }

            // The value text reuses timerRef and is placed relative to the instructions through
            // valueConstraints.
            if (screenData.value != null) {
                OSText(
                    modifier =
                        Modifier.constrainAs(timerRef) { valueConstraints(contentRef) }
                            .padding(horizontal = Margins.gapL),
                    text = screenData.value.text,
                    textSize = screenData.value.textSize,
                    lineHeight = 37.sp,
                    textColor = LocalPalette.current.neutral.m4,
                    textWeight = screenData.value.fontWeight,
                    textAlign = TextAlign.Center,
                )
            }

            // Always composed, but shown only in the analyzing stage, and shifted 50 dp down from
            // its constrained position.
            AnimatedVisibility(
                modifier =
                    Modifier.constrainAs(analyzingIndicatorRef) { loaderConstraints() }
                        .offset(y = 50.dp),
                visible = screenData.recordScreenStage.isAnalyzing(),
            ) {
                analyzingIndicatorContent()
            }

            screenData.slideToStopButton?.let {
                // remember(onStopped) keeps the same callback instance across recompositions until
                // onStopped changes. The test tag, label text and text size fall back to fixed
                // defaults when the data leaves them null.
                SlideToStopButton(
                    modifier =
                        Modifier.constrainAs(slideToStopButtonRef) { slideToStopConstraints() }
                            .padding(horizontal = Margins.gapL)
                            .testTag(it.testTag ?: "measurement_slide_to_stop"),
                    circleIconColor = LocalPalette.current.error.p2,
                    sliderText = it.textData?.text ?: stringResource(R.string.slide_to_stop),
                    sliderTextSize = it.textData?.textSize ?: 20.sp,
                    sliderTextColor = LocalPalette.current.neutral.m4,
                    circleIconSize = 60.dp,
                    circleIconTextColor = LocalPalette.current.neutral.m4,
                    onSlideToStopFinished = remember(onStopped) { { onStopped() } },
                )
            }

            // The button data is copied with its text color taken from the palette, so the rest of
            // the supplied button data is passed on as given.
            screenData.bottomButton?.let {
                OutlineBrandButton(
                    modifier =
                        Modifier.constrainAs(bottomCtaRef) { bottomCtaConstraints() }
                            .fillMaxWidth()
                            .padding(horizontal = Margins.gapL)
                            .testTag(it.testTag ?: "measurement_start_now"),
                    buttonData =
                        it.copy(
                            internalTextColor = LocalPalette.current.neutral.m4,
                        ),
                )
            }
            // SideEffect runs only after this composition is applied, so onHelpersChanged fires
            // after the new layout commits and only on passes that changed the helpers.
            if (prevHelpersHashCode != helpersHashCode) {
                SideEffect(onHelpersChanged)
            }
        }
    }
}
