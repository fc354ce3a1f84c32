/*
 * Builds three PermissionScreenData samples for Compose previews of permission request screens.
 * Each combines an icon, a bold 28.sp title, an InstructionContent body made of StyledSegment
 * pieces and a BrandButtonData action. The samples differ in their toolbar, in whether the body is
 * a single paragraph or numbered steps, and in whether a secondary outline button is present.
 * Parameters left out of a sample, such as the toolbar in the first one, fall back to the
 * PermissionScreenData constructor defaults.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.permissions.PermissionScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.ui.components.InstructionContent
import co.quaneno.android.uikit.ui.components.LineBreak
import co.quaneno.android.uikit.ui.components.StyledSegment
import co.quaneno.android.uikit.ui.theme.neutralP3

/**
 * StyledSegment is called both positionally, with text, color, size and weight in that order, and
 * with named arguments. Segments given only text keep the constructor's default color, size and
 * weight.
 */
class PermissionRequestScreenDataProvider :
    PreviewParameterProvider<PermissionScreenData> {
    /**
     * The first sample uses a Paragraph whose flat segment list places the LineBreak object
     * between the prompt text and the emphasized 'Allow' (color literal, 24.sp, bold), with a "Try
     * Continue" button. The second keeps the same icon, title and button, adds a toolbar from
     * toolbarData, and uses a Numbered body whose outer list holds four steps, each an inner list
     * of the segments for one step. The third has a default ToolBarData(), a microphone icon with
     * IconData's default onClick, and a paragraph whose 'Allow' sets color and weight but keeps
     * the default size. It also adds a "Skip" outline button through explanationButtonData and a
     * "Go to settings" brand button at 20.sp W700.
     */
    override val values: Sequence<PermissionScreenData> = sequenceOf(
        PermissionScreenData(
            iconData = IconData(
                iconRes = R.drawable.ic_walk_stars,
                onClick = {},
            ),
            screenTitleData = TextData(
                text = "Grant physical activity permission",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructionContent = InstructionContent.Paragraph(
                listOf(
                    StyledSegment("Tap "),
                    StyledSegment(
                        text = "'Continue'", fontWeight = FontWeight.Bold
                    ),
                    StyledSegment(" and when prompted, select "),
                    LineBreak,
                StyledSegment(
                        "'Allow'",
                        Color(0xFF0064C8),
                        24.sp,
                        FontWeight.Bold
                    ),
                )
            ),
            brandButtonData = BrandButtonData(
                TextData(
                    text = "Try Continue",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = {},
            ),
        ),
        PermissionScreenData(
            toolbarData = toolbarData,
            iconData = IconData(
                iconRes = R.drawable.ic_walk_stars,
                onClick = {},
            ),
            screenTitleData = TextData(
                text = "Grant physical activity permission",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructionContent = InstructionContent.Numbered(
                listOf(
                    listOf(
                        StyledSegment("Tap "),
                        StyledSegment(
                            text = "'Go to settings'", fontWeight = FontWeight.Bold
                        )
                    ),
                    listOf(
                        StyledSegment(
                            text = "Tap \"Permissions\"", fontWeight = FontWeight.Bold
                        )
                    ),
                    listOf(
                        StyledSegment("Tap "),
                        StyledSegment(
                            text = "'Physical activity'", fontWeight = FontWeight.Bold
                        ),
                    ),
                    listOf(
                        StyledSegment("Change to "),
                        StyledSegment(
                            "'Allow'",
                            Color(0xFF0064C8),
                            24.sp,
                            FontWeight.Bold
                        )
                    ),
                )
            ),
            brandButtonData = BrandButtonData(
                TextData(
                    text = "Try Continue",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = {},
            ),
        ),
        PermissionScreenData(
            toolbarData = ToolBarData(),
            iconData = IconData(
                iconRes = R.drawable.ic_microphone_stars
            ),
            screenTitleData = TextData(
                text = "To perform this test, grant access to the microphone.",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructionContent = InstructionContent.Paragraph(
                listOf(
                    StyledSegment("Tap "),
                    StyledSegment(
                        text = "'Continue'", fontWeight = FontWeight.Bold
                    ),
                    StyledSegment(" and when prompted, select "),
                    LineBreak,
                StyledSegment(
                        text = "'Allow'",
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF0064C8)
                    ),
                )
            ),
            explanationButtonData = OutlineBrandButtonData(
                buttonText = TextData(
                    text = "Skip",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700
                ),
                buttonColor = neutralP3,
                iconTint = Color.Transparent,
                onClick = {},
            ),
            brandButtonData = BrandButtonData(
                TextData(
                    text = "Go to settings",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700
                ),
                onClick = {},
            ),
        ),
    )
}
