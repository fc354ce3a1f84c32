/*
 * Carries optional profile fields for a remote profile update, filled from a user attribute map by
 * looking up fixed snake_case keys.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models

import co.quaneno.android.core.external.models.UserAttributes

data class NetworkUpdateProfile(
    var firstName: String? = null,
    var lastName: String? = null,
    var profileImageUrl: String? = null,
    var phoneNumber: String? = null,
    var email: String? = null,
    var emrId: String? = null,
    var dateOfBirth: String? = null,
    var sex: String? = null,
    var heightCm: Int? = null,
    var weightKg: Int? = null
){
    companion object {
        /**
         * Each lookup uses a safe cast, so a missing key or a mismatched type, such as height
         * stored as 180.0 or "180", becomes null instead of throwing.
         */
        fun fromUserAttributes(obj: UserAttributes): NetworkUpdateProfile{
            // Arguments are positional and must follow constructor order; key phone fills
            // phoneNumber.
            return NetworkUpdateProfile(
                obj.attributes["first_name"] as? String,
                obj.attributes["last_name"] as? String,
                obj.attributes["profile_image_url"] as? String,
                obj.attributes["phone"] as? String,
                obj.attributes["email"] as? String,
                obj.attributes["emr_id"] as? String,
                obj.attributes["date_of_birth"] as? String,
                obj.attributes["sex"] as? String,
                obj.attributes["height_cm"] as? Int,
                obj.attributes["weight_kg"] as? Int
            )
        }
    }
}
