package co.quaneno.android.core.insights

/** Scope for building [InsightsConfig] instances. */
public class InsightsConfigScope internal constructor() {
    /**
     * Each call builds a new InsightsConfig from whatever this scope has collected.
     */
    internal fun toInsightsConfig(): InsightsConfig = InsightsConfig()
}
