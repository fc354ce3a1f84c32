/*
 * Draws a full-width, warning-tinted banner with an icon on the left, pinned to the banner's
 * bottom edge, and a bold title above body text filling the rest of the width. Colors come from
 * LocalPalette, so the banner must be composed inside a theme that provides a palette, as the
 * preview does with PreviewTheme. The caller's modifier is applied first, before the fixed width,
 * background and padding.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.NoteBannerData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins

@Composable
fun NoteBanner(
    bannerData: NoteBannerData,
    modifier: Modifier = Modifier
) {

    val palette = LocalPalette.current

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(palette.warning.m2)
            .padding(start = Margins.gapL, end = Margins.gapL, top = Margins.gapL, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Margins.gapL)
    ) {
        // A null contentDescription marks the icon as decorative; the text carries the message.
        Image(
            painter = painterResource(bannerData.icon),
            contentDescription = null,
            modifier = Modifier
                .height(116.dp)
                .align(Alignment.Bottom)
        )
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            OSText(
                text = bannerData.title,
                fontSize = 18.sp,
                color = palette.neutral.p3,
                fontWeight = FontWeight.Bold
            )
            OSText(
                text = bannerData.body,
                fontSize = 16.sp,
                color = palette.neutral.p3
            )
        }
    }
}

/**
 * The long sample body text shows how the text wraps beside the icon.
 */
@Preview(showBackground = true)
@Composable
private fun NoteBannerPreview() {
    PreviewTheme {
        NoteBanner(
            bannerData = NoteBannerData(
                icon = R.drawable.ic_densitometer_2,
                title = "Note",
                body = "When taking a reading, make sure the test strip is outside of your meter and clean of any saliva before putting it in the slot. Taking a reading without the right process can cause an inaccurate result."
            )
        )
    }
}
