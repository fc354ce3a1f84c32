/*
 * Renders one log entry as a clickable card: an icon, a title with the time and a chevron, a
 * highlighted main value with an optional manually reported pill, and then one label and value row
 * for each optional field that is set. MeasurementLogItem reads everything from one
 * MeasurementItemData and passes each label and value pair to CarLogItemMetadata. That helper
 * either builds one inline styled text or, for notes, puts the value on its own line. A tap
 * reports the item id through onClick, and a long press launches copyPerceptionIdToClipboard in a
 * coroutine. walkItemData feeds the previews at the end.
 */
package co.quaneno.android.uikit.features.carlog.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.common.components.ManuallyReportedPill
import co.quaneno.android.uikit.features.carlog.models.MeasurementItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.ui.typography.NoirFontFamily
import co.quaneno.android.uikit.utils.capitalizeWordsAfterComma
import co.quaneno.android.uikit.utils.test

import kotlinx.coroutines.launch

/**
 * Test tag set on the card through the test modifier, so UI tests can find each rendered item by
 * this string.
 */
const val WALK_LOG_ITEM = "Walk log item"

/**
 * Draws one item from measurementItemData; onClick gets measurementItemData.id, and the caller's
 * modifier comes first in the card's modifier chain.
 */
@Composable
fun MeasurementLogItem(
    modifier: Modifier = Modifier,
    measurementItemData: MeasurementItemData,
    onClick: (String) -> Unit = {},
) {
    // The clipboard, context and scope are read here, during composition, because the long-click
    // lambda runs later, outside composition, where CompositionLocal values can't be read.
    val clipboard = LocalClipboard.current
    val context = LocalContext.current
    // The scope is tied to this composable, so a copy launched from a long press is cancelled if
    // the item leaves the composition.
    val scope = rememberCoroutineScope()
    val palette = LocalPalette.current
    // The container uses neutral m4; the Box inside the card paints the same m4, so the card keeps
    // one color.
    val cardColors = CardDefaults.cardColors(
        containerColor = palette.neutral.m4,
        contentColor = palette.neutral.p3,
    )

    val shape = RoundedCornerShape(8.dp)
    val border =
        BorderStroke(
            1.dp,
            palette.neutral.m1
        )

    // Padding is applied before combinedClickable, so the outer gapL margin is not part of the
    // touch target, and the bounded ripple stays inside the padded area.
    Card(
        shape = shape,
        colors = cardColors,
        border = border,
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(Margins.gapL)
            .combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true),
                onClick = { onClick(measurementItemData.id) },
                onLongClick = { scope.launch { copyPerceptionIdToClipboard(clipboard, measurementItemData, context) } },
            )
            .test(WALK_LOG_ITEM)
    ) {
        // Fills the card and aligns its content to the top start; the background repeats the card
        // color under the Row.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(palette.neutral.m4),
            contentAlignment = Alignment.TopStart
        ) {
            // This gapL padding is the inner space between the card border and the icon and text.
            Row(
                modifier = Modifier
                    .padding(Margins.gapL),
            ) {
                // ICON
                Box(modifier = Modifier.size(36.dp)) {
                    // The icon comes from the resource id in the data and is centered in a fixed
                    // 36dp box, so the text column starts at the same x for every item.
                    Icon(
                        painter = painterResource(measurementItemData.icon),
                        contentDescription = stringResource(R.string.cd_walk_log_item),
                        modifier = Modifier.align(Alignment.Center),
                        tint = palette.neutral.p3
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Title on the left, time and chevron on the right; SpaceBetween and the
                    // title's weight keep the time at the far end.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        // weight(1f) gives the title only the width left after the time group, so
                        // a long title wraps to at most 2 lines and then ends in an ellipsis
                        // instead of pushing the time off the card.
                        OSText(
                            text = stringResource(measurementItemData.title),
                            fontSize = 20.sp,
                            lineHeight = 24.sp,
                            fontWeight = FontWeight.W600,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )

                        Spacer(modifier = Modifier.width(8.dp))

                        // wrapContentWidth sizes this group to the time text plus the arrow, so it
                        // is measured first and is never squeezed by the title.
                        Row(
                            modifier = Modifier.wrapContentWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // time
                            OSText(text = measurementItemData.time)
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                stringResource(R.string.cd_image_description),
                                modifier = Modifier.align(Alignment.CenterVertically),
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // value
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The main value, such as "100" in the walk sample, shown larger and
                        // bolder than the metadata rows.
                        OSText(
                            text = measurementItemData.mainParam,
                            fontSize = 18.sp,
                            color = palette.info.p1,
                            fontWeight = FontWeight.W700
                        )
                        // selfReport is compared with true, so both null and false hide the pill
                        // and its spacer.
                        if (measurementItemData.selfReport == true) {
                            Spacer(modifier = Modifier.width(8.dp))
                            // The 12dp vertical padding makes this row taller only when the pill
                            // is shown.
                            ManuallyReportedPill(
                                fontSize = 12.sp,
                                modifier = Modifier.padding(vertical = 12.dp),
                                textColor = palette.neutral.p2
                            )
                        }
                    }

                    //duration
                    measurementItemData.duration?.let {
                        // Only null hides this row; an empty duration string still shows the label
                        // with nothing after it.
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            stringResource(R.string.duration_key_display),
                            it
                        )
                    }

                    //tags
                    measurementItemData.tags?.let {
                        // Tags are skipped both when null and when empty, unlike the other
                        // optional fields.
                        if (it.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            CarLogItemMetadata(
                                stringResource(R.string.tags_key_display),
                                it
                            )
                        }
                    }

                    //assistive device
                    measurementItemData.assistiveDevice?.let {
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            stringResource(R.string.assistive_device_key_display),
                            it
                        )
                    }

                    //level of assistance
                    measurementItemData.levelOfAssistance?.let {
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            stringResource(R.string.level_of_assistance),
                            it
                        )
                    }

                    //notes
                    measurementItemData.note?.let {
                        // Notes pass dropLine = true so a long note gets its own full-width line
                        // under the label.
                        Spacer(modifier = Modifier.height(8.dp))
                        CarLogItemMetadata(
                            stringResource(R.string.notes),
                            it,
                            dropLine = true
                        )
                    }

                    // Adds 8dp below the last row that is shown, on top of the Row padding.
                    Spacer(modifier = Modifier.height(8.dp))

                }
            }
        }
    }
}

