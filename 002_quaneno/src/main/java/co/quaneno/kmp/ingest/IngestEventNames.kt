/*
 * Checks and builds lower snake case event names: a letter first, then letters or digits, single
 * underscores between parts, and at most 64 characters.
 */
package co.quaneno.kmp.ingest

public object IngestEventNames {
    public const val MAX_LENGTH: Int = 64
    private val EVENT_NAME_REGEX = Regex("^[a-z][a-z0-9]*(_[a-z0-9]+)*$")
    private val NON_NAME_CHARS_REGEX = Regex("[^a-z0-9]+")

    public fun isValid(name: String): Boolean =
        name.length in 1..MAX_LENGTH &&
            EVENT_NAME_REGEX.matches(name)

    /**
     * For example, "Page View!!" becomes "page view!!", then "page_view_", then "page_view".
     * "1abc" returns null because it starts with a digit, and so does input with no letters or
     * digits.
     */
    public fun normalize(name: String): String? {
        // Trimmed again after truncation, which may leave a trailing underscore.
        val normalized =
            name.lowercase()
                .replace(NON_NAME_CHARS_REGEX, "_")
                .trim('_')
                .take(MAX_LENGTH)
                .trim('_')

        return normalized.takeIf(::isValid)
    }
}
