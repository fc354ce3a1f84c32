/*
 * Lays out the recording step of a record flow inside a ConstraintLayout scope: a step-driven
 * title, a colored background with an animated fill, the instructions, a timer or custom value, an
 * analyzing loader, and a slide-to-stop control or a bottom action button. The class only holds
 * its inputs and renders when invoked as a composable. Each invocation touches the shared tracker,
 * resets the scope, creates fresh refs and constrains every child against the title box or the
 * instructions. Height reserved for the timer and bottom controls is taken away from the
 * instructions area. Last, a remembered side effect receives the scope, the start and end state
 * and the channel.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.components.WaterFillWave
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

import kotlinx.coroutines.channels.Channel

import unnamed.SlideToStopButton

/**
 * stepCount drives both the title switch and the background fill, while timerValue is the
 * displayed string whose emptiness, or a value of "0", decides whether the countdown is shown.
 */
class RecordingScreenConstraintContent(
    val contentTracker: MutableState<Unit>,
    val compositionSource: Ref<CompositionSource>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<Unit>,
    val start: MutableState<Any>,
    val end: MutableState<Any>,
    val stepCount: Int,
    val screenData: RecordingScreenData,
    val timerValue: String,
    val availableHeight: Dp,
    val subtitle: String,
    val onStopped: () -> Unit,
) {
    /**
     * As an operator invoke, the instance is called like a function from the surrounding
     * composable, so everything below runs in the caller's composition.
     */
    @Composable
    operator fun invoke() {
        // The tracker is assigned on every invocation, so each content pass writes to that shared
        // state.
        contentTracker.value = Unit
        // The source is upgraded only from Unknown; a source that is already set is left as it is,
        // so the first known origin is kept.
        compositionSource.let { cSource ->
            if (cSource.value == CompositionSource.Unknown) {
                cSource.value = CompositionSource.Content
            }
        }

        // Clears the refs and constraint blocks left by the previous pass, so the createRefs call
        // below starts from an empty set.
        scope.reset()

        with(scope) {
            // Eight refs are created. The timer ref is used both by the countdown and by the
            // custom value below.
            val (
                topBox,
                bottomBox,
                instructions,
                timer,
                bottomButton,
                slideToStop,
                analyzingAnimation,
                waterFill,
            ) = this.createRefs()

            // The title switches state only once stepCount exceeds 20; at exactly 20 the target is
            // still false.
            AnimatedContent(
                targetState = stepCount > 20,
                modifier =
                    Modifier.constrainAs(
                        topBox,
                        constrainBlock = remember { TitleBoxConstraints },
                    ),
                transitionSpec = remember { TitleTransitionSpec },
                content = StepsContent(screenData),
            )

            // Фон
            Box(
                modifier =
                    Modifier
                        .constrainAs(
                            bottomBox,
                            constrainBlock = remember(topBox) { BottomBoxConstraints(topBox) },
                        ).fillMaxSize()
                        .background(
                            color = screenData.colorTheme,
                        ),
            )

            // Заливка на фоне
            val targetPercent = stepCount.coerceAtMost(20) * 100F / 20
            // The step count is capped at 20 and scaled to a percentage. For example, 7 steps give
            // 7 * 100 / 20 = 35, and 25 steps are capped to 20 and give 100. A negative count is
            // not capped and would give a negative percent. This state is read before the stage
            // check, so it stays in the composition while the wave is hidden.
            val percent by animateFloatAsState(
                targetValue = targetPercent,
                animationSpec =
                    when (targetPercent) {
                        // At a target of 100 the tween lasts 0 ms, so the fill jumps to full.
                        // Every other target animates over 600 ms.
                        100F -> tween<Float>(0)
                        else -> tween(600)
                    },
                label = "stepsFill",
            )
            // The wave is drawn only in the recording stage and uses the animated percent rather
            // than the raw target.
            if (screenData.recordScreenStage.isRecording()) {
                WaterFillWave(
                    modifier =
                        Modifier
                            .constrainAs(
                                waterFill,
                                constrainBlock = remember(topBox) { FillBoxConstraints(topBox) },
                            ).fillMaxSize(),
                    percent = percent,
                    color = LocalPalette.current.success.p3,
                    true,
                )
            }

            // Подсказка
            val hasTimer =
                (timerValue.length > 0 && screenData.timerValue != null) || screenData.value != null
            // These flags mirror the display conditions further down. The countdown needs a
            // non-empty string and a non-null screenData.timerValue, while a custom value counts
            // on its own. Either a bottom button or a slide-to-stop control counts as a bottom
            // control.
            val hasBottomButton = screenData.bottomButton != null || screenData.slideToStopButton != null
            // Высота под счётчик растёт вместе с масштабом шрифта
            val timerReserve =
                when {
                    // The counter height is multiplied by the font scale, so at a scale of 1.3 the
                    // reserve grows by 30% of the counter height, plus the fixed gap.
                    hasTimer -> TIMER_GAP + COUNTER_HEIGHT_AT_DEFAULT_SCALE * LocalDensity.current.fontScale
                    else -> 0.dp
                }
            val bottomReserve =
                when {
                    // A single fixed reserve is used whether the bottom control is a button or a
                    // slider.
                    hasBottomButton -> BOTTOM_CTA_RESERVE
                    else -> 0.dp
                }
            // The height left after the top margin and both reserves is raised to at least
            // MIN_INSTRUCTIONS_HEIGHT, then capped at the height below the top margin, floored at
            // zero. The cap is applied last, so when that space is smaller than the minimum, the
            // result is that space and can be zero.
            val instructionsMaxHeight =
                (availableHeight - INSTRUCTIONS_TOP_MARGIN - timerReserve - bottomReserve)
                    .coerceAtLeast(MIN_INSTRUCTIONS_HEIGHT)
                    .coerceAtMost((availableHeight - INSTRUCTIONS_TOP_MARGIN).coerceAtLeast(0.dp))
            // A change of the subtitle string starts the content transition. The computed height
            // cap and the screen data are passed to the content builder.
            AnimatedContent(
                modifier =
                    Modifier
                        .constrainAs(
                            instructions,
                            constrainBlock = remember(topBox) { InstructionsConstraints(topBox) },
                        ).padding(horizontal = Margins.gapL),
                targetState = subtitle,
                label = "recording screen instructions",
                content =
                    InstructionsContent(
                        instructionsMaxHeight = instructionsMaxHeight,
                        screenData = screenData,
                    ),
            )

            // Таймер или кастомное значение
            if (timerValue.length > 0) {
                // The countdown is composed only when both the display string and the screen's
                // timer data are present.
                if (screenData.timerValue != null) {
                    // The timer hides once the string becomes "0". Its fade-out starts after a 600
                    // ms delay, so the last value stays on screen briefly.
                    AnimatedVisibility(
                        modifier =
                            Modifier
                                .constrainAs(
                                    timer,
                                    constrainBlock = remember(instructions) { TimerConstraints(instructions) },
                                ).testTag("recording_timer"),
                        visible = timerValue != "0",
                        exit =
                            fadeOut(
                                animationSpec = tween(delayMillis = 600),
                                targetAlpha = 0F,
                            ),
                        content = TimerContent(scope, timer, instructions, timerValue, screenData),
                    )
                }
            }

            // The custom value reuses the timer ref with its own constraint block and a fixed 37
            // sp line height. It is shown whenever screenData.value is set, independent of the
            // timer string.
            if (screenData.value != null) {
                // Кастомное значение
                OSText(
                    modifier =
                        Modifier
                            .constrainAs(
                                timer,
                                constrainBlock = remember(instructions) { ValueConstraints(instructions) },
                            ).padding(horizontal = Margins.gapL),
                    text = screenData.value.text,
                    textSize = screenData.value.textSize,
                    lineHeight = 37.sp,
                    color = LocalPalette.current.neutral.m4,
                    fontWeight = screenData.value.fontWeight,
                    textAlign = TextAlign.Center,
                )
            }

            // Анимация расчета
            AnimatedVisibility(
                modifier =
                    Modifier
                        .constrainAs(
                            analyzingAnimation,
                            constrainBlock = remember { LoaderConstraints },
                        ).offset(y = 50.dp),
                visible = screenData.recordScreenStage.isAnalyzing(),
                content = AnalyzingLoaderContent,
            )

            // Слайдер остановки
            screenData.slideToStopButton?.let { slideToStopButton ->
                SlideToStopButton(
                    modifier =
                        Modifier
                            .constrainAs(
                                slideToStop,
                                constrainBlock = remember { SlideToStopConstraints },
                            ).padding(horizontal = Margins.gapL)
                            .testTag(slideToStopButton.testTag ?: "measurement_slide_to_stop"),
                    textSize =
                        slideToStopButton.textData?.textSize
                            ?: 20.sp,
                    text = slideToStopButton.textData?.text ?: stringResource(R.string.slide_to_stop),
                    textColor = LocalPalette.current.neutral.m4,
                    srcColor = LocalPalette.current.neutral.m4,
                    container = LocalPalette.current.error.p2,
                    size = 60.dp,
                    onStopped = remember(onStopped) { { onStopped() } },
                )
            }

            // Кнопка действия
            screenData.bottomButton?.let {
                // The button data is copied with the palette's neutral color, so any color in the
                // supplied data is replaced. The test tag falls back to a fixed tag when none is
                // given.
                OutlineBrandButton(
                    modifier =
                        Modifier
                            .constrainAs(
                                bottomButton,
                                constrainBlock = remember { BottomCtaConstraints },
                            ).fillMaxWidth()
                            .padding(horizontal = Margins.gapL)
                            .testTag(it.testTag ?: "measurement_start_now"),
                    data = it.copy(color = LocalPalette.current.neutral.m4),
                )
            }

            // The effect object is rebuilt only when the scope or channel changes. New start or
            // end state objects alone reuse the earlier instance.
            remember(scope, channel) {
                MeasureConstraintsSideEffect(scope, start, end, channel)
            }.let {
                // SideEffect runs the remembered effect after every successful composition of this
                // content.
                SideEffect(
                    effect = it,
                )
            }
        }
    }
}
