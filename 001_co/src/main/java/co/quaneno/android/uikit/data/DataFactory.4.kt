package co.quaneno.android.uikit.data

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.PermissionScreenData
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTRecordingInstruction
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.NoteBannerData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.VolumeSliderData
import co.quaneno.android.uikit.ui.components.InstructionContent
import co.quaneno.android.uikit.ui.components.StyledSegment
import co.quaneno.android.uikit.ui.theme.neutralP2
import co.quaneno.android.uikit.ui.theme.neutralP3

// Builds the screen data and instruction data for the sound, start-recording and walking, dual-task,
// sit-to-stand, timed-up-and-go, knee-extension and six- and two-minute walk flows.
class DataFactory {
    /* Sound Permission Denied Always Screen */
    internal fun soundPermissionDeniedAlwaysData(
        context: Context,
        onGoToSettings: () -> Unit,
        onSelection: () -> Unit,
    ): PermissionScreenData {
        // This screen has only two ways out: Skip, or opening the device settings. The Skip
        // button's outline is transparent, so it carries no visible border.
        return PermissionScreenData(
            icon = IconData(drawableId = R.drawable.ic_microphone_stars),
            title = TextData(
                text = context.getString(R.string.to_perform_this_test_grant_access_to_the_microphone),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            ),
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(
                        text = context.getString(R.string.go_to_the_device_settings_and_then_toggle_on_microphone),
                        color = neutralP2,
                    ),
                ),
            ),
            skipCtaButton = OutlineBrandButtonData(
                text = TextData(
                    text = context.getString(R.string.skip),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700,
                ),
                textColor = neutralP3,
                outlineColor = Color.Transparent,
                onSelection = onSelection,
            ),
            mainCtaButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.go_to_settings),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700,
                ),
                onSelection = onGoToSettings,
            ),
        )
    }

    /* Sound Instruction Screen ------------------------------------------------------------------------------------- */
    internal fun soundInstructionData(
        context: Context,
        level: Float,
        onLevelChange: (Float) -> Unit,
        onSelection: () -> Unit,
    ): UiKitScreenData {
        // The factory keeps no copy of level. The slider gets the value passed in, and changes go
        // back to the caller only through onLevelChange. The icon's voice-over callback does
        // nothing.
        return UiKitScreenData(
            mainIcon = IconData(drawableId = R.drawable.ic_volume_megaphone, onPlayVoiceOver = {}),
            title = TextData(
                text = context.getString(R.string.volume_reminder_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            ),
            description = TextData(
                text = context.getString(R.string.volume_reminder_body),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            ),
            volumeSlider = VolumeSliderData(
                level = level,
                onLevelChange = onLevelChange,
            ),
            mainCtaButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600,
                ),
                onSelection = onSelection,
            ),
        )
    }

    /* Start Record ------------------------------------------------------------------------------------------------- */
    internal fun startRecordData(
        context: Context,
        activity: OSTActivityType,
        onMainButton: () -> Unit,
        onBottomButton: () -> Unit,
        language: String,
    ): UiKitScreenData {
        // The banner's strings are resolved on every call, but the banner is attached only for
        // STATIC_BALANCE.
        val infoBox = NoteBannerData(
            icon = R.drawable.ic_static_balance_phone_placement,
            title = context.getString(R.string.static_balance_banner_title),
            description = context.getString(R.string.static_balance_banner_body),
        )
        // The info note appears only for STATIC_BALANCE, and the instructions button is dropped
        // only for GENERIC_RECORDING. Any other activity gets the button and no note. "he" and
        // "iw" are both codes for Hebrew, so both are matched. "uk", "ru" and "ro" share one clip,
        // and any other language, including an empty string, falls back to the default clip.
        return UiKitScreenData(
            infoNoteBox = if (activity == OSTActivityType.STATIC_BALANCE) infoBox else null,
            mainButton = MainButtonData(
                text = TextData(
                    text = context.getString(R.string.start_record),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
                onSelection = onMainButton,
            ),
            bottomCtaButton = if (activity != OSTActivityType.GENERIC_RECORDING) OutlineBrandButtonData(
                trailingIcon = IconData(drawableId = R.drawable.ic_info_circle, onPlayVoiceOver = {}),
                text = TextData(
                    text = context.getString(R.string.view_instructions),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                ),
                onSelection = onBottomButton,
            ) else null,
            demoVoiceOver = when (language) {
                "he", "iw" -> R.raw.tap_the_start_button_iw_vo
                "uk", "ru", "ro" -> R.raw.tap_the_start_button_ru_vo
                else -> R.raw.tap_the_start_button_vo
            },
        )
    }

    /* Walk Instructions Screen ------------------------------------------------------------------------------------- */
    internal fun walkInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // This is the only instruction set here that carries a demo voice-over clip.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.walk),
            instructions = listOf(
                context.getString(R.string.walk_instructions_1),
                context.getString(R.string.walk_instructions_2),
                context.getString(R.string.walk_instructions_3),
                context.getString(R.string.walk_instructions_4),
                context.getString(R.string.walk_instructions_5),
            ),
            demoVoiceOver = R.raw.walk_instruction,
        )
    }

    /* Dual-Task Instructions Screen -------------------------------------------------------------------------------- */
    internal fun dualTaskInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // This set has no video link, highlights, voice-over or timed cues. The list order is the
        // order of the steps.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.dual_task_activity_display_name),
            instructions = listOf(
                context.getString(R.string.this_activity_will_ask_you_to_walk_for_60_seconds_at_your_normal_comfortable_pace_and_at_the_same_time_count_backwards_by_3_from_a_number_we_provide),
                context.getString(R.string.please_stop_immediately_if_you_begin_to_feel_uncomfortable_at_any_time),
                context.getString(R.string.we_will_tell_you_when_to_start_and_stop),
                context.getString(R.string.please_wear_a_comfortable_pair_of_walking_shoes),
                context.getString(R.string.find_a_flat_smooth_surface_for_walking_the_straighter_this_path_the_better),
                context.getString(R.string.try_to_walk_continuously_throughout_each_trial_by_turning_at_the_ends_of_your_path_as_if_you_are_walking_around_a_cone),
                context.getString(R.string.importantly_walk_at_your_normal_pace_you_do_not_need_to_walk_faster_than_usual),
                context.getString(R.string.press_on_the_start_button_and_put_the_phone_in_your_pocket),
                context.getString(R.string.we_will_verbally_guide_you_through_the_rest_of_this_activity),
            ),
        )
    }

    /* Sit-To-Stand Instructions Screen ----------------------------------------------------------------------------- */
    internal fun stsInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // The video link is read from a string resource, so it can differ per locale like the
        // text.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.sit_to_stand),
            instructions = listOf(
                context.getString(R.string.sit_on_a_chair_with_both_feet_on_the_floor),
                context.getString(R.string.cross_your_arms_against_your_chest_in_an_x_shape),
                context.getString(R.string.stand_up_and_sit_down_as_many_times_as_you_can_in_30_seconds),
            ),
            videoLink = context.getString(R.string.sts_instructions_video_url),
        )
    }

    /* Timed Up & Go Instructions Screen ---------------------------------------------------------------------------- */
    internal fun tugInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // The highlights are kept in their own list, apart from the numbered steps.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.timed_up_and_go),
            instructions = listOf(
                context.getString(R.string.sit_in_a_chair_with_your_back_against_the_back_of_the_chair),
                context.getString(R.string.stand_up),
                context.getString(R.string.walk_towards_the_marker_and_go_around_it),
                context.getString(R.string.walk_back_towards_the_chair_and_sit_down),
                context.getString(R.string.wait_3_seconds_while_sitting_down),
                context.getString(R.string.then_slide_the_stop_button),
            ),
            instructionsHighlights = listOf(
                context.getString(R.string.tug_hint_walking_aid),
                context.getString(R.string.tug_hint_normal_pace),
                context.getString(R.string.tug_hint_time_measurement),
            ),
            videoLink = context.getString(R.string.tug_instructions_video_url),
        )
    }

    /* Knee Extension (ROM) Instructions Screen --------------------------------------------------------------------- */
    internal fun romExtInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // This set has steps only: no video link, highlights or cues.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.knee_extension),
            instructions = listOf(
                context.getString(R.string.sit_on_a_firm_chair),
                context.getString(R.string.move_to_the_edge_of_the_chair_for_better_positioning),
                context.getString(R.string.straighten_the_measured_leg_to_be_out_in_front_of_you_as_much_as_possible),
                context.getString(R.string.keep_your_heel_resting_on_the_ground_toes_pointing_up),
                context.getString(R.string.place_the_phone_on_the_front_of_your_mid_thigh),
            ),
        )
    }

    /* 6 Minute Walk Instructions Screen ---------------------------------------------------------------------------- */
    internal fun sixMinWalkInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // The first five steps are the same strings as the 2-minute walk; only the last step and
        // the timed cues differ.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string._6_minute_walk),
            instructions = listOf(
                context.getString(R.string.tap_start_to_begin_the_test),
                context.getString(R.string.place_your_phone_securely_in_your_pocket_or_flat_against_your_thigh),
                context.getString(R.string.walk_at_a_steady_pace_back_and_forth_along_a_flat_path_like_a_hallway),
                context.getString(R.string.turn_around_at_each_end_of_the_hallway_or_marked_walking_area),
                context.getString(R.string.keep_the_phone_in_place_throughout_do_not_remove_or_adjust_it),
                context.getString(R.string.the_app_will_let_you_know_when_6_minutes_are_over_no_need_to_track_time),
            ),
            recordingInstructions = sixMinWalkRecordingCues(),
        )
    }

    /* 2 Minute Walk Instructions Screen ---------------------------------------------------------------------------- */
    internal fun twoMinWalkInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // Same steps as the 6-minute walk except the last one, which names 2 minutes. The cues
        // come from twoMinWalkRecordingCues.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string._2_minute_walk),
            instructions = listOf(
                context.getString(R.string.tap_start_to_begin_the_test),
                context.getString(R.string.place_your_phone_securely_in_your_pocket_or_flat_against_your_thigh),
                context.getString(R.string.walk_at_a_steady_pace_back_and_forth_along_a_flat_path_like_a_hallway),
                context.getString(R.string.turn_around_at_each_end_of_the_hallway_or_marked_walking_area),
                context.getString(R.string.keep_the_phone_in_place_throughout_do_not_remove_or_adjust_it),
                context.getString(R.string.the_app_will_let_you_know_when_2_minutes_are_over_no_need_to_track_time),
            ),
            recordingInstructions = twoMinWalkRecordingCues(),
        )
    }

    /**
     * Offsets are milliseconds from the start of a 6-minute (360,000 ms) walk, in ascending order.
     * Each cue's remaining time is 360,000 minus its offset: 60,000 leaves 5 min, 180,000 is the
     * halfway point, and 345,000 (5:45) leaves 15 s. If the walk length changes, every offset here
     * must be recomputed.
     */
    private fun sixMinWalkRecordingCues(): List<OSTRecordingInstruction> = listOf(
        OSTRecordingInstruction(60_000L, R.string.cue_walk_5min_to_go, timestampLabel = "5min_to_go"),
        OSTRecordingInstruction(120_000L, R.string.cue_walk_4min_to_go, timestampLabel = "4min_to_go"),
        OSTRecordingInstruction(180_000L, R.string.cue_walk_halfway_done, timestampLabel = "halfway"),
        OSTRecordingInstruction(240_000L, R.string.cue_walk_2min_left, timestampLabel = "2min_left"),
        OSTRecordingInstruction(300_000L, R.string.cue_walk_1min_to_go, timestampLabel = "1min_to_go"),
        OSTRecordingInstruction(345_000L, R.string.cue_walk_15sec_to_go, timestampLabel = "15sec_to_go"),
    )

    /**
     * Offsets are milliseconds into a 2-minute (120,000 ms) walk: 60,000 leaves 1 min and 105,000
     * (1:45) leaves 15 s. The last two 6-minute cues use the same strings and labels, so a label
     * alone does not say which walk produced it.
     */
    private fun twoMinWalkRecordingCues(): List<OSTRecordingInstruction> = listOf(
        OSTRecordingInstruction(60_000L, R.string.cue_walk_1min_to_go, timestampLabel = "1min_to_go"),
        OSTRecordingInstruction(105_000L, R.string.cue_walk_15sec_to_go, timestampLabel = "15sec_to_go"),
    )
}
