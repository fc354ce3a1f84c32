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
 * Sample screen data for Compose previews. Each element of the sequence renders as a separate
 * preview, in sequence order, so adding, removing or reordering entries changes the preview set.
 * Each entry fills a different subset of WalkFlowScreenData's fields: icon with text and a brand
 * button; text with a main button and a bordered button; an error screen that adds secondaryText;
 * and two single-choice lists. Fields left out take the constructor's defaults, so each entry
 * shows how the screen lays out with only that combination present.
 */
class PreWalkScreenDataProvider : PreviewParameterProvider<WalkFlowScreenData> {
    /**
     * Built eagerly as a val with sequenceOf, so every sample object exists once the provider is
     * created. All handlers are empty lambdas, so buttons, icons and list selection do nothing in
     * an interactive preview. Some IconData entries omit onClick and rely on its default. Font
     * sizes follow one pattern across entries: 28.sp for headings, 24.sp for button labels, 22.sp
     * for list items, 20.sp for secondary text. The main button uses 40.sp and list icons are set
     * to 24.dp.
     */
    override val values: Sequence<WalkFlowScreenData> = sequenceOf(
        WalkFlowScreenData(
            leftIcon = IconData(
                painterResource = R.drawable.sound_on,
                onClick = {}
            ),
            text = TextData(
                "Make sure your phone is not on silent mode and the volume is set to maximum.",
                fontSize = 28.sp,
                fontType = FontWeight.Bold
            ),
            brandButtonData = BrandButtonData(
                text = TextData(textTitle = "Continue", fontSize = 24.sp, fontType = FontWeight.Normal),
                onClick = {}
            ),
        ),
        WalkFlowScreenData(
            text = TextData("Walk", fontSize = 28.sp, fontType = FontWeight.Bold),
            mainButtonData = MainButtonData(
                text = TextData("Start countdown", fontSize = 40.sp, fontType = FontWeight.Bold),
                onClick = {}
            ),
            borderBrandButtonData = BorderBrandButtonData(
                text = TextData(textTitle = "View instructions", fontSize = 24.sp, fontType = FontWeight.Normal),
                textColor = Color.Black,
                onClick = {},
                leftIcon = IconData(painterResource = R.drawable.ic_info_black)
            ),
        ),
        WalkFlowScreenData(
            leftIcon = IconData(
                painterResource = R.drawable.shoe_prints,
                onClick = {}
            ),
            text = TextData(
                "Remember to try to walk at least 20 steps",
                fontSize = 28.sp,
                fontType = FontWeight.Bold
            ),
            brandButtonData = BrandButtonData(
                text = TextData(textTitle = "Next", fontSize = 24.sp, fontType = FontWeight.Normal),
                onClick = {}
            )
        ),
        WalkFlowScreenData(
            leftIcon = IconData(
                painterResource = R.drawable.image_straight_line,
                onClick = {}
            ),
            text = TextData(
                "Remember to try to walk in a straight line",
                fontSize = 28.sp,
                fontType = FontWeight.Bold
            ),
            brandButtonData = BrandButtonData(
                text = TextData(textTitle = "Next", fontSize = 24.sp, fontType = FontWeight.Normal),
                onClick = {}
            )
        ),
        WalkFlowScreenData(
            leftIcon = IconData(painterResource = R.drawable.image_redo),
            text = TextData("No Internet connection", fontSize = 28.sp, fontType = FontWeight.Bold),
            secondaryText = TextData(
                textTitle = "Please check your internet connection and try again.",
                fontType = FontWeight.Normal,
                fontSize = 20.sp
            ),
            brandButtonData = BrandButtonData(
                text = TextData(
                    textTitle = "Try again",
                    fontSize = 24.sp,
                    fontType = FontWeight.Normal
                ),
                onClick = {},
            )
        ),
        WalkFlowScreenData(
            text = TextData(
                textTitle = "Where will the phone be placed?",
                fontSize = 28.sp,
                fontType = FontWeight.W700
            ),
            listData = SelectionListData(
                listOf(
                    SelectionItemData(
                        text = TextData(
                            textTitle = "Against the thigh",
                            fontSize = 22.sp,
                            fontType = FontWeight.W600,
                        ),
                        icon = IconData(painterResource = R.drawable.image_on_thigh, onClick = {})
                    ),
                    SelectionItemData(
                        text = TextData(
                            textTitle = "in the pocket",
                            fontSize = 22.sp,
                            fontType = FontWeight.W600,
                        ),
                        icon = IconData(painterResource = R.drawable.image_on_pocket, onClick = {})
                    ),
                ),
                onSelectionChanged = {}
            )
        ),
        WalkFlowScreenData(
            text = TextData(
                textTitle = "How long do you want to walk today?",
                fontSize = 28.sp,
                fontType = FontWeight.W700
            ),
            listData = SelectionListData(
                listOf(
                    SelectionItemData(
                        text = TextData(
                            textTitle = "1 minute",
                            fontSize = 22.sp,
                            fontType = FontWeight.W600,
                        ),
                        icon = IconData(
                            painterResource = R.drawable.image_timer_one,
                            iconSize = 24.dp,
                            onClick = {}
                        )
                    ),
                    SelectionItemData(
                        text = TextData(
                            textTitle = "3 minute",
                            fontSize = 22.sp,
                            fontType = FontWeight.W600,
                        ),
                        icon = IconData(
                            painterResource = R.drawable.image_timer_three,
                            iconSize = 24.dp,
                            onClick = {}
                        )
                    ),
                    SelectionItemData(
                        text = TextData(
                            textTitle = "3 minute",
                            fontSize = 22.sp,
                            fontType = FontWeight.W600,
                        ),
                        icon = IconData(
                            painterResource = R.drawable.image_timer_three,
                            iconSize = 24.dp,
                            onClick = {}
                        )
                    ),
                ),
                onSelectionChanged = {}
            )
        ),
    )
}
