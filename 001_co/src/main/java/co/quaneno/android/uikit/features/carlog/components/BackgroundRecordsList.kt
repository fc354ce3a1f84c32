/*
 * Renders a scrolling list of per-day values grouped under month headers, each day drawn as a
 * label, a horizontal bar filled in proportion to its value, and a number. BackgroundRecordsList
 * walks the map in its iteration order, emitting one sticky header per key and then one
 * BackgroundLogItem row per entry. Each row keeps two pieces of local state, a bar fraction and a
 * displayed integer, which start at zero and are set to the item's value inside a LaunchedEffect,
 * so spring animations carry both up to the target. BackgroundLogBar and
 * BackgroundRecordStartElement are layout helpers that receive the animated fraction and the label
 * text from that row.
 */
package co.quaneno.android.uikit.features.carlog.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.isDigitsOnly
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.models.BackgroundLogItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.AppColors
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme

/**
 * Map keys become header labels and each list becomes the rows beneath it, in the map's iteration
 * order; a map built with mapOf keeps insertion order. An empty map gives an empty column, and a
 * month whose list is empty still gets its header. The caller's modifier comes first, with
 * fillMaxSize appended after it.
 */
@Composable
fun BackgroundRecordsList(
    modifier: Modifier = Modifier,
    backgroundRecords: Map<String, List<BackgroundLogItemData>>,
) {
    // Only the rows on screen are composed, so a row's remembered state and effect are created
    // again each time it comes back into view.
    LazyColumn(
        modifier = modifier.fillMaxSize()
    ) {
        // Each month's header stays pinned at the top while that month's rows scroll beneath it,
        // until the next month's header pushes it out.
        backgroundRecords.forEach { (month, items) ->
            stickyHeader {
                // Headers pass true so the month label keeps its size under a large system font
                // scale, while day labels pass false and do scale.
                BackgroundRecordStartElement(
                    modifier = Modifier.padding(start = 8.dp, top = 8.dp, bottom = 8.dp),
                    text = month,
                    ignoreDensity = true,
                )
            }

            // No key is given, so rows are told apart by their position within this month's block.
            items(items) { item ->
                BackgroundLogItem(
                    item = item
                )
            }
        }
    }
}

/**
 * One day row. The value is read on a 0 to 100 scale: 85 gives a bar fraction of 0.85 and a count
 * that climbs to 85, while exactly 0 shows the not_available string instead of a number.
 */
@Composable
private fun BackgroundLogItem(
    item: BackgroundLogItemData,
) {
    // True when the layout preview tool renders the composable rather than a running app.
    val isPreview = LocalView.current.isInEditMode

    // Static previews don't run effects, so the bar starts at its target value there
    var progressBar by remember { mutableFloatStateOf(if (isPreview) item.value.div(100f) else 0f) }
    // The text target has no preview branch, so it stays 0 until the effect below runs.
    var progressText by remember { mutableIntStateOf(0) }

    // Whenever progressBar changes, the spring runs from the current animated value to the new
    // target. With low-bouncy damping it can pass the target briefly before it settles, so going
    // from 0 to 0.85 may reach a little above 0.85 for a moment. The empty label is only used to
    // name the animation in inspection tooling.
    val animatedProgressBar by animateFloatAsState(
        targetValue = progressBar,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy
        ),
        label = ""
    )

    // The same spring applied to an integer, so the readout counts up through whole numbers and
    // may briefly show a value just past the target.
    val animatedProgressText by animateIntAsState(
        targetValue = progressText,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy
        ),
        label = ""
    )

    // Keyed on the value, so the targets are set each time the row enters composition or the
    // value changes. In a `LazyColumn` that happens again when a row scrolls back into view,
    // replaying the fill from 0.
    LaunchedEffect(item.value) {
        // Scales the 0 to 100 value into the 0 to 1 fraction that the bar's fillMaxWidth expects,
        // for example 55 becomes 0.55.
        progressBar = item.value.div(100f)
        // toInt truncates toward zero, so 55.7 is shown as 55.
        progressText = item.value.toInt()
    }

    // The label cell has a fixed width, the bar takes all remaining width through its weight, and
    // the number keeps its own natural width at the end, with 8dp kept clear on the right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(end = 8.dp)
    ) {
        // Day labels follow the system font scale, unlike the month headers.
        BackgroundRecordStartElement(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = item.day,
            ignoreDensity = false,
        )

        // weight(1f) can only be created inside the Row's scope, so it is built here and passed
        // down, and BackgroundLogBar attaches it through then(modifier).
        BackgroundLogBar(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(1f),
            animatedProgress = animatedProgressBar,
            item = item,
        )

        // The zero check uses exact float equality, so only a value of exactly 0 shows the
        // not_available text. A value such as 0.4 shows the number instead, and because the target
        // is truncated, that number is 0.
        OSText(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            text = if (item.value == 0f) stringResource(R.string.not_available) else animatedProgressText.toString(),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.W600,
        )
    }
}

