package co.quaneno.android.core.insights

/** How a value scores against its norm; value is the colour name the norms use. */
enum class OSTDiscreteColor(val value: String) {
    Red("red"),
    Green("green"),
    Yellow("yellow"),
    DarkRed("dark_red"),
}

/** Unknown colour names give null. */
fun String.toDiscreteColor(): OSTDiscreteColor? = OSTDiscreteColor.entries.firstOrNull { it.value == this }
