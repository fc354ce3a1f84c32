package co.quaneno.android.uikit.data

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.ui.theme.errorP2
import co.quaneno.android.uikit.ui.theme.neutralP3

/**
 * The constructor is private, so no code outside this class can create an instance.
 */
internal class DataFactory private constructor() {

    /* ============================= Error ================================== */

    internal fun errorCurvyScreenData(
        context: Context,
        onMainAction: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // The secondary button's icon sets no click handler, so only the button itself reacts,
        // through onSecondaryAction.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_routes_red_stars, errorP2),
            title = TextData(context.getString(R.string.your_walk_had_too_many_turns), 28.sp, FontWeight.Bold),
            text = TextData(context.getString(R.string.for_a_successful_analysis_you_need_to_walk_in_a_straight_line), 20.sp, FontWeight.Normal),
            mainButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = { onMainAction() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                icon = IconData(
                    icon = R.drawable.ic_info_circle,
                ),
                borderColor = neutralP3,
                backgroundColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * onSelection drives the "try again" button. If onSecondaryAction is null, the instructions
     * button still shows but its tap has no effect.
     */
    internal fun generalErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // Both callbacks are wrapped in lambdas, so they are read each time a click happens rather
        // than when the data is built.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_need_additional_data_in_order_to_offer_you_meaningful_insights_this_again), 28.sp, FontWeight.Bold),
            text = TextData(context.getString(R.string.please_make_sure_is_placed_snugly_against_your_thigh_and_follow_the_measurement_instructions), 20.sp, FontWeight.Normal),
            mainButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                icon = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                backgroundColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * Same title and icon as walkPositionErrorScreenData. Only the description string tells the
     * two failures apart.
     */
    internal fun walkNonRepetitiveMovementScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // Error screens use the red-star icon variants tinted with errorP2.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_walk_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp, FontWeight.Bold),
            text = TextData(context.getString(R.string.walk_repetetive_movement_error_description), 20.sp, FontWeight.Normal),
            mainButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                icon = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                backgroundColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * Shares its title with the other step-capture failures. The walk-position description picks
     * which advice is shown.
     */
    internal fun walkPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // The secondary button keeps the transparent background and neutralP3 border used by every
        // outline button in this class.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_walk_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp, FontWeight.Bold),
            text = TextData(context.getString(R.string.walk_position_error_description), 20.sp, FontWeight.Normal),
            mainButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                icon = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                backgroundColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * Pairs the warning icon with the step-capture title, unlike the walk screens, which use the
     * walk icon.
     */
    internal fun tugPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // Layout and sizes match the other error screens. Only the icon and description differ.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp, FontWeight.Bold),
            text = TextData(context.getString(R.string.tug_position_error_description), 20.sp, FontWeight.Normal),
            mainButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                icon = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                backgroundColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * When onEnterResultsManually is given, onSecondaryAction is never called, because the
     * instructions button is not built.
     */
    internal fun stsWrongPositionScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
        onEnterResultsManually: (() -> Unit)? = null,
    ): UiKitScreenData {
        // The title reports that no repetitions were detected, instead of the step-capture title.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_didnt_detect_any_repetitions), 28.sp, FontWeight.Bold),
            text = TextData(context.getString(R.string.sts_position_error_description), 20.sp, FontWeight.Normal),
            mainButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            // Manual entry replaces the instructions button when a handler is given
            secondaryButton = if (onEnterResultsManually != null) {
                // Inside this branch the handler is smart-cast to non-null, so it is passed
                // directly as the click action instead of being wrapped.
                OutlineBrandButtonData(
                    text = TextData(context.getString(R.string.sts_enter_results_manually), 24.sp, FontWeight.W600),
                    icon = IconData(
                        icon = R.drawable.ic_edit,
                        onClick = {

                        }
                    ),
                    borderColor = neutralP3,
                    backgroundColor = Color.Transparent,
                    onClick = onEnterResultsManually,
                )
            } else {
                // Matches the instructions button of the other error screens. A null
                // onSecondaryAction leaves it visible, but tapping it does nothing.
                OutlineBrandButtonData(
                    text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                    icon = IconData(
                        icon = R.drawable.ic_info_circle,
                        onClick = {

                        }
                    ),
                    borderColor = neutralP3,
                    backgroundColor = Color.Transparent,
                    onClick = {
                        onSecondaryAction?.invoke()
                    }
                )
            }
        )
    }

}
