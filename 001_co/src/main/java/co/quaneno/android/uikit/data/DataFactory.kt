/*
 * Builds the plain data models that the recording-flow screens render: selection lists, permission
 * prompts, measurement instructions with timed voice cues, error and short-recording screens,
 * get-ready, recording and analyzing states, and analysis banners. Every builder resolves its text
 * through a Context or ResourceProvider at call time and wraps the caller's lambdas into button or
 * selection callbacks. The object holds no fields, so each call returns new models. createScreens
 * ties the flow together: it picks an audio permission step, orders destinations with
 * flowDestinations, then pairs each destination with the one after it. Selection lists report row
 * indices, and the private result helpers turn those back into enum values or tag strings using
 * the same ordered lists that built the rows.
 */
package co.quaneno.android.uikit.data

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.permissions.PermissionScreenData
import co.quaneno.android.uikit.features.permissions.PermissionType
import co.quaneno.android.uikit.features.permissions.PermissionsManager
import co.quaneno.android.uikit.features.permissions.isGranted
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.CustomTagsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.HallwayDistanceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.PreAssistiveDeviceDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.PreFootwearDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SelectWalkDurationDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundInstructionsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDeniedAlwaysDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.StartRecordDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordEndDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordingDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.staticBalance.ConditionSetupDestination
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTRecordingInstruction
import co.quaneno.android.uikit.features.recordFlow.screensData.AnalysisBannerData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.NoteBannerData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData.RecordScreenStage
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionListData
import co.quaneno.android.uikit.features.recordFlow.screensData.SlideToStopButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.TimerData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.VolumeSliderData
import co.quaneno.android.uikit.features.recordFlow.screensData.isSixOrTwoMinWalk
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.navigation.MeasurementFlowScreen
import co.quaneno.android.uikit.ui.components.InstructionContent
import co.quaneno.android.uikit.ui.components.StyledSegment
import co.quaneno.android.uikit.ui.theme.errorP2
import co.quaneno.android.uikit.ui.theme.neutralP2
import co.quaneno.android.uikit.ui.theme.neutralP3
import co.quaneno.android.uikit.utils.ResourceProvider
import co.quaneno.android.uikit.utils.UIktDestination
import co.quaneno.android.uikit.utils.VolumeUtil

/**
 * The top-level instruction functions are public wrappers over the internal DataFactory builders,
 * so code outside the module can get instruction data without the internal object. Each call reads
 * its strings from the given context again.
 */
fun walkInstructions(context: Context) = DataFactory.walkInstructionsData(context)

/**
 * Sit-to-stand instructions, with a video address read from a string resource.
 */
fun stsInstructions(context: Context) = DataFactory.stsInstructionsData(context)

/**
 * Timed up-and-go instructions, which carry separate hints as well as the steps.
 */
fun tugInstructions(context: Context) = DataFactory.tugInstructionsData(context)

/**
 * Knee extension instructions, which have steps only and no media.
 */
fun romExtInstructions(context: Context) = DataFactory.romExtInstructionsData(context)

/**
 * Balance test instructions, which carry a fixed schedule of timed voice cues.
 */
fun balanceTestInstructions(context: Context) = DataFactory.balanceTestInstructionsData(context)

/**
 * Static balance instructions, with six steps and one hint.
 */
fun staticBalanceInstructions(context: Context) = DataFactory.staticBalanceInstructionsData(context)

/**
 * Unlike its neighbours, this one builds the data inline: a title and an empty instruction list.
 * startRecordData hides the view-instructions button for GENERIC_RECORDING, so this empty list is
 * never reached from that button.
 */
fun genericRecordingInstructions(context: Context) = OSTMeasurementInstructionsData(
    title = context.getString(R.string.generic_recording_title),
    instructions = emptyList()
)

/**
 * Dual-task instructions: nine text steps and no media or cues.
 */
fun dualTaskInstructions(context: Context) = DataFactory.dualTaskInstructionsData(context)

/**
 * Six-minute walk instructions, including the timed cue list from sixMinWalkRecordingCues.
 */
fun sixMinWalkInstructions(context: Context) = DataFactory.sixMinWalkInstructionsData(context)

/**
 * Two-minute walk instructions, including the shorter cue list from twoMinWalkRecordingCues.
 */
fun twoMinWalkInstructions(context: Context) = DataFactory.twoMinWalkInstructionsData(context)

/**
 * All eight values are passed through unchanged and none is checked against the others. Several
 * media sources, such as a GIF and a video, can therefore be set at once; choosing among them is
 * left to whatever renders the data.
 */
fun customInstructions(
    title: String,
    instructions: List<String> = emptyList(),
    gifUrl: String? = null,
    @RawRes gifResId: Int? = null,
    videoUrl: String? = null,
    @RawRes videoResId: Int? = null,
    imageUrl: String? = null,
    @DrawableRes imageResId: Int? = null
) = OSTMeasurementInstructionsData(
    title = title,
    instructions = instructions,
    gifUrl = gifUrl,
    gifResId = gifResId,
    videoUrl = videoUrl,
    videoResId = videoResId,
    imageUrl = imageUrl,
    imageResId = imageResId
)

/**
 * The when is used as an expression over the enum, so it must cover every entry. Adding a new
 * assistive device will not compile until it gets a drawable here. The result feeds the 40 dp icon
 * in each row built by assistiveDeviceList.
 */
@DrawableRes fun OSTAssistiveDevice.icon(): Int = when(this) {
    OSTAssistiveDevice.CANE -> R.drawable.ic_cane
    OSTAssistiveDevice.CRUTCH_DOUBLE -> R.drawable.ic_two_crutches
    OSTAssistiveDevice.CRUTCH_SINGLE -> R.drawable.ic_one_crutch
    OSTAssistiveDevice.WALKER -> R.drawable.ic_walker
    OSTAssistiveDevice.ROLLATOR -> R.drawable.ic_rollator
    OSTAssistiveDevice.NONE -> R.drawable.ic_none
}

/**
 * Stateless builder with no fields. Each method builds new data from its arguments and resources,
 * so it can be called again whenever the strings or callbacks need refreshing.
 */
object DataFactory {
    // ---------- Private -------------

    private fun customTagsList(tags: List<String>): List<SelectionItemData> {
        // Each tag string becomes one 20 sp regular-weight row in the same order. Row index i
        // therefore matches tagsValues[i], which customTagsSelection relies on when it maps
        // indices back to strings.
        return tags.map { SelectionItemData(TextData(it, 20.sp, FontWeight.W400)) }
    }

    /** All assistive devices in declaration order, with `NONE` moved to the front. */
    private fun buildAssistiveDeviceList(): List<OSTAssistiveDevice> {
        // The list is rebuilt on each call instead of stored. The list that
        // selectAssistiveDeviceSelection uses to resolve a tapped index is made by the same steps
        // as the rows shown, so index positions agree.
        val orderedList: MutableList<OSTAssistiveDevice> =
            OSTAssistiveDevice.entries.filter { it != OSTAssistiveDevice.NONE }.toMutableList()

        // add at position 0 shifts the rest one place right. If the entries were [CANE, WALKER,
        // NONE], the result would be [NONE, CANE, WALKER], so NONE is always row 0.
        orderedList.add(0, OSTAssistiveDevice.NONE)

        return orderedList
    }

    /** All footwear options in declaration order, with `NONE` moved to the front. */
    private fun buildFootwearList(): List<Footwear> {
        // Built the same way as the assistive device list. selectFootwearSelection indexes
        // straight into a fresh copy of this list, so the row order and the lookup order must stay
        // identical.
        val orderedList: MutableList<Footwear> =
            Footwear.entries.filter { it != Footwear.NONE }.toMutableList()
        // Moving NONE to index 0 keeps its declaration position from mattering: a tap on the first
        // row always resolves to Footwear.NONE.
        orderedList.add(0, Footwear.NONE)
        return orderedList
    }

