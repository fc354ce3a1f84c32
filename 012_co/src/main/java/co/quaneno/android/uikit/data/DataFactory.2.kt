/*
 * Builds the ready-made data objects that the record flow's screens display: selection lists,
 * permission explanations, test instructions, error screens, recording-stage screens and analysis
 * banners. Builders that show localized text resolve it at once through a Context or
 * ResourceProvider and wrap it in TextData with fixed sizes and weights. The returned objects
 * therefore hold final strings, not resource ids, and must be rebuilt to pick up a locale change.
 * No action is handled here: each builder closes over the callbacks it is given and wires them
 * into button or selection data, turning list positions back into domain values where needed.
 * createScreens alone decides the order of the flow, turning an OSTRecordingConfiguration and the
 * current microphone permission state into source/target screen pairs. The object keeps no state;
 * the only write it performs is customTagsScreenData setting selectedAnswers on the question
 * object it receives.
 */
package co.quaneno.android.uikit.data

import android.Manifest
import android.app.Activity
import android.content.Context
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
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SelectWalkDurationDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundInstructionsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDeniedAlwaysDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.SoundPermissionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord.StartRecordDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordEndDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.RecordingDestination
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTMeasurementInstructionsData
import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTRecordingInstruction
import co.quaneno.android.uikit.features.recordFlow.screensData.AnalysisBannerData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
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
 * Stateless singleton; every member is a pure builder except for the selectedAnswers write in
 * customTagsScreenData and the permission and volume queries in createScreens, so calling any
 * builder twice gives equivalent data.
 */
object DataFactory {
    /**
     * Turns raw tag strings into plain selection rows at 20 sp, regular weight, leaving height and
     * icon to SelectionItemData's defaults. Row i always shows tags[i], and the index-based
     * selection callbacks below rely on that to map a tapped position back to the same string. An
     * empty tag list gives an empty row list.
     */
    private fun customTagsList(tags: List<String>) =
        tags.map { SelectionItemData(TextData(it, 20.sp, FontWeight.W400)) }

    /**
     * Produces the assistive-device order used both for display and for resolving a tapped
     * position: every entry except NONE in declaration order, then NONE last. For a declaration
     * order of NONE, X, Y the result is X, Y, NONE. assistiveDeviceList and the
     * selectAssistiveDevice callback both call this, so they see the same ordering; building
     * either one straight from OSTAssistiveDevice.entries would misalign positions whenever NONE
     * is not already declared last.
     */
    private fun buildAssistiveDeviceList(): List<OSTAssistiveDevice> {
        // filter returns a read-only List, so it is copied into a mutable one before NONE can be
        // appended; filtering NONE out first also guarantees it appears exactly once in the final
        // list.
        val list = OSTAssistiveDevice.entries.filter { it != OSTAssistiveDevice.NONE }.toMutableList()
        list.add(OSTAssistiveDevice.NONE)
        return list
    }

    /**
     * Level-of-assistance choices keep plain declaration order. Keeping this in one function lets
     * the displayed rows and the index lookup in selectLevelOfAssistance share a single source of
     * ordering.
     */
    private fun buildLevelOfAssistanceList() =
        OSTLevelOfAssistance.entries

    /**
     * Maps each device to an 80 dp row with its localized name, resolved from a string resource
     * id, and a 40 dp icon. Row i matches element i of buildAssistiveDeviceList, and the selection
     * callback depends on that correspondence.
     */
    private fun assistiveDeviceList(context: Context) =
        buildAssistiveDeviceList().map {
            SelectionItemData(
                text = TextData(context.getString(it.displayName), 20.sp, FontWeight.W400),
                height = 80.dp,
                icon = IconData(it.icon(), size = 40.dp)
            )
        }

    /**
     * Level rows are 80 dp tall with no icon. The label comes from displayName(context), a
     * function on the enum, unlike the resource-id displayName used by devices and footwear.
     */
    private fun levelOfAssistanceList(context: Context) =
        buildLevelOfAssistanceList().map {
            SelectionItemData(
                text = TextData(it.displayName(context), 20.sp, FontWeight.W400),
                height = 80.dp,
            )
        }

    /**
     * Footwear rows follow Footwear.entries declaration order, each with its localized name and a
     * 40 dp icon taken from the icon property. The position a user taps is therefore a position in
     * that declaration order.
     */
    private fun footwearList(context: Context) =
        Footwear.entries.map {
            SelectionItemData(
                text = TextData(context.getString(it.displayName), 20.sp, FontWeight.W400),
                height = 80.dp,
                icon = IconData(it.icon, size = 40.dp)
            )
        }

    /**
     * Builds a question screen from a pre-recording question and reports the answer as tag strings
     * rather than positions. The callback keeps each tagsValues entry whose position is among the
     * received indexes, so the result follows the tag list's order, not tap order, and indexes
     * outside the list are ignored. With tags [Cane, Brace, None] and indexes {2, 0}, the caller
     * receives [Cane, None]. Unlike customTagsScreenData, it leaves isMultiSelect at
     * SelectionListData's default, adds no button and does not write selectedAnswers.
     */
    internal fun customQuestionScreenData(
        onItemSelected: (List<String>) -> Unit,
        question: OSTRecordingQuestionData
    ) = UiKitScreenData(
        title = TextData(
            question.title, 28.sp, FontWeight.W700,
        ),
        selectionList = SelectionListData(
            items = customTagsList(question.tagsValues),
            onItemSelected = { indexes ->
                onItemSelected(question.tagsValues.filterIndexed { index, _ ->
                    indexes.contains(
                        index
                    )
                })
            }
        )
    )

    /**
     * Variant that stores the answer on the question itself. Each selection overwrites
     * tagsData.selectedAnswers with the tag strings at the chosen positions, in list order, and
     * then passes that same instance to onSelection, so the caller and any other holder of
     * tagsData see the update. Selection mode follows tagsData.isMultiSelect. A Continue brand
     * button is attached only in multi-select mode; in single-select mode brandButton is null. The
     * title is start-aligned, unlike in customQuestionScreenData.
     */
    internal fun customTagsScreenData(
        context: Context,
        tagsData: OSTRecordingQuestionData,
        onSelection: (OSTRecordingQuestionData) -> Unit
    ) =
        UiKitScreenData(
            icon = null,
            title = TextData(tagsData.title, 28.sp, FontWeight.W700, TextAlign.Start),
            selectionList = SelectionListData(
                isMultiSelect = tagsData.isMultiSelect,
                items = customTagsList(tagsData.tagsValues),
                onItemSelected = { indexes ->
                    tagsData.selectedAnswers =  tagsData.tagsValues.filterIndexed { index, _ ->
                        indexes.contains(
                            index
                        )
                    }
                    onSelection(tagsData)
                }
            ),
            brandButton = if (tagsData.isMultiSelect) {
                BrandButtonData(
                    text = TextData(
                        context.getString(R.string.continue_camel_case),
                        24.sp,
                        FontWeight.W600
                    ),
                    onClick = { })
            } else null
        )


