/*
 * Builds the screen-description objects for a walk-recording flow, plus the ordered list of
 * screen-to-screen links that drives that flow. Most builders take a ResourceProvider for
 * localized text and caller callbacks. Each returns a WalkFlowScreenData, RecordingScreenData,
 * PermissionScreenData or InstructionsData with fixed font sizes, weights and icons, and the given
 * lambdas wired to its buttons or selection list. Selection screens share private list builders,
 * and their onSelection adapters turn the reported index list into a value for the caller.
 * createScreens reads a WalkRecordConfiguration and chains the enabled optional screens into
 * WalkFlowScreen links that end at WALK_END, falling back to defaultScreens when no configuration
 * is given.
 */
package co.quaneno.android.uikit.data

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.external.models.measurement.OSTAssistiveDevice
import co.quaneno.android.uikit.OneStepUiKitColors
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.PermissionScreenData
import co.quaneno.android.uikit.features.recordFlow.configurations.TagScreenData
import co.quaneno.android.uikit.features.recordFlow.configurations.WalkRecordConfiguration
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.InstructionsData
import co.quaneno.android.uikit.features.recordFlow.screensData.BorderBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionListData
import co.quaneno.android.uikit.features.recordFlow.screensData.SlideToStopButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.TimerData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.recordFlow.screensData.WalkFlowScreenData
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.navigation.WalkFlowScreen
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.ui.theme.TypoFontFamily
import co.quaneno.android.uikit.ui.theme.bad
import co.quaneno.android.uikit.ui.theme.gray100
import co.quaneno.android.uikit.utils.ResourceProvider
import co.quaneno.android.uikit.utils.VolumeUtil

/**
 * Apart from the read-only defaultScreens the object keeps no state, so its builders can be called
 * in any order, and each call returns a new object with the given callbacks captured.
 */
internal object DataFactory {

    /**
     * Used by createScreens only when the configuration is null. It holds four links, from
     * CHOOSE_PLACEMENT through SOUND_INSTRUCTIONS and START_RECORD to WALK_RECORD, whose successor
     * is WALK_END. It never starts with SELECT_WALK_DURATION, never includes CUSTOM_TAGS and does
     * not consult VolumeUtil.
     */
    private val defaultScreens = listOf(
        WalkFlowScreen(
            mainScreen = WalkFlowScreensType.CHOOSE_PLACEMENT,
            xNextScreen = WalkFlowScreensType.SOUND_INSTRUCTIONS
        ),
        WalkFlowScreen(
            mainScreen = WalkFlowScreensType.SOUND_INSTRUCTIONS,
            xNextScreen = WalkFlowScreensType.START_RECORD
        ),
        WalkFlowScreen(
            mainScreen = WalkFlowScreensType.START_RECORD,
            xNextScreen = WalkFlowScreensType.WALK_RECORD
        ),
        WalkFlowScreen(
            mainScreen = WalkFlowScreensType.WALK_RECORD,
            xNextScreen = WalkFlowScreensType.WALK_END
        )
    )

    /**
     * Makes one item per tag in the order of tags, so the index a selection reports equals the
     * tag's position. Duplicate tag strings still produce separate items, and an empty tag list
     * yields an empty selection list.
     */
    private fun customTagsList(tags: List<String>) = tags.map {
        SelectionItemData(
            TextData(
                it,
                22.sp,
                FontWeight.W600
            )
        )
    }

    /**
     * Items follow the order of PocketLocation.values, and choosePlacementScreenData hands the
     * chosen position to its caller unchanged, so that order defines what each index means.
     * displayTitle is resolved through resourceProvider.getString, so it is read as a string
     * resource id.
     */
    private fun devicePlacementList(resourceProvider: ResourceProvider) =
        PocketLocation.values.map {
            SelectionItemData(
                TextData(
                    resourceProvider.getString(it.displayTitle),
                    22.sp,
                    FontWeight.W600
                ),
                icon = IconData(
                    it.image, size = 70.dp
                )
            )
        }

