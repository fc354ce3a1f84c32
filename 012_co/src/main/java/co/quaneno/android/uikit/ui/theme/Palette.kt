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
 * matches warning p2, zero, m1 and m2, and info p1 equals primary p1. Editing one leaves its
 * twins unchanged.
 */
val DefaultLightPalette = Palette(
    primary = PrimaryColors(
        p4 = Color(0xFF0C2545),
        p3 = Color(0xFF0F3157),
        p2 = Color(0xFF0F457D),
        p1 = Color(0xFF0D5097),
        zero = Color(0xFF1B81DC),
        m1 = Color(0xFF85BEF4),
        m2 = Color(0xFFE2EEFC),
        m3 = Color(0xFFF1F7FE)
    ),
    neutral = NeutralColors(
        p3 = Color(0xFF3E3D3B),
        p2 = Color(0xFF716D69),
        p1 = Color(0xFF8C8884),
        zero = Color(0xFFB3B0AD),
        m1 = Color(0xFFD2D0CF),
        m2 = Color(0xFFE7E6E6),
        m3 = Color(0xFFFBFBFB),
        m4 = Color(0xFFFFFFFF)
    ),
    error = ErrorColors(
        p2 = Color(0xFFB00404),
        p1 = Color(0xFFFF9595),
        zero = Color(0xFFFFC1C1),
        m1 = Color(0xFFFFDDDD)
    ),
    warning = WarningColors(
        p2 = Color(0xFFF5960B),
        p1 = Color(0xFFFBBC31),
        zero = Color(0xFFFDE28A),
        m1 = Color(0xFFFEF1C7),
        m2 = Color(0xFFFFFAEB)
    ),
    success = SuccessColors(
        p3 = Color(0xFF2C9D72),
        zero = Color(0xFFB4E6CD),
        m1 = Color(0xFFD8F3E4),
        m2 = Color(0xFFEFFAF4)
    ),
    info = InfoColors(
        p1 = Color(0xFF0D5097),
        m3 = Color(0xFFF1F7FE)
    ),
    dataViz = DataVizColors(
        one = Color(0xFF1B81DC),
        two = Color(0xFF85BEF4),
        three = Color(0xFF0F3157),
        four = Color(0xFF0D5097),
        five = Color(0xFF1CA8B0),
        six = Color(0xFF65E1E3),
        seven = Color(0xFFECF614),
        eight = Color(0xFFF1FD99),
        nine = Color(0xFFFEA2EF),
        ten = Color(0xFFFFD5F8),
        lb1 = Color(0xFFE2EEFC),
        lb2 = Color(0xFFF1F7FE)
    ),
    health = HealthColors(
        healthy = HealthyColors(
            p1 = Color(0xFF2C9D72),
            zero = Color(0xFFB4E6CD),
            m1 = Color(0xFFD8F3E4),
            m2 = Color(0xFFEFFAF4)
        ),
        caution = CautionColors(
            p1 = Color(0xFFF5960B),
            zero = Color(0xFFFDE28A),
            m1 = Color(0xFFFEF1C7),
            m2 = Color(0xFFFFFAEB)
        ),
        concern = ConcernColors(
            p1 = Color(0xFFF05F46),
            zero = Color(0xFFFFC1C1),
            m1 = Color(0xFFFFDDDD),
            m2 = Color(0xFFFFFAEB)
        )
    )
)

/**
 * Must stay below DefaultLightPalette, because top-level values initialise in file order and this
 * one reads it. Primary shifts one step darker, so dark zero is light p1 and p3 repeats p4.
 * Neutral only swaps m4 white for light m3. Other groups are the same light instances.
 */
val DefaultDarkPalette = Palette(
    primary = PrimaryColors(
        p4 = DefaultLightPalette.primary.p4,
        p3 = DefaultLightPalette.primary.p4,
        p2 = DefaultLightPalette.primary.p3,
        p1 = DefaultLightPalette.primary.p2,
        zero = DefaultLightPalette.primary.p1,
        m1 = DefaultLightPalette.primary.zero,
        m2 = DefaultLightPalette.primary.m1,
        m3 = DefaultLightPalette.primary.m2
    ),
    neutral = NeutralColors(
        p3 = DefaultLightPalette.neutral.p3,
        p2 = DefaultLightPalette.neutral.p2,
        p1 = DefaultLightPalette.neutral.p1,
        zero = DefaultLightPalette.neutral.zero,
        m1 = DefaultLightPalette.neutral.m1,
        m2 = DefaultLightPalette.neutral.m2,
        m3 = DefaultLightPalette.neutral.m3,
        m4 = DefaultLightPalette.neutral.m3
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
 * Only primary p4 and p3 take the brand color. With default OSTColors (0xFF0F3157, equal to light
 * p3), only p4 changes, from 0xFF0C2545.
 */
fun Palette.overrideWith(ostColors: OSTColors): Palette = this.copy(
    primary = this.primary.copy(
        p4 = ostColors.primary,
        p3 = ostColors.primary
    )
)
