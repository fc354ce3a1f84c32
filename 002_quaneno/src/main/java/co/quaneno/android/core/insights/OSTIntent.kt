package co.quaneno.android.core.insights

/** value is the server's intent. */
enum class OSTIntent(val value: String) {
    GOOD("good"),
    NEUTRAL("neutral"),
    BAD("bad"),
}