    // All devices except NONE, with NONE moved to the end of the list
    private fun buildAssistiveDeviceList(): List<OSTAssistiveDevice> {
        val orderedList =
            OSTAssistiveDevice.entries.filter { OSTAssistiveDevice.NONE != it }.toMutableList()
        // NONE was removed by the filter above, so appending it here leaves it in the list exactly
        // once, at the last index.
        orderedList += OSTAssistiveDevice.NONE
        return orderedList
    }

    /**
     * Items use 20.sp W400 text, smaller than the 22.sp W600 placement and tag items, with a 40.dp
     * icon from it.icon(). The list is rebuilt on every call, in the order given by
     * buildAssistiveDeviceList.
     */
    private fun assistiveDeviceList(): List<SelectionItemData> = buildAssistiveDeviceList().map {
        SelectionItemData(
            TextData(
                it.displayName, 20.sp, FontWeight.W400
            ),
            80.dp, IconData(
                it.icon(), size = 40.dp
            )
        )
    }

    /**
     * Items appear in Footwear.entries declaration order, so reordering the enum changes which
     * index each footwear item reports to selectFootwear.
     */
    private fun footwearList(): List<SelectionItemData> = Footwear.entries.map {
        SelectionItemData(
            TextData(
                it.displayName, 20.sp, FontWeight.W400
            ),
            80.dp, IconData(
                it.icon, size = 40.dp
            )
        )
    }

    /**
     * onSelection receives the index of the tapped item within devicePlacementList. first() throws
     * NoSuchElementException on an empty list, so this adapter expects the single-selection list
     * to report at least one index.
     */
    internal fun choosePlacementScreenData(
        resourceProvider: ResourceProvider,
        onSelection: (Int) -> Unit,
    ): WalkFlowScreenData =
        WalkFlowScreenData(
            icon = null,
            title = TextData(
                resourceProvider.getString(R.string.where_will_the_phone_be_placed),
                28.sp,
                FontWeight.W700
            ),
            selectionList = SelectionListData(
                list = devicePlacementList(resourceProvider),
                onSelection = { onSelection(it.first()) }
            )
        )

    /**
     * The caller gets tag strings, not indexes. filterIndexed keeps the order of tagsValues
     * whatever order the indexes arrive in, ignores indexes outside the range and collapses
     * repeated ones. For tags ["a", "b", "c"] and selected indexes [2, 0], the callback gets ["a",
     * "c"]; an empty selection gives an empty list instead of throwing.
     */
    fun customTagsScreenData(
        resourceProvider: ResourceProvider,
        tagsData: TagScreenData,
        onSelection: (List<String>) -> Unit,
    ): WalkFlowScreenData =
        WalkFlowScreenData(
            icon = null,
            title = TextData(tagsData.title, 28.sp, FontWeight.W700),
            selectionList = SelectionListData(
                list = customTagsList(tagsData.tagsValues),
                isMultiSelection = tagsData.isMultiSelect,
                onSelection = { selectedIndexes ->
                    onSelection(tagsData.tagsValues.filterIndexed { index, _ -> selectedIndexes.contains(index) })
                }
            ),
            brandButton = if (tagsData.isMultiSelect) {
                // A continue button is added only for multi-selection. The selected tags reach the
                // caller through the selection list's onSelection, not through this button's
                // onClick.
                BrandButtonData(
                    text = TextData(
                        resourceProvider.getString(R.string.continue_camel_case),
                        24.sp,
                        FontWeight.W600,
                    ),
                    onClick = { },
                )
            } else {
                null
            }
        )

    /**
     * At tap time the index is resolved against a freshly built ordered list. That list matches
     * the displayed one because both come from buildAssistiveDeviceList. With entries [NONE, A,
     * B], the screen shows A, B, NONE, so a tap on index 2 passes 2 to fromIndex together with the
     * list in which NONE sits at index 2.
     */
    internal fun selectAssistiveDevice(
        resourceProvider: ResourceProvider,
        onSelection: (OSTAssistiveDevice) -> Unit,
    ): WalkFlowScreenData =
        WalkFlowScreenData(
            icon = null,
            title = TextData(
                resourceProvider.getString(R.string.what_assistive_device_did_you_use),
                28.sp,
                FontWeight.W700
            ),
            selectionList = SelectionListData(
                list = assistiveDeviceList(),
                onSelection = {
                    onSelection(
                        OSTAssistiveDevice.fromIndex(
                            it.first(), buildAssistiveDeviceList()
                        )
                    )
                })
        )

