/*
 * Renders the record flow's scrollable instructions screen from an OSTMeasurementInstructionsData:
 * an optional balance-setup banner, one media item, the title, the instruction bullets and any
 * hints, stacked top to bottom in a single Column. InstructionsContent builds one Coil ImageLoader
 * and one nested-scroll connection per composition and lays everything else out directly.
 * ConditionSetupBanner is called by InstructionsContent and can also be used on its own. The
 * previews feed the shared sample instructionsData, with or without the catalog's default balance
 * condition.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.instructions

import android.net.Uri
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.instructionsData
import co.quaneno.android.uikit.features.recordFlow.configurations.BalanceIcons
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalanceCondition
import co.quaneno.android.uikit.ui.components.BulletPointText
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins

import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

const val INSTRUCTIONS_CONTENT = "Instructions content"

/**
 * balanceCondition defaults to null, and in that case the banner block is skipped entirely, so
 * callers without a balance setup pass only the instructions data.
 */
@Composable
fun InstructionsContent(
    instructionsData: OSTMeasurementInstructionsData,
    balanceCondition: OSTBalanceCondition? = null
) {
    val context = LocalContext.current
    // remember has no keys, so the loader and its decoder setup are built once and kept across
    // recompositions instead of being recreated on every redraw.
    val imageLoader = remember {
        ImageLoader.Builder(context)
            .components {
                // On API 28 (P) and above the platform ImageDecoder path decodes animated GIFs;
                // older devices fall back to Coil's own GifDecoder, so both gifUrl and gifResId
                // animate on either branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .crossfade(true)
            .build()
    }

    val palette = LocalPalette.current
    val backgroundColor = palette.neutral.m4

    // Consumes any leftover upward (negative y) scroll and fling
    val sheetScrollFix = remember {
        // onPostScroll only receives the delta the scrolling Column did not use. Returning it
        // claims that delta, so an enclosing scrollable never sees it. For example, a leftover of
        // y = -30 is returned whole, while y = +30 yields Zero and still reaches the parent.
        object : androidx.compose.ui.input.nestedscroll.NestedScrollConnection {
            override fun onPostScroll(
                consumed: androidx.compose.ui.geometry.Offset,
                available: androidx.compose.ui.geometry.Offset,
                source: androidx.compose.ui.input.nestedscroll.NestedScrollSource
            ): androidx.compose.ui.geometry.Offset {
                return if (available.y < 0) available else androidx.compose.ui.geometry.Offset.Zero
            }

            /**
             * The fling rule matches onPostScroll: leftover negative-y velocity is claimed, and
             * positive-y velocity passes up unchanged.
             */
            override suspend fun onPostFling(
                consumed: androidx.compose.ui.unit.Velocity,
                available: androidx.compose.ui.unit.Velocity
            ): androidx.compose.ui.unit.Velocity {
                return if (available.y < 0f) available else androidx.compose.ui.unit.Velocity.Zero
            }
        }
    }

    // nestedScroll comes before verticalScroll in the chain, so sheetScrollFix sits as the parent
    // of the scroll node and sees its leftovers. Placing it after verticalScroll would make it a
    // child that never receives post-scroll deltas.
    Column(
        modifier = Modifier
            .nestedScroll(sheetScrollFix)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .background(backgroundColor)
    ) {

        // "Your setup" banner, shown only when a balance condition is given
        if (balanceCondition != null) {
            // The caller's padding is applied outside the banner's own background, so this 20dp
            // horizontal inset shows as screen background around the highlighted box.
            ConditionSetupBanner(
                condition = balanceCondition,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = Margins.gapL)
            )
        }

        // Media area, shown when a gif URL, gif resource or video URL is set
        if (instructionsData.gifUrl != null ||
            instructionsData.gifResId != null ||
            instructionsData.videoUrl != null
        ) {
            // Even when several sources are set, the Box holds exactly one media child.
            Box(
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(Margins.gapXXL)
                    .wrapContentHeight(),
            ) {
                // The branches run in priority order gifUrl, gifResId, videoUrl. If gifUrl and
                // videoUrl are both set, only the GIF is shown and the video is ignored.
                if (instructionsData.gifUrl != null) {
                    AsyncImage(
                        model = instructionsData.gifUrl,
                        contentDescription = stringResource(R.string.cd_walk_instruction_media),
                        imageLoader = imageLoader,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(Margins.gapL)),
                        contentScale = ContentScale.Crop,
                    )
                } else if (instructionsData.gifResId != null) {
                    // gifResId goes straight to AsyncImage as the model, so a local drawable
                    // resource loads through the same GIF-capable imageLoader as a remote URL.
                    AsyncImage(
                        model = instructionsData.gifResId,
                        contentDescription = stringResource(R.string.cd_walk_instruction_media),
                        imageLoader = imageLoader,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(Margins.gapL)),
                        contentScale = ContentScale.Crop,
                    )
                } else if (instructionsData.videoUrl != null) {
                    // The videoUrl string is parsed with Uri.parse and the resulting Uri is passed
                    // to VideoPlayer.
                    VideoPlayer(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(Margins.gapL)),
                        videoUri = Uri.parse(instructionsData.videoUrl)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(Margins.gapL))

        // Activity name
        OSText(
            modifier = Modifier.padding(20.dp),
            text = instructionsData.title,
            fontSize = 24.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.W700,
        )

        // Instructions heading
        OSText(
            modifier = Modifier.padding(horizontal = 20.dp),
            text = stringResource(R.string.instructions),
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.W700
        )
        // Instructions bullet points
        instructionsData.instructions.forEach { instruction ->
            BulletPointText(modifier = Modifier.padding(horizontal = 20.dp),) {
                OSText(
                    text = instruction,
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                    fontWeight = FontWeight.Normal
                )
            }
            // Every instruction, including the last, is followed by this 8dp gap. Together with
            // the 20dp spacer below, that leaves 28dp between the final instruction and the hints
            // heading.
            Spacer(modifier = Modifier.height(8.dp))
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Hints heading if they exist
        if (instructionsData.hints.isNotEmpty()) {
            // Hint bullets get no per-item spacer, so they sit closer together than instruction
            // bullets.
            OSText(
                modifier = Modifier.padding(horizontal = 20.dp),
                text = stringResource(R.string.hints),
                fontSize = 20.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight.W700
            )
            // Hints bullet points
            instructionsData.hints.forEach { hint ->
                BulletPointText(modifier = Modifier.padding(horizontal = 20.dp),) {
                    OSText(
                        text = hint,
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }
        // This bottom spacer is always added. With no hints, the last instruction is followed by 8
        // + 20 + 20 = 48dp of empty space.
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * Highlighted "your setup" banner: an icon for each selection of the
 * condition plus a readable line of the chosen combination.
 */
@Composable
fun ConditionSetupBanner(
    condition: OSTBalanceCondition,
    modifier: Modifier = Modifier,
) {
    // Order matters here: the caller's modifier comes first, then the fill and background, then
    // the inner padding. As a result the gapL padding lies inside the coloured rounded area, and
    // any caller padding lies outside it.
    val palette = LocalPalette.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = palette.primary.m3,
                shape = RoundedCornerShape(Margins.gapXS)
            )
            .padding(Margins.gapL),
        verticalArrangement = Arrangement.spacedBy(Margins.gapS),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OSText(
            text = stringResource(R.string.your_setup),
            fontSize = 20.sp,
            lineHeight = 24.sp,
            color = palette.neutral.p3,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Margins.gapL),
            verticalAlignment = Alignment.Top
        ) {
            // One 52dp icon is drawn per entry in condition.selections, in list order and spaced
            // gapL apart. BalanceIcons.iconFor maps each selection's code to the drawable.
            // contentDescription is null, so the icons carry no text of their own; the displayLine
            // text below describes the combination instead.
            condition.selections.forEach { s ->
                Image(
                    painter = painterResource(BalanceIcons.iconFor(s.code)),
                    contentDescription = null,
                    modifier = Modifier.size(52.dp)
                )
            }
        }
        // The readable summary comes from condition.displayLine() rather than being assembled
        // here, so the banner only controls its styling.
        OSText(
            text = condition.displayLine(),
            fontSize = 16.sp,
            lineHeight = 22.sp,
            color = palette.neutral.p2,
            textAlign = TextAlign.Center
        )
    }
}

@Preview(showBackground = true)
@Composable
fun InstructionsContentPreview() {
    // No balanceCondition is passed, so this preview shows the screen without the setup banner.
    // Unlike the other previews, it is not wrapped in PreviewTheme.
    InstructionsContent(
        instructionsData = instructionsData
    )
}

@Preview(showBackground = true)
@Composable
private fun InstructionsContentStaticBalancePreview() {
    PreviewTheme {
        // Passing the catalog's default condition makes the banner appear above the media, showing
        // the screen as it looks with a balance setup.
        InstructionsContent(
            instructionsData = instructionsData,
            balanceCondition = co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalanceConditionCatalog.ConditionOverride.defaultCondition()
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ConditionSetupBannerPreview() {
    PreviewTheme {
        // Renders the banner alone with the same default condition, so its icon row and summary
        // line can be checked in isolation.
        ConditionSetupBanner(
            condition = co.quaneno.android.uikit.features.recordFlow.configurations.OSTBalanceConditionCatalog.ConditionOverride.defaultCondition()
        )
    }
}
