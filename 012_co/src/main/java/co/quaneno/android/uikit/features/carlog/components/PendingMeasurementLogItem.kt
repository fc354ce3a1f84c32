/*
 * Renders a card for a measurement whose analysis has not finished, taking icon, title, time and
 * duration from a PendingMeasurementItemData. The score is filled with a not-available placeholder
 * and the status with an analysis-in-progress label. The public composable places an icon box
 * beside a column of title, score and metadata lines, and hands each key/value line to a private
 * helper. A builder returns fixed sample walk data, which two light/dark previews render.
 */
package co.quaneno.android.uikit.features.carlog.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.models.PendingMeasurementItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test

/**
 * Test tag applied to the card through test(), so UI tests can find the item by this string.
 */
internal const val PENDING_WALK_LOG_ITEM = "Pending walk log item"

@Composable
fun PendingMeasurementLogItem(
    modifier: Modifier = Modifier,
    measurementItemData: PendingMeasurementItemData,
) {
    // Colours are read from LocalPalette at composition time, so the card follows whichever
    // palette the surrounding theme provides.
    val cardColors =
        CardDefaults.cardColors(
            containerColor = LocalPalette.current.neutral.m4,
            contentColor = LocalPalette.current.neutral.p3,
        )

    val shape = RoundedCornerShape(8.dp)

    val border = BorderStroke(width = 1.dp, color = LocalPalette.current.neutral.m1)

    // The caller's modifier comes first in the chain, so its settings apply before fillMaxWidth,
    // wrapContentHeight, the gapL padding and the test tag. Because this padding sits on the
    // card's own modifier, it insets the card from its neighbours rather than insetting its
    // content.
    Card(
        modifier =
            modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(Margins.gapL)
                .test(PENDING_WALK_LOG_ITEM),
        shape = shape,
        colors = cardColors,
        border = border,
    ) {
        // The Box paints the same neutral.m4 as the card container, so the background stays
        // uniform inside the rounded border.
        Box(modifier = Modifier.fillMaxSize().background(LocalPalette.current.neutral.m4)) {
            Row(
                modifier = Modifier.padding(Margins.gapL),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The fixed 36dp box centres the icon, so icons of different intrinsic sizes leave
                // the text column at the same horizontal offset.
                Box(
                    modifier = Modifier.size(36.dp),
                ) {
                    // The content description is the same walk string resource for every item,
                    // whatever icon or activity type the data carries.
                    Icon(
                        painter = painterResource(measurementItemData.icon),
                        contentDescription = stringResource(R.string.cd_walk_log_item),
                        modifier =
                            Modifier
                                .align(Alignment.Center),
                        tint = LocalPalette.current.neutral.p3,
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title takes weight 1f, so a long title shrinks and ellipsizes on its
                    // single line while the time keeps its full width at the right end.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OSText(
                            modifier = Modifier.weight(1f),
                            text = stringResource(measurementItemData.title),
                            fontSize = 20.sp,
                            lineHeight = 24.sp,
                            fontWeight = FontWeight.W600,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        OSText(
                            text = measurementItemData.time,
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // The score is never read from the item data; the score format string is
                    // always given the not-available string as its argument.
                    OSText(
                        text = stringResource(R.string.score_key_display, stringResource(R.string.not_available)),
                        fontSize = 16.sp,
                        color = LocalPalette.current.info.p1,
                        fontWeight = FontWeight.W700,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    CarLogItemMetadata(
                        stringResource(R.string.duration_key_display),
                        measurementItemData.duration,
                    )

                    // The status is fixed to analysis-in-progress for every item this composable
                    // draws.
                    CarLogItemMetadata(
                        stringResource(R.string.status),
                        stringResource(R.string.analysis_in_progress),
                    )

                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Shows a label followed by its value. FlowRow moves the value onto the next line when both do not
 * fit the available width, instead of clipping it.
 */
@Composable
private fun CarLogItemMetadata(
    key: String,
    value: String,
) {
    FlowRow {
        OSText(
            text = key,
            color = LocalPalette.current.neutral.p1,
            textAlign = TextAlign.Start,
        )
        Spacer(modifier = Modifier.width(8.dp))
        OSText(
            text = value,
        )
    }
}

/**
 * Builds sample walk data with a fixed id, time and duration; only the day comes from the
 * argument.
 */
fun pendingWalkItemData(day: String): PendingMeasurementItemData =
    PendingMeasurementItemData(
        id = "1",
        day = day,
        type = OSTActivityType.WALK,
        title = R.string.walk,
        icon = R.drawable.ic_walks,
        time = "9:32",
        duration = "00:50",
    )

@PreviewLightDark
@Composable
fun PendingWalkItemPreview() {
    PreviewTheme {
        PendingMeasurementLogItem(
            measurementItemData = pendingWalkItemData("29"),
        )
    }
}

/**
 * Renders exactly the same data as PendingWalkItemPreview.
 */
@PreviewLightDark
@Composable
fun PendingWalkItemPreview1() {
    PreviewTheme {
        PendingMeasurementLogItem(
            measurementItemData = pendingWalkItemData("29"),
        )
    }
}
