/*
 * Renders instruction text for Compose from lists of styled tokens. Tokens are first cut into
 * lines at LineBreak markers, and each line becomes one AnnotatedString in which a segment's own
 * color, size or weight overrides the caller's default TextStyle. InstructionParagraph stacks
 * those lines in a centered Column. The bullet and numbered variants place a marker before such a
 * paragraph, aligned on a shared baseline. Instructions chooses the layout from the
 * InstructionContent variant, and a preview renders every variant together.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.neutralP3
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * Collects segments into a running line and closes that line at each LineBreak. For example, [A,
 * LineBreak, B, C] gives [[A], [B, C]], and [LineBreak] alone gives [[], []].
 */
private fun splitLines(tokens: List<StyledToken>): List<List<StyledSegment>> {
    val lines = mutableListOf<MutableList<StyledSegment>>()
    var current = mutableListOf<StyledSegment>()
    tokens.forEach { t -> when (t) {
        is StyledSegment -> current += t
        LineBreak -> {
            // The finished line is handed to the result and a fresh list starts, so later segments
            // never join an earlier line.
            lines += current
            current = mutableListOf()
        }
    } }
    // Without this push, segments after the last LineBreak would be lost; it also means the result
    // always has at least one line, even for empty input.
    lines += current
    return lines
}

/**
 * Appends every segment in order, each inside its own SpanStyle, so a style never leaks into the
 * following segment.
 */
private fun buildAnnotatedStringFromSegments(segments: List<StyledSegment>, defaultStyle: TextStyle): AnnotatedString =
    buildAnnotatedString {
        segments.forEach { seg ->
            // Use segment-specific values if provided, otherwise use defaultStyle values
            val segmentColor = if (seg.color != Color.Unspecified) seg.color else defaultStyle.color
            val segmentFontSize = if (seg.fontSize != TextUnit.Unspecified) seg.fontSize else defaultStyle.fontSize
            // A null weight falls back to the default; if defaultStyle has no weight either, the
            // span leaves the weight unset.
            val segmentFontWeight = seg.fontWeight ?: defaultStyle.fontWeight
            
            withStyle(
                SpanStyle(
                    color = segmentColor,
                    fontSize = segmentFontSize,
                    fontWeight = segmentFontWeight,
                )
            ) {
                append(seg.text)
            }
        }
    }

@Composable
fun InstructionParagraph(tokens: List<StyledToken>, modifier: Modifier = Modifier, defaultStyle: TextStyle = MaterialTheme.typography.bodyMedium) {
    // Splitting runs again on every recomposition, because the result is not remembered.
    val lines = splitLines(tokens)
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Empty lines, from leading, trailing or doubled LineBreak tokens, are skipped, so they
        // never add blank rows.
        lines.forEach { line ->
            if (line.isNotEmpty()) {
                val annotated = buildAnnotatedStringFromSegments(line, defaultStyle)
                // Clear color, size and weight so the per-segment span styles take effect
                val styleWithSpan = defaultStyle.copy(color = Color.Unspecified, fontSize = TextUnit.Unspecified, fontWeight = null)
                // Each line is its own Text, so a visible line break comes from the Column
                // stacking these, and each row is centered horizontally.
                Text(text = annotated, textAlign = defaultStyle.textAlign, style = styleWithSpan)
            }
        }
    }
}

@Composable
fun BulletInstruction(tokens: List<StyledToken>, modifier: Modifier = Modifier, defaultStyle: TextStyle = MaterialTheme.typography.bodyMedium) {
    // Both children use alignByBaseline, which places the bullet on the paragraph's baseline
    // instead of centering it vertically.
    Row(modifier = modifier.wrapContentWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The bullet's 20.sp size and palette color are fixed, so they stay the same whatever the
        // segments set.
        Text(text = "•", modifier = Modifier.alignByBaseline(), color = LocalPalette.current.neutral.p2, fontSize = 20.sp, style = defaultStyle.copy(fontWeight = FontWeight.Bold))
        // The 4.dp gap, plus the bullet's width, is the indent that bulleted text gets.
        Spacer(Modifier.width(4.dp))
        InstructionParagraph(tokens, modifier = Modifier.alignByBaseline(), defaultStyle = defaultStyle)
    }
}

@Composable
fun NumberedInstruction(index: Int, tokens: List<StyledToken>, modifier: Modifier = Modifier, defaultStyle: TextStyle = MaterialTheme.typography.bodyMedium) {
    Row(modifier = modifier.wrapContentWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The marker is the index followed by a period, so 3 shows as "3."; it keeps the default
        // color and is forced to bold.
        Text(text = "$index.", modifier = Modifier.alignByBaseline(), style = defaultStyle.copy(fontWeight = FontWeight.Bold))
        Spacer(Modifier.width(4.dp))
        InstructionParagraph(tokens, modifier = Modifier.alignByBaseline(), defaultStyle = defaultStyle)
    }
}