/**
 * Shows one label and value pair; the value goes through capitalizeWordsAfterComma in both
 * branches, and only the layout differs with dropLine.
 */
@Composable
private fun CarLogItemMetadata(
    key: String,
    value: String,
    dropLine: Boolean = false,
) {
    // The FlowRow holds the key and a full-width value, so the value always starts on its own
    // line.
    if (dropLine) {
        // Use FlowRow only when dropping a line (e.g., for notes)
        FlowRow(
        ) {
            // Label color is neutral p1 and value color is neutral zero, the same pair used in the
            // inline branch.
            OSText(text = key, color = LocalPalette.current.neutral.p1)
            OSText(
                modifier = Modifier.fillMaxWidth(),
                text = value.capitalizeWordsAfterComma(),
                color = LocalPalette.current.neutral.zero
            )
        }
    } else {
        // Key and value inline in a single text
        val modifier = Modifier
            .fillMaxWidth()

        // The palette is read once here because the SpanStyle colors are fixed when the annotated
        // string is built.
        val palette = LocalPalette.current
        // For the walk sample, the tags row becomes one string of the tags label, a space and the
        // processed tag list, with each part colored on its own, so the whole line wraps as one
        // paragraph.
        val formattedText = buildAnnotatedString {
            withStyle(style = SpanStyle(color = palette.neutral.p1)) {
                append(key)
            }
            // The space sits outside both styles, so it keeps the Text's default style.
            append(" ") // Adds a space after the key
            withStyle(style = SpanStyle(color = palette.neutral.zero)) {
                append(value.capitalizeWordsAfterComma())
            }
        }

        // Uses a plain Text with NoirFontFamily because the content is an annotated string with
        // per-span colors.
        Text(
            modifier = modifier,
            text = formattedText,
            fontFamily = NoirFontFamily,
        )
    }
}

/**
 * Sample walk data with every optional field set, so one preview shows all metadata rows and a
 * long note that wraps; MeasurementLogItem never reads day.
 */
fun walkItemData(day: String): MeasurementItemData = MeasurementItemData(
    id = "1",
    day = day,
    type = OSTActivityType.WALK,
    title = R.string.walk,
    time = "9:32",
    icon = R.drawable.ic_walks,
    mainParam = "100",
    duration = "00:50",
    tags = "Tag1, Tag2, Tag3, tag4, tag5, tag 6",
    assistiveDevice = "Cane",
    levelOfAssistance = "Moderate assistance",
    note = "Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of type and scrambled.",
)

/**
 * Each preview is rendered twice, in night mode and in day mode, inside PreviewTheme.
 */
@Preview(showBackground = true, uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES)
@Preview(showBackground = true, uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO)
@Composable
fun CareLogItemPreview() {
    // Shows the full walk sample; onClick keeps its empty default.
    PreviewTheme {
        MeasurementLogItem(
            measurementItemData = walkItemData(day = "12 Jan 2024"),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Preview(showBackground = true, uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES)
@Preview(showBackground = true, uiMode = android.content.res.Configuration.UI_MODE_NIGHT_NO)
@Composable
fun CareLogItemPreview1() {
    // Same sample copied with a different title, icon and a text main value; duration, tags,
    // device, assistance and note stay as in walkItemData.
    PreviewTheme {
        MeasurementLogItem(
            measurementItemData = walkItemData(day = "12 Jan 2024").copy(
                title = R.string.suddenchanges,
                mainParam = "Moderate",
                icon = R.drawable.ic_alert,
            ),
            modifier = Modifier.fillMaxWidth()
        )
    }
}
