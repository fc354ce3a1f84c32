package co.quaneno.android.core

/**
 * The block given to [OneStep.initialize]: `additionalConfig["OSTEnv"] = baseUrl`, `["Logging"] = true`,
 * `["EnableStsManualReport"] = true`.
 */
class OSTConfigScope {
    val additionalConfig: MutableMap<String, Any> = mutableMapOf()

    fun toOSTConfiguration(): OSTConfiguration = OSTConfiguration(additionalConfig.toMap())
}