    /**
     * it.first() is the displayed index, and turning it into a Footwear is left to
     * Footwear.toFootwear. As in the other single-selection adapters, an empty index list would
     * throw.
     */
    internal fun selectFootwear(
        resourceProvider: ResourceProvider,
        onSelection: (Footwear) -> Unit,
    ): WalkFlowScreenData =
        WalkFlowScreenData(
            icon = null,
            title = TextData(
                resourceProvider.getString(R.string.which_type_of_footwear_was_worn_during_the_test),
                28.sp,
                FontWeight.W700
            ),
            selectionList = SelectionListData(
                list = footwearList(),
                onSelection = { onSelection(Footwear.toFootwear(it.first())) })
        )

    /**
     * This is a single-button screen: onSelection is wired straight into the continue button, so
     * it runs once per tap with no arguments.
     */
    internal fun soundInstructionData(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
    ): WalkFlowScreenData =
        WalkFlowScreenData(
            icon = IconData(
                R.drawable.sound_on
            ) { },
            title = TextData(
                resourceProvider.getString(R.string.make_sure_your_phone_is_not_on_silent_mode_and_the_volume_is_set_to_maximum),
                28.sp,
                FontWeight.Bold
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    resourceProvider.getString(R.string.continue_camel_case),
                    24.sp,
                    FontWeight.W600
                ),
                onClick = onSelection
            )
        )

    /**
     * There are two actions: onMainButton for the large 40.sp start button and onBottomButton for
     * the bordered view-instructions button. voiceOverRes points at a raw resource, and this is
     * the only builder here that sets it.
     */
    internal fun startRecordData(
        resourceProvider: ResourceProvider,
        onMainButton: () -> Unit,
        onBottomButton: () -> Unit,
    ): WalkFlowScreenData =
        WalkFlowScreenData(
            title = TextData(
                resourceProvider.getString(R.string.walk_camel_case),
                28.sp,
                FontWeight.Bold
            ),
            mainButton = MainButtonData(
                text = TextData(resourceProvider.getString(R.string.start), 40.sp, FontWeight.Bold),
                onClick = onMainButton
            ),
            borderBrandButton = BorderBrandButtonData(
                icon = IconData(
                    iconRes = R.drawable.ic_info_black,
                    onClick = { }
                ),
                text = TextData(
                    resourceProvider.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.Bold
                ),
                color = OneStepUiKitColors.colorScheme.brandColor,
                onClick = onBottomButton
            ),
            voiceOverRes = R.raw.tap_the_start_button_vo
        )

    /**
     * Built from literal strings rather than resourceProvider and returned through
     * walkInstructions. Among the media fields only gifResId is set, so the others keep
     * InstructionsData's defaults.
     */
    internal fun instructionsData(): InstructionsData = InstructionsData(
        title = "Walk",
        dosData = listOf(
            "Try to bounce when you walk",
            "Hold a beer bottle in your hand",
            "Say grace"
        ),
        dontsData = listOf(
            "This is an helpful hint!",
            "I believe in you!"
        ),
        gifResId = R.raw.walk_instruction
    )

    /**
     * The callback gets 0, 1 or 2 for the one-, three- and five-minute items, in this fixed list
     * order. Converting the index into a duration is left to the caller, and as with the other
     * single selections an empty index list would make first() throw.
     */
    internal fun walkDurationSelectionScreenData(
        resourceProvider: ResourceProvider,
        onSelection: (Int) -> Unit,
    ): WalkFlowScreenData =
        WalkFlowScreenData(
            title = TextData(
                resourceProvider.getString(R.string.how_long_do_you_want_to_walk_today),
                28.sp,
                FontWeight.Bold
            ),
            selectionList = SelectionListData(
                list = listOf(
                    SelectionItemData(
                        TextData(
                            resourceProvider.getString(R.string.one_minute),
                            24.sp,
                            FontWeight.W600
                        ),
                        80.dp, IconData(
                            R.drawable.image_timer_one,
                            size = 40.dp
                        )
                    ),
                    SelectionItemData(
                        TextData(
                            resourceProvider.getString(R.string.three_minutes),
                            24.sp,
                            FontWeight.W600
                        ),
                        80.dp, IconData(
                            R.drawable.image_timer_three,
                            size = 40.dp
                        )
                    ),
                    SelectionItemData(
                        TextData(
                            resourceProvider.getString(R.string.five_minutes),
                            24.sp,
                            FontWeight.W600
                        ),
                        80.dp, IconData(
                            R.drawable.image_timer_five,
                            size = 40.dp
                        )
                    )
                ),
                onSelection = { onSelection(it.first()) }
            )
        )

    /**
     * The pieces are separated by line breaks, so each intro string and each of the three items
     * sits on its own line. Each item starts with four spaces and a bullet, followed by
     * its text.
     */
    private fun createGeneralErrorText(resourceProvider: ResourceProvider): AnnotatedString {
        // The bullet string carries its own trailing space, so the item text follows it directly.
        val bulletPoint = "\u2022 "
        val bulletIndent = "    "
        // One SpanStyle instance is reused by all four blocks, so every part shares the same black
        // 16.sp styling.
        val style = SpanStyle(
            color = Color.Black,
            fontSize = 16.sp
        )

        // With intro strings I1, I2 and items T1, T2, T3, the result is I1, a newline, I2, a
        // newline, then three lines each made of four spaces, a bullet and one item.
        return buildAnnotatedString {
            withStyle(style) {
                append(resourceProvider.getString(R.string.great_job_on_completing_a_walk_however_we_were_unable_to_capture_your_steps))
                append("\n")
                append(resourceProvider.getString(R.string.in_order_to_receive_a_full_analysis_be_sure_to))
                append("\n")
            }
            withStyle(style) {
                append(bulletIndent)
                append(bulletPoint)
                append(resourceProvider.getString(R.string.place_the_phone_snug_against_the_thigh_in_a_pocket_or_phone_strap_or_hold_against_the_thigh_during_the_entire_duration_of_the_walk))
                append("\n")
            }
            withStyle(style) {
                append(bulletIndent)
                append(bulletPoint)
                append(resourceProvider.getString(R.string.walk_at_least_20_steps))
                append("\n")
            }
            withStyle(style) {
                append(bulletIndent)
                append(bulletPoint)
                // No newline follows the last item, so the text ends on its final bullet instead
                // of an empty line.
                append(resourceProvider.getString(R.string.walk_in_a_straight_line))
            }
        }
    }

    /**
     * This error screen has the same shape as the connectivity, server, turns, general and
     * no-steps builders: a 28.sp title, 20.sp info text, an icon on a gray100 background and one
     * brand button that calls onSelection. Unlike those, this one leaves its icon untinted.
     */
    internal fun timeoutErrorScreenData(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
    ): WalkFlowScreenData = WalkFlowScreenData(
        title = TextData(
            resourceProvider.getString(R.string.analyzing_your_measurement_is_taking_a_while),
            28.sp,
            FontWeight.Bold
        ),
        infoText = TextData(
            resourceProvider.getString(R.string.some_measurement_take_more_time_to_analyze_we_ll_let_you_know_when_your_walk_analysis_is_ready),
            20.sp,
            FontWeight.Normal
        ),
        icon = IconData(
            iconRes = R.drawable.image_clock,
            background = gray100
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.continue_camel_case),
                24.sp,
                FontWeight.W600
            ),
            onClick = { onSelection() }
        )
    )

    /**
     * What retrying does is decided by onSelection; this builder only fixes the text, the wifi
     * icon tinted with bad and the try-again label.
     */
    internal fun errorConnectivityScreenData(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
    ): WalkFlowScreenData = WalkFlowScreenData(
        title = TextData(
            resourceProvider.getString(R.string.a_connection_issue),
            28.sp,
            FontWeight.Bold
        ),
        infoText = TextData(
            resourceProvider.getString(R.string.it_seems_you_have_internet_connection_issues_check_your_internet_connection_and_press_reload_the_measurement_will_be_uploaded_and_analyzed_once_we_get_internet_connection),
            20.sp,
            FontWeight.Normal
        ),
        icon = IconData(
            iconRes = R.drawable.image_error_wifi,
            tint = bad,
            background = gray100
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.try_again),
                24.sp,
                FontWeight.W600
            ),
            onClick = { onSelection() }
        ),
    )

    /**
     * Differs from errorConnectivityScreenData only in its title, info text and server_error icon;
     * the tint, background, button label and sizes are the same.
     */
    internal fun serverIssueScreenData(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
    ): WalkFlowScreenData = WalkFlowScreenData(
        title = TextData(
            resourceProvider.getString(R.string.oops),
            28.sp,
            FontWeight.Bold
        ),
        infoText = TextData(
            resourceProvider.getString(R.string.there_was_a_problem_connecting_to_the_server_please_try_again_later),
            20.sp,
            FontWeight.Normal
        ),
        icon = IconData(
            iconRes = R.drawable.server_error,
            tint = bad,
            background = gray100
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.try_again),
                24.sp,
                FontWeight.W600
            ),
            onClick = { onSelection() }
        ),
    )

    /**
     * Returns PermissionScreenData rather than WalkFlowScreenData, adding the given toolBarData
     * and a composable header. The default header puts an empty 48.dp Box at the start of the row
     * and the centred title text after it. That title is resolved by stringResource when the
     * lambda is composed, not by resourceProvider when this data is built.
     */
    internal fun physicalPermissionRequest(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
        toolBarData: ToolBarData,
        customContent: @Composable (() -> Unit) = {
            Row(modifier = Modifier.fillMaxWidth()) {
                Box(modifier = Modifier.size(48.dp))

                // weight(1f) gives the text all the width left after the 48.dp Box. weight and
                // align come from RowScope, so this Text has to stay directly inside the Row.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically)
                        .padding(end = 16.dp),
                    textAlign = TextAlign.Center,
                    text = stringResource(R.string.physical),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = TypoFontFamily
                )
            }
        }
    ): PermissionScreenData = PermissionScreenData(
        toolBarData = toolBarData,
        icon = IconData(
            iconRes = R.drawable.image_movment,
            tint = bad
        ),
        title = TextData(
            resourceProvider.getString(R.string.grant_physical_activity_permission),
            28.sp,
            FontWeight.Bold
        ),
        description = TextData(
            resourceProvider.getString(R.string.in_order_to_analyze_your_motion_grant_access_to_your_physical_activity_sensor_tap_the_green_continue_button_and_when_prompted_select_allow),
            20.sp,
            FontWeight.Normal
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.continue_camel_case),
                24.sp,
                FontWeight.W600
            ),
            onClick = { onSelection() }
        ),
        customContent = customContent,
    )

    /**
     * Takes the same inputs and default header as physicalPermissionRequest. It differs in its
     * 24.sp title, its go-to-settings label, onSelection passed to the button directly and an
     * onClick given to the icon.
     */
    internal fun permissionSettingsRequest(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
        toolBarData: ToolBarData,
        customContent: @Composable (() -> Unit) = {
            Row(modifier = Modifier.fillMaxWidth()) {
                Box(modifier = Modifier.size(48.dp))

                // As in physicalPermissionRequest, this header reads R.string.physical through
                // stringResource and depends on RowScope for weight and align.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically)
                        .padding(end = 16.dp),
                    textAlign = TextAlign.Center,
                    text = stringResource(R.string.physical),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = TypoFontFamily
                )
            }
        }
    ): PermissionScreenData = PermissionScreenData(
        toolBarData = toolBarData,
        icon = IconData(
            iconRes = R.drawable.image_movment,
            tint = bad,
            onClick = { }
        ),
        title = TextData(
            resourceProvider.getString(R.string.grant_physical_activity_permission),
            24.sp,
            FontWeight.Bold
        ),
        description = TextData(
            resourceProvider.getString(R.string.in_order_to_analyze_your_motion_grant_access_to_your_physical_activity_sensor_tap_the_green_continue_button_and_when_prompted_select_allow),
            20.sp,
            FontWeight.Normal
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.go_to_settings),
                24.sp,
                FontWeight.W600
            ),
            onClick = onSelection
        ),
        customContent = customContent,
    )

    /**
     * Uses the same try-again error layout as serverIssueScreenData, with the image_turns icon and
     * the straight-line advice as info text.
     */
    internal fun tooManyTurnsScreenData(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
    ): WalkFlowScreenData = WalkFlowScreenData(
        title = TextData(
            resourceProvider.getString(R.string.your_walk_had_too_many_turns),
            28.sp,
            FontWeight.Bold
        ),
        infoText = TextData(
            resourceProvider.getString(R.string.for_a_successful_analysis_you_need_to_walk_in_a_straight_line),
            20.sp,
            FontWeight.Normal
        ),
        icon = IconData(
            iconRes = R.drawable.image_turns,
            tint = bad,
            background = gray100
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.try_again),
                24.sp,
                FontWeight.W600
            ),
            onClick = { onSelection() }
        ),
    )

    /**
     * customText replaces the built bullet text whenever it is non-null, and that includes an
     * empty string.
     */
    internal fun generalErrorScreenData(
        resourceProvider: ResourceProvider,
        customText: String? = null,
        onSelection: () -> Unit,
    ): WalkFlowScreenData {
        // Only the plain characters of the AnnotatedString are taken through text. The description
        // therefore keeps its newlines, indents and bullets, and its size is set by the 20.sp
        // TextData below.
        val description = customText ?: createGeneralErrorText(resourceProvider).text
        return WalkFlowScreenData(
            title = TextData(
                resourceProvider.getString(R.string.let_s_try_this_again),
                28.sp,
                FontWeight.Bold
            ),
            infoText = TextData(
                description,
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(
                iconRes = R.drawable.image_redo,
                tint = bad,
                background = gray100
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    resourceProvider.getString(R.string.try_again),
                    24.sp,
                    FontWeight.W600
                ),
                onClick = { onSelection() }
            )
        )
    }

    /**
     * Title and info text are literals here; only the try-again label goes through
     * resourceProvider. The icon reuses image_movment, the drawable of the permission screens,
     * tinted with bad on a gray100 background.
     */
    internal fun noStepsScreenData(
        resourceProvider: ResourceProvider,
        onSelection: () -> Unit,
    ): WalkFlowScreenData = WalkFlowScreenData(
        title = TextData(
            "We didn\u2019t detect any movement.",
            28.sp,
            FontWeight.Bold
        ),
        infoText = TextData(
            "For a successful analysis you need to walk at least 20 steps.",
            20.sp,
            FontWeight.Normal
        ),
        icon = IconData(
            iconRes = R.drawable.image_movment,
            tint = bad,
            background = gray100
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.try_again),
                24.sp,
                FontWeight.W600
            ),
            onClick = { onSelection() }
        )
    )

    /**
     * A reminder screen with no info text and an untinted icon; action is passed straight to the
     * next button.
     */
    internal fun minStepsScreenData(
        resourceProvider: ResourceProvider,
        action: () -> Unit,
    ): WalkFlowScreenData = WalkFlowScreenData(
        title = TextData(
            resourceProvider.getString(R.string.remember_to_try_to_walk_at_least_20_steps),
            28.sp,
            FontWeight.Bold
        ),
        icon = IconData(
            iconRes = R.drawable.shoe_prints
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.next), 24.sp, FontWeight.W600
            ),
            onClick = action
        )
    )

    /**
     * Same structure as minStepsScreenData, with the straight-line reminder text and the
     * image_straight_line icon.
     */
    internal fun straightLineScreenData(
        resourceProvider: ResourceProvider,
        action: () -> Unit,
    ): WalkFlowScreenData = WalkFlowScreenData(
        title = TextData(
            resourceProvider.getString(R.string.remember_to_try_to_walk_in_a_straight_line),
            28.sp,
            FontWeight.Bold
        ),
        icon = IconData(
            iconRes = R.drawable.image_straight_line
        ),
        brandButton = BrandButtonData(
            text = TextData(
                resourceProvider.getString(R.string.next), 24.sp, FontWeight.W600
            ),
            onClick = action
        )
    )

    /**
     * instructions and timerValue are shown exactly as given: this builder does no counting or
     * formatting and captures only the strings passed at call time. The timer is marked active at
     * this stage, and startRecording runs from the start-immediately button.
     */
    internal fun getReadyScreenData(
        resourceProvider: ResourceProvider,
        instructions: String,
        timerValue: String,
        startRecording: () -> Unit,
    ): RecordingScreenData = RecordingScreenData(
        recordScreenStage = RecordingScreenData.RecordScreenStage.GET_READY,
        title = TextData(
            text = resourceProvider.getString(R.string.get_ready),
            fontSize = 60.sp,
            fontWeight = FontWeight.W600,
        ),
        subtitle = TextData(
            text = instructions,
            fontSize = 28.sp,
            fontWeight = FontWeight.W600,
        ),
        timerData = TimerData(
            text = TextData(
                text = timerValue,
                fontSize = 115.sp,
                fontWeight = FontWeight.W600,
            ),
            isActive = true,
        ),
        bottomButton = BorderBrandButtonData(
            icon = IconData(iconRes = R.drawable.ic_play),
            text = TextData(
                text = resourceProvider.getString(R.string.start_immediately),
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            onClick = startRecording
        )
    )

    /**
     * Uses the same title, subtitle and timer sizes as getReadyScreenData, but the timer carries
     * isActive = false. The bottom control is a red slide-to-stop button whose onSlide runs
     * slideToStopAction.
     */
    internal fun recordingScreenData(
        resourceProvider: ResourceProvider,
        timerValue: String,
        slideToStopAction: () -> Unit,
    ): RecordingScreenData = RecordingScreenData(
        recordScreenStage = RecordingScreenData.RecordScreenStage.RECORDING,
        title = TextData(
            text = resourceProvider.getString(R.string.go),
            fontSize = 60.sp,
            fontWeight = FontWeight.W600,
        ),
        subtitle = TextData(
            text = resourceProvider.getString(R.string.recording_in_progress),
            fontSize = 28.sp,
            fontWeight = FontWeight.W600,
        ),
        timerData = TimerData(
            text = TextData(
                text = timerValue,
                fontSize = 115.sp,
                fontWeight = FontWeight.W600,
            ),
            isActive = false
        ),
        slideToStopButton = SlideToStopButtonData(
            text = TextData(
                text = resourceProvider.getString(R.string.slide_to_stop),
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal
            ),
            colorRes = R.color.red,
            onSlide = slideToStopAction
        ),
    )

    /**
     * Sets only the stage, title and subtitle; no timer or buttons are passed, so those come from
     * RecordingScreenData's defaults.
     */
    internal fun analyseScreenData(resourceProvider: ResourceProvider): RecordingScreenData =
        RecordingScreenData(
            recordScreenStage = RecordingScreenData.RecordScreenStage.ANALYZING,
            title = TextData(
                text = resourceProvider.getString(R.string.analyzing),
                fontSize = 60.sp,
                fontWeight = FontWeight.W600,
            ),
            subtitle = TextData(
                text = resourceProvider.getString(R.string.analyzing_in_progress),
                fontSize = 28.sp,
                fontWeight = FontWeight.W600,
            ),
        )

    /**
     * Public entry point that returns the fixed walk content built by instructionsData.
     */
    fun walkInstructions(): InstructionsData = instructionsData()

    /**
     * instructions become dosData, while dontsData is not passed and keeps its default. Every
     * media argument is forwarded as given, and nothing here checks how many sources are set. The
     * RawRes and DrawableRes annotations only let lint check the ids passed in.
     */
    fun customInstructions(
        title: String,
        instructions: List<String> = emptyList(),
        gifUrl: String? = null,
        @RawRes gifResId: Int? = null,
        videoUrl: String? = null,
        @RawRes videoResId: Int? = null,
        imageUrl: String? = null,
        @DrawableRes imageResId: Int? = null,
    ) = InstructionsData(
        title = title,
        dosData = instructions,
        gifUrl = gifUrl,
        gifResId = gifResId,
        videoUrl = videoUrl,
        videoResId = videoResId,
        imageUrl = imageUrl,
        imageResId = imageResId
    )

    /**
     * Builds the chain by keeping currentMainScreen as the last screen placed in the flow. Each
     * enabled optional step first links that screen to the step, then becomes the new current
     * screen. While currentMainScreen is still null no link is added, so the first enabled step
     * simply becomes the start. context is used only by VolumeUtil to decide on the sound step.
     */
    internal fun createScreens(configuration: WalkRecordConfiguration?, context: Context) =
        configuration?.let { conf ->
            val screens = mutableListOf<WalkFlowScreen>()
            // Without a preset duration the flow starts with the duration selection
            var currentMainScreen = if (conf.duration == null || conf.duration == 0L) {
                WalkFlowScreensType.SELECT_WALK_DURATION
            } else {
                // A non-zero duration means there is no duration screen, so the first enabled step
                // below becomes the start of the chain.
                null
            }

            // For example, a duration of 0 with only this flag set gives SELECT_WALK_DURATION to
            // CHOOSE_PLACEMENT, CHOOSE_PLACEMENT to START_RECORD, START_RECORD to WALK_RECORD, and
            // WALK_RECORD to WALK_END.
            if (conf.showChoosePhonePosition) {
                currentMainScreen?.let {
                    screens.add(
                        WalkFlowScreen(
                            mainScreen = it,
                            xNextScreen = WalkFlowScreensType.CHOOSE_PLACEMENT
                        )
                    )
                }
                currentMainScreen = WalkFlowScreensType.CHOOSE_PLACEMENT
            }

            // The tags step is included whenever tags is non-null, even for an empty list; the tag
            // values themselves are not read here.
            conf.tags?.let {
                currentMainScreen?.let {
                    screens.add(
                        WalkFlowScreen(
                            mainScreen = it, xNextScreen = WalkFlowScreensType.CUSTOM_TAGS
                        )
                    )
                }
                currentMainScreen = WalkFlowScreensType.CUSTOM_TAGS
            }

            // The sound step needs both the voice-over flag and VolumeUtil's check on context. If
            // either is false it is skipped, and the previous screen links directly onward.
            if (conf.playVoiceOver && VolumeUtil.shouldShowSoundInstructions(context)) {
                currentMainScreen?.let {
                    screens.add(
                        WalkFlowScreen(
                            mainScreen = it,
                            xNextScreen = WalkFlowScreensType.SOUND_INSTRUCTIONS
                        )
                    )
                }
                currentMainScreen = WalkFlowScreensType.SOUND_INSTRUCTIONS
            }

            // With a preceding screen, that screen links to START_RECORD, which then links to
            // WALK_RECORD. With none, START_RECORD becomes the first entry and links straight to
            // WALK_RECORD.
            currentMainScreen?.let {
                // let returns the Boolean from the last add, which is true for this list. The ?:
                // branch below therefore runs only when currentMainScreen is null, so START_RECORD
                // is never added twice.
                screens.add(
                    WalkFlowScreen(
                        mainScreen = it,
                        xNextScreen = WalkFlowScreensType.START_RECORD
                    )
                )
                screens.add(
                    WalkFlowScreen(
                        mainScreen = WalkFlowScreensType.START_RECORD,
                        xNextScreen = WalkFlowScreensType.WALK_RECORD
                    )
                )
            } ?: screens.add(
                WalkFlowScreen(
                    mainScreen = WalkFlowScreensType.START_RECORD,
                    xNextScreen = WalkFlowScreensType.WALK_RECORD
                )
            )

            // Every configured chain closes with this link. For example, a duration of 0 with
            // placement, tags and sound all enabled gives six links starting at
            // SELECT_WALK_DURATION, CHOOSE_PLACEMENT, CUSTOM_TAGS, SOUND_INSTRUCTIONS,
            // START_RECORD and WALK_RECORD, each pointing to the next and the last to WALK_END.
            screens.add(
                WalkFlowScreen(
                    mainScreen = WalkFlowScreensType.WALK_RECORD,
                    xNextScreen = WalkFlowScreensType.WALK_END
                )
            )
            // toList returns a new read-only list, so callers never hold the mutable list that was
            // used while building.
            screens.toList()
        } ?: defaultScreens
}
