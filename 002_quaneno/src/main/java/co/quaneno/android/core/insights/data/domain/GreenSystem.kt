package co.quaneno.android.core.insights.data.domain

/** Where the good values of a parameter lie: above, below, inside or outside its limits. */
enum class GreenSystem(val value: String) {
    Above("Above"),
    Below("Below"),
    Inside("Inside"),
    Outside("Outside"),
}

/** Unknown names give null. */
fun String.toGreenSystem(): GreenSystem? = GreenSystem.entries.firstOrNull { it.value == this }