    /**
     * No reordering is done here, unlike devices and footwear. Rows follow declaration order, and
     * the same list is handed to OSTLevelOfAssistance.fromIndex when a row is chosen.
     */
    private fun buildLevelOfAssistanceList(): List<OSTLevelOfAssistance> {
        return OSTLevelOfAssistance.entries
    }

    /**
     * One 80 dp row per device. Each row has the localized display name at 20 sp and the icon from
     * the icon() extension at 40 dp.
     */
    private fun assistiveDeviceList(context: Context): List<SelectionItemData> {
        return buildAssistiveDeviceList().map {
            SelectionItemData(
                TextData(context.getString(it.displayName), 20.sp, FontWeight.W400),
                icon = IconData(it.icon(), iconSize = 40.dp),
                height = 80.dp,
            )
        }
    }

    /**
     * Rows are text only, with no icon, but keep the 80 dp height so all three enum pickers share
     * the same row size.
     */
    private fun levelOfAssistanceList(context: Context): List<SelectionItemData> {
        return buildLevelOfAssistanceList().map {
            SelectionItemData(
                TextData(context.getString(it.displayName), 20.sp, FontWeight.W400),
                height = 80.dp
            )
        }
    }

    /**
     * Footwear supplies its drawable through its own icon property, not an extension like
     * OSTAssistiveDevice.icon(). Otherwise the row layout matches the assistive device rows.
     */
    private fun footwearList(context: Context): List<SelectionItemData> {
        return buildFootwearList().map {
            SelectionItemData(
                TextData(context.getString(it.displayName), 20.sp, FontWeight.W400),
                icon = IconData(it.icon, iconSize = 40.dp),
                height = 80.dp,
            )
        }
    }

    // ---------- Public -------------

    // --- Screens Data ---

    internal fun customQuestionScreenData(
        onItemSelected: (List<String>) -> Unit,
        question: OSTRecordingQuestionData
    ): UiKitScreenData {
        // A question screen with a 28 sp bold title and one row per tag value. No isMultiSelect is
        // passed, so the SelectionListData default applies. Chosen indices become strings through
        // customQuestionSelection, which, unlike customTagsSelection, does not write them back
        // onto the question object.
        return UiKitScreenData(
            title = TextData(question.title, 28.sp, FontWeight.W700),
            selectionList = SelectionListData(
                itemsData = question.tagsValues.map {
                    SelectionItemData(
                        TextData(it, 20.sp, FontWeight.W400)
                    )
                },
                onSelection = { customQuestionSelection(question, onItemSelected, it) }
            )
        )
    }

    internal fun customTagsScreenData(
        context: Context,
        tagsData: OSTRecordingQuestionData,
        onSelection: (OSTRecordingQuestionData) -> Unit
    ): UiKitScreenData {
        // The title is start-aligned, and multi-select follows the question's own flag. On
        // selection, customTagsSelection stores the chosen strings in tagsData.selectedAnswers and
        // then hands the same object to onSelection.
        return UiKitScreenData(
            icon = null,
            title = TextData(tagsData.title, 28.sp, FontWeight.W700, alignment = TextAlign.Start),
            selectionList = SelectionListData(
                itemsData = customTagsList(tagsData.tagsValues),
                isMultiSelect = tagsData.isMultiSelect,
                onSelection = { customTagsSelection(onSelection, tagsData, it) }
            ),
            primaryButton = if (tagsData.isMultiSelect) {
                // Only multi-select screens get a Continue button. A single-select screen has no
                // primary button.
                BrandButtonData(
                    TextData(context.getString(R.string.continue_camel_case), 24.sp, FontWeight.W600),
                    onClick = {

                    }
                )
            } else {
                null
            }
        )
    }

    /**
     * Assistive device picker: a start-aligned 28 sp title over the device rows, with NONE first.
     */
    internal fun selectAssistiveDevice(
        context: Context,
        onSelection: (OSTAssistiveDevice) -> Unit
    ): UiKitScreenData {
        // Tapped indices go to selectAssistiveDeviceSelection. It resolves only the first index to
        // a device, using the same ordered list that produced the rows.
        return UiKitScreenData(
            icon = null,
            title = TextData(
                context.getString(R.string.choose_your_assistive_device), 28.sp, FontWeight.W700,
                alignment = TextAlign.Start
            ),
            selectionList = SelectionListData(
                itemsData = assistiveDeviceList(context),
                onSelection = { selectAssistiveDeviceSelection(onSelection, it) }
            ),
        )
    }

    /**
     * Level-of-assistance picker. Its structure matches selectAssistiveDevice, but the rows are
     * text only.
     */
    internal fun selectLevelOfAssistance(
        context: Context,
        onSelection: (OSTLevelOfAssistance) -> Unit
    ): UiKitScreenData {
        // A tapped index resolves through OSTLevelOfAssistance.fromIndex, using the
        // declaration-order list from buildLevelOfAssistanceList.
        return UiKitScreenData(
            icon = null,
            title = TextData(
                context.getString(R.string.what_level_of_assistance_was_required),
                28.sp,
                FontWeight.W700,
                alignment = TextAlign.Start
            ),
            selectionList = SelectionListData(
                itemsData = levelOfAssistanceList(context),
                onSelection = { selectLevelOfAssistanceSelection(onSelection, it) }
            ),
        )
    }

    /**
     * Footwear picker. Its rows come from footwearList, and a selection resolves by plain list
     * indexing in selectFootwearSelection.
     */
    internal fun selectFootwear(
        context: Context, onSelection: (Footwear) -> Unit
    ): UiKitScreenData {
        // The selection lambda passes the raw index list on. Only its first element is used.
        return UiKitScreenData(
            icon = null,
            title = TextData(
                context.getString(R.string.choose_your_footwear), 28.sp, FontWeight.W700,
                alignment = TextAlign.Start
            ),
            selectionList = SelectionListData(
                itemsData = footwearList(context), onSelection = { selectFootwearSelection(onSelection, it) }
            ),
        )
    }

    // --- Permission Screens Data ---

