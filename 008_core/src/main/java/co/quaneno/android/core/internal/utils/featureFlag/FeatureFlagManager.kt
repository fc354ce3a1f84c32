package co.quaneno.android.core.internal.utils.featureFlag

/** Holder of the SDK's local feature flags (the "feature_flags" preferences file). */
interface FeatureFlagManager
