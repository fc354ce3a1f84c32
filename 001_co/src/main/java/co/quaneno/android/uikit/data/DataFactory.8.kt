package co.quaneno.android.uikit.data

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData.RecordScreenStage
import co.quaneno.android.uikit.features.recordFlow.screensData.SlideToStopButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.TimerData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.ui.theme.errorP2
import co.quaneno.android.uikit.ui.theme.neutralP3
import co.quaneno.android.uikit.utils.ResourceProvider

// Builds the screen data for the static error screens, the get-ready and recording
// screens, and the analysis and info bottom sheets.
class DataFactory {
    // Static error data
    internal fun walkStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            topIcon =
                IconData(
                    iconResId = R.drawable.ic_motion_red_stars,
                    backgroundColor = errorP2,
                ),
            headlineText =
                TextData(
                    text = context.getString(R.string.we_didn_t_detect_any_movement),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            bodyText =
                TextData(
                    text = context.getString(R.string.walk_static_error_description),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                ),
            primaryButton =
                BrandButtonData(
                    text =
                        TextData(
                            text = context.getString(R.string.try_again),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    onSelect = { onSelection() },
                ),
            outlineButton =
                OutlineBrandButtonData(
                    icon =
                        IconData(
                            iconResId = R.drawable.ic_info_circle,
                            onSelect = { },
                        ),
                    text =
                        TextData(
                            text = context.getString(R.string.view_instructions),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    textColor = neutralP3,
                    onButtonSelection = { onSecondaryAction?.invoke() },
                    backgroundColor = Color.Transparent,
                ),
        )

    /**
     * This has the same layout as the walk error, differing only in the top icon and the body
     * string. Strings are read from the Context when the data is built, so the data must be
     * rebuilt to pick up a locale change. A null onSecondaryAction leaves the outline button
     * visible but inert.
     */
    internal fun tugStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            topIcon =
                IconData(
                    iconResId = R.drawable.ic_tug_red_stars,
                    backgroundColor = errorP2,
                ),
            headlineText =
                TextData(
                    text = context.getString(R.string.we_didn_t_detect_any_movement),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            bodyText =
                TextData(
                    text = context.getString(R.string.tug_static_error_description),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                ),
            primaryButton =
                BrandButtonData(
                    text =
                        TextData(
                            text = context.getString(R.string.try_again),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    onSelect = { onSelection() },
                ),
            outlineButton =
                OutlineBrandButtonData(
                    icon =
                        IconData(
                            iconResId = R.drawable.ic_info_circle,
                            onSelect = { },
                        ),
                    text =
                        TextData(
                            text = context.getString(R.string.view_instructions),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    textColor = neutralP3,
                    onButtonSelection = { onSecondaryAction?.invoke() },
                    backgroundColor = Color.Transparent,
                ),
        )

    /**
     * This static error is for the sts test. Its headline speaks of repetitions rather than
     * movement. The outline button depends on which optional callbacks are supplied, and manual
     * entry takes precedence over onSecondaryAction.
     */
    internal fun stsStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
        onEnterResultsManually: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            topIcon =
                IconData(
                    iconResId = R.drawable.ic_sts_red_stars,
                    backgroundColor = errorP2,
                ),
            headlineText =
                TextData(
                    text = context.getString(R.string.we_didnt_detect_any_repetitions),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            bodyText =
                TextData(
                    text = context.getString(R.string.sts_static_error_description),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                ),
            primaryButton =
                BrandButtonData(
                    text =
                        TextData(
                            text = context.getString(R.string.try_again),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    onSelect = { onSelection() },
                ),
            outlineButton =
                if (onEnterResultsManually != null) {
                    // When onEnterResultsManually is given, it replaces the view-instructions
                    // button entirely, so onSecondaryAction is never used in that case. The
                    // callback is passed as is rather than wrapped, because it is already known to
                    // be non-null here.
                    OutlineBrandButtonData(
                        icon =
                            IconData(
                                iconResId = R.drawable.ic_edit,
                                onSelect = { },
                            ),
                        text =
                            TextData(
                                text = context.getString(R.string.sts_enter_results_manually),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W600,
                            ),
                        textColor = neutralP3,
                        onButtonSelection = onEnterResultsManually,
                        backgroundColor = Color.Transparent,
                    )
                } else {
                    // Without a manual-entry callback, this falls back to the same
                    // view-instructions button as the other static error screens. If
                    // onSecondaryAction is also null, the button still shows but tapping it does
                    // nothing.
                    OutlineBrandButtonData(
                        icon =
                            IconData(
                                iconResId = R.drawable.ic_info_circle,
                                onSelect = { },
                            ),
                        text =
                            TextData(
                                text = context.getString(R.string.view_instructions),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W600,
                            ),
                        textColor = neutralP3,
                        onButtonSelection = { onSecondaryAction?.invoke() },
                        backgroundColor = Color.Transparent,
                    )
                },
        )

    /**
     * This has the same layout as the walk and tug errors, with the knee icon and the rom body
     * text. The outline icon's own onSelect is empty, so only onButtonSelection reacts to a tap on
     * that button.
     */
    internal fun romStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            topIcon =
                IconData(
                    iconResId = R.drawable.ic_knee_red_stars,
                    backgroundColor = errorP2,
                ),
            headlineText =
                TextData(
                    text = context.getString(R.string.we_didn_t_detect_any_movement),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            bodyText =
                TextData(
                    text = context.getString(R.string.rom_static_error_description),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                ),
            primaryButton =
                BrandButtonData(
                    text =
                        TextData(
                            text = context.getString(R.string.try_again),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    onSelect = { onSelection() },
                ),
            outlineButton =
                OutlineBrandButtonData(
                    icon =
                        IconData(
                            iconResId = R.drawable.ic_info_circle,
                            onSelect = { },
                        ),
                    text =
                        TextData(
                            text = context.getString(R.string.view_instructions),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    textColor = neutralP3,
                    onButtonSelection = { onSecondaryAction?.invoke() },
                    backgroundColor = Color.Transparent,
                ),
        )

    /**
     * This is the countdown screen. isCounter is true here and false on the recording screen.
     * timerValue is shown exactly as passed and is captured as a plain String, so the caller must
     * rebuild this data on every tick to move the timer. The start-now button calls startRecording
     * directly, so recording can begin before the countdown reaches its end.
     */
    internal fun getReadyScreenData(
        resourceProvider: ResourceProvider,
        instructions: String,
        timerValue: String,
        startRecording: () -> Unit,
    ): RecordingScreenData =
        RecordingScreenData(
            stage = RecordScreenStage.GET_READY,
            topText =
                TextData(
                    text = resourceProvider.getString(R.string.get_ready),
                    fontSize = 60.sp,
                    fontWeight = FontWeight.W600,
                ),
            bodyText =
                TextData(
                    text = instructions,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W600,
                ),
            timer =
                TimerData(
                    text =
                        TextData(
                            text = timerValue,
                            fontSize = 115.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    isCounter = true,
                ),
            primaryButton =
                OutlineBrandButtonData(
                    icon =
                        IconData(
                            iconResId = R.drawable.ic_play_button,
                            backgroundColor = Color.White,
                        ),
                    text =
                        TextData(
                            text = resourceProvider.getString(R.string.start_now),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    onButtonSelection = startRecording,
                ),
        )

    /**
     * This is the dual-task variant of the get-ready screen. It sets no timer and no button,
     * leaving both to the RecordingScreenData defaults. With this data alone, the screen offers no
     * control that starts recording.
     */
    internal fun getReadyDualTaskScreenData(
        resourceProvider: ResourceProvider,
        instructions: String,
    ) = RecordingScreenData(
        stage = RecordScreenStage.GET_READY,
        topText =
            TextData(
                text = resourceProvider.getString(R.string.get_ready),
                fontSize = 60.sp,
                fontWeight = FontWeight.W600,
            ),
        bodyText =
            TextData(
                text = instructions,
                fontSize = 28.sp,
                fontWeight = FontWeight.W600,
            ),
    )

    /**
     * While recording, the timer is not a counter, and the only control is the slide-to-stop in
     * secondaryButton. primaryButton is left unset. As with the countdown, timerValue is a
     * preformatted snapshot and needs a rebuild each time it changes.
     */
    internal fun recordingScreenData(
        resourceProvider: ResourceProvider,
        timerValue: String,
        slideToStopAction: () -> Unit,
    ) = RecordingScreenData(
        stage = RecordScreenStage.RECORDING,
        topText =
            TextData(
                text = resourceProvider.getString(R.string.go),
                fontSize = 60.sp,
                fontWeight = FontWeight.W600,
            ),
        bodyText =
            TextData(
                text = resourceProvider.getString(R.string.recording_in_progress),
                fontSize = 28.sp,
                fontWeight = FontWeight.W600,
            ),
        timer =
            TimerData(
                text =
                    TextData(
                        text = timerValue,
                        fontSize = 115.sp,
                        fontWeight = FontWeight.W600,
                    ),
                isCounter = false,
            ),
        secondaryButton =
            SlideToStopButtonData(
                text =
                    TextData(
                        text = resourceProvider.getString(R.string.slide_to_stop),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                onStopRecording = slideToStopAction,
            ),
    )

    /**
     * isUploading switches the top and body strings together, so the two texts always describe the
     * same state. The stage stays ANALYZING in both cases, so anything that branches on stage
     * alone treats uploading and analysing the same. The default of false shows the analysing
     * texts.
     */
    internal fun analyseScreenData(
        resourceProvider: ResourceProvider,
        isUploading: Boolean = false,
    ) =
        RecordingScreenData(
            stage = RecordScreenStage.ANALYZING,
            topText =
                TextData(
                    text =
                        resourceProvider.getString(
                            if (isUploading) R.string.generic_recording_uploading else R.string.analyzing,
                        ),
                    fontSize = 60.sp,
                    fontWeight = FontWeight.W600,
                ),
            bodyText =
                TextData(
                    text =
                        resourceProvider.getString(
                            if (isUploading) R.string.generic_recording_uploading_in_progress else R.string.analyzing_in_progress,
                        ),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W600,
                ),
        )

    /**
     * This uses the same sheet layout as the minimal-analysis sheet, with a 24sp bold title over
     * an 18sp normal body. Only the two string resources differ.
     */
    internal fun partialAnalysisInfoSheetData(resourceProvider: ResourceProvider) =
        InfoBottomSheetData(
            title =
                TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_sheet_title),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                ),
            body =
                TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_sheet_body),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                ),
        )

    /**
     * This mirrors the partial-analysis sheet, using the minimal-analysis strings. Keep the sizes
     * and weights of the two sheets in step when changing either one.
     */
    internal fun minimalAnalysisInfoSheetData(resourceProvider: ResourceProvider) =
        InfoBottomSheetData(
            title =
                TextData(
                    text = resourceProvider.getString(R.string.minimal_analysis_sheet_title),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                ),
            body =
                TextData(
                    text = resourceProvider.getString(R.string.minimal_analysis_sheet_body),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                ),
        )
}