    /**
     * Single-choice assistive-device screen with a start-aligned question title. The callback
     * takes the first received index, casts it to Int, and resolves it through
     * OSTAssistiveDevice.fromIndex against a freshly built list in the same order as the rows, so
     * the tapped row and the reported device line up. At least one index is expected, because
     * first() throws NoSuchElementException on an empty collection. Rebuilding the list on each
     * tap keeps its order identical to the one used for display.
     */
    internal fun selectAssistiveDevice(
        context: Context,
        onSelection: (OSTAssistiveDevice) -> Unit
    ) =
        UiKitScreenData(
            icon = null,
            title = TextData(
                context.getString(R.string.what_assistive_device_did_you_use),
                28.sp, FontWeight.W700, TextAlign.Start
            ),
            selectionList = SelectionListData(
                items = assistiveDeviceList(context),
                onItemSelected = { indexes ->
                    onSelection(
                        OSTAssistiveDevice.fromIndex(
                            index = indexes.first() as Int,
                            assistiveDeviceList = buildAssistiveDeviceList()
                        )
                    )
                }
            )
        )

    /**
     * Same pattern as selectAssistiveDevice for the level of assistance: the rows come from
     * levelOfAssistanceList, and the first tapped position is resolved by
     * OSTLevelOfAssistance.fromIndex against buildLevelOfAssistanceList, which has the same
     * declaration order. At least one index is required.
     */
    internal fun selectLevelOfAssistance(
        context: Context,
        onSelection: (OSTLevelOfAssistance) -> Unit
    ) =
        UiKitScreenData(
            icon = null,
            title = TextData(
                context.getString(R.string.what_level_of_assistance_was_required),
                28.sp, FontWeight.W700, TextAlign.Start
            ),
            selectionList = SelectionListData(
                items = levelOfAssistanceList(context),
                onItemSelected = { indexes ->
                    onSelection(
                        OSTLevelOfAssistance.fromIndex(
                            index = indexes.first() as Int,
                            levelOfAssistanceList = buildLevelOfAssistanceList()
                        )
                    )
                }
            )
        )

    /**
     * Footwear screen. Only the first tapped position is forwarded, to Footwear.toFootwear, with
     * no list argument. Because footwearList renders Footwear.entries in declaration order, that
     * position refers to the declaration order.
     */
    internal fun selectFootwear(context: Context, onSelection: (Footwear) -> Unit) =
        UiKitScreenData(
            icon = null,
            title = TextData(
                context.getString(R.string.which_type_of_footwear_was_worn_during_the_test),
                28.sp, FontWeight.W700, TextAlign.Start
            ),
            selectionList = SelectionListData(
                items = footwearList(context),
                onItemSelected = { indexes -> onSelection(Footwear.toFootwear(indexes.first() as Int)) }
            )
        )

