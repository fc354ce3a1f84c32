package co.quaneno.android.uikit.data

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.PermissionScreenData
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionListData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.ui.components.InstructionContent
import co.quaneno.android.uikit.ui.components.StyledSegment
import co.quaneno.android.uikit.ui.theme.neutralP3

/**
 * Stateless builder of screen data for the recording flow and the permission screen. Strings come
 * from the given Context when each function runs, so a locale change needs the data to be built
 * again.
 */
object DataFactory {

    // ---------- Private -------------

    private fun customTagsList(tags: List<String>): List<SelectionItemData> {
        // Each tag string becomes one row, in the same order. An empty tag list gives a screen
        // with no rows.
        return tags.map { SelectionItemData(TextData(it, 20.sp, FontWeight.W400)) }
    }

    /** All assistive devices in declaration order, with `NONE` moved to the front. */
    private fun buildAssistiveDeviceList(): List<OSTAssistiveDevice> {
        val orderedList: MutableList<OSTAssistiveDevice> =
            OSTAssistiveDevice.entries.filter { it != OSTAssistiveDevice.NONE }.toMutableList()

        // NONE is filtered out first and then inserted at index 0, so it shows up exactly once and
        // always comes first. For example, entries [A, NONE, B] become [NONE, A, B].
        orderedList.add(0, OSTAssistiveDevice.NONE)

        return orderedList
    }

    /** All footwear options in declaration order, with `NONE` moved to the front. */
    private fun buildFootwearList(): List<Footwear> {
        val orderedList: MutableList<Footwear> =
            Footwear.entries.filter { it != Footwear.NONE }.toMutableList()
        // This follows the same rule as the assistive device list: filter out NONE, then prepend
        // it, so it appears once at the top.
        orderedList.add(0, Footwear.NONE)
        return orderedList
    }

    private fun buildLevelOfAssistanceList(): List<OSTLevelOfAssistance> {
        // Level of assistance has no NONE handling, so options stay in declaration order.
        return OSTLevelOfAssistance.entries
    }

    /**
     * Items follow the order of buildAssistiveDeviceList, so the first row is always NONE.
     */
    private fun assistiveDeviceList(context: Context): List<SelectionItemData> {
        return buildAssistiveDeviceList().map {
            SelectionItemData(
                TextData(context.getString(it.displayName), 20.sp, FontWeight.W400),
                icon = IconData(it.icon(), size = 40.dp),
                height = 80.dp,
            )
        }
    }

    private fun levelOfAssistanceList(context: Context): List<SelectionItemData> {
        return buildLevelOfAssistanceList().map {
            SelectionItemData(
                TextData(it.displayName(context), 20.sp, FontWeight.W400),
                height = 80.dp
            )
        }
    }

    /**
     * Items follow the order of buildFootwearList, so NONE is the first row. Unlike assistive
     * devices, the footwear icon is a property, not a function call.
     */
    private fun footwearList(context: Context): List<SelectionItemData> {
        return buildFootwearList().map {
            SelectionItemData(
                TextData(context.getString(it.displayName), 20.sp, FontWeight.W400),
                icon = IconData(it.icon, size = 40.dp),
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
        return UiKitScreenData(
            titleData = TextData(question.title, 28.sp, FontWeight.W700),
            selectionListData = SelectionListData(
                itemsData = question.tagsValues.map {
                    // These rows carry only text, with no icon or custom height, so the list's
                    // default item height applies.
                    SelectionItemData(
                        TextData(it, 20.sp, FontWeight.W400)
                    )
                },
                onSelection = { customQuestionLambda(question, onItemSelected, it) }
            )
        )
    }

    /**
     * The title is start-aligned here, while customQuestionScreenData leaves alignment at the
     * TextData default.
     */
    internal fun customTagsScreenData(
        context: Context,
        tagsData: OSTRecordingQuestionData,
        onSelection: (OSTRecordingQuestionData) -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            iconData = null,
            titleData = TextData(tagsData.title, 28.sp, FontWeight.W700, alignment = TextAlign.Start),
            selectionListData = SelectionListData(
                itemsData = customTagsList(tagsData.tagsValues),
                isMultiSelect = tagsData.isMultiSelect,
                onSelection = { customTagsLambda(onSelection, tagsData, it) }
            ),
            buttonData = if (tagsData.isMultiSelect) {
                // The Continue button is only built for multi-select questions.
                BrandButtonData(
                    TextData(context.getString(R.string.continue_camel_case), 24.sp, FontWeight.W600),
                    onClick = {

                    }
                )
            } else {
                // A single-select question has no button, so the screen relies only on
                // onSelection.
                null
            }
        )
    }

    internal fun selectAssistiveDevice(
        context: Context,
        onSelection: (OSTAssistiveDevice) -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            iconData = null,
            titleData = TextData(
                context.getString(R.string.choose_your_assistive_device), 28.sp, FontWeight.W700,
                alignment = TextAlign.Start
            ),
            selectionListData = SelectionListData(
                itemsData = assistiveDeviceList(context),
                onSelection = { selectAssistiveDeviceLambda(onSelection, it) }
            ),
        )
    }

    internal fun selectLevelOfAssistance(
        context: Context,
        onSelection: (OSTLevelOfAssistance) -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            iconData = null,
            titleData = TextData(
                context.getString(R.string.what_level_of_assistance_was_required),
                28.sp,
                FontWeight.W700,
                alignment = TextAlign.Start
            ),
            selectionListData = SelectionListData(
                itemsData = levelOfAssistanceList(context),
                onSelection = { selectLevelOfAssistanceLambda(onSelection, it) }
            ),
        )
    }

    internal fun selectFootwear(
        context: Context, onSelection: (Footwear) -> Unit
    ): UiKitScreenData {
        return UiKitScreenData(
            iconData = null,
            titleData = TextData(
                context.getString(R.string.choose_your_footwear), 28.sp, FontWeight.W700,
                alignment = TextAlign.Start
            ),
            selectionListData = SelectionListData(
                itemsData = footwearList(context), onSelection = { selectFootwearLambda(onSelection, it) }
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
        // The description ends with the same 'allow' string that labels the primary button, so the
        // instruction matches the button text. When onSecondaryClick is null, the secondary button
        // still shows but tapping it does nothing.
        return PermissionScreenData(
            toolbarData = toolBarData,
            icon = IconData(R.drawable.ic_walk_stars),
            titleData = TextData(
                context.getString(R.string.in_order_to_monitor_your_measurements_access_to_your_physical_activity_is_required),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            ),
            description = InstructionContent.Paragraph(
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
                titleData = TextData(
                    context.getString(R.string.how_is_my_data_used),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W700
                ),
                backgroundColor = neutralP3,
                borderColor = Color.Transparent,
                onClick = { onSecondaryClick?.invoke() }
            ),
            primaryButton = BrandButtonData(
                TextData(context.getString(R.string.allow), 18.sp, FontWeight.W700),
                onClick = { onSelection() }
            )
        )
    }

}
