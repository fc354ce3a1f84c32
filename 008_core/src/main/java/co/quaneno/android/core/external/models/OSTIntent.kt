/*
 * Judgement of an insight, each constant carrying its lowercase string form.
 */
package co.quaneno.android.core.external.models

enum class OSTIntent(val value: String) {
    GOOD("good"),
    NEUTRAL("neutral"),
    BAD("bad")
}
