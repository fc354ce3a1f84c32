/*
 * Maps user profile data between the SDK's OSTUserAttributes and a kotlinx-serializable payload
 * whose snake_case serial names form the network JSON. fromUserAttributes reads the attribute map
 * by key with safe casts, so a missing or wrongly typed value becomes null. toUserAttributes goes
 * the other way through an OSTUserAttributesScope builder, setting only non-null fields and
 * skipping values that fail to parse or match. Dates leave through toIsoString and come back
 * through a yyyy-MM-dd UTC formatter, and custom attributes pass through serialize and
 * deserialize.
 */
package co.quaneno.android.core.common.data.datasources.remote.models

import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.OSTUserAttributesScope
import co.quaneno.android.core.common.utils.deserialize
import co.quaneno.android.core.common.utils.serialize
import co.quaneno.android.core.common.utils.toIsoString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class NetworkUpdateProfile(

    @SerialName("first_name")
    var firstName: String? = null,

    @SerialName("last_name")
    var lastName: String? = null,

    @SerialName("profile_image_url")
    var profileImageUrl: String? = null,

    @SerialName("phone_number")
    var phoneNumber: String? = null,

    @SerialName("email")
    var email: String? = null,

    @SerialName("emr_id")
    var emrId: String? = null,

    @SerialName("date_of_birth")
    var dateOfBirth: String? = null,

    @SerialName("sex")
    var sex: String? = null,

    @SerialName("height_cm")
    var heightCm: Double? = null,

    @SerialName("weight_kg")
    var weightKg: Double? = null,

    @SerialName("custom_metadata")
    var customMetadata: Map<String, JsonElement>? = null

) {
    companion object {
        // A new formatter on each access, since SimpleDateFormat is not thread-safe
        private val DATE_FORMATTER: SimpleDateFormat
            get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                // Parsing in UTC makes "1990-05-01" mean midnight UTC whatever the device's time
                // zone is.
                timeZone = TimeZone.getTimeZone("UTC")
            }

        fun fromUserAttributes(obj: OSTUserAttributes): NetworkUpdateProfile{

            val firstName: String? = obj.attributes["first_name"] as? String

            val lastName: String? = obj.attributes["last_name"] as? String

            val profileImageUrl: String? = obj.attributes["profile_image_url"] as? String

            // Read from the "phone" key, while the serialized field is named phone_number.
            val phoneNumber: String? = obj.attributes["phone"] as? String

            val email: String? = obj.attributes["email"] as? String

            val emrId: String? = obj.attributes["emr_id"] as? String

            // Only a java.util.Date is accepted here; a date stored under any other type yields
            // null.
            val dob: Date? = obj.attributes["date_of_birth"] as? Date
            val dateOfBirth: String? = dob?.toIsoString()

            val sex: String? = obj.attributes["sex"] as? String

            // Any Number is widened, so an Int 180 becomes 180.0.
            val heightCm: Double? = (obj.attributes["height_cm"] as? Number)?.toDouble()

            val weightKg: Double? = (obj.attributes["weight_kg"] as? Number)?.toDouble()

            // An empty map becomes null instead of an empty metadata object.
            val customAttributes =
                obj.customAttributes
                    .takeIf { it.isNotEmpty() }
            val customMetadata = customAttributes?.serialize()

            return NetworkUpdateProfile(
                firstName = firstName,
                lastName = lastName,
                profileImageUrl = profileImageUrl,
                phoneNumber = phoneNumber,
                email = email,
                emrId = emrId,
                dateOfBirth = dateOfBirth,
                sex = sex,
                heightCm = heightCm,
                weightKg = weightKg,
                customMetadata = customMetadata
            )
        }
    }

    fun toUserAttributes(): OSTUserAttributes {

        val builder = OSTUserAttributesScope()

        firstName?.let { builder.withFirstName(it) }
        lastName?.let { builder.withLastName(it) }
        profileImageUrl?.let { builder.withProfileImage(it) }
        phoneNumber?.let { builder.withPhone(it) }
        email?.let { builder.withEmail(it) }
        emrId?.let { builder.withEmrId(it) }

        // A string that does not parse as yyyy-MM-dd is caught by runCatching and dropped instead
        // of throwing.
        dateOfBirth
            ?.let { raw ->
                runCatching { DATE_FORMATTER.parse(raw) }.getOrNull()
            }
            ?.let { builder.withDateOfBirth(it) }

        // Compared with each Sex entry's description ignoring case; a value that matches no entry
        // leaves sex unset.
        sex?.let { sexString ->
            OSTUserAttributes.Sex.entries
                .firstOrNull { it.description.equals(sexString, ignoreCase = true) }
                ?.let { builder.withSex(it) }
        }

        // toInt truncates toward zero, so 172.9 cm becomes 172 and 64.7 kg becomes 64.
        heightCm?.let { builder.withHeightCm(it.toInt()) }
        weightKg?.let { builder.withWeightKg(it.toInt()) }

        // Each deserialized key and value is added as a custom attribute.
        customMetadata
            ?.deserialize()
            ?.forEach { (key, value) -> builder.withCustomAttribute(key, value) }

        return builder.toOSTUserAttributes()
    }

    // Custom metadata is left out of the string form
    override fun toString(): String =
        "NetworkUpdateProfile(firstName=$firstName, lastName=$lastName, profileImageUrl=$profileImageUrl, " +
            "phoneNumber=$phoneNumber, email=$email, emrId=$emrId, dateOfBirth=$dateOfBirth, sex=$sex, " +
            "heightCm=$heightCm, weightKg=$weightKg)"

}
