/*
 * Subclassing keeps Map<String, Any> as a runtime type for Gson deserialization.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import com.google.gson.reflect.TypeToken

internal class CustomMetadataTypeToken : TypeToken<Map<String, Any>>()
