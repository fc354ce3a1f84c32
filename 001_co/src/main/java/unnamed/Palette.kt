/*
 * Gathers eight grouped values into one data class, so two palettes compare field by field.
 */
package unnamed

data class Palette(
    val primary: PrimaryColors,
    val neutral: NeutralColors,
    val error: ErrorColors,
    val warning: WarningColors,
    val success: SuccessColors,
    val info: InfoColors,
    val dataViz: DataVizColors,
    val health: HealthColors,
)
