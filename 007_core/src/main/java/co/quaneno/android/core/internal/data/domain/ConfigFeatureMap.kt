/*
 * Two flags: a default-constructed map has bgDataSaver off and bgEnhancedMode on.
 */
package co.quaneno.android.core.internal.data.domain

data class ConfigFeatureMap(
    val bgDataSaver: Boolean = false,
    val bgEnhancedMode: Boolean = true,
)
