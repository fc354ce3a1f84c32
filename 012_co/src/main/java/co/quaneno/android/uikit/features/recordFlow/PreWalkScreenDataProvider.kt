/*
 * Builds sample WalkFlowScreenData values so a Compose preview that takes this provider through
 * @PreviewParameter renders one walk-flow screen per value, with every click and selection
 * callback left as an empty lambda. Each value fills a different subset of the screen fields, and
 * fields left out keep the defaults WalkFlowScreenData declares. The subsets are: an icon,
 * headline and brand button; a headline with a main button and a bordered button; a headline with
 * secondary text; and a headline with a selectable list. Drawables come from this module's R
 * class, so each icon must exist as a resource in that module for the preview to render.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BorderBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionListData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.WalkFlowScreenData

/**
 * The provider keeps no state other than values, and its order sets the order of the preview
 * variants. The sizes follow one scale: headlines at 28.sp, brand and bordered button labels at
 * 24.sp, the main button at 40.sp, list item labels at 22.sp and the secondary message at 20.sp.
 * Most headlines use Bold, and the two list screens use W700. Keeping a new sample on this scale
 * lets it be compared side by side with the others.
 */
class PreWalkScreenDataProvider : PreviewParameterProvider<WalkFlowScreenData> {
    /**
     * sequenceOf takes its arguments as a vararg, so all seven screens are built when the provider
     * is constructed and not lazily on iteration. Counted in order, they are sound check, walk
     * start, step reminder, straight-line reminder, no connection, phone placement and walk
     * duration. The walk-start screen uses mainButtonData and borderBrandButtonData where the
     * others use brandButtonData. Its info icon and the redo icon pass no onClick and rely on
     * IconData's default. Only the timer items set iconSize to 24.dp, while every other icon keeps
     * IconData's default size.
     */
    override val values: Sequence<WalkFlowScreenData> = sequenceOf(
        WalkFlowScreenData(
            leftIcon = IconData(
                icon = R.drawable.sound_on,
                onClick = {}
            ),
            text = TextData(
                "Make sure your phone is not on silent mode and the volume is set to maximum.",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            brandButtonData = BrandButtonData(
                text = TextData(text = "Continue", fontSize = 24.sp, fontWeight = FontWeight.Normal),
                onClick = {}
            ),
        ),
        WalkFlowScreenData(
            text = TextData("Walk", fontSize = 28.sp, fontWeight = FontWeight.Bold),
            mainButtonData = MainButtonData(
                text = TextData("Start countdown", fontSize = 40.sp, fontWeight = FontWeight.Bold),
                onClick = {}
            ),
            borderBrandButtonData = BorderBrandButtonData(
                text = TextData(text = "View instructions", fontSize = 24.sp, fontWeight = FontWeight.Normal),
                textColor = Color.Black,
                onClick = {},
                leftIcon = IconData(icon = R.drawable.ic_info_black)
            ),
        ),
        WalkFlowScreenData(
            leftIcon = IconData(
                icon = R.drawable.shoe_prints,
                onClick = {}
            ),
            text = TextData(
                "Remember to try to walk at least 20 steps",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            brandButtonData = BrandButtonData(
                text = TextData(text = "Next", fontSize = 24.sp, fontWeight = FontWeight.Normal),
                onClick = {}
            )
        ),
        WalkFlowScreenData(
            leftIcon = IconData(
                icon = R.drawable.image_straight_line,
                onClick = {}
            ),
            text = TextData(
                "Remember to try to walk in a straight line",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            brandButtonData = BrandButtonData(
                text = TextData(text = "Next", fontSize = 24.sp, fontWeight = FontWeight.Normal),
                onClick = {}
            )
        ),
        WalkFlowScreenData(
            leftIcon = IconData(icon = R.drawable.image_redo),
            text = TextData("No Internet connection", fontSize = 28.sp, fontWeight = FontWeight.Bold),
            secondaryText = TextData(
                text = "Please check your internet connection and try again.",
                fontWeight = FontWeight.Normal,
                fontSize = 20.sp
            ),
            brandButtonData = BrandButtonData(
                text = TextData(
                    text = "Try again",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Normal
                ),
                onClick = {},
            )
        ),
        WalkFlowScreenData(
            text = TextData(
                text = "Where will the phone be placed?",
                fontSize = 28.sp,
                fontWeight = FontWeight.W700
            ),
            listData = SelectionListData(
                listOf(
                    SelectionItemData(
                        text = TextData(
                            text = "Against the thigh",
                            fontSize = 22.sp,
                            fontWeight = FontWeight.W600,
                        ),
                        icon = IconData(icon = R.drawable.image_on_thigh, onClick = {})
                    ),
                    SelectionItemData(
                        text = TextData(
                            text = "in the pocket",
                            fontSize = 22.sp,
                            fontWeight = FontWeight.W600,
                        ),
                        icon = IconData(icon = R.drawable.image_on_pocket, onClick = {})
                    ),
                ),
                onSelection = {}
            )
        ),
        WalkFlowScreenData(
            text = TextData(
                text = "How long do you want to walk today?",
                fontSize = 28.sp,
                fontWeight = FontWeight.W700
            ),
            listData = SelectionListData(
                listOf(
                    SelectionItemData(
                        text = TextData(
                            text = "1 minute",
                            fontSize = 22.sp,
                            fontWeight = FontWeight.W600,
                        ),
                        icon = IconData(
                            icon = R.drawable.image_timer_one,
                            iconSize = 24.dp,
                            onClick = {}
                        )
                    ),
                    SelectionItemData(
                        text = TextData(
                            text = "3 minute",
                            fontSize = 22.sp,
                            fontWeight = FontWeight.W600,
                        ),
                        icon = IconData(
                            icon = R.drawable.image_timer_three,
                            iconSize = 24.dp,
                            onClick = {}
                        )
                    ),
                    SelectionItemData(
                        text = TextData(
                            text = "3 minute",
                            fontSize = 22.sp,
                            fontWeight = FontWeight.W600,
                        ),
                        icon = IconData(
                            icon = R.drawable.image_timer_three,
                            iconSize = 24.dp,
                            onClick = {}
                        )
                    ),
                ),
                onSelection = {}
            )
        ),
    )
}
