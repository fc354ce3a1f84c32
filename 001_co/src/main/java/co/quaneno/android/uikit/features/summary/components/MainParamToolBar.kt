/*
 * Draws the summary's collapsing header and its pieces. MainParamToolBar hands the scroll
 * progress, screen density, loading flag and callbacks to MainParamToolBarLayout. ExpandedContent
 * draws the full card: date title, a value circle, steps and duration, and an optional
 * course-length row. SmallMainParamCircle draws the compact value, and ElevatedDivider the line
 * under the header. Colour, value text and comment all come from one MainParamItem, so the large
 * and small circles match.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/** The summary's collapsing header: the main parameter card, faded out as [progress] goes to 0. */
@Composable
fun MainParamToolBar(
    modifier: Modifier = Modifier,
    mainParamItem: MainParamItem?,
    progress: Float,
    isLoading: Boolean,
    hallwayLengthText: String,
    onHallwayEdit: () -> Unit,
    onEditSts: () -> Unit,
    onInfo: (InfoBottomSheetData) -> Unit,
) {
    Box(modifier) {
        // The layout call's result is invoked at once by the trailing parentheses, inside this Box
        // so the caller's modifier applies to the whole header.
        MainParamToolBarLayout(progress, mainParamItem, LocalDensity.current, isLoading, hallwayLengthText, onHallwayEdit, onEditSts, onInfo)()
    }
}

/** The expanded card: date, the main parameter's circle, steps and duration, and the course length of a walk test. */
@Composable
fun ExpandedContent(
    mainParamItem: MainParamItem?,
    isLoading: Boolean,
    hallwayLengthText: String,
    onHallwayEdit: () -> Unit,
    onEditSts: () -> Unit,
    onLearnMore: (InfoBottomSheetData) -> Unit,
) {
    // While loading, or before a card item exists, a shimmer placeholder is drawn instead and the
    // function returns early.
    if (isLoading || mainParamItem == null) {
        SummaryShimmer()
        return
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Margins.gapL),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MainParamCardTitle(title = mainParamItem.title)
        Spacer(Modifier.height(Margins.gapL))
        // A measurement with no main parameter value gets an empty circle of the same 160 dp size,
        // drawn at progress 1.
        if (mainParamItem.mainParamValue == null) {
            EmptyScoreCircle(Modifier.size(160.dp), progress = 1f)
        } else {
            // The value circle is a 12 dp ring in the item's pointCircleColor. The test tag lets
            // UI tests find it.
            Box(
                modifier = Modifier.size(160.dp).border(12.dp, mainParamItem.pointCircleColor, CircleShape).testTag("summary_main_param"),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The percent sign is appended only when the item asks for it; for example,
                    // text 72 with showsPercentSign gives 72%.
                    OSText(
                        text = mainParamItem.mainParamText + if (mainParamItem.showsPercentSign) "%" else "",
                        fontSize = 40.sp,
                        lineHeight = 44.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    OSText(text = mainParamItem.comment, fontSize = 14.sp, textAlign = TextAlign.Center)
                }
            }
        }
        Spacer(Modifier.height(Margins.gapL))
        MainParamCardValues(Modifier, mainParamItem)
        // The course-length row appears only when a length text was given. Tapping anywhere on the
        // row, text or edit icon, calls onHallwayEdit.
        if (hallwayLengthText.isNotEmpty()) {
            Spacer(Modifier.height(Margins.gapM))
            Row(
                modifier = Modifier.clickable { onHallwayEdit() },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OSText(text = hallwayLengthText, fontSize = 16.sp)
                Icon(painterResource(R.drawable.ic_edit), contentDescription = null, modifier = Modifier.padding(start = 4.dp).size(16.dp))
            }
        }
    }
}

/** The main parameter's value in a small circle, for the collapsed toolbar. */
@Composable
fun SmallMainParamCircle(modifier: Modifier = Modifier, paramItem: MainParamItem) {
    // Uses the same colour and value text as the large circle at a quarter of its size, 40 dp
    // against 160 dp, with a 4 dp ring. It has no percent sign or comment.
    Box(
        modifier = modifier.size(40.dp).border(4.dp, paramItem.pointCircleColor, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        OSText(text = paramItem.mainParamText, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/** A divider with a shadow, between the header card and the tabs. */
@Composable
fun ElevatedDivider() {
    // In the modifier chain, the 2 dp shadow comes before the neutral fill of this 1 dp strip.
    Spacer(
        Modifier.fillMaxWidth().height(1.dp).shadow(2.dp).background(LocalPalette.current.neutral.m2)
    )
}
