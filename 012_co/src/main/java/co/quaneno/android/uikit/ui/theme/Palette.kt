package co.quaneno.android.uikit.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import unnamed.CautionColors
import unnamed.ConcernColors
import unnamed.DataVizColors
import unnamed.ErrorColors
import unnamed.HealthColors
import unnamed.HealthyColors
import unnamed.InfoColors
import unnamed.NeutralColors
import unnamed.Palette
import unnamed.PrimaryColors
import unnamed.SuccessColors
import unnamed.WarningColors

/**
 * Values repeat across groups as separate literals: health.healthy matches success, health.caution
 * matches warning m4, m2, m1 and zero, and info m2 equals primary zero. Editing one leaves its
 * twins unchanged.
 */
val DefaultLightPalette = Palette(
    primary = PrimaryColors(
        m3 = Color(0xFF0C2545),
        m2 = Color(0xFF0F3157),
        m1 = Color(0xFF0F457D),
        zero = Color(0xFF0D5097),
        p1 = Color(0xFF1B81DC),
        p2 = Color(0xFF85BEF4),
        p3 = Color(0xFFE2EEFC),
        p4 = Color(0xFFF1F7FE)
    ),
    neutral = NeutralColors(
        m3 = Color(0xFF3E3D3B),
        m2 = Color(0xFF716D69),
        m1 = Color(0xFF8C8884),
        zero = Color(0xFFB3B0AD),
        p1 = Color(0xFFD2D0CF),
        p2 = Color(0xFFE7E6E6),
        p3 = Color(0xFFFBFBFB),
        p4 = Color(0xFFFFFFFF)
    ),
    error = ErrorColors(
        m3 = Color(0xFFB00404),
        m2 = Color(0xFFFF9595),
        m1 = Color(0xFFFFC1C1),
        zero = Color(0xFFFFDDDD)
    ),
    warning = WarningColors(
        m4 = Color(0xFFF5960B),
        m3 = Color(0xFFFBBC31),
        m2 = Color(0xFFFDE28A),
        m1 = Color(0xFFFEF1C7),
        zero = Color(0xFFFFFAEB)
    ),
    success = SuccessColors(
        m3 = Color(0xFF2C9D72),
        m1 = Color(0xFFB4E6CD),
        zero = Color(0xFFD8F3E4),
        p1 = Color(0xFFEFFAF4)
    ),
    info = InfoColors(
        m2 = Color(0xFF0D5097),
        m1 = Color(0xFFF1F7FE)
    ),
    dataViz = DataVizColors(
        m3 = Color(0xFF1B81DC),
        m2 = Color(0xFF85BEF4),
        m1 = Color(0xFF0F3157),
        zero = Color(0xFF0D5097),
        p1 = Color(0xFF1CA8B0),
        p2 = Color(0xFF65E1E3),
        p3 = Color(0xFFECF614),
        p4 = Color(0xFFF1FD99),
        p5 = Color(0xFFFEA2EF),
        p6 = Color(0xFFFFD5F8),
        p7 = Color(0xFFE2EEFC),
        p8 = Color(0xFFF1F7FE)
    ),
    health = HealthColors(
        healthy = HealthyColors(
            zero = Color(0xFF2C9D72),
            p1 = Color(0xFFB4E6CD),
            p2 = Color(0xFFD8F3E4),
            p3 = Color(0xFFEFFAF4)
        ),
        caution = CautionColors(
            zero = Color(0xFFF5960B),
            p1 = Color(0xFFFDE28A),
            p2 = Color(0xFFFEF1C7),
            p3 = Color(0xFFFFFAEB)
        ),
        concern = ConcernColors(
            zero = Color(0xFFF05F46),
            p1 = Color(0xFFFFC1C1),
            p2 = Color(0xFFFFDDDD),
            p3 = Color(0xFFFFFAEB)
        )
    )
)

/**
 * Must stay below DefaultLightPalette, because top-level values initialise in file order and this
 * one reads it. Primary shifts one step darker, so dark zero is light m1 and m2 repeats m3.
 * Neutral only swaps p4 white for light p3. Other groups are the same light instances.
 */
val DefaultDarkPalette = Palette(
    primary = PrimaryColors(
        m3 = DefaultLightPalette.primary.m3,
        m2 = DefaultLightPalette.primary.m3,
        m1 = DefaultLightPalette.primary.m2,
        zero = DefaultLightPalette.primary.m1,
        p1 = DefaultLightPalette.primary.zero,
        p2 = DefaultLightPalette.primary.p1,
        p3 = DefaultLightPalette.primary.p2,
        p4 = DefaultLightPalette.primary.p3
    ),
    neutral = NeutralColors(
        m3 = DefaultLightPalette.neutral.m3,
        m2 = DefaultLightPalette.neutral.m2,
        m1 = DefaultLightPalette.neutral.m1,
        zero = DefaultLightPalette.neutral.zero,
        p1 = DefaultLightPalette.neutral.p1,
        p2 = DefaultLightPalette.neutral.p2,
        p3 = DefaultLightPalette.neutral.p3,
        p4 = DefaultLightPalette.neutral.p3
    ),
    error = DefaultLightPalette.error,
    warning = DefaultLightPalette.warning,
    success = DefaultLightPalette.success,
    info = DefaultLightPalette.info,
    dataViz = DefaultLightPalette.dataViz,
    health = DefaultLightPalette.health
)

/**
 * As a static local, providing a new palette recomposes the whole provided subtree. Reads with no
 * provider get the light palette.
 */
val LocalPalette: ProvidableCompositionLocal<Palette> = staticCompositionLocalOf { DefaultLightPalette }

/**
 * Only primary m3 and m2 take the brand color. With default OSTColors (0xFF0F3157, equal to light
 * m2), only m3 changes, from 0xFF0C2545.
 */
fun Palette.overrideWith(ostColors: OSTColors): Palette = this.copy(
    primary = this.primary.copy(
        m3 = ostColors.primary,
        m2 = ostColors.primary
    )
)
