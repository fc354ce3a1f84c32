/*
 * Implements FeatureFlagManager over the SharedPreferences it is handed.
 */
package co.quaneno.android.core.internal.utils.featureFlag

import android.content.SharedPreferences

internal class FeatureFlagManagerImpl(private val prefs: SharedPreferences) : FeatureFlagManager
