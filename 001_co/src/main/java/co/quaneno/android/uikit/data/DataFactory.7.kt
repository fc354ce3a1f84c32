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

/*
 * Builds the screen data for the error and short-recording screens.
 */
class DataFactory {

    /**
     * The no-movement screen uses the motion icon. Every other builder here uses the clock icon
     * for a recording that was too short.
     */
    internal fun romPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // The icon is tinted with errorP2 on every screen in this factory, marking each one as an
        // error state.
        val topData = IconData(
            resId = R.drawable.ic_motion_red_stars,
            tint = errorP2
        )
        // Header 28.sp bold, body 20.sp normal and button text 24.sp semi-bold are repeated in
        // every builder. A change to one screen's sizes should be made in all of them to keep the
        // screens consistent.
        val header = TextData(context.getString(R.string.we_didn_t_detect_any_movement), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.rom_error_position_description), 20.sp, FontWeight.Normal)
        // Strings are resolved from the given context on each call, so the text follows that
        // context's configuration, such as its locale, at the time the screen data is built.
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // The button is built even when onSecondaryAction is null. The safe call then makes a tap
        // do nothing, so callers without a handler still get a visible button.
        val secondaryButton = OutlineBrandButtonData(
            iconData = IconData(R.drawable.ic_info_circle) {},
            text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            containerColor = Color.Transparent,
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            topData = topData,
            header = header,
            body = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * The header string is shared with the other short-recording screens. Only the body text
     * identifies the walk test.
     */
    internal fun walkShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            resId = R.drawable.ic_clock_red_stars,
            tint = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.walk_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        val secondaryButton = OutlineBrandButtonData(
            iconData = IconData(R.drawable.ic_info_circle) {},
            text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            containerColor = Color.Transparent,
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            topData = topData,
            header = header,
            body = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    internal fun genericRecordingShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            resId = R.drawable.ic_clock_red_stars,
            tint = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.generic_recording_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // This screen is built with a primary button only, so it shows no "view instructions"
        // action.
        return UiKitScreenData(
            topData = topData,
            header = header,
            body = body,
            primaryButton = primaryButton
        )
    }

    internal fun staticBalanceShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            resId = R.drawable.ic_clock_red_stars,
            tint = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.static_balance_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // Unlike the other secondary buttons, "finish" passes no icon and no container color,
        // leaving both to the OutlineBrandButtonData defaults.
        val secondaryButton = OutlineBrandButtonData(
            text = TextData(context.getString(R.string.finish), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            topData = topData,
            header = header,
            body = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * Same layout as the walk and static-balance builders: the shared "too short" header, a
     * test-specific description, "try again", and an instructions button.
     */
    internal fun tugShortScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            resId = R.drawable.ic_clock_red_stars,
            tint = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.tug_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        val secondaryButton = OutlineBrandButtonData(
            iconData = IconData(R.drawable.ic_info_circle) {},
            text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            containerColor = Color.Transparent,
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            topData = topData,
            header = header,
            body = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * Each secondary handler is optional. Passing onEnterResultsManually changes which secondary
     * button is built, not just what it does.
     */
    internal fun stsShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
        onEnterResultsManually: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            resId = R.drawable.ic_clock_red_stars,
            tint = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.sts_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // Manual entry replaces the instructions button when a handler is given.
        val secondaryButton = if (onEnterResultsManually != null) {
            // Manual entry takes priority: when onEnterResultsManually is non-null, this button
            // calls it directly and onSecondaryAction is never invoked on this screen.
            OutlineBrandButtonData(
                iconData = IconData(R.drawable.ic_edit) {},
                text = TextData(context.getString(R.string.sts_enter_results_manually), 24.sp, FontWeight.SemiBold),
                borderColor = neutralP3,
                containerColor = Color.Transparent,
                onClick = onEnterResultsManually
            )
        } else {
            // Without a manual-entry handler, this falls back to the instructions button used by
            // the other short-recording screens.
            OutlineBrandButtonData(
                iconData = IconData(R.drawable.ic_info_circle) {},
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
                borderColor = neutralP3,
                containerColor = Color.Transparent,
                onClick = { onSecondaryAction?.invoke() }
            )
        }
        return UiKitScreenData(
            topData = topData,
            header = header,
            body = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    internal fun romShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            resId = R.drawable.ic_clock_red_stars,
            tint = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.sts_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        val secondaryButton = OutlineBrandButtonData(
            iconData = IconData(R.drawable.ic_info_circle) {},
            text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            containerColor = Color.Transparent,
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            topData = topData,
            header = header,
            body = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }
}
