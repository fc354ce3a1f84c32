/*
 * Lists three notification config kinds, each tied to a string key.
 */
package co.quaneno.android.core.monitoring

enum class NotificationConfigType(val key: String) {
    CUSTOM("custom"),
    DEFAULT("default"),
    NATIVE("native");

    companion object {
        /**
         * Exact, case-sensitive match; a null or unknown key returns null.
         */
        fun fromKey(key: String?): NotificationConfigType? =
            NotificationConfigType.entries.firstOrNull { it.key == key }
    }
}
