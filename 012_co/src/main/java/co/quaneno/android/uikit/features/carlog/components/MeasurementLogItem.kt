/*
 * Renders one log entry as a clickable card with an icon, a title, the time and a chevron, the
 * main value, and then optional metadata rows for duration, tags, assistive device, level of
 * assistance and note. MeasurementLogItem reads everything from a MeasurementItemData and gives
 * the entry's id to onClick when the card is tapped. Each optional row is drawn by the private
 * CarLogItemMetadata. It either joins key and value into one styled string or, for the note, lays
 * them out as separate items in a wrapping flow. walkItemData builds a sample entry with every
 * field filled, and the two preview functions show it in night and day modes.
 */
package co.quaneno.android.uikit.features.carlog.components

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.models.MeasurementItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.capitalizeWordsAfterComma
import co.quaneno.android.uikit.utils.test

/**
 * Passed to the card's test modifier below, so code that looks the item up by this text must use
 * the same string.
 */
const val WALK_LOG_ITEM: String = "Walk log item"

/**
 * The modifier order matters: padding comes before clickable, so the Margins.gapL margin lies
 * outside the tappable and rippling area, and the card keeps full width with height set by its
 * content.
 */
@Composable
fun MeasurementLogItem(
    modifier: Modifier = Modifier,
    measurementItemData: MeasurementItemData,
    onClick: (id: String) -> Unit = { _ -> }
) {
    // Remembered so the same interaction source lives across recompositions; a new one on each
    // pass would drop press state while a ripple is running.
    val source = remember { MutableInteractionSource() }
    val indication = ripple(bounded = true)
    // Keyed on both onClick and the data, so a new callback or a new item gives a fresh lambda
    // with the current id. For example, an item with id "1" calls onClick("1"). With unchanged
    // inputs, clickable keeps the same lambda instance.
    val onClickAction = remember(onClick, measurementItemData) { { onClick(measurementItemData.id) } }
    // The container colour matches the Box background set below, so the card looks like one
    // surface inside its m1 border.
    val colors = CardDefaults.cardColors(
        containerColor = LocalPalette.current.neutral.m4,
        contentColor = LocalPalette.current.neutral.p3,
    )
    Card(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(Margins.gapL)
            .clickable(
                interactionSource = source,
                indication = indication,
                onClick = onClickAction,
            )
            .test(WALK_LOG_ITEM),
        shape = RoundedCornerShape(8.dp),
        colors = colors,
        border = BorderStroke(1.dp, LocalPalette.current.neutral.m1),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalPalette.current.neutral.m4),
        ) {
            Row(
                modifier = Modifier.padding(Margins.gapL),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 36dp slot puts the text column at the same offset for any icon the data
                // supplies.
                Box(Modifier.size(36.dp)) {
                    Icon(
                        painter = painterResource(id = measurementItemData.icon),
                        contentDescription = stringResource(R.string.cd_walk_log_item),
                        modifier = Modifier.align(Alignment.Center),
                        tint = LocalPalette.current.neutral.p3,
                    )
                }

                Spacer(Modifier.width(8.dp))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title has weight 1f, so it gets only the width left after the time and
                    // chevron. A long title runs to two lines and then ends in an ellipsis instead
                    // of pushing the time out of view.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OSText(
                            modifier = Modifier.weight(1f),
                            text = stringResource(id = measurementItemData.title),
                            fontSize = 20.sp,
                            lineHeight = 24.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.W600,
                        )

                        Spacer(Modifier.width(8.dp))
                        // wrapContentWidth keeps the time and arrow at their natural width, which
                        // is what the title's weight measures against.
                        Row(
                            modifier = Modifier.wrapContentWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            OSText(
                                text = measurementItemData.time,
                            )
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = stringResource(id = R.string.cd_image_description),
                                modifier = Modifier.align(Alignment.CenterVertically),
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // The main value is shown with no null check, unlike the rows after it.
                    OSText(
                        text = measurementItemData.mainParam,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W700,
                        color = LocalPalette.current.info.p1,
                    )

                    // Each optional row appears only when its field is non-null, and its 8dp
                    // spacer sits inside the same let, so a missing field leaves no extra gap.
                    measurementItemData.duration?.let { duration ->
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            key = stringResource(id = R.string.duration_key_display),
                            value = duration,
                        )
                    }

                    // Tags are also skipped when the string is empty. The other fields check only
                    // for null, so an empty string there still draws a row with just the key.
                    measurementItemData.tags?.takeIf { it.isNotEmpty() }?.let { tags ->
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            key = stringResource(id = R.string.tags_key_display),
                            value = tags,
                        )
                    }

                    measurementItemData.assistiveDevice?.let { assistiveDevice ->
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            key = stringResource(id = R.string.assistive_device_key_display),
                            value = assistiveDevice,
                        )
                    }

                    measurementItemData.levelOfAssistance?.let { levelOfAssistance ->
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            key = stringResource(id = R.string.level_of_assistance),
                            value = levelOfAssistance,
                        )
                    }

                    // The note is the only row drawn with dropLine, so a long note wraps on its
                    // own instead of sharing one paragraph with its key.
                    measurementItemData.note?.let { note ->
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            key = stringResource(id = R.string.notes),
                            value = note,
                            dropLine = true,
                        )
                    }

                    // Bottom spacing after whichever row came last.
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CarLogItemMetadata(
    key: String,
    value: String,
    dropLine: Boolean = false,
) {
    // With dropLine, FlowRow lays out the key, an 8dp spacer and the value as separate items. When
    // the value does not fit beside the key, it moves to the next line. The key is capped at one
    // line with an ellipsis. The value is shown as given, without capitalisation.
    if (dropLine) {
        FlowRow(
        ) {
            Text(
                text = key,
                color = LocalPalette.current.neutral.p1,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = value,
                color = LocalPalette.current.neutral.zero,
            )
        }
    } else {
        // Otherwise the key and value form one annotated string joined by a space, each with its
        // own colour, and they wrap together as a single paragraph. Only this branch passes the
        // value through capitalizeWordsAfterComma.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = LocalPalette.current.neutral.p1,
                    ),
                ) { append(key) }
                append(" ")
                withStyle(
                    style = SpanStyle(
                        color = LocalPalette.current.neutral.zero,
                    ),
                ) { append(value.capitalizeWordsAfterComma()) }
            },
        )
    }
}

/**
 * Sample data with the fixed id "1"; only mainParam changes with the argument. Every optional
 * field is set, so the card shows all five metadata rows, and the tags mix letter cases to
 * exercise the comma-based capitalisation.
 */
fun walkItemData(
    day: String,
): MeasurementItemData {
    return MeasurementItemData(
        id = "1",
        mainParam = day,
        activityType = OSTActivityType.WALK,
        title = R.string.walk,
        time = "9:32",
        icon = R.drawable.ic_walks,
        spm = "100",
        duration = "00:50",
        tags = "Tag1, Tag2, Tag3, tag4, tag5, tag 6",
        assistiveDevice = "Cane",
        levelOfAssistance = "Moderate assistance",
        note = "Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, " +
                "when an unknown printer took a galley of type and scrambled.",
    )
}

/**
 * The two Preview annotations render the same card in night and day modes inside PreviewTheme.
 */
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
internal fun CareLogItemPreview() {
    PreviewTheme {
        MeasurementLogItem(
            measurementItemData = walkItemData(
                day = "1",
            ),
        )
    }
}

@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
internal fun CareLogItemPreview1() {
    PreviewTheme {
        MeasurementLogItem(
            measurementItemData = walkItemData(
                day = "2",
            ),
        )
    }
}
