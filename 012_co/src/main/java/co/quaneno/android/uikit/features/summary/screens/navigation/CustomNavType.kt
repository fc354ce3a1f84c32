/*
 * Lets Navigation carry an OSTRecordingQuestionData argument by turning it into JSON text with
 * kotlinx.serialization. For the route string, serializeAsValue encodes to JSON and then
 * URI-escapes it, and parseValue reverses both steps. For Bundles, put stores the plain JSON
 * string and get decodes it again.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType
import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingQuestionData
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

internal object CustomNavType {
    val recordingQuestion = object : NavType<OSTRecordingQuestionData>(
        isNullableAllowed = true
    ) {
        override fun get(
            bundle: Bundle,
            key: String
        ): OSTRecordingQuestionData? {
            // A missing key gives null, which isNullableAllowed permits, and the nullable
            // serializer also accepts a stored JSON null.
            return bundle.getString(key)?.let {
                Json.decodeFromString(OSTRecordingQuestionData.serializer().nullable, it)
            }
        }

        override fun parseValue(value: String): OSTRecordingQuestionData {
            // Un-escaping first undoes serializeAsValue, so quotes and braces in the JSON survive
            // the route string.
            val decoded = Uri.decode(value)
            return Json.decodeFromString(OSTRecordingQuestionData.serializer(), decoded)
        }

        override fun serializeAsValue(value: OSTRecordingQuestionData): String {
            val encoded = Json.encodeToString(OSTRecordingQuestionData.serializer(), value)

            return Uri.encode(encoded)
        }

        // No URI escaping here, which matches get decoding the stored string directly.
        override fun put(bundle: Bundle, key: String, value: OSTRecordingQuestionData) {
            bundle.putString(
                key, Json.encodeToString(OSTRecordingQuestionData.serializer(), value)
            )
        }
    }
}
