/*
 * Builds three PermissionScreenData samples that Compose previews render as permission request
 * screens: a physical activity prompt with paragraph instructions, the same prompt with numbered
 * settings steps and a toolbar, and a microphone prompt that adds a Skip button. Instruction text
 * is built from StyledSegment pieces. Each piece carries its own text and weight, and optionally a
 * colour and size, and LineBreak is placed between segments to split a paragraph. Every handler
 * passed here is an empty lambda, so nothing reacts to taps in a preview.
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
 * The first sample sets no toolBarData, the second refers to the package-level toolbarData value,
 * and the third builds ToolBarData() from its defaults. Only the third sample passes
 * secondaryButton, and its buttons use 20 sp at W700, where the other samples' primary buttons use
 * 24 sp at W600. The walk icon in the first two samples gets an empty onClick, while the
 * microphone icon passes none and takes the IconData default.
 */
class PermissionRequestScreenDataProvider : PreviewParameterProvider<PermissionScreenData> {
    /**
     * InstructionContent.Paragraph takes one flat list of segments, while Numbered takes a list of
     * lists in which each inner list is one step. The second sample therefore has four steps, and
     * its second step is a single bold segment rather than a plain and bold pair. The 'Allow'
     * segment in the first two samples sets 24 sp, but the third leaves fontSize out and gets the
     * StyledSegment default. Arguments are named, so listing secondaryButton before primaryButton
     * in the third sample does not swap the slots.
     */
    override val values: Sequence<PermissionScreenData> = sequenceOf(
        PermissionScreenData(
            icon = IconData(icon = R.drawable.ic_walk_stars, onClick = {}),
            title = TextData(
                text = "Grant physical activity permission",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(
                        text = "Tap "
                    ),
                    StyledSegment(
                        text = "'Continue'",
                        fontWeight = FontWeight.Bold
                    ),
                    StyledSegment(
                        text = " and when prompted, select "
                    ),
                    LineBreak,
                    StyledSegment(
                        text = "'Allow'",
                        color = Color(0xFF0064C8),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = "Try Continue",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = {}
            )
        ),
        PermissionScreenData(
            toolBarData = toolbarData,
            icon = IconData(icon = R.drawable.ic_walk_stars, onClick = {}),
            title = TextData(
                text = "Grant physical activity permission",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Numbered(
                listOf(
                    listOf(
                        StyledSegment(
                            text = "Tap "
                        ),
                        StyledSegment(
                            text = "'Go to settings'",
                            fontWeight = FontWeight.Bold
                        ),
                    ),
                    listOf(
                        StyledSegment(
                            text = "Tap \"Permissions\"",
                            fontWeight = FontWeight.Bold
                        ),
                    ),
                    listOf(
                        StyledSegment(
                            text = "Tap "
                        ),
                        StyledSegment(
                            text = "'Physical activity'",
                            fontWeight = FontWeight.Bold
                        ),
                    ),
                    listOf(
                        StyledSegment(
                            text = "Change to "
                        ),
                        StyledSegment(
                            text = "'Allow'",
                            color = Color(0xFF0064C8),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    ),
                )
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = "Try Continue",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                onClick = {}
            )
        ),
        PermissionScreenData(
            toolBarData = ToolBarData(),
            icon = IconData(icon = R.drawable.ic_microphone_stars),
            title = TextData(
                text = "To perform this test, grant access to the microphone.",
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            ),
            instructions = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(
                        text = "Tap "
                    ),
                    StyledSegment(
                        text = "'Continue'",
                        fontWeight = FontWeight.Bold
                    ),
                    StyledSegment(
                        text = " and when prompted, select "
                    ),
                    LineBreak,
                    StyledSegment(
                        text = "'Allow'",
                        color = Color(0xFF0064C8),
                        fontWeight = FontWeight.Bold
                    )
                )
            ),
            secondaryButton = OutlineBrandButtonData(
                text = TextData(
                    text = "Skip",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700
                ),
                color = neutralP3,
                onClick = {}
            ),
            primaryButton = BrandButtonData(
                text = TextData(
                    text = "Go to settings",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700
                ),
                onClick = {}
            )
        )
    )
}