    /**
     * Explanation shown before asking for physical-activity access. The body is one paragraph: the
     * instruction text, then the localized Allow word in quotes with a leading space, styled bold,
     * 18 sp, in neutralP3. The Allow brand button hands control straight to onSelection. The
     * how-is-my-data-used outline button calls onSecondaryClick only when one was supplied; with
     * the default null, tapping it does nothing. toolBarData is required here, while the
     * microphone screens below pass none.
     */
    internal fun physicalPermissionRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ) =
        PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(R.drawable.ic_walk_stars),
            title = TextData(
                context.getString(R.string.in_order_to_monitor_your_measurements_access_to_your_physical_activity_is_required),
                28.sp, FontWeight.Bold
            ),
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(context.getString(R.string.please_allow_access_you_physical_activity_when_prompted_tap)),
                    StyledSegment(
                        " '${context.getString(R.string.allow)}'",
                        color = neutralP3,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.allow),
                    18.sp,
                    FontWeight.W700,
                ),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), 18.sp, FontWeight.W700),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryClick?.let { it() }
                })
        )

    /**
     * Settings-redirect version of the physical-activity screen, with the same title and icon. The
     * body is a four-bullet walkthrough: open settings, tap Permissions, tap the quoted
     * physical-activity entry, change to the quoted Allow. Each inner list is one bullet built
     * from styled segments, all neutralP2 at 18 sp except the final Allow, which is bold
     * neutralP3. The brand button reads Go to settings. Here onSecondaryClick is required and
     * always invoked, and customContent, an empty composable by default, is forwarded into
     * PermissionScreenData for extra UI.
     */
    internal fun permissionSettingsRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: () -> Unit,
        toolBarData: ToolBarData,
        customContent: @Composable () -> Unit = {},
    ) =
        PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(R.drawable.ic_walk_stars, onClick = {}),
            title = TextData(
                context.getString(R.string.in_order_to_monitor_your_measurements_access_to_your_physical_activity_is_required),
                28.sp, FontWeight.Bold
            ),
            content = InstructionContent.Bulleted(
                listOf(
                    listOf(
                        StyledSegment(
                            context.getString(R.string.go_to_your_device_settings),
                            color = neutralP2,
                            fontSize = 18.sp
                        )
                    ),
                    listOf(
                        StyledSegment(
                            context.getString(R.string.tap),
                            color = neutralP2,
                            fontSize = 18.sp
                        ),
                        StyledSegment(
                            context.getString(R.string.permissions),
                            color = neutralP2,
                            fontSize = 18.sp
                        )
                    ),
                    listOf(
                        StyledSegment(
                            context.getString(R.string.tap),
                            color = neutralP2,
                            fontSize = 18.sp
                        ),
                        StyledSegment(
                            "'${context.getString(R.string.physical_activity)}'",
                            color = neutralP2,
                            fontSize = 18.sp
                        )
                    ),
                    listOf(
                        StyledSegment(
                            context.getString(R.string.change_to),
                            color = neutralP2,
                            fontSize = 18.sp
                        ),
                        StyledSegment(
                            "'${context.getString(R.string.allow)}'",
                            color = neutralP3,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    ),
                )
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.go_to_settings),
                    18.sp,
                    FontWeight.W700,
                ),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), 18.sp, FontWeight.W700),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryClick()
                }
            ),
            customContent = customContent
        )

    /**
     * Notification-permission explanation whose icon, title and body all switch on permissionMode:
     * BACKGROUND gets the run icon and background strings, and IN_APP gets the walk icon and
     * in-app strings. Each when is used as an expression over the enum, so it must cover every
     * OSTPermissionMode value; adding a mode will not compile until all three are extended.
     * Continue calls onSelection, and the outline button does nothing when onSecondaryClick is
     * null.
     */
    internal fun notificationPermissionRequest(
        context: Context,
        permissionMode: OSTPermissionMode,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ) =
        PermissionScreenData(
            toolBarData = toolBarData,
            icon = when (permissionMode) {
                OSTPermissionMode.BACKGROUND -> {
                    IconData(R.drawable.ic_run_stars)
                }

                OSTPermissionMode.IN_APP -> {
                    IconData(R.drawable.ic_walk_stars)
                }
            },
            title = TextData(
                when (permissionMode) {
                    OSTPermissionMode.BACKGROUND -> context.getString(R.string.notifications_permission_explanation_request_title_background)
                    OSTPermissionMode.IN_APP -> context.getString(R.string.notifications_permission_explanation_request_title_inapp)
                },
                28.sp, FontWeight.Bold
            ),
            content = when (permissionMode) {
                // Both body variants are single-segment paragraphs with default styling, unlike
                // the physical-activity screens, which add an emphasized Allow segment.
                OSTPermissionMode.BACKGROUND -> InstructionContent.Paragraph(
                    listOf(
                        StyledSegment(context.getString(R.string.notifications_permission_explanation_request_description_background))
                    )
                )

                OSTPermissionMode.IN_APP -> InstructionContent.Paragraph(
                    listOf(
                        StyledSegment(context.getString(R.string.notifications_permission_explanation_request_description_inapp))
                    )
                )
            },
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.continue_camel_case),
                    18.sp,
                    FontWeight.W700,
                ),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), 18.sp, FontWeight.W700),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryClick?.let { it() }
                })
        )

    /**
     * Settings-redirect counterpart of notificationPermissionRequest. It uses the same per-mode
     * icons and titles, but the body uses the settings-redirect descriptions and the brand button
     * reads Go to settings and calls onSelection. This builder takes no secondary callback
     * parameter, and its three when expressions have the same exhaustiveness rule over
     * OSTPermissionMode.
     */
    internal fun notificationSettingsRequest(
        context: Context,
        permissionMode: OSTPermissionMode,
        onSelection: () -> Unit,
        toolBarData: ToolBarData
    ) =
        PermissionScreenData(
            toolBarData = toolBarData,
            icon = when (permissionMode) {
                OSTPermissionMode.BACKGROUND -> {
                    IconData(R.drawable.ic_run_stars)
                }

                OSTPermissionMode.IN_APP -> {
                    IconData(R.drawable.ic_walk_stars)
                }
            },
            title = TextData(
                when (permissionMode) {
                    OSTPermissionMode.BACKGROUND -> context.getString(R.string.notifications_permission_explanation_request_title_background)
                    OSTPermissionMode.IN_APP -> context.getString(R.string.notifications_permission_explanation_request_title_inapp)
                },
                28.sp, FontWeight.Bold
            ),
            content = when (permissionMode) {
                // Only the descriptions differ from the request screen. The titles above
                // deliberately reuse the request-screen title strings for both modes.
                OSTPermissionMode.BACKGROUND -> InstructionContent.Paragraph(
                    listOf(
                        StyledSegment(context.getString(R.string.notification_permission_explanation_settings_redirect_description_background))
                    )
                )

                OSTPermissionMode.IN_APP -> InstructionContent.Paragraph(
                    listOf(
                        StyledSegment(context.getString(R.string.notification_permission_explanation_settings_redirect_description_in_app))
                    )
                )
            },
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.go_to_settings),
                    18.sp,
                    FontWeight.W700,
                ),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), 18.sp, FontWeight.W700),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = { }
            )
        )

    /**
     * Battery-optimization explanation with the trend icon and a single default-styled paragraph.
     * Allow calls onSelection, and the how-is-my-data-used button invokes onSecondaryClick only
     * when it is non-null.
     */
    internal fun batteryOptimizationPermissionRequest(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryClick: (() -> Unit)? = null,
        toolBarData: ToolBarData
    ) =
        PermissionScreenData(
            toolBarData = toolBarData,
            icon = IconData(R.drawable.ic_trend_up_stars),
            title = TextData(
                context.getString(R.string.get_better_assessments_with_real_life_walks),
                28.sp, FontWeight.Bold
            ),
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(context.getString(R.string.please_allow_the_app_to_run_in_the_background_without_battery_restrictions)),
                )
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.allow),
                    18.sp,
                    FontWeight.W700,
                ),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.how_is_my_data_used), 18.sp, FontWeight.W700),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryClick?.let { it() }
                })
        )

    /**
     * Microphone permission explanation. It passes no toolBarData, so PermissionScreenData's
     * default for that field applies. The body pairs a neutralP2 lead-in with a bold quoted Allow
     * in the same colour. Allow is 24 sp semibold here, versus 18 sp bold on the other permission
     * screens. The outline button is Skip, wired to onSkip.
     */
    internal fun soundPermissionData(
        context: Context,
        onSelection: () -> Unit,
        onSkip: () -> Unit
    ) =
        PermissionScreenData(
            icon = IconData(R.drawable.ic_microphone_stars, onClick = {}),
            title = TextData(
                context.getString(R.string.to_perform_this_test_grant_access_to_the_microphone),
                28.sp, FontWeight.Bold
            ),
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(
                        context.getString(R.string.when_prompted_select),
                        color = neutralP2
                    ),
                    StyledSegment(
                        " '${context.getString(R.string.allow)}'",
                        color = neutralP2,
                        fontWeight = FontWeight.W700
                    )
                )
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.allow),
                    24.sp,
                    FontWeight.W600,
                ),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.skip), 18.sp, FontWeight.W700),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = onSkip
            )
        )

    /**
     * Shown when the microphone can only be enabled from device settings. Watch the parameter
     * roles: onGoToSettings drives the brand button, while onSelection is bound to the Skip
     * outline button. Both labels are 20 sp bold. There is no toolbar data. The outline button is
     * listed before the brand button, which makes no difference because the arguments are named.
     */
    internal fun soundPermissionDeniedAlwaysData(
        context: Context,
        onGoToSettings: () -> Unit,
        onSelection: () -> Unit,
    ) =
        PermissionScreenData(
            icon = IconData(R.drawable.ic_microphone_stars),
            title = TextData(
                context.getString(R.string.to_perform_this_test_grant_access_to_the_microphone),
                28.sp, FontWeight.Bold
            ),
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(
                        context.getString(R.string.go_to_the_device_settings_and_then_toggle_on_microphone),
                        color = neutralP2
                    ),
                )
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(context.getString(R.string.skip), 20.sp, FontWeight.W700),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = onSelection
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.go_to_settings),
                    20.sp,
                    FontWeight.W700,
                ),
                onClick = onGoToSettings
            ),
        )

    /**
     * Reminder to turn off silent mode and raise the volume, with a single Continue button that
     * calls onSelection and no subtitle or list.
     */
    internal fun soundInstructionData(context: Context, onSelection: () -> Unit) =
        UiKitScreenData(
            icon = IconData(R.drawable.ic_volume_stars, onClick = {}),
            title = TextData(
                context.getString(R.string.make_sure_your_phone_is_not_on_silent_mode_and_the_volume_is_set_to_maximum),
                28.sp, FontWeight.Bold
            ),
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.continue_camel_case),
                    24.sp,
                    FontWeight.W600
                ),
                onClick = onSelection
            )
        )

    /**
     * Start screen with a 140 dp round main button and a View instructions outline button. The
     * voice-over clip is picked by exact, case-sensitive match on the language string. "he" and
     * "iw" (the older Java code for Hebrew) share the iw clip. "ro", "ru" and "uk" share the ru
     * clip. Anything else, including an empty string or a region-qualified code such as "ru-RU",
     * falls to the default clip.
     */
    internal fun startRecordData(
        context: Context,
        onMainButton: () -> Unit,
        onBottomButton: () -> Unit,
        language: String,
    ): UiKitScreenData {
        return UiKitScreenData(
            mainButton = MainButtonData(
                text = TextData(context.getString(R.string.start_record), 28.sp, FontWeight.Bold),
                size = 140.dp,
                onClick = onMainButton
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.Bold
                ),
                onClick = onBottomButton
            ),
            voiceOverRes = when (language) {
                "he" -> R.raw.tap_the_start_button_iw_vo
                "iw" -> R.raw.tap_the_start_button_iw_vo
                "ro" -> R.raw.tap_the_start_button_ru_vo
                "ru" -> R.raw.tap_the_start_button_ru_vo
                "uk" -> R.raw.tap_the_start_button_ru_vo
                else -> R.raw.tap_the_start_button_vo
            }

        )
    }

    /**
     * Walk instructions: five localized steps plus a bundled voice-over clip. Among the
     * instruction builders here, this is the only one that sets voiceOver.
     */
    internal fun walkInstructionsData(context: Context) =
        OSTMeasurementInstructionsData(
            title = context.getString(R.string.walk),
            instructions = listOf(
                context.getString(R.string.walk_instructions_1),
                context.getString(R.string.walk_instructions_2),
                context.getString(R.string.walk_instructions_3),
                context.getString(R.string.walk_instructions_4),
                context.getString(R.string.walk_instructions_5)
            ),
            voiceOver = R.raw.walk_instruction

        )

    /**
     * Dual-task instructions: nine localized steps under the dual-task display name, with no
     * voice-over, video or image attached. The local val is returned unchanged.
     */
    internal fun dualTaskInstructionsData(context: Context): OSTMeasurementInstructionsData {
        val data = OSTMeasurementInstructionsData(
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
            )
        )
        return data
    }

    /**
     * Sit-to-stand instructions: three steps plus a remote video referenced by URL rather than a
     * bundled resource. Like the other test-specific builders that follow, except
     * balanceTestInstructionsData, it has default public visibility instead of internal, so it can
     * be called from outside the module.
     */
    fun stsInstructionsData(context: Context): OSTMeasurementInstructionsData {
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.sit_to_stand),
            instructions = listOf(
                context.getString(R.string.sit_on_a_chair_with_both_feet_on_the_floor),
                context.getString(R.string.cross_your_arms_against_your_chest_in_an_x_shape),
                context.getString(R.string.stand_up_and_sit_down_as_many_times_as_you_can_in_30_seconds)
            ),
            videoUrl = "https://res.cloudinary.com/example-cloud/video/upload/v1749023565/STS_with_phone_in_pocket.mp4_h3ek6k.mov"
        )
    }

    /**
     * Timed-up-and-go instructions: six steps, ending with sliding the stop button, plus a remote
     * video referenced by URL.
     */
    fun tugInstructionsData(context: Context): OSTMeasurementInstructionsData {
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.timed_up_and_go),
            instructions = listOf(
                context.getString(R.string.sit_in_a_chair_with_your_back_against_the_back_of_the_chair),
                context.getString(R.string.stand_up),
                context.getString(R.string.walk_towards_the_marker_and_go_around_it),
                context.getString(R.string.walk_back_towards_the_chair_and_sit_down),
                context.getString(R.string.wait_3_seconds_while_sitting_down),
                context.getString(R.string.then_slide_the_stop_button)
            ),
            videoUrl = "https://res.cloudinary.com/example-cloud/video/upload/c_crop,h_853,w_853/v1749022870/TUG_phone_in_pocket_lq3ph9.mp4"
        )
    }

    /**
     * Knee-extension range-of-motion instructions: seven positioning and movement steps with no
     * media attached.
     */
    fun romExtInstructionsData(context: Context): OSTMeasurementInstructionsData {
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string.knee_extension),
            instructions = listOf(
                context.getString(R.string.sit_on_a_firm_chair),
                context.getString(R.string.move_to_the_edge_of_the_chair_for_better_positioning),
                context.getString(R.string.straighten_the_measured_leg_to_be_out_in_front_of_you_as_much_as_possible),
                context.getString(R.string.keep_your_heel_resting_on_the_ground_toes_pointing_up),
                context.getString(R.string.place_the_phone_on_the_front_of_your_mid_thigh),
                context.getString(R.string.slide_it_back_and_forth_gently_from_mid_thigh_to_just_below_the_knee_joint_taking_care_not_to_rub_over_any_scars),
                context.getString(R.string.repeat_10_times),
            )
        )
    }

    /**
     * Six-minute walk instructions. The first five steps are the same string resources as in
     * twoMinWalkInstructionsData; only the title and the final "app will let you know" line
     * differ, so a change to a shared step affects both tests.
     */
    fun sixMinWalkInstructionsData(context: Context): OSTMeasurementInstructionsData {
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string._6_minute_walk),
            instructions = listOf(
                context.getString(R.string.tap_start_to_begin_the_test),
                context.getString(R.string.place_your_phone_securely_in_your_pocket_or_flat_against_your_thigh),
                context.getString(R.string.walk_at_a_steady_pace_back_and_forth_along_a_flat_path_like_a_hallway),
                context.getString(R.string.turn_around_at_each_end_of_the_hallway_or_marked_walking_area),
                context.getString(R.string.keep_the_phone_in_place_throughout_do_not_remove_or_adjust_it),
                context.getString(R.string.the_app_will_let_you_know_when_6_minutes_are_over_no_need_to_track_time)
            )
        )
    }

    /**
     * Two-minute walk counterpart of sixMinWalkInstructionsData, differing only in the title and
     * the last step's resource.
     */
    fun twoMinWalkInstructionsData(context: Context): OSTMeasurementInstructionsData {
        return OSTMeasurementInstructionsData(
            title = context.getString(R.string._2_minute_walk),
            instructions = listOf(
                context.getString(R.string.tap_start_to_begin_the_test),
                context.getString(R.string.place_your_phone_securely_in_your_pocket_or_flat_against_your_thigh),
                context.getString(R.string.walk_at_a_steady_pace_back_and_forth_along_a_flat_path_like_a_hallway),
                context.getString(R.string.turn_around_at_each_end_of_the_hallway_or_marked_walking_area),
                context.getString(R.string.keep_the_phone_in_place_throughout_do_not_remove_or_adjust_it),
                context.getString(R.string.the_app_will_let_you_know_when_2_minutes_are_over_no_need_to_track_time)
            )
        )
    }

    /**
     * Balance test instructions have three layers: five stage summaries shown as the instruction
     * list, two critical considerations for whoever supervises the test, and a timed script of
     * OSTRecordingInstruction entries plus a remote image. Script entries run in ascending order
     * of their first argument, from 1_000 to 148_000. Read as milliseconds, these match the ranges
     * in the inline section comments, for example 30_000 and 50_000 for 30s-50s. Each
     * condition-opening entry carries a non-null third argument naming that condition, while
     * reminder entries pass null. Unlike the rest of the file, the script text is hard-coded
     * English, not a string resource.
     */
    internal fun balanceTestInstructionsData(context: Context) =
        OSTMeasurementInstructionsData(
            title = context.getString(R.string.balance_test),
            instructions = listOf(
                context.getString(R.string.calibration_walk_30s),
                context.getString(R.string.stand_still_with_eyes_opened_30s),
                context.getString(R.string.stand_still_with_eyes_closed_30s),
                context.getString(R.string.single_leg_eyes_opened_30s),
                context.getString(R.string.single_leg_eyes_closed_30s)
            ),
            criticalConsiderations = listOf(
                context.getString(R.string.ensure_the_patient_keeps_the_phone_securely_in_their_pocket_for_the_whole_test),
                context.getString(R.string.the_test_is_guided_by_voice_cues_verify_the_volume_is_high_enough_and_the_environment_is_quite),
            ),
            stepByStepInstructions = listOf(
                OSTRecordingInstruction(
                    1_000L,
                    "Welcome to the balance test. Keep your phone in your pocket for accurate results. Calibration walk starts now.",
                    "balance_test_calibration_walk"
                ),
                // Calibration Walk
                OSTRecordingInstruction(20_000L, "10 seconds left.Return to the starting position.", null),

                // Stable Surface - Eyes Open (30s-50s)
                OSTRecordingInstruction(
                    30_000L,
                    "Two legs, eyes open starts now",
                    "balance_test_condition_stable_eo"
                ),
                OSTRecordingInstruction(50_000L, "10 seconds left.", null),

                // Stable Surface - Eyes Closed (60s-77s)
                OSTRecordingInstruction(
                    60_000L,
                    "Close your eyes now",
                    "balance_test_condition_stable_ec"
                ),
                OSTRecordingInstruction(
                    77_000L,
                    "In 10 seconds, lift one leg and open your eyes",
                    null
                ),

                // One Leg - Eyes Open (90s-110s)
                OSTRecordingInstruction(
                    90_000L,
                    "One leg, eyes open starts now",
                    "balance_test_condition_single_eo"
                ),
                OSTRecordingInstruction(110_000L, "10 seconds left.", null),

                // One Leg - Eyes Closed (120s-140s)
                OSTRecordingInstruction(
                    120_000L,
                    "Close your eyes now",
                    "balance_test_condition_single_ec"
                ),
                OSTRecordingInstruction(140_000L, "10 seconds left.", null),

                // Test Completion
                OSTRecordingInstruction(148_000L, "Test complete. Great Job!", "balance_test_completed")
            ),
            imageUrl = "https://res.cloudinary.com/example-cloud/image/upload/v1740501179/balance_test_generated_rtrmsm.gif"
        )

    /**
     * Walk-duration picker with four fixed rows in order: one minute, three minutes, five minutes,
     * long walk. The callback forwards the tapped row's position (0 to 3), not a duration, so the
     * caller maps position to length and reordering these rows changes that mapping.
     * recordingLimit is inserted as a format argument into the long-walk description, shown as 16
     * sp secondary text. Only the first received index is used, and an empty collection would make
     * first() throw.
     */
    internal fun walkDurationSelectionScreenData(
        context: Context,
        recordingLimit: String,
        onSelection: (Int) -> Unit
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.how_long_do_you_want_to_walk_today),
                28.sp,
                FontWeight.Bold,
                TextAlign.Start
            ),
            selectionList = SelectionListData(
                onItemSelected = { indexes -> onSelection(indexes.first() as Int) },
                items = listOf(
                    SelectionItemData(
                        text = TextData(
                            context.getString(R.string.one_minute),
                            24.sp,
                            FontWeight.W400
                        ),
                        height = 80.dp
                    ),
                    SelectionItemData(
                        text = TextData(
                            context.getString(R.string.three_minutes),
                            24.sp,
                            FontWeight.W400
                        ),
                        height = 80.dp
                    ),
                    SelectionItemData(
                        text = TextData(
                            context.getString(R.string.five_minutes),
                            24.sp,
                            FontWeight.W400
                        ),
                        height = 80.dp
                    ),
                    SelectionItemData(
                        text = TextData(
                            context.getString(R.string.long_walk),
                            24.sp,
                            FontWeight.W400
                        ),
                        secondaryText = TextData(
                            context.getString(
                                R.string.long_walk_description,
                                recordingLimit
                            ), 16.sp, FontWeight.Normal
                        ),
                        height = 80.dp
                    ),
                )
            )
        )

    /**
     * Timeout screen: title, 20 sp subtitle, timeout icon and a Continue button that calls
     * onSelection; there is no way to reach the instructions from here.
     */
    internal fun timeoutErrorScreenData(
        context: Context,
        onSelection: () -> Unit
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.timeout_screen_title), 28.sp, FontWeight.Bold
            ),
            subtitle = TextData(
                context.getString(R.string.timeout_screen_description), 20.sp, FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_timeout),
            brandButton = BrandButtonData(
                text = TextData(
                    context.getString(R.string.continue_camel_case),
                    24.sp,
                    FontWeight.W600
                ),
                onClick = onSelection
            )
        )

    /**
     * Screen shown when no summary is available: a title and icon with Continue, and no subtitle,
     * unlike the error screens around it.
     */
    internal fun noSummaryScreenData(
        context: Context,
        onSelection: () -> Unit
    ) = UiKitScreenData(
        title = TextData(context.getString(R.string.no_summary_notice_title), 28.sp, FontWeight.Bold),
        brandButton = BrandButtonData(
            text = TextData(context.getString(R.string.continue_camel_case), 24.sp, FontWeight.W600),
            onClick = onSelection
        ),
        icon = IconData(R.drawable.ic_like_stars)
    )

    /**
     * Connectivity error with a red-tinted icon (errorP2) and a Reload button. The subtitle tells
     * the user the measurement uploads once the connection returns; retrying is entirely up to
     * onSelection.
     */
    internal fun errorConnectivityScreenData(
        context: Context,
        onSelection: () -> Unit
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.a_connection_issue), 28.sp, FontWeight.Bold
            ),
            subtitle = TextData(
                context.getString(R.string.it_seems_you_have_internet_connection_issues_check_your_internet_connection_and_press_reload_the_measurement_will_be_uploaded_and_analyzed_once_we_get_internet_connection),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_connectivity_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.Reload), 24.sp, FontWeight.W600),
                onClick = onSelection
            )
        )

    /**
     * Server error with a red-tinted icon and Try again, which calls onSelection. It has no
     * secondary action.
     */
    internal fun serverIssueScreenData(
        context: Context,
        onSelection: () -> Unit
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.oops), 28.sp, FontWeight.Bold
            ),
            subtitle = TextData(
                context.getString(R.string.there_was_a_problem_connecting_to_the_server_please_try_again_later),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_server_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            )
        )

    /**
     * First of the post-analysis error screens. They share a layout: a 28 sp bold title, a 20 sp
     * subtitle, an errorP2-tinted icon, a Try again brand button and a View instructions outline
     * button with an info icon, transparent fill and a neutralP3 outline. The outline button runs
     * the optional secondary callback only if one was given, otherwise it does nothing. This one
     * reports too many turns and names its callbacks onMainAction and onSecondaryAction.
     */
    internal fun errorCurvyScreenData(
        context: Context,
        onMainAction: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.your_walk_had_too_many_turns), 28.sp, FontWeight.Bold
            ),
            subtitle = TextData(
                context.getString(R.string.for_a_successful_analysis_you_need_to_walk_in_a_straight_line),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_routes_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onMainAction
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                icon = IconData(R.drawable.ic_info_circle),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * General analysis failure asking for more data and correct phone placement, using the warning
     * icon. Try again calls onSelection, and View instructions calls onSecondaryAction when it is
     * present.
     */
    internal fun generalErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_need_additional_data_in_order_to_offer_you_meaningful_insights_this_again),
                28.sp, FontWeight.Bold
            ),
            subtitle = TextData(
                context.getString(R.string.please_make_sure_is_placed_snugly_against_your_thigh_and_follow_the_measurement_instructions),
                20.sp,
                FontWeight.Normal
            ),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Walk error for movement that was not repetitive. It shares the "couldn't capture your steps"
     * title with the walk and TUG position errors; only the subtitle and the walk icon tell these
     * cases apart.
     */
    internal fun walkNonRepetitiveMovementScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp,
                FontWeight.Bold,
            ), subtitle = TextData(
                context.getString(R.string.walk_repetetive_movement_error_description),
                20.sp,
                FontWeight.Normal
            ),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            icon = IconData(R.drawable.ic_walk_red_stars, errorP2),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Walk phone-position error. It has the same title and walk icon as
     * walkNonRepetitiveMovementScreenData, and only its subtitle resource differs.
     */
    internal fun walkPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp,
                FontWeight.Bold,
            ), subtitle = TextData(
                context.getString(R.string.walk_position_error_description),
                20.sp,
                FontWeight.Normal
            ),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            icon = IconData(R.drawable.ic_walk_red_stars, errorP2),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )


    /**
     * TUG phone-position error: the shared "couldn't capture your steps" title with a TUG-specific
     * subtitle and the generic warning icon instead of an activity icon.
     */
    internal fun tugPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_couldn_t_capture_your_steps), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.tug_position_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Sit-to-stand position error, titled as no repetitions detected, with an STS-specific
     * subtitle and the warning icon.
     */
    internal fun stsWrongPositionScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_didnt_detect_any_repetitions), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.sts_position_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_warning_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Range-of-motion position error, titled as no movement detected, with the motion icon. It
     * shares its title with the static-error screens below.
     */
    internal fun romPositionErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_didn_t_detect_any_movement), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.rom_error_position_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_motion_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Walk too-short error. The four too-short screens share the title and clock icon; only the
     * subtitle resource changes per test.
     */
    internal fun walkShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.walk_too_short_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_clock_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * TUG too-short error, the same as the walk version except for its TUG-specific subtitle.
     */
    internal fun tugShortScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.tug_too_short_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_clock_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Sit-to-stand too-short error with an STS-specific subtitle.
     */
    internal fun stsShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.sts_too_short_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_clock_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Range-of-motion too-short error. It uses the generic too-short description rather than a
     * test-specific one.
     */
    internal fun romShortErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.this_measurement_s_recording_was_too_short), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.generic_recording_too_short_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_clock_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Walk static error: no movement detected, with a walk-specific subtitle and the motion icon.
     */
    internal fun walkStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_didn_t_detect_any_movement), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.walk_static_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_motion_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * TUG static error, with the same title but a TUG subtitle and a TUG-specific red icon.
     */
    internal fun tugStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_didn_t_detect_any_movement), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.tug_static_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_tug_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Sit-to-stand static error. Its title is the no-repetitions string, not no-movement, and it
     * has an STS-specific icon.
     */
    internal fun stsStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_didnt_detect_any_repetitions), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.sts_static_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_sts_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )

    /**
     * Range-of-motion static error with the no-movement title, an ROM subtitle and a knee icon.
     */
    internal fun romStaticErrorScreenData(
        context: Context,
        onSelection: () -> Unit,
        onSecondaryAction: (() -> Unit)? = null
    ) =
        UiKitScreenData(
            title = TextData(
                context.getString(R.string.we_didn_t_detect_any_movement), 28.sp,
                FontWeight.Bold
            ), subtitle = TextData(
                context.getString(R.string.rom_static_error_description),
                20.sp,
                FontWeight.Normal
            ),
            icon = IconData(R.drawable.ic_knee_red_stars, errorP2),
            brandButton = BrandButtonData(
                text = TextData(context.getString(R.string.try_again), 24.sp, FontWeight.W600),
                onClick = onSelection
            ),
            outlineButton = OutlineBrandButtonData(
                icon = IconData(R.drawable.ic_info_circle, onClick = {}),
                text = TextData(
                    context.getString(R.string.view_instructions),
                    24.sp,
                    FontWeight.W600
                ),
                outlineColor = neutralP3,
                fillColor = Color.Transparent,
                onClick = {
                    onSecondaryAction?.let { it() }
                })
        )


    /**
     * First recording stage: a 60 sp Get ready title above the caller's instructions, and a 115 sp
     * timer showing timerValue exactly as passed, flagged isGetReadyTimer = true to tell it apart
     * from the recording timer. The caller formats timerValue; this builder only wraps it. A Start
     * now outline button with a white play icon calls startRecording. Strings come from
     * ResourceProvider rather than a Context.
     */
    internal fun getReadyScreenData(
        resourceProvider: ResourceProvider,
        instructions: String,
        timerValue: String,
        startRecording: () -> Unit
    ) =
        RecordingScreenData(
            stage = RecordScreenStage.GET_READY,
            title = TextData(resourceProvider.getString(R.string.get_ready), 60.sp, FontWeight.W600),
            description = TextData(
                instructions,
                28.sp,
                FontWeight.W600
            ),
            timerData = TimerData(
                text = TextData(
                    timerValue,
                    115.sp,
                    FontWeight.W600
                ),
                isGetReadyTimer = true
            ),
            outlineButton = OutlineBrandButtonData(
                text = TextData(
                    resourceProvider.getString(R.string.start_now),
                    24.sp,
                    FontWeight.W600
                ),
                icon = IconData(R.drawable.ic_play_button, Color.White),
                onClick = startRecording
            )
        )

    /**
     * Dual-task variant of the get-ready stage: the same stage, title and instructions, but no
     * timer and no start button, so moving on depends entirely on the caller.
     */
    internal fun getReadyDualTaskScreenData(
        resourceProvider: ResourceProvider,
        instructions: String
    ) =
        RecordingScreenData(
            stage = RecordScreenStage.GET_READY,
            title = TextData(resourceProvider.getString(R.string.get_ready), 60.sp, FontWeight.W600),
            description = TextData(
                instructions,
                28.sp,
                FontWeight.W600
            ),
        )

    /**
     * Recording stage: a Go title, a recording-in-progress description, a 115 sp timer with
     * isGetReadyTimer = false, and a slide-to-stop control whose onSlide is slideToStopAction.
     */
    internal fun recordingScreenData(
        resourceProvider: ResourceProvider,
        timerValue: String,
        slideToStopAction: () -> Unit
    ) =
        RecordingScreenData(
            stage = RecordScreenStage.RECORDING,
            title = TextData(resourceProvider.getString(R.string.go), 60.sp, FontWeight.W600),
            description = TextData(
                resourceProvider.getString(R.string.recording_in_progress),
                28.sp,
                FontWeight.W600
            ),
            timerData = TimerData(
                text = TextData(
                    timerValue,
                    115.sp,
                    FontWeight.W600
                ),
                isGetReadyTimer = false
            ),
            slideToStop = SlideToStopButtonData(
                text = TextData(
                    resourceProvider.getString(R.string.slide_to_stop),
                    20.sp,
                    FontWeight.Bold
                ),
                onSlide = slideToStopAction
            )
        )

    /**
     * Analyzing stage: title and description only, with no timer or controls, so the user cannot
     * act while it is shown.
     */
    internal fun analyseScreenData(resourceProvider: ResourceProvider) =
        RecordingScreenData(
            stage = RecordScreenStage.ANALYZING,
            title = TextData(
                resourceProvider.getString(R.string.analyzing),
                60.sp,
                FontWeight.W600
            ),
            description = TextData(
                resourceProvider.getString(R.string.analyzing_in_progress),
                28.sp,
                FontWeight.W600
            )
        )

    /**
     * Bottom-sheet text explaining a partial analysis: a 24 sp bold title over an 18 sp body.
     */
    internal fun partialAnalysisInfoSheetData(resourceProvider: ResourceProvider) =
        InfoBottomSheetData(
            title = TextData(
                text = resourceProvider.getString(R.string.partial_analysis_sheet_title),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            ),
            body = TextData(
                text = resourceProvider.getString(R.string.partial_analysis_sheet_body),
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal
            )
        )

    /**
     * Minimal-analysis counterpart of the partial info sheet, with the same sizes and weights and
     * different string resources.
     */
    internal fun minimalAnalysisInfoSheetData(resourceProvider: ResourceProvider) =
        InfoBottomSheetData(
            title = TextData(
                text = resourceProvider.getString(R.string.minimal_analysis_sheet_title),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            ),
            body = TextData(
                text = resourceProvider.getString(R.string.minimal_analysis_sheet_body),
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal
            )
        )

    /**
     * Partial-analysis banner: a 14 sp bold title and subtitle, the partial info sheet built here
     * and embedded, and a learn-more action. The action's click invokes onLearnMore only when it
     * is non-null; with the default null, tapping it does nothing.
     */
    internal fun partialAnalysisBannerData(resourceProvider: ResourceProvider, onLearnMore: (() -> Unit)? = null) =
        AnalysisBannerData(
            title = TextData(
                text = resourceProvider.getString(R.string.partial_analysis_banner_title),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            ),
            subtitle = TextData(
                text = resourceProvider.getString(R.string.partial_analysis_banner_subtitle),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            ),
            infoSheet = partialAnalysisInfoSheetData(resourceProvider),
            action = OutlineBrandButtonData(
                text = TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_learn_more),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                onClick = { onLearnMore?.invoke() }
            )
        )

    /**
     * Minimal-analysis banner built like the partial one, embedding the minimal info sheet. Its
     * learn-more label reuses the partial banner's string resource, so editing that string changes
     * both banners.
     */
    internal fun minimalAnalysisBannerData(resourceProvider: ResourceProvider, onLearnMore: (() -> Unit)? = null) =
        AnalysisBannerData(
            title = TextData(
                text = resourceProvider.getString(R.string.minimal_analysis_banner_title),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            ),
            subtitle = TextData(
                text = resourceProvider.getString(R.string.minimal_analysis_banner_subtitle),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            ),
            infoSheet = minimalAnalysisInfoSheetData(resourceProvider),
            action = OutlineBrandButtonData(
                text = TextData(
                    text = resourceProvider.getString(R.string.partial_analysis_learn_more),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                onClick = { onLearnMore?.invoke() }
            )
        )

    /**
     * Banner shown when no score is available because of a system error. Only the subtitle is set;
     * title, info sheet and action stay at AnalysisBannerData's defaults.
     */
    internal fun noScoreSystemErrorBannerData(resourceProvider: ResourceProvider) =
        AnalysisBannerData(
            subtitle = TextData(
                text = resourceProvider.getString(R.string.no_score_system_error_text),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            ),
        )

    /**
     * No-score banner for a server or connection error. It is the same subtitle-only shape as the
     * system-error banner, with a different string.
     */
    internal fun noScoreConnectionErrorBannerData(resourceProvider: ResourceProvider) =
        AnalysisBannerData(
            subtitle = TextData(
                text = resourceProvider.getString(R.string.no_score_server_error_text),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            ),
        )


    /**
     * Builds the record flow's navigation edges for one configuration. Optional destinations are
     * added in a fixed order: hallway distance, duration picker, custom tags, microphone
     * permission, sound instructions. Then the three mandatory stages follow, and consecutive
     * destinations are paired. Microphone permission and device volume are read once, here, so the
     * list reflects the state at build time; a permission granted later does not remove an
     * already-added permission step.
     */
    internal fun createScreens(
        configuration: OSTRecordingConfiguration,
        activity: Activity,
        permissionManager: PermissionsManager
    ): List<MeasurementFlowScreen> {
        // The explicit UIktDestination type argument lets the different destination objects share
        // one list element type.
        val destinations = buildList<UIktDestination> {
            // Hallway distance is asked first, and only for activity types that isSixOrTwoMinWalk
            // accepts.
            if (isSixOrTwoMinWalk(configuration.activityType)) {
                add(HallwayDistanceDestination)
            }
            // The duration picker appears when duration is null or exactly 0; any other value, for
            // example 120, skips it. Both branches that add it lead to the same step.
            if (configuration.duration != null) {
                if (configuration.duration == 0) {
                    add(SelectWalkDurationDestination)
                }
            } else {
                add(SelectWalkDurationDestination)
            }
            // Any non-null question data adds the tags step; an empty but non-null value still
            // adds it, and null skips it.
            if (configuration.preRecordingQuestions != null) {
                add(CustomTagsDestination)
            }
            // Only the dual-task subtraction activity needs the microphone, so the permission
            // check runs for no other activity type.
            if (configuration.activityType == OSTActivityType.DUAL_TASK_WALK_SUBTRACT) {
                val isGranted = PermissionType.RECORD_AUDIO.isGranted(activity)
                // On Android, shouldShowRequestPermissionRationale returns false both when the
                // permission was never requested and when it was denied with "don't ask again", so
                // on its own it cannot separate those cases.
                val isPermissionDeniedOnce =
                    activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                // The permission manager's record of an earlier request tells the two
                // false-rationale cases apart.
                val hasRequestedBefore =
                    permissionManager.hasRequestedPermissionBefore(Manifest.permission.RECORD_AUDIO)

                if (!isGranted) {
                    // Not granted, no rationale and asked before means the system will no longer
                    // show the prompt, so the settings-redirect screen is used. Every other
                    // ungranted case, such as a first request (false, not asked) or a single
                    // denial (rationale true), gets the normal permission screen. A granted
                    // permission adds neither.
                    if (!isPermissionDeniedOnce && hasRequestedBefore) {
                        add(SoundPermissionDeniedAlwaysDestination)
                    } else {
                        add(SoundPermissionDestination)
                    }
                }
            }
            // The sound-instructions step needs both voice-over enabled in the configuration and
            // VolumeUtil reporting that the device's sound state calls for it; the application
            // context is passed, not the activity.
            if (configuration.playVoiceOver && VolumeUtil.shouldShowSoundInstructions(
                    activity.applicationContext
                )
            ) {
                add(SoundInstructionsDestination)
            }
            // Start, recording and end are always appended last, in this order, so every flow has
            // at least these three destinations.
            add(StartRecordDestination)
            add(RecordingDestination)
            add(RecordEndDestination)
        }
        // zipWithNext turns n destinations into n - 1 screens, so the result always has at least
        // two. For example, an activity accepted by isSixOrTwoMinWalk with duration 120, no
        // questions and voice-over off gives HallwayDistance, StartRecord, Recording, RecordEnd,
        // which yields three pairs. RecordEnd appears only as a target, never as a source.
        return destinations
            // Zip each destination with the next one to create source/target pairs
            .zipWithNext { from, to ->
                MeasurementFlowScreen(
                    source = from,
                    target = to
                )
            }
    }

}
