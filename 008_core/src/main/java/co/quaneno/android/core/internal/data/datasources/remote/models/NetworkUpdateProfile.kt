/*
 * Builds the request body for a profile update. The serializable data class uses snake_case serial
 * names as its JSON keys. Its factory reads known keys from the OSTUserAttributes attribute map
 * and casts each value to the expected type. The date of birth becomes a string through
 * toIsoString, and the custom attributes are serialized into JSON elements.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models

import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.internal.utils.serialize
import co.quaneno.android.core.internal.utils.toIsoString
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import java.util.Date

/**
 * All fields are nullable and default to null, so a profile can be built with only some of them
 * set.
 */
@Serializable
data class NetworkUpdateProfile (
    @SerialName("first_name")
    var firstName: String? = null,
    @SerialName("last_name")
    var lastName: String? = null,
    @SerialName("profile_image_url")
    var profileImageUrl: String? = null,
    @SerialName("phone_number")
    var phoneNumber: String? = null,
    var email: String? = null,
    @SerialName("emr_id")
    var emrId: String? = null,
    @SerialName("date_of_birth")
    var dateOfBirth: String? = null,
    var sex: String? = null,
    @SerialName("height_cm")
    var heightCm: Int? = null,
    @SerialName("weight_kg")
    var weightKg: Int? = null,
    @SerialName("custom_metadata")
    var customMetadata: Map<String, JsonElement>? = null
) {
    // customMetadata is left out of the string form
    override fun toString(): String {
        return "NetworkUpdateProfile(firstName=" + firstName + ", lastName=" + lastName + ", profileImageUrl=" +
            profileImageUrl + ", phoneNumber=" + phoneNumber + ", email=" + email + ", emrId=" + emrId +
            ", dateOfBirth=" + dateOfBirth + ", sex=" + sex + ", heightCm=" + heightCm + ", weightKg=" + weightKg +
            ')'
    }

    companion object {
        /**
         * Each lookup uses a safe cast, so a missing key or a value of another type yields null
         * instead of throwing; for example, a height_cm stored as 180L (a Long) becomes null.
         */
        fun fromUserAttributes(obj: OSTUserAttributes): NetworkUpdateProfile {
            val firstName = obj.attributes["first_name"] as? String
            val lastName = obj.attributes["last_name"] as? String
            val profileImageUrl = obj.attributes.getOrDefault("profile_image_url", null) as? String
            // The attribute key here is "phone", while the wire key is phone_number.
            val phoneNumber = obj.attributes["phone"] as? String
            val email = obj.attributes["email"] as? String
            val emrId = obj.attributes["emr_id"] as? String
            // Only a value stored as java.util.Date survives; a date of birth kept as a String
            // becomes null.
            val dob: Date? = obj.attributes["date_of_birth"] as? Date
            val dateOfBirth = dob?.let { dateOfBirth ->
                dateOfBirth.toIsoString()
            }
            val sex = obj.attributes["sex"] as? String
            val heightCm = obj.attributes["height_cm"] as? Int
            val weightKg = obj.attributes["weight_kg"] as? Int

            // These arguments are positional and follow the constructor's order, so reordering the
            // properties would misassign them; customMetadata is passed by name.
            return NetworkUpdateProfile(
                firstName,
                lastName,
                profileImageUrl,
                phoneNumber,
                email,
                emrId,
                dateOfBirth,
                sex,
                heightCm,
                weightKg,
                customMetadata = obj.customAttributes.serialize()
            )
        }
    }
}