    internal fun physicalPermissionRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ): PermissionScreenData {
        // Physical-activity permission prompt. The paragraph joins two segments: the plain prompt,
        // then the quoted Allow label in bold 18 sp neutralP3. The quoted segment begins with a
        // space so the two segments do not run together. The secondary button has a transparent
        // border, and when onSecondaryClick is null, tapping it does nothing.
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(R.drawable.ic_walk_stars),
            title = TextData(
                context.getString(R.string.in_order_to_monitor_your_measurements_access_to_your_physical_activity_is_required),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            ),
            instructions = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(
                        text = context.getString(R.string.please_allow_access_you_physical_activity_when_prompted_tap),
                    ),
                    StyledSegment(
                        text = " '${context.getString(R.string.allow)}'",
                        color = neutralP3,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                )
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(
                    context.getString(R.string.how_is_my_data_used),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W700
                ),
                borderColor = Color.Transparent,
                onClick = { onSecondaryClick?.invoke() }
            ),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.allow), 18.sp, FontWeight.W700),
                onClick = { onSelection() }
            )
        )
    }

    /**
     * Settings-redirect version of the activity permission screen, used once the system prompt can
     * no longer be shown. Unlike physicalPermissionRequest, onSecondaryClick is required here and
     * onSelection is passed directly as the primary click handler.
     */
    internal fun permissionSettingsRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: () -> Unit,
        toolBarData: ToolBarData,
        customContent: @Composable () -> Unit = {}
    ): PermissionScreenData {
        // The instructions are four bullets, each a list of styled segments rendered as one line.
        // Only the last bullet highlights its quoted Allow label in bold neutralP3. customContent
        // defaults to an empty composable and is passed through unchanged.
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(icon = R.drawable.ic_walk_stars, onClick = { }),
            title = TextData(
                text = context.getString(R.string.in_order_to_monitor_your_measurements_access_to_your_physical_activity_is_required),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Bulleted(listOf(
                listOf(
                    StyledSegment(
                        text = context.getString(R.string.go_to_your_device_settings),
                        color = neutralP2,
                        fontSize = 18.sp
                    )
                ),
                listOf(
                    StyledSegment(text = context.getString(R.string.tap), color = neutralP2, fontSize = 18.sp),
                    StyledSegment(text = context.getString(R.string.permissions), color = neutralP2, fontSize = 18.sp)
                ),
                listOf(
                    StyledSegment(text = context.getString(R.string.tap), color = neutralP2, fontSize = 18.sp),
                    StyledSegment(text = """'${context.getString(R.string.physical_activity)}'""", color = neutralP2, fontSize = 18.sp),
                ),
                listOf(
                    StyledSegment(text = context.getString(R.string.change_to), color = neutralP2, fontSize = 18.sp),
                    StyledSegment(text = """'${context.getString(R.string.allow)}'""", color = neutralP3, fontSize = 18.sp, fontWeight = FontWeight.Bold),
                )
            )),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.go_to_settings),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp,
                ),
                onClick = onSelection
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(
                    context.getString(R.string.how_is_my_data_used),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp,
                ),
                color = neutralP3,
                onClick = { onSecondaryClick() }
            ),
            customContent = customContent
        )
    }

    /**
     * Notification permission prompt whose icon, title and description all switch on the
     * permission mode. Each when is an expression over OSTPermissionMode, so a new mode will not
     * compile until all three switches handle it.
     */
    internal fun notificationPermissionRequest(
        context: Context,
        permissionMode: OSTPermissionMode,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ): PermissionScreenData {
        // Primary Continue calls onSelection. The secondary data-usage button calls
        // onSecondaryClick only when it is not null.
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = when (permissionMode) {
                // The in-app mode uses the walking icon.
                OSTPermissionMode.IN_APP -> {
                    IconData(icon = R.drawable.ic_walk_stars)
                }

                // The background mode uses the running icon.
                OSTPermissionMode.BACKGROUND -> {
                    IconData(icon = R.drawable.ic_run_stars)
                }
            },
            title = TextData(
                when (permissionMode) {
                    // The title text differs by mode; notificationSettingsRequest uses the same
                    // pair of titles.
                    OSTPermissionMode.IN_APP -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_inapp)
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_background)
                    }
                },
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(
                when (permissionMode) {
                    // Each branch yields a one-segment paragraph. The description strings here are
                    // the request texts, not the settings-redirect texts.
                    OSTPermissionMode.IN_APP -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notifications_permission_explanation_request_description_inapp),
                            )
                        )
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notifications_permission_explanation_request_description_background),
                            )
                        )
                    }
                }
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.continue_camel_case),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp
                ),
                onClick = { onSelection() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), fontWeight = FontWeight.W700, fontSize = 18.sp),
                color = neutralP3,
                onClick = { onSecondaryClick?.invoke() }
            )
        )
    }

    /**
     * Settings-redirect version of the notification screen. Icon and title match
     * notificationPermissionRequest for the same mode, while the description switches to the
     * redirect texts and the primary button reads Go to settings. It takes no handler for the
     * secondary button.
     */
    internal fun notificationSettingsRequest(
        context: Context,
        permissionMode: OSTPermissionMode,
        onSelection: () -> Unit,
        toolBarData: ToolBarData
    ): PermissionScreenData {
        // The primary button wraps onSelection in a lambda rather than passing it directly; the
        // behaviour is the same on tap.
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = when (permissionMode) {
                // The icon depends on the mode, with the same pairing as in
                // notificationPermissionRequest.
                OSTPermissionMode.IN_APP -> {
                    IconData(icon = R.drawable.ic_walk_stars)
                }

                OSTPermissionMode.BACKGROUND -> {
                    IconData(icon = R.drawable.ic_run_stars)
                }
            },
            title = TextData(
                when (permissionMode) {
                    // The title strings repeat the request screen's choice for each mode.
                    OSTPermissionMode.IN_APP -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_inapp)
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        context.getString(R.string.notifications_permission_explanation_request_title_background)
                    }
                },
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(
                when (permissionMode) {
                    // The redirect descriptions are the only text that differs from the request
                    // screen for the same mode.
                    OSTPermissionMode.IN_APP -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notification_permission_explanation_settings_redirect_description_in_app),
                            )
                        )
                    }

                    OSTPermissionMode.BACKGROUND -> {
                        listOf(
                            StyledSegment(
                                context.getString(R.string.notification_permission_explanation_settings_redirect_description_background),
                            )
                        )
                    }
                }
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.go_to_settings),
                    fontWeight = FontWeight.W700,
                    fontSize = 18.sp
                ),
                onClick = { onSelection() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), fontWeight = FontWeight.W700, fontSize = 18.sp),
                color = neutralP3,
                onClick = {  }
            )
        )
    }

    /**
     * Battery-optimization prompt with a fixed trend icon and a single-segment paragraph. Allow
     * calls onSelection, and the data-usage button calls onSecondaryClick only when it is not
     * null.
     */
    internal fun batteryOptimizationPermissionRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ): PermissionScreenData {
        return PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(icon = R.drawable.ic_trend_up_stars),
            title = TextData(
                text = context.getString(R.string.get_better_assessments_with_real_life_walks),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(listOf(
                StyledSegment(text = context.getString(R.string.please_allow_the_app_to_run_in_the_background_without_battery_restrictions),
                )
            )),
            primaryButton = BrandButtonData(
                text = TextData(context.getString(R.string.allow), fontWeight = FontWeight.W700, fontSize = 18.sp),
                onClick = { onSelection() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), fontWeight = FontWeight.W700, fontSize = 18.sp),
                color = neutralP3,
                onClick = { onSecondaryClick?.invoke() }
            )
        )
    }

    /**
     * Microphone permission prompt for the recording flow. It passes no toolBarData, so
     * PermissionScreenData's default applies. The Allow button uses 24 sp W600, larger than the 18
     * sp of the other permission screens. Skip calls onSkip directly.
     */
    internal fun soundPermissionData(
        context: Context,
        onSelection: () -> Unit,
        onSkip: () -> Unit
    ): PermissionScreenData {
        // The second instruction segment starts with a space and quotes the Allow label in W700.
        // This keeps it apart from the preceding prompt when the two segments render inline.
        return PermissionScreenData(
            icon = IconData(icon = R.drawable.ic_microphone_stars, onClick = {  }),
            title = TextData(
                text = context.getString(R.string.to_perform_this_test_grant_access_to_the_microphone),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(listOf(
                StyledSegment(
                    text = context.getString(R.string.when_prompted_select),
                    color = neutralP2,
                ),
                StyledSegment(
                    text = """ '${context.getString(R.string.allow)}'""",
                    color = neutralP2,
                    fontWeight = FontWeight.W700
                ),

            )),
            primaryButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.allow),
                    fontWeight = FontWeight.W600,
                    fontSize = 24.sp
                ),
                onClick = onSelection
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.skip), fontWeight = FontWeight.W700, fontSize = 18.sp),
                color = neutralP3,
                onClick = onSkip
            )
        )
    }

    // Builds the screen data and instruction data for the sound, start-recording and walking, dual-
    // task, sit-to-stand, timed-up-and-go, knee-extension and six- and two-minute walk flows.
    /* Sound Permission Denied Always Screen */
    internal fun soundPermissionDeniedAlwaysData(
        context: Context,
        onGoToSettings: () -> Unit,
        onSelection: () -> Unit,
    ): PermissionScreenData {
        // The callbacks map crosswise to their names: onGoToSettings drives the primary Go to
        // settings button, while onSelection is wired to the borderless Skip button. Swapping them
        // at a call site would send Skip to the system settings.
        return PermissionScreenData(
            icon = IconData(icon = R.drawable.ic_microphone_stars),
            title = TextData(
                text = context.getString(R.string.to_perform_this_test_grant_access_to_the_microphone),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            ),
            instructions = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(
                        text = context.getString(R.string.go_to_the_device_settings_and_then_toggle_on_microphone),
                        color = neutralP2,
                    ),
                ),
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(
                    text = context.getString(R.string.skip),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700,
                ),
                color = neutralP3,
                borderColor = Color.Transparent,
                onClick = onSelection,
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.go_to_settings),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700,
                ),
                onClick = onGoToSettings,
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
        // Volume reminder screen. The slider's level is a Float fixed when this data is built, and
        // onLevelChange is forwarded as is. A moved slider shows the new position only if the
        // caller rebuilds the data with the updated level.
        return UiKitScreenData(
            icon = IconData(icon = R.drawable.ic_volume_megaphone, onClick = {}),
            title = TextData(
                text = context.getString(R.string.volume_reminder_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            ),
            subtitle = TextData(
                text = context.getString(R.string.volume_reminder_body),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            ),
            volumeSlider = VolumeSliderData(
                level = level,
                onLevelChange = onLevelChange,
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600,
                ),
                onClick = onSelection,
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
        // The phone-placement note is built on every call but attached only for STATIC_BALANCE.
        // All other activities get a null noteBanner.
        val infoBox = NoteBannerData(
            icon = R.drawable.ic_static_balance_phone_placement,
            title = context.getString(R.string.static_balance_banner_title),
            body = context.getString(R.string.static_balance_banner_body),
        )
        // GENERIC_RECORDING gets no view-instructions button, matching its empty instruction list.
        // The voice-over is picked by exact language code: "he" or "iw" (both codes for Hebrew)
        // choose one recording, and "uk", "ru" and "ro" share another. Any other value, including
        // a regional tag such as "he-IL", falls back to the default recording.
        return UiKitScreenData(
            noteBanner = if (activity == OSTActivityType.STATIC_BALANCE) infoBox else null,
            mainButton = MainButtonData(
                text = TextData(
                    text = context.getString(R.string.start_record),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
                onClick = onMainButton,
            ),
            secondaryButton = if (activity != OSTActivityType.GENERIC_RECORDING) OutlineBrandButtonData(
                iconData = IconData(icon = R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    text = context.getString(R.string.view_instructions),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                ),
                onClick = onBottomButton,
            ) else null,
            playAudio = when (language) {
                "he", "iw" -> R.raw.tap_the_start_button_iw_vo
                "uk", "ru", "ro" -> R.raw.tap_the_start_button_ru_vo
                else -> R.raw.tap_the_start_button_vo
            },
        )
    }

    /* Walk Instructions Screen ------------------------------------------------------------------------------------- */
    internal fun walkInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // Walk instructions: five localized steps, plus a raw audio resource as the demo
        // voice-over. This is the only instruction set here with demoVoiceOver.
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
        // Dual-task steps are plain text, with no media, hints or timed cues.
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
        // Three steps, plus a video address read from a string resource, so the address can vary
        // by locale.
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.sit_to_stand),
            instructions = listOf(
                context.getString(R.string.sit_on_a_chair_with_both_feet_on_the_floor),
                context.getString(R.string.cross_your_arms_against_your_chest_in_an_x_shape),
                context.getString(R.string.stand_up_and_sit_down_as_many_times_as_you_can_in_30_seconds),
            ),
            videoUrl = context.getString(R.string.sts_instructions_video_url),
        )
    }

    /* Timed Up & Go Instructions Screen ---------------------------------------------------------------------------- */
    internal fun tugInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // Six steps, plus three hints kept in a separate list so they can be shown apart from the
        // numbered steps. The video address comes from a string resource.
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
            hints = listOf(
                context.getString(R.string.tug_hint_walking_aid),
                context.getString(R.string.tug_hint_normal_pace),
                context.getString(R.string.tug_hint_time_measurement),
            ),
            videoUrl = context.getString(R.string.tug_instructions_video_url),
        )
    }

    /* Knee Extension (ROM) Instructions Screen --------------------------------------------------------------------- */
    internal fun romExtInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // Five positioning steps with no media, hints or cues.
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
        // Six steps and the six-minute cue schedule. The first five steps use the same string
        // resources as the two-minute test; only the closing step differs.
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
        // Identical to the six-minute data except for the title, the final step string and the cue
        // schedule.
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
     * Each cue time is milliseconds since recording start, in ascending order. For a 6-minute
     * (360,000 ms) walk, 60,000 ms leaves 5 minutes and 180,000 ms is halfway. 345,000 ms is 5 min
     * 45 s, which leaves 15 s. timestampLabel tags each cue point with a fixed name.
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
     * Same scheme for a 2-minute (120,000 ms) walk. 60,000 ms leaves one minute, and 105,000 ms
     * leaves 15 s. The two lists share the string resources and labels for those two cues.
     */
    private fun twoMinWalkRecordingCues(): List<OSTRecordingInstruction> = listOf(
        OSTRecordingInstruction(60_000L, R.string.cue_walk_1min_to_go, timestampLabel = "1min_to_go"),
        OSTRecordingInstruction(105_000L, R.string.cue_walk_15sec_to_go, timestampLabel = "15sec_to_go"),
    )

    // Builds the screen and instruction data for the balance, walk duration, error and server issue screens.
    internal fun balanceTestInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // Five measurement items shown as the numbered instructions.
        val balanceMeasurementItems = listOf(
                context.getString(R.string.calibration_walk_30s),
                context.getString(R.string.stand_still_with_eyes_opened_30s),
                context.getString(R.string.stand_still_with_eyes_closed_30s),
                context.getString(R.string.single_leg_eyes_opened_30s),
                context.getString(R.string.single_leg_eyes_closed_30s)
        )
        // Two supervisor notes, passed as hints.
        val balanceMeasurementNotes = listOf(
                context.getString(R.string.ensure_the_patient_keeps_the_phone_securely_in_their_pocket_for_the_whole_test),
                context.getString(R.string.the_test_is_guided_by_voice_cues_verify_the_volume_is_high_enough_and_the_environment_is_quite)
        )
        // The cues are in ascending timeMs. Cues with an audioUrl fall at 1 s and then every 30 s
        // from 30,000 to 120,000, with the last at 148,000. Text-only cues fall between them at
        // 20,000, 50,000, 77,000, 110,000 and 140,000. Every cue is fixed to the en-US locale
        // whatever the device language.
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
        // Unlike the other instruction sets, the animation comes from a fixed remote GIF address
        // rather than a packaged resource or a string resource.
        return OSTMeasurementInstructionsData(
                title = context.getString(R.string.balance_test),
                instructions = balanceMeasurementItems,
                hints = balanceMeasurementNotes,
                gifUrl = "https://media.example/image/upload/balance_test_animation.gif",
                recordingInstructions = balanceRecordingInstructions
        )
    }

    /**
     * Static balance instructions: six steps and one hint, with no media or timed cues.
     */
    internal fun staticBalanceInstructionsData(context: Context): OSTMeasurementInstructionsData {
        // The step order follows the numbered string resources 1 to 6.
        val staticBalanceMeasurementItems = listOf(
                context.getString(R.string.static_balance_instruction_1),
                context.getString(R.string.static_balance_instruction_2),
                context.getString(R.string.static_balance_instruction_3),
                context.getString(R.string.static_balance_instruction_4),
                context.getString(R.string.static_balance_instruction_5),
                context.getString(R.string.static_balance_instruction_6)
        )
        // A single supervision hint.
        val staticBalanceMeasurementNotes = listOf(
                context.getString(R.string.static_balance_hint_supervision)
        )
        // No recordingInstructions are set here, unlike the balance test.
        return OSTMeasurementInstructionsData(
                title = context.getString(R.string.static_balance_test),
                instructions = staticBalanceMeasurementItems,
                hints = staticBalanceMeasurementNotes
        )
    }

    internal fun walkDurationSelectionScreenData(
        context: Context,
        activityType: OSTActivityType,
        recordingLimit: String,
        onSelection: (Int) -> Unit
    ): UiKitScreenData {
        // The screen's callback receives a row index, not a duration. firstOrNull ignores an empty
        // selection, and otherwise only the first index is passed on. Index 1 means twenty seconds
        // for static balance and three minutes for every other activity; mapping it to a duration
        // is left to the caller.
        return UiKitScreenData(
            title = TextData(
                text = context.getString(durationSelectionTitleRes(activityType)),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                alignment = TextAlign.Start
            ),
            selectionList = SelectionListData(
                itemsData = durationSelectionItems(context, activityType, recordingLimit),
                onSelection = { selectedItems -> selectedItems.firstOrNull()?.let(onSelection) }
            )
        )
    }

    /**
     * Static balance asks for a measurement duration; every other activity gets the walking
     * question.
     */
    @StringRes
    private fun durationSelectionTitleRes(activityType: OSTActivityType): Int {
        // The else branch covers every activity type other than STATIC_BALANCE.
        return when (activityType) {
            OSTActivityType.STATIC_BALANCE -> R.string.choose_the_duration_for_this_measurement
            else -> R.string.how_long_do_you_want_to_walk_today
        }
    }

    /**
     * Row order sets the index handed to walkDurationSelectionScreenData's callback, so reordering
     * these lists changes what each index means to the caller.
     */
    private fun durationSelectionItems(
        context: Context,
        activityType: OSTActivityType,
        recordingLimit: String
    ): List<SelectionItemData> {
        // Static balance has three rows (indices 0 to 2). Any other activity has four (0 to 3),
        // and the last is the long walk.
        return when (activityType) {
            // The three second-based options map through the same row helper with 24 sp regular
            // text.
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
     * Every duration row shares the 80 dp height. The description is null except on the long-walk
     * row, which shows recordingLimit formatted into its text.
     */
    private fun durationSelectionItem(
        text: TextData,
        description: TextData? = null
    ): SelectionItemData {
        // Passing a null description yields a single-line row.
        return SelectionItemData(
            text = text,
            description = description,
            height = 80.dp
        )
    }

    /**
     * Timeout screen: icon, title, 20 sp subtitle and a Continue button calling onSelection. It
     * has no secondary button.
     */
    internal fun timeoutErrorScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        // offlineErrorScreenData reuses the same timeout drawable, untinted.
        return UiKitScreenData(
            icon = IconData(
                icon = R.drawable.ic_timeout
            ),
            title = TextData(
                text = context.getString(R.string.timeout_screen_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            subtitle = TextData(
                text = context.getString(R.string.timeout_screen_description),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = onSelection
            )
        )
    }

    /**
     * Same layout and icon as the timeout screen; only the title and description strings differ.
     */
    internal fun offlineErrorScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        // The icon carries no tint, unlike the red connectivity and server icons.
        return UiKitScreenData(
            icon = IconData(
                icon = R.drawable.ic_timeout
            ),
            title = TextData(
                text = context.getString(R.string.offline_screen_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            subtitle = TextData(
                text = context.getString(R.string.offline_screen_description),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = onSelection
            )
        )
    }

    /**
     * Notice screen with icon, title and Continue only. There is no subtitle.
     */
    internal fun noSummaryScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        // The positive-style icon has no tint.
        return UiKitScreenData(
            icon = IconData(
                icon = R.drawable.ic_like_stars
            ),
            title = TextData(
                text = context.getString(R.string.no_summary_notice_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.continue_camel_case),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = onSelection
            )
        )
    }

    /**
     * Connectivity error. The icon is tinted errorP2, and the single Reload button calls
     * onSelection.
     */
    internal fun errorConnectivityScreenData(
        context: Context,
        onSelection: () -> Unit
    ): UiKitScreenData {
        // Only the primary button is set, so the user's only way forward is Reload.
        return UiKitScreenData(
            icon = IconData(
                icon = R.drawable.ic_connectivity_red_stars,
                tintColor = errorP2
            ),
            title = TextData(
                text = context.getString(R.string.a_connection_issue),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            subtitle = TextData(
                text = context.getString(R.string.it_seems_you_have_internet_connection_issues_check_your_internet_connection_and_press_reload_the_measurement_will_be_uploaded_and_analyzed_once_we_get_internet_connection),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.Reload),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = onSelection
            )
        )
    }

    /**
     * Server error. Try again calls onSelection. The secondary view-instructions button exists
     * only when onSecondaryAction is not null; a null handler removes the button. The error
     * screens further down instead always show it and make a null handler a no-op.
     */
    internal fun serverIssueScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)?
    ): UiKitScreenData {
        // The icon is tinted errorP2, like the connectivity screen.
        return UiKitScreenData(
            icon = IconData(
                icon = R.drawable.ic_server_red_stars,
                tintColor = errorP2
            ),
            title = TextData(
                text = context.getString(R.string.oops),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            subtitle = TextData(
                text = context.getString(R.string.there_was_a_problem_connecting_to_the_server_please_try_again_later),
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = context.getString(R.string.try_again),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = onSelection
            ),
            secondaryButton = onSecondaryAction?.let {
                // Built inside let, so the handler is known to be non-null and is passed directly
                // as onClick.
                OutlineBrandButtonData(
                    iconData = IconData(
                        icon = R.drawable.ic_info_circle,
                        onClick = { }
                    ),
                    text = TextData(
                        text = context.getString(R.string.view_instructions),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W600
                    ),
                    color = neutralP3,
                    onClick = onSecondaryAction
                )
            }
        )
    }

    /* ============================= Error ================================== */

    internal fun errorCurvyScreenData(
        context: Context,
        onMainAction: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // Too-many-turns error. Try again calls onMainAction. The view-instructions button is
        // always shown and does nothing when onSecondaryAction is null.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_routes_red_stars, errorP2),
            title = TextData(context.getString(R.string.your_walk_had_too_many_turns), 28.sp, FontWeight.Bold),
            subtitle = TextData(context.getString(R.string.for_a_successful_analysis_you_need_to_walk_in_a_straight_line), 20.sp, FontWeight.Normal),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = { onMainAction() }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                iconData = IconData(
                    icon = R.drawable.ic_info_circle,
                ),
                borderColor = neutralP3,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * General insufficient-data error, laid out like errorCurvyScreenData with a warning icon. The
     * secondary button is always present, and with a null onSecondaryAction a tap does nothing.
     */
    internal fun generalErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // The secondary button sets borderColor to neutralP3 instead of a text colour.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_need_additional_data_in_order_to_offer_you_meaningful_insights_this_again), 28.sp, FontWeight.Bold),
            subtitle = TextData(context.getString(R.string.please_make_sure_is_placed_snugly_against_your_thigh_and_follow_the_measurement_instructions), 20.sp, FontWeight.Normal),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                iconData = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * Step-capture error for walks without repetitive movement. It shares the title with
     * walkPositionErrorScreenData; only the description string tells the two apart.
     */
    internal fun walkNonRepetitiveMovementScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // It uses the red walk icon tinted errorP2, as the walk position error does.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_walk_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp, FontWeight.Bold),
            subtitle = TextData(context.getString(R.string.walk_repetetive_movement_error_description), 20.sp, FontWeight.Normal),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                iconData = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * Walk position error: same icon, title and buttons as the non-repetitive-movement screen,
     * with the position description.
     */
    internal fun walkPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // Try again calls onSelection; view instructions calls onSecondaryAction when it is not
        // null.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_walk_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp, FontWeight.Bold),
            subtitle = TextData(context.getString(R.string.walk_position_error_description), 20.sp, FontWeight.Normal),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                iconData = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * Timed up-and-go position error. It reuses the step-capture title with the warning icon and
     * the TUG-specific description.
     */
    internal fun tugPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // The layout matches the walk position error apart from the icon and the description.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp, FontWeight.Bold),
            subtitle = TextData(context.getString(R.string.tug_position_error_description), 20.sp, FontWeight.Normal),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                iconData = IconData(
                    icon = R.drawable.ic_info_circle,
                    onClick = {

                    }
                ),
                borderColor = neutralP3,
                onClick = {
                    onSecondaryAction?.invoke()
                }
            )
        )
    }

    /**
     * Sit-to-stand position error. Try again always calls onSelection; the secondary button
     * depends on which optional handlers are passed.
     */
    internal fun stsWrongPositionScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
        onEnterResultsManually: (() -> Unit)? = null,
    ): UiKitScreenData {
        // Title and subtitle speak of missing repetitions rather than steps.
        return UiKitScreenData(
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            title = TextData(context.getString(R.string.we_didnt_detect_any_repetitions), 28.sp, FontWeight.Bold),
            subtitle = TextData(context.getString(R.string.sts_position_error_description), 20.sp, FontWeight.Normal),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = {
                    onSelection()
                }
            ),
            // Manual entry replaces the instructions button when a handler is given
            secondaryButton = if (onEnterResultsManually != null) {
                // The manual-entry handler is known to be non-null in this branch, so it is passed
                // directly, with the edit icon and the enter-results label.
                OutlineBrandButtonData(
                    text = TextData(context.getString(R.string.sts_enter_results_manually), 24.sp, FontWeight.W600),
                    iconData = IconData(
                        icon = R.drawable.ic_edit,
                        onClick = {

                        }
                    ),
                    borderColor = neutralP3,
                    onClick = onEnterResultsManually,
                )
            } else {
                // Fallback view-instructions button. With onSecondaryAction also null it still
                // shows, but a tap does nothing.
                OutlineBrandButtonData(
                    text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.W600),
                    iconData = IconData(
                        icon = R.drawable.ic_info_circle,
                        onClick = {

                        }
                    ),
                    borderColor = neutralP3,
                    onClick = {
                        onSecondaryAction?.invoke()
                    }
                )
            }
        )
    }

    // Builds the screen data for the error and short-recording screens.
    internal fun romPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        // Built from named locals and then assembled. The parts are the same as in the other
        // position errors, with a red motion icon and the knee-extension description.
        val topData = IconData(
            icon = R.drawable.ic_motion_red_stars,
            tintColor = errorP2
        )
        // The title is shared with walkStaticErrorScreenData and the other static-movement
        // screens.
        val header = TextData(context.getString(R.string.we_didn_t_detect_any_movement), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.rom_error_position_description), 20.sp, FontWeight.Normal)
        // SemiBold is the same weight as the W600 used elsewhere.
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // The trailing {} fills IconData's last parameter, a function, with an empty lambda.
        val secondaryButton = OutlineBrandButtonData(
            iconData = IconData(R.drawable.ic_info_circle) {},
            text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            onClick = { onSecondaryAction?.invoke() }
        )
        // All five slots are filled, so this screen always shows both buttons.
        return UiKitScreenData(
            icon = topData,
            title = header,
            subtitle = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * Walk too-short screen. It has the red clock icon and the too-short title shared by every
     * short-recording screen below; the walk-specific description sets it apart.
     */
    internal fun walkShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            icon = R.drawable.ic_clock_red_stars,
            tintColor = errorP2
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
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            icon = topData,
            title = header,
            subtitle = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * Generic recording too-short screen. Only Try again is set, so it has no secondary button.
     */
    internal fun genericRecordingShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            icon = R.drawable.ic_clock_red_stars,
            tintColor = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.generic_recording_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // With secondaryButton left unset, the UiKitScreenData default applies.
        return UiKitScreenData(
            icon = topData,
            title = header,
            subtitle = body,
            primaryButton = primaryButton
        )
    }

    /**
     * Static balance too-short screen. The secondary button reads Finish and has no icon, unlike
     * the view-instructions buttons on the sibling screens.
     */
    internal fun staticBalanceShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            icon = R.drawable.ic_clock_red_stars,
            tintColor = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.static_balance_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // Finish calls onSecondaryAction when it is not null; otherwise a tap does nothing.
        val secondaryButton = OutlineBrandButtonData(
            text = TextData(context.getString(R.string.finish), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            icon = topData,
            title = header,
            subtitle = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * Timed up-and-go too-short screen, with the TUG description and the usual view-instructions
     * secondary button.
     */
    internal fun tugShortScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            icon = R.drawable.ic_clock_red_stars,
            tintColor = errorP2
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
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            icon = topData,
            title = header,
            subtitle = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * Sit-to-stand too-short screen. It follows the same secondary-button rule as
     * stsWrongPositionScreenData: manual entry when that handler is given, view instructions
     * otherwise.
     */
    internal fun stsShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
        onEnterResultsManually: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            icon = R.drawable.ic_clock_red_stars,
            tintColor = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.sts_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        // Manual entry replaces the instructions button when a handler is given.
        val secondaryButton = if (onEnterResultsManually != null) {
            // The non-null manual handler is passed directly, with the edit icon.
            OutlineBrandButtonData(
                iconData = IconData(R.drawable.ic_edit) {},
                text = TextData(context.getString(R.string.sts_enter_results_manually), 24.sp, FontWeight.SemiBold),
                borderColor = neutralP3,
                onClick = onEnterResultsManually
            )
        } else {
            // Fallback used when no manual-entry handler is given.
            OutlineBrandButtonData(
                iconData = IconData(R.drawable.ic_info_circle) {},
                text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
                borderColor = neutralP3,
                onClick = { onSecondaryAction?.invoke() }
            )
        }
        // Both buttons are always present; only the secondary button's label, icon and action
        // vary.
        return UiKitScreenData(
            icon = topData,
            title = header,
            subtitle = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    /**
     * Knee extension too-short screen. It reuses the generic recording's too-short description but
     * keeps the view-instructions button that the generic screen lacks.
     */
    internal fun romShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData {
        val topData = IconData(
            icon = R.drawable.ic_clock_red_stars,
            tintColor = errorP2
        )
        val header = TextData(context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp, FontWeight.Bold)
        val body = TextData(context.getString(R.string.generic_recording_too_short_error_description), 20.sp, FontWeight.Normal)
        val primaryButton = BrandButtonData(
            text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.SemiBold),
            onClick = { onSelection() }
        )
        val secondaryButton = OutlineBrandButtonData(
            iconData = IconData(R.drawable.ic_info_circle) {},
            text = TextData(context.getString(R.string.view_instructions), 24.sp, FontWeight.SemiBold),
            borderColor = neutralP3,
            onClick = { onSecondaryAction?.invoke() }
        )
        return UiKitScreenData(
            icon = topData,
            title = header,
            subtitle = body,
            primaryButton = primaryButton,
            secondaryButton = secondaryButton
        )
    }

    // Builds the screen data for the static error screens, the get-ready and recording screens, and
    // the analysis and info bottom sheets.
    // Static error data
    internal fun walkStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            icon =
                IconData(
                    icon = R.drawable.ic_motion_red_stars,
                    tintColor = errorP2,
                ),
            title =
                TextData(
                    text = context.getString(R.string.we_didn_t_detect_any_movement),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            subtitle =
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
                    onClick = { onSelection() },
                ),
            secondaryButton =
                OutlineBrandButtonData(
                    iconData =
                        IconData(
                            icon = R.drawable.ic_info_circle,
                            onClick = { },
                        ),
                    text =
                        TextData(
                            text = context.getString(R.string.view_instructions),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    color = neutralP3,
                    onClick = { onSecondaryAction?.invoke() },
                ),
        )

    /**
     * Timed up-and-go static error, with the red TUG icon. Like the walk version, the secondary
     * button sets color to neutralP3 rather than borderColor.
     */
    internal fun tugStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            icon =
                IconData(
                    icon = R.drawable.ic_tug_red_stars,
                    tintColor = errorP2,
                ),
            title =
                TextData(
                    text = context.getString(R.string.we_didn_t_detect_any_movement),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            subtitle =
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
                    onClick = { onSelection() },
                ),
            secondaryButton =
                OutlineBrandButtonData(
                    iconData =
                        IconData(
                            icon = R.drawable.ic_info_circle,
                            onClick = { },
                        ),
                    text =
                        TextData(
                            text = context.getString(R.string.view_instructions),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    color = neutralP3,
                    onClick = { onSecondaryAction?.invoke() },
                ),
        )

    internal fun stsStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
        onEnterResultsManually: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            icon =
                IconData(
                    icon = R.drawable.ic_sts_red_stars,
                    tintColor = errorP2,
                ),
            title =
                TextData(
                    text = context.getString(R.string.we_didnt_detect_any_repetitions),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            subtitle =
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
                    onClick = { onSelection() },
                ),
            secondaryButton =
                if (onEnterResultsManually != null) {
                    // Chosen when a manual-entry handler is given. That handler replaces the
                    // view-instructions action entirely, so onSecondaryAction is never called in
                    // this case.
                    OutlineBrandButtonData(
                        iconData =
                            IconData(
                                icon = R.drawable.ic_edit,
                                onClick = { },
                            ),
                        text =
                            TextData(
                                text = context.getString(R.string.sts_enter_results_manually),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W600,
                            ),
                        color = neutralP3,
                        onClick = onEnterResultsManually,
                    )
                } else {
                    // Without manual entry the usual view-instructions button shows; a null
                    // onSecondaryAction makes it a no-op.
                    OutlineBrandButtonData(
                        iconData =
                            IconData(
                                icon = R.drawable.ic_info_circle,
                                onClick = { },
                            ),
                        text =
                            TextData(
                                text = context.getString(R.string.view_instructions),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W600,
                            ),
                        color = neutralP3,
                        onClick = { onSecondaryAction?.invoke() },
                    )
                },
        )

    /**
     * Knee extension static error, with the red knee icon and the shared no-movement title.
     */
    internal fun romStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null,
    ): UiKitScreenData =
        UiKitScreenData(
            icon =
                IconData(
                    icon = R.drawable.ic_knee_red_stars,
                    tintColor = errorP2,
                ),
            title =
                TextData(
                    text = context.getString(R.string.we_didn_t_detect_any_movement),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                ),
            subtitle =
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
                    onClick = { onSelection() },
                ),
            secondaryButton =
                OutlineBrandButtonData(
                    iconData =
                        IconData(
                            icon = R.drawable.ic_info_circle,
                            onClick = { },
                        ),
                    text =
                        TextData(
                            text = context.getString(R.string.view_instructions),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    color = neutralP3,
                    onClick = { onSecondaryAction?.invoke() },
                ),
        )

    /**
     * Get-ready stage. timerValue arrives preformatted and is drawn at 115 sp with countdown true.
     * The outline Start now button with a white play icon calls startRecording, so the user can
     * skip the countdown.
     */
    internal fun getReadyScreenData(
        resourceProvider: ResourceProvider,
        instructions: String,
        timerValue: String,
        startRecording: () -> Unit,
    ): RecordingScreenData =
        RecordingScreenData(
            recordScreenStage = RecordScreenStage.GET_READY,
            headerText =
                TextData(
                    text = resourceProvider.getString(R.string.get_ready),
                    fontSize = 60.sp,
                    fontWeight = FontWeight.W600,
                ),
            instructions =
                TextData(
                    text = instructions,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.W600,
                ),
            timerData =
                TimerData(
                    text =
                        TextData(
                            text = timerValue,
                            fontSize = 115.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    countdown = true,
                ),
            primaryButton =
                OutlineBrandButtonData(
                    iconData =
                        IconData(
                            icon = R.drawable.ic_play_button,
                            tintColor = Color.White,
                        ),
                    text =
                        TextData(
                            text = resourceProvider.getString(R.string.start_now),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.W600,
                        ),
                    onClick = startRecording,
                ),
        )

    /**
     * Dual-task get-ready stage: header and instruction text only, with no timer or start button.
     */
    internal fun getReadyDualTaskScreenData(
        resourceProvider: ResourceProvider,
        instructions: String,
    ) = RecordingScreenData(
        recordScreenStage = RecordScreenStage.GET_READY,
        headerText =
            TextData(
                text = resourceProvider.getString(R.string.get_ready),
                fontSize = 60.sp,
                fontWeight = FontWeight.W600,
            ),
        instructions =
            TextData(
                text = instructions,
                fontSize = 28.sp,
                fontWeight = FontWeight.W600,
            ),
    )

    /**
     * Recording stage. The timer counts up (countdown false) from the given preformatted value,
     * and slide-to-stop calls slideToStopAction. No primary button is set.
     */
    internal fun recordingScreenData(
        resourceProvider: ResourceProvider,
        timerValue: String,
        slideToStopAction: () -> Unit,
    ) = RecordingScreenData(
        recordScreenStage = RecordScreenStage.RECORDING,
        headerText =
            TextData(
                text = resourceProvider.getString(R.string.go),
                fontSize = 60.sp,
                fontWeight = FontWeight.W600,
            ),
        instructions =
            TextData(
                text = resourceProvider.getString(R.string.recording_in_progress),
                fontSize = 28.sp,
                fontWeight = FontWeight.W600,
            ),
        timerData =
            TimerData(
                text =
                    TextData(
                        text = timerValue,
                        fontSize = 115.sp,
                        fontWeight = FontWeight.W600,
                    ),
                countdown = false,
            ),
        slideToStopData =
            SlideToStopButtonData(
                text =
                    TextData(
                        text = resourceProvider.getString(R.string.slide_to_stop),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                action = slideToStopAction,
            ),
    )

    /**
     * Analyzing stage. isUploading swaps both the header and the instruction string to the upload
     * texts; false, the default, shows the analyzing texts.
     */
    internal fun analyseScreenData(
        resourceProvider: ResourceProvider,
        isUploading: Boolean = false,
    ) =
        RecordingScreenData(
            recordScreenStage = RecordScreenStage.ANALYZING,
            headerText =
                TextData(
                    text =
                        resourceProvider.getString(
                            if (isUploading) R.string.generic_recording_uploading else R.string.analyzing,
                        ),
                    fontSize = 60.sp,
                    fontWeight = FontWeight.W600,
                ),
            instructions =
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
     * Bottom sheet content for a partial analysis: a 24 sp bold title over an 18 sp body.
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
     * The minimal-analysis sheet has the same structure with its own strings.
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

    /**
     * Banner for a partial analysis. It embeds a freshly built partial info sheet. Learn more
     * calls onLearnMore when it is not null; otherwise a tap does nothing.
     */
    internal fun partialAnalysisBannerData(
        resourceProvider: ResourceProvider,
        onLearnMore: (() -> Unit)? = null,
    ) = AnalysisBannerData(
        title = TextData(
            text = resourceProvider.getString(R.string.partial_analysis_banner_title),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        ),
        message = TextData(
            text = resourceProvider.getString(R.string.partial_analysis_banner_subtitle),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
        infoSheetData =
            partialAnalysisInfoSheetData(resourceProvider),
        actionButtonData =
            OutlineBrandButtonData(
                text = TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_learn_more),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                onClick = {
                    onLearnMore?.invoke()
                },
            ),
    )

    /**
     * The minimal-analysis banner embeds the minimal info sheet but reuses the partial banner's
     * Learn more label string.
     */
    internal fun minimalAnalysisBannerData(
        resourceProvider: ResourceProvider,
        onLearnMore: (() -> Unit)? = null,
    ) = AnalysisBannerData(
        title = TextData(
            text = resourceProvider.getString(R.string.minimal_analysis_banner_title),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        ),
        message = TextData(
            text = resourceProvider.getString(R.string.minimal_analysis_banner_subtitle),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
        infoSheetData =
            minimalAnalysisInfoSheetData(resourceProvider),
        actionButtonData =
            OutlineBrandButtonData(
                text = TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_learn_more),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                onClick = {
                    onLearnMore?.invoke()
                },
            ),
    )

    /**
     * Message-only banner, with no title, info sheet or action button.
     */
    internal fun noScoreSystemErrorBannerData(
        resourceProvider: ResourceProvider,
    ) = AnalysisBannerData(
        message = TextData(
            text = resourceProvider.getString(R.string.no_score_system_error_text),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
    )

    /**
     * Same message-only shape as the system error banner, showing the server error text.
     */
    internal fun noScoreConnectionErrorBannerData(
        resourceProvider: ResourceProvider,
    ) = AnalysisBannerData(
        message = TextData(
            text = resourceProvider.getString(R.string.no_score_server_error_text),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        ),
    )

    /**
     * Creates the list of [MeasurementFlowScreen]s for the recording flow.
     *
     * Each screen pairs a [UIktDestination] with the destination that follows it
     * in the flow.
     *
     * @param configuration The recording configuration.
     **/
    internal fun createScreens(
        configuration: OSTRecordingConfiguration,
        activity: Activity,
        permissionManager: PermissionsManager,
    ): List<MeasurementFlowScreen> {
        // Null unless the activity is dual-task subtraction and the microphone permission is not
        // yet granted.
        val audioPermDestination = audioPermissionDestination(configuration, activity, permissionManager)
        // && stops early, so VolumeUtil is consulted only when voice-over is enabled in the
        // configuration.
        val showSound = configuration.playVoiceOver &&
            VolumeUtil.shouldShowSoundInstructions(activity.applicationContext)
        // zipWithNext pairs each destination with the next one. n destinations give n - 1 screens,
        // and the final RecordEndDestination appears only as a target. For example, [A, B, C]
        // yields (A to B) and (B to C).
        return flowDestinations(configuration, audioPermDestination, showSound).zipWithNext {
            from, to ->
            MeasurementFlowScreen(from, to)
        }
    }

    /**
     * Returns [SoundPermissionDestination], [SoundPermissionDeniedAlwaysDestination], or null
     * depending on the permission state for [android.Manifest.permission.RECORD_AUDIO].
     */
    private fun audioPermissionDestination(
        configuration: OSTRecordingConfiguration,
        activity: Activity,
        permissionManager: PermissionsManager,
    ): UIktDestination? {
        // Only the dual-task subtraction activity needs the microphone; every other type skips the
        // permission step.
        if (configuration.activityType != OSTActivityType.DUAL_TASK_WALK_SUBTRACT) return null
        // A permission that is already granted needs no screen.
        if (PermissionType.RECORD_AUDIO.isGranted(activity)) return null
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial. The check for a previous request separates the two, so a first-time
        // user gets the normal prompt rather than the settings screen.
        val isDeniedAlways = !activity.shouldShowRequestPermissionRationale(
            Manifest.permission.RECORD_AUDIO,
        ) && permissionManager.hasRequestedPermissionBefore(Manifest.permission.RECORD_AUDIO)
        // A permanent denial leads to the settings-redirect screen; any other denied state leads
        // to the in-app request.
        return if (isDeniedAlways) SoundPermissionDeniedAlwaysDestination
        else SoundPermissionDestination
    }

    /**
     * Returns the ordered list of navigation destinations for the recording flow.
     *
     * @param audioPermissionDestination Optional [SoundPermissionDestination] or
     *   [SoundPermissionDeniedAlwaysDestination] inserted after optional questions
     *   and before [SoundInstructionsDestination].
     * @param showSoundInstructions When true, adds [SoundInstructionsDestination]
     *   before [StartRecordDestination].
     */
    internal fun flowDestinations(
        configuration: OSTRecordingConfiguration,
        audioPermissionDestination: UIktDestination? = null,
        showSoundInstructions: Boolean = false,
    ): List<UIktDestination> {
        // Order matters, because createScreens links each entry to the next. Example: a non-static
        // walk with duration null, footwear selection on, no questions, no audio step and no sound
        // instructions gives [SelectWalkDuration, PreFootwear, StartRecord, Recording, RecordEnd].
        val destinations = mutableListOf<UIktDestination>()
        // Static balance is handled apart because it always asks for a duration, whatever the
        // configured value.
        val isStaticBalance = configuration.activityType == OSTActivityType.STATIC_BALANCE

        // Static balance begins with condition setup and then duration selection.
        if (isStaticBalance) {
            destinations.add(ConditionSetupDestination)
            destinations.add(SelectWalkDurationDestination)
        }
        // Six- and two-minute walks add the hallway distance step, placed before any duration
        // step.
        if (configuration.activityType.isSixOrTwoMinWalk) {
            destinations.add(HallwayDistanceDestination)
        }
        // Non-static activities ask for a duration only when none is configured. Both null and 0
        // count as missing, so a configured value of 360 skips the step.
        if (!isStaticBalance) {
            if (configuration.duration == null || configuration.duration == 0) {
                destinations.add(SelectWalkDurationDestination)
            }
        }
        // The assistive device step comes before footwear when both flags are set.
        if (configuration.showPreRecordingAssistiveDeviceSelection) {
            destinations.add(PreAssistiveDeviceDestination)
        }
        // The footwear step follows the assistive device step.
        if (configuration.showPreRecordingFootwearSelection) {
            destinations.add(PreFootwearDestination)
        }
        // ?.isNotEmpty() == true treats a null question list like an empty one, so the step is
        // added only when at least one question exists.
        if (configuration.preRecordingQuestions?.isNotEmpty() == true) {
            destinations.add(CustomTagsDestination)
        }

        // Single audio permission destination, placed before the sound instructions.
        audioPermissionDestination?.let { destinations.add(it) }

        // Sound instructions come after the audio permission step, so the volume reminder is shown
        // only once the permission question is settled.
        if (showSoundInstructions) {
            destinations.add(SoundInstructionsDestination)
        }

        // Recording preview + start
        destinations.add(StartRecordDestination)
        // Every flow ends with the same three destinations in this fixed order.
        destinations.add(RecordingDestination)
        destinations.add(RecordEndDestination)

        // The list is never empty; at minimum it holds the three closing destinations.
        return destinations
    }


    // region Results
    private fun walkDurationSelectionResult(onSelection: (Int) -> Unit, it: List<Int>) {
        onSelection(it.first())
    }

    private fun selectFootwearSelection(onSelection: (Footwear) -> Unit, it: List<Int>) {
        // Only the first index is used. first() throws on an empty list, and list indexing throws
        // for an index past the end. The list is rebuilt in the same order as footwearList, so row
        // i resolves to element i.
        onSelection(buildFootwearList()[it.first()])
    }

    private fun selectLevelOfAssistanceSelection(onSelection: (OSTLevelOfAssistance) -> Unit, it: List<Int>) {
        // The first index and the declaration-order list are handed to fromIndex. An empty index
        // list throws at first() before fromIndex is reached.
        onSelection(
            OSTLevelOfAssistance.fromIndex(
                it.first(),
                buildLevelOfAssistanceList(),
            ),
        )
    }

    private fun selectAssistiveDeviceSelection(onSelection: (OSTAssistiveDevice) -> Unit, it: List<Int>) {
        // The first index is resolved against a fresh NONE-first list, the same order
        // assistiveDeviceList showed. Any other ordering would select the wrong device.
        onSelection(
            OSTAssistiveDevice.fromIndex(
                it.first(),
                buildAssistiveDeviceList(),
            ),
        )
    }

    private fun customTagsSelection(onSelection: (OSTRecordingQuestionData) -> Unit, tagsData: OSTRecordingQuestionData, list: List<Int>) {
        // filterIndexed keeps tag order, not tap order, and ignores duplicate or out-of-range
        // indices. For tags [a, b, c] and indices [2, 0] the stored answers are [a, c]. The result
        // overwrites any earlier answers on this object.
        tagsData.selectedAnswers = tagsData.tagsValues.filterIndexed { index, _ ->
            list.contains(index)
        }
        // The same object, now holding the answers, is handed back to the caller.
        onSelection(tagsData)
    }

    private fun customQuestionSelection(tagsData: OSTRecordingQuestionData, onSelection: (List<String>) -> Unit, list: List<Int>) {
        // Same index-to-string mapping as customTagsSelection, but the result is only returned
        // through the callback and the question object stays unchanged.
        val selected = tagsData.tagsValues.filterIndexed { index, _ ->
            list.contains(index)
        }
        onSelection(selected)
    }
    // endregion
}