/**
 * Draws a rounded track with a filled portion whose width is animatedProgress times the track's
 * inner width. The item is used only for its color.
 */
@Composable
private fun BackgroundLogBar(
    modifier: Modifier = Modifier,
    animatedProgress: Float,
    item: BackgroundLogItemData,
) {
    // The background comes after the padding, so the track is drawn only inside it: 33dp minus 8dp
    // top and bottom leaves a track 17dp high. The caller's weight and alignment are attached
    // last.
    Box(
        modifier = Modifier
            .height(33.dp)
            .padding(8.dp)
            .background(LocalPalette.current.neutral.m2, RoundedCornerShape(50.dp))
            .then(modifier),
    ) {
        // At a fraction of 0 the fill has no width and only the track shows. At 0.55 the fill
        // covers a little over half of the track, starting from the left.
        Box(
            modifier = Modifier
                .height(20.dp)
                .fillMaxWidth(animatedProgress)
                .background(item.color, RoundedCornerShape(50.dp)),
        )
    }
}

/**
 * A fixed 100dp label cell followed by a 36dp vertical divider. The same element serves as the
 * sticky month header and as the day label at the start of each row, so header and bar columns
 * line up.
 */
@Composable
private fun BackgroundRecordStartElement(
    modifier: Modifier,
    text: String,
    ignoreDensity: Boolean,
) {
    // The caller's modifier comes after wrapContentHeight, so padding from the header call
    // surrounds the whole cell and divider.
    Row(
        modifier = Modifier
            .wrapContentHeight()
            .then(modifier),
    ) {
        // The fixed width keeps every bar starting at the same horizontal position, however long
        // the label is.
        Box(
            modifier = Modifier
                .width(100.dp)
                .background(LocalPalette.current.neutral.m3)
        ) {
            // The current density is read before any override so the replacement can keep its
            // pixel density and change only the font scale.
            val density = LocalDensity.current

            // Optionally drop the system font scale so the label keeps its size
            CompositionLocalProvider(
                value = LocalDensity provides if (ignoreDensity) Density(
                    density = density.density,
                    fontScale = 1.00f
                ) else density
            ) {
                // Both font size branches give 18sp, so only the weight changes. A text made only
                // of digits, such as a day "15", uses W400, while a month label containing letters
                // or spaces uses W500.
                OSText(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(8.dp),
                    text = text,
                    fontSize = if (text.isDigitsOnly()) 18.sp else 18.sp,
                    fontWeight = if (text.isDigitsOnly()) FontWeight.W400 else FontWeight.W500,
                )
            }
        }

        // The divider sits right after the label cell and separates it from the bar or header
        // space to its right.
        VerticalDivider(
            modifier = Modifier.height(36.dp),
            thickness = 1.dp,
            color = LocalPalette.current.neutral.m2
        )
    }
}

/**
 * Renders the list in light and dark variants. Three months of 15 days cycle through values 85, 0
 * and 55, so both the numeric readout and the not_available text appear, along with the three
 * colors.
 */
@PreviewLightDark
@Composable
fun BackgroundRecordsListPreview() {
    // Supplies the theme and the LocalPalette values that the track, label cell and divider colors
    // read.
    PreviewTheme {
        BackgroundRecordsList(
            backgroundRecords = mapOf(
                "Янв 2025" to listOf(
                    BackgroundLogItemData(
                        day = "1",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "2",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "3",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "4",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "5",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "6",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "7",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "8",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "9",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "10",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "11",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "12",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "13",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "14",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "15",
                        color = AppColors.LogYellow,
                        value = 55f
                    )
                ),

                "Фев 2025" to listOf(
                    BackgroundLogItemData(
                        day = "1",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "2",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "3",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "4",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "5",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "6",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "7",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "8",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "9",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "10",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "11",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "12",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "13",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "14",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "15",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                ),

                "Мар 2025" to listOf(
                    BackgroundLogItemData(
                        day = "1",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "2",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "3",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "4",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "5",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "6",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "7",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "8",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "9",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "10",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "11",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "12",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                    BackgroundLogItemData(
                        day = "13",
                        color = AppColors.LogRed,
                        value = 85f
                    ),
                    BackgroundLogItemData(
                        day = "14",
                        color = AppColors.LogGreen,
                        value = 0f
                    ),
                    BackgroundLogItemData(
                        day = "15",
                        color = AppColors.LogYellow,
                        value = 55f
                    ),
                ),
            )
        )
    }
}
