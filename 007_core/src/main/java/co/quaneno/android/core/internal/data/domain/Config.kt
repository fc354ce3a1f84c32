/*
 * Groups an identity with a feature map into one immutable value.
 */
package co.quaneno.android.core.internal.data.domain

data class Config(
    val identity: ConfigIdentity,
    val featureMap: ConfigFeatureMap,
) {
    companion object {
        /**
         * Gives four empty identity strings and the feature map's own defaults.
         */
        fun default() = Config(
            identity = ConfigIdentity("", "", "", ""),
            featureMap = ConfigFeatureMap(),
        )
    }
}
