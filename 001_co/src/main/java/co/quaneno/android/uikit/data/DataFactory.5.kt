package co.quaneno.android.uikit.data

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTRecordingInstruction
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionListData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.ui.theme.errorP2
import co.quaneno.android.uikit.ui.theme.neutralP3

// Builds the screen and instruction data for the balance, walk duration, error and
// server issue screens.
object DataFactory {

    internal fun balanceTestInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // These five entries follow the same order as the segment-start cues in
        // balanceRecordingInstructions. Reordering one list without the other makes the listed
        // steps disagree with the spoken ones.
        val balanceMeasurementItems = listOf(
                context.getString(R.string.calibration_walk_30s),
                context.getString(R.string.stand_still_with_eyes_opened_30s),
                context.getString(R.string.stand_still_with_eyes_closed_30s),
                context.getString(R.string.single_leg_eyes_opened_30s),
                context.getString(R.string.single_leg_eyes_closed_30s)
        )
        val balanceMeasurementNotes = listOf(
                context.getString(R.string.ensure_the_patient_keeps_the_phone_securely_in_their_pocket_for_the_whole_test),
                context.getString(R.string.the_test_is_guided_by_voice_cues_verify_the_volume_is_high_enough_and_the_environment_is_quite)
        )
        // Cues must stay in ascending timeMs order. Each segment from balanceMeasurementItems
        // starts every 30 s (0, 30000, 60000, 90000, 120000), and only the cue that opens a
        // segment carries an audioUrl. For example, the "10s left" cues at 50000, 110000 and
        // 140000 fall 10 s before the segment ends at 60000, 120000 and 150000.
        val balanceRecordingInstructions = listOf(
                OSTRecordingInstruction(
                        timeMs = 1000,
                        messageRes = R.string.cue_balance_welcome,
                        locale = "en-US",
                        audioUrl = "balance_test_calibration_walk"
                ),
                OSTRecordingInstruction(
                        timeMs = 20000,
                        messageRes = R.string.cue_balance_10s_left_return,
                        locale = "en-US"
                ),
                OSTRecordingInstruction(
                        timeMs = 30000,
                        messageRes = R.string.cue_balance_two_legs_eyes_open,
                        locale = "en-US",
                        audioUrl = "balance_test_condition_stable_eo"
                ),
                OSTRecordingInstruction(
                        timeMs = 50000,
                        messageRes = R.string.cue_balance_10s_left,
                        locale = "en-US"
                ),
                OSTRecordingInstruction(
                        timeMs = 60000,
                        messageRes = R.string.cue_balance_close_eyes,
                        locale = "en-US",
                        audioUrl = "balance_test_condition_stable_ec"
                ),
                OSTRecordingInstruction(
                        timeMs = 77000,
                        messageRes = R.string.cue_balance_lift_leg_in_10s,
                        locale = "en-US"
                ),
                OSTRecordingInstruction(
                        timeMs = 90000,
                        messageRes = R.string.cue_balance_one_leg_eyes_open,
                        locale = "en-US",
                        audioUrl = "balance_test_condition_single_eo"
                ),
                OSTRecordingInstruction(
                        timeMs = 110000,
                        messageRes = R.string.cue_balance_10s_left,
                        locale = "en-US"
                ),
                OSTRecordingInstruction(
                        timeMs = 120000,
                        messageRes = R.string.cue_balance_close_eyes,
                        locale = "en-US",
                        audioUrl = "balance_test_condition_single_ec"
                ),
                OSTRecordingInstruction(
                        timeMs = 140000,
                        messageRes = R.string.cue_balance_10s_left,
                        locale = "en-US"
                ),
                OSTRecordingInstruction(
                        timeMs = 148000,
                        messageRes = R.string.cue_balance_complete,
                        locale = "en-US",
                        audioUrl = "balance_test_completed"
                )
        )
        return OSTMeasurementInstructionsData(
                title = context.getString(R.string.balance_test),
                measurementItems = balanceMeasurementItems,
                measurementNotes = balanceMeasurementNotes,
                animationUrl = "https://media.example/image/upload/balance_test_animation.gif",
                recordingInstructions = balanceRecordingInstructions
        )
    }

    /**
     * Unlike balanceTestInstructionsData, this passes no animationUrl or recordingInstructions, so
     * those fields take whatever the OSTMeasurementInstructionsData constructor defaults to.
     */
    internal fun staticBalanceInstructionsData(context: Context): OSTMeasurementInstructionsData {
        val staticBalanceMeasurementItems = listOf(
                context.getString(R.string.static_balance_instruction_1),
                context.getString(R.string.static_balance_instruction_2),
                context.getString(R.string.static_balance_instruction_3),
                context.getString(R.string.static_balance_instruction_4),
                context.getString(R.string.static_balance_instruction_5),
                context.getString(R.string.static_balance_instruction_6)
        )
        val staticBalanceMeasurementNotes = listOf(
                context.getString(R.string.static_balance_hint_supervision)
        )
        return OSTMeasurementInstructionsData(
                title = context.getString(R.string.static_balance_test),
                measurementItems = staticBalanceMeasurementItems,
                measurementNotes = staticBalanceMeasurementNotes
        )
    }

    /**
     * Builds the duration picker. Its title and options depend on activityType, and recordingLimit
     * is shown only in the long-walk option's description.
     */
    internal fun walkDurationSelectionScreenData(
        context: Context,
        activityType: OSTActivityType,
        recordingLimit: String,
        onSelection: (Int?) -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            title = TextData(
                text = context.getString(durationSelectionTitleRes(activityType)),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                alignment = TextAlign.Start
            ),
            selectionList = SelectionListData(
                itemList = durationSelectionItems(context, activityType, recordingLimit),
                onSelection = { selectedItems -> onSelection(selectedItems.firstOrNull()) }
            )
        )
    }

    @StringRes
    private fun durationSelectionTitleRes(activityType: OSTActivityType): Int {
        return when (activityType) {
            // Only STATIC_BALANCE gets its own title. Every other activity type, including any
            // added later, falls through to the walk title.
            OSTActivityType.STATIC_BALANCE -> R.string.choose_the_duration_for_this_measurement
            else -> R.string.how_long_do_you_want_to_walk_today
        }
    }

    private fun durationSelectionItems(
        context: Context,
        activityType: OSTActivityType,
        recordingLimit: String
    ): List<SelectionItemData> {
        // This must branch the same way as durationSelectionTitleRes. Otherwise a static balance
        // title could appear above walk durations, or the reverse.
        return when (activityType) {
            // Static balance offers three fixed durations and none of them has a description.
            OSTActivityType.STATIC_BALANCE -> listOf(
                R.string.ten_seconds,
                R.string.twenty_seconds,
                R.string.thirty_seconds
            ).map { textRes ->
                durationSelectionItem(
                    text = TextData(
                        text = context.getString(textRes),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W400
                    )
                )
            }
            else -> listOf(
                durationSelectionItem(
                    TextData(
                        text = context.getString(R.string.one_minute),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W400
                    )
                ),
                durationSelectionItem(
                    TextData(
                        text = context.getString(R.string.three_minutes),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W400
                    )
                ),
                durationSelectionItem(
                    TextData(
                        text = context.getString(R.string.five_minutes),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W400
                    )
                ),
                durationSelectionItem(
                    text = TextData(
                        text = context.getString(R.string.long_walk),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W400
                    ),
                    description = TextData(
                        text = context.getString(R.string.long_walk_description, recordingLimit),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    )
                )
            )
        }
    }

    /**
     * Every option gets the same 80.dp height, whether or not it has a description. This keeps the
     * long-walk row the same size as the others.
     */
    private fun durationSelectionItem(
        text: TextData,
        description: TextData? = null
    ): SelectionItemData {
        return SelectionItemData(
            text = text,
            description = description,
            height = 80.dp
        )
    }

    /**
     * This screen has one action: the Continue button runs onSelection.
     */
    internal fun timeoutErrorScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            image = IconData(
                drawableID = R.drawable.ic_timeout
            ),
            title = TextData(
                text = context.getString(R.string.timeout_screen_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            description = TextData(
                text = context.getString(R.string.timeout_screen_description),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            button = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                action = onSelection
            )
        )
    }

    /**
     * This uses the same ic_timeout drawable as timeoutErrorScreenData. Only the title and
     * description strings differ.
     */
    internal fun offlineErrorScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            image = IconData(
                drawableID = R.drawable.ic_timeout
            ),
            title = TextData(
                text = context.getString(R.string.offline_screen_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            description = TextData(
                text = context.getString(R.string.offline_screen_description),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            button = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                action = onSelection
            )
        )
    }

    /**
     * This screen has no description, so only the icon, title and Continue button are set.
     */
    internal fun noSummaryScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            image = IconData(
                drawableID = R.drawable.ic_like_stars
            ),
            title = TextData(
                text = context.getString(R.string.no_summary_notice_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            button = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                action = onSelection
            )
        )
    }

    /**
     * The icon is tinted errorP2. The single Reload button runs onSelection.
     */
    internal fun errorConnectivityScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            image = IconData(
                drawableID = R.drawable.ic_connectivity_red_stars,
                tint = errorP2
            ),
            title = TextData(
                text = context.getString(R.string.a_connection_issue),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            description = TextData(
                text = context.getString(R.string.it_seems_you_have_internet_connection_issues_check_your_internet_connection_and_press_reload_the_measurement_will_be_uploaded_and_analyzed_once_we_get_internet_connection),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            button = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.Reload),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                action = onSelection
            )
        )
    }

    /**
     * onSelection drives the main "try again" button. The outline "view instructions" button
     * exists only when onSecondaryAction is non-null.
     */
    internal fun serverIssueScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)?
    ): UiKitScreenData {
        return UiKitScreenData(
            image = IconData(
                drawableID = R.drawable.ic_server_red_stars,
                tint = errorP2
            ),
            title = TextData(
                text = context.getString(R.string.oops),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            description = TextData(
                text = context.getString(R.string.there_was_a_problem_connecting_to_the_server_please_try_again_later),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            button = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.try_again),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                action = onSelection
            ),
            shortOutlineButton = onSecondaryAction?.let {
                // This block runs only for a non-null onSecondaryAction. When it is null,
                // shortOutlineButton is null and no outline button data is built.
                OutlineBrandButtonData(
                    leadingIcon = IconData(
                        drawableID = R.drawable.ic_info_circle,
                        contentDescription = { }
                    ),
                    label = TextData(
                        text = context.getString(R.string.view_instructions),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W600
                    ),
                    tint = neutralP3,
                    background = Color.Transparent,
                    action = onSecondaryAction
                )
            }
        )
    }
}
