/*
 * Hosts the view-based SlideToActionButton in Compose through AndroidView. It configures the view
 * once from SlideToStopButtonData and two ARGB colors, then forwards the view's slide-complete
 * callback to the onSlideComplete lambda.
 */
package co.quaneno.android.uikit.ui.components

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.SlideToStopButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

/**
 * Colors are ARGB ints for the view, not Compose Colors. Both defaults are black under a dark
 * system theme and white otherwise.
 */
@Composable
fun SlideToStopButton(
    modifier: Modifier = Modifier,
    buttonData: SlideToStopButtonData,
    borderColors: Int = if (isSystemInDarkTheme()) Color.Black.toArgb() else Color.White.toArgb(),
    circleColor: Int = if (isSystemInDarkTheme()) Color.Black.toArgb() else Color.White.toArgb(),
    onSlideComplete: () -> Unit
) {
    // All setup is in factory, which runs when the view is created. With no update block, later
    // changes to buttonData or colors do not reach an existing view.
    AndroidView(
        factory = { ctx ->
            SlideToActionButton(ctx).apply {
                // A null textData keeps the view's own text. Only text is used, so textSize and
                // fontWeight have no effect here.
                buttonData.textData?.let {
                    setText(it.text)
                }
                setInnerColor(circleColor)
                setBorderColor(borderColors)
                // backgroundColor is a color resource id, resolved with no theme. The icon gets
                // the same color as the outer track.
                setOuterColor(ctx.resources.getColor(buttonData.backgroundColor, null))
                setIconColor(ctx.resources.getColor(buttonData.backgroundColor, null))
                setIconMargin(40)
                // Adapts the view's listener interface to the lambda and ignores the view
                // argument.
                setOnSlideCompleteListener(object : SlideToActionButton.OnSlideCompleteListener {
                    override fun onSlideComplete(view: SlideToActionButton) {
                        onSlideComplete.invoke()
                    }
                })
            }
        },
        modifier = modifier
    )
}

/**
 * Renders once with night mode on and once with it off.
 */
@Preview(uiMode = UI_MODE_NIGHT_YES)
@Preview(uiMode = UI_MODE_NIGHT_NO)
@Composable
fun SlideToStopButtonPreview() {
    SlideToStopButton(
        modifier = Modifier.padding(16.dp),
        borderColors = if (isSystemInDarkTheme()) Color.Black.toArgb() else Color.White.toArgb(),
        buttonData = SlideToStopButtonData(
            IconData(
                icon = R.drawable.ic_x,
            ),
            text = TextData(
                text = "Slide to stop",
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal
            ),
            {}
        ),
    ) { }
}
