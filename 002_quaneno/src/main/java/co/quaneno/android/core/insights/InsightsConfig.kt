package co.quaneno.android.core.insights

/** Configuration parameters for insights retrieval. */
public class InsightsConfig internal constructor()