@Composable
fun Instructions(
    content: InstructionContent,
    modifier: Modifier = Modifier,
    defaultStyle: TextStyle = MaterialTheme.typography.bodyMedium,
) {
    // Each InstructionContent variant maps to one layout, and only Paragraph uses the caller's
    // modifier directly on the text.
    when (content) {
        is InstructionContent.Paragraph -> InstructionParagraph(content.tokens, modifier, defaultStyle)
        is InstructionContent.Numbered -> {
            Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
                // The index is shifted by one so numbering starts at 1 for the first item.
                content.items.forEachIndexed { i, item ->
                    NumberedInstruction(i + 1, item, modifier = Modifier.fillMaxWidth().padding(bottom = Margins.gapS), defaultStyle = defaultStyle)
                }
            }
        }
        is InstructionContent.Bulleted -> {
            Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
                // The index is ignored, because bullets look the same for every item.
                content.items.forEachIndexed { _, item ->
                    BulletInstruction(item, modifier = Modifier.fillMaxWidth().padding(bottom = Margins.gapS), defaultStyle = defaultStyle)
                }
            }
        }
        is InstructionContent.SelectiveBulleted -> {
            Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
                // Each item chooses its own marker. Non-bulleted items skip the bullet, the spacer
                // and their indent, so their text starts further left than bulleted items.
                content.items.forEach { item ->
                    if (item.isBulleted) {
                        BulletInstruction(item.tokens, modifier = Modifier.fillMaxWidth().padding(bottom = Margins.gapS), defaultStyle = defaultStyle)
                    } else {
                        // This item gets the same full width and bottom gap as bulleted rows, so
                        // vertical spacing stays even between mixed items.
                        InstructionParagraph(item.tokens, modifier = Modifier.fillMaxWidth().padding(bottom = Margins.gapS), defaultStyle = defaultStyle)
                    }
                }
            }
        }
    }
}

// Preview of the Instructions variants
@Preview(showBackground = true)
@Composable
private fun BaselineAlignedPreview() {
    // Stacks one example per InstructionContent variant, so span overrides, wrapping and baseline
    // alignment can be compared side by side.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Example 1: Bold segments with custom size and color
        Instructions(
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment("Tap "),
                    StyledSegment("'Continue'", fontSize = MaterialTheme.typography.titleMedium.fontSize, fontWeight = FontWeight.Bold),
                    StyledSegment(" then select "),
                    StyledSegment("'Allow'", color = Color(0xFF0064C8), fontWeight = FontWeight.Bold),
                )
            )
        )

        // These 12.dp spacers only separate the examples. Each list item already adds its own
        // Margins.gapS bottom padding, including after the last item.
        Spacer(modifier = Modifier.height(12.dp))

        // Example 2: Color & Size
        Instructions(
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment(stringResource(R.string.please_allow_access_you_physical_activity_when_prompted_tap)),
                    StyledSegment("'${stringResource(R.string.allow)}'", color = neutralP3, fontSize = 24.sp, fontWeight = FontWeight.Bold),
                )
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Example 3: Long text segment
        Instructions(
            content = InstructionContent.Paragraph(
                listOf(
                    StyledSegment("This is a very long text segment that should wrap to multiple lines and demonstrate that the following styled segment appears correctly after it instead of being positioned on the right side of the component. "),
                    StyledSegment("This bold text", color = Color(0xFF0064C8), fontWeight = FontWeight.Bold),
                    StyledSegment(" should appear right after the previous long text, not on the right side.")
                )
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Numbered list preview
        Instructions(
            content = InstructionContent.Numbered(
                listOf(
                    listOf(StyledSegment("Tap "), StyledSegment("'Go to settings'", fontSize = MaterialTheme.typography.titleMedium.fontSize, fontWeight = FontWeight.Bold)),
                    listOf(StyledSegment("Tap \"Permissions\"",  fontWeight = FontWeight.Bold)),
                    listOf(StyledSegment("Change to "), StyledSegment("'Allow'", color = Color(0xFF0064C8), fontWeight = FontWeight.Bold)),
                )
            )
        )

        // The bulleted example gives every segment the bullet's palette color, so text and markers
        // match; only the final 'Allow' segment differs, by being bold.
        Spacer(modifier = Modifier.height(12.dp))

        // Styled bulleted preview
        Instructions(
            content = InstructionContent.Bulleted(
                listOf(
                    listOf(StyledSegment("Go to your device settings", color = LocalPalette.current.neutral.p2, fontSize = 18.sp)),
                    listOf(StyledSegment("Tap 'Permissions'", color = LocalPalette.current.neutral.p2, fontSize = 18.sp)),
                    listOf(StyledSegment("Tap 'Physical activity'", color = LocalPalette.current.neutral.p2, fontSize = 18.sp)),
                    listOf(
                        StyledSegment("Change to ", color = LocalPalette.current.neutral.p2, fontSize = 18.sp),
                        StyledSegment("'Allow'", color = LocalPalette.current.neutral.p2, fontSize = 18.sp, fontWeight = FontWeight.Bold),
                    )
                )
            )
        )

        // The last example mixes isBulleted values, which shows the change in indent between items
        // with and without a bullet.
        Spacer(modifier = Modifier.height(12.dp))

        // Selective bulleted preview
        Instructions(
            content = InstructionContent.SelectiveBulleted(
                listOf(
                    BulletedItem(listOf(StyledSegment("This item has a bullet", color = LocalPalette.current.neutral.p2, fontSize = 18.sp)), isBulleted = true),
                    BulletedItem(listOf(StyledSegment("This item has no bullet", color = LocalPalette.current.neutral.p2, fontSize = 18.sp, fontWeight = FontWeight.Bold)), isBulleted = false),
                    BulletedItem(listOf(StyledSegment("This item also has a bullet", color = LocalPalette.current.neutral.p2, fontSize = 18.sp)), isBulleted = true),
                )
            )
        )
    }
}
