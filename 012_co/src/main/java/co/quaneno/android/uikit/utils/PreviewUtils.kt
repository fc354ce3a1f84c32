/*
 * Bundles Compose previews into multi-preview annotation classes. A single annotation on a
 * composable renders it at three font scales, in Russian and the default locale, or in night and
 * day mode.
 */
package co.quaneno.android.uikit.utils

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

object PreviewUtils {
    @Retention(AnnotationRetention.RUNTIME)
    @Preview(name = "Scale 100%", group = "Font Scaling", fontScale = 1.0f)
    @Preview(name = "Scale 150%", group = "Font Scaling", fontScale = 1.5f)
    @Preview(name = "Scale 170%", group = "Font Scaling", fontScale = 1.7f)
    annotation class FontScalingPreviews

    /**
     * The second preview sets no locale, so it shows the default language.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Preview(name = "Russian", locale = "ru-RU", showBackground = true)
    @Preview(showBackground = true)
    annotation class LanguagePreviews

    @Retention(AnnotationRetention.RUNTIME)
    @Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
    @Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
    annotation class DarkModePreviews
}
