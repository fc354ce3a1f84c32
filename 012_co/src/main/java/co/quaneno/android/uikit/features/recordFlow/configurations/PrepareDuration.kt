/*
 * Maps a two-value enum to the numbers 5 and 10, and parses the text forms of those numbers back
 * to it.
 */
package co.quaneno.android.uikit.features.recordFlow.configurations

enum class PrepareDuration {
    FIVE_SECONDS,TEN_SECONDS;

    fun getDuration(): Long{

        return when(this){
            FIVE_SECONDS -> 5
            TEN_SECONDS -> 10
        }
    }
}

/**
 * Only the exact strings "5" and "10" match, so " 5" or "5s" return null.
 */
fun String.toPrepareDuration(): PrepareDuration? {
    return when(this){
        "5" -> PrepareDuration.FIVE_SECONDS
        "10" -> PrepareDuration.TEN_SECONDS
        else -> null
    }
}
