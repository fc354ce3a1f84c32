/*
 * Renders one log record as a padded line of text, coloured by its Android log priority, with any
 * extras appended in braces as key=value pairs.
 */
package co.quaneno.android.uikit.ui.components

import android.util.Log

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import co.quaneno.android.core.external.analytics.OSTLogHandler

@Composable
fun LogEntry(logData: OSTLogHandler.LogData) {

    // Priorities other than the four listed, such as VERBOSE or ASSERT, fall back to black, and
    // warnings use half-transparent red to set them apart from errors.
    val textColor =
        when (logData.level) {
            Log.DEBUG -> Color.Gray
            Log.INFO -> Color.Blue
            Log.WARN -> Color.Red.copy(alpha = 0.5f)
            Log.ERROR -> Color.Red
            else -> Color.Black
        }

    // The level prints as its raw integer, for example 3 for DEBUG. Null extras add nothing, but
    // an empty map still appends " {}".
    Text(
        text =
            "${logData.level} - ${logData.tag}: ${logData.message}" +
                (logData.extras?.entries?.joinToString(
                    prefix = " {",
                    postfix = "}",
                    separator = ", ",
                ) { "${it.key}=${it.value}" } ?: ""),
        modifier = Modifier.padding(horizontal = 16.dp),
        color = textColor
    )
}
