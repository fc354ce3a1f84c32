/*
 * Collects a user's standard attributes and arbitrary custom attributes into two separate maps
 * through a chained builder. Each standard setter writes under one of the companion key constants,
 * custom entries go under caller-chosen keys, and build() wraps both maps in a UserAttributes.
 */
package co.quaneno.android.core.external.models

/**
 * Container for standard and custom user attributes
 */
class UserAttributes(
    val attributes: HashMap<String, Any>,
    val customAttributes: HashMap<String, Any>
) {

    /**
     * Constants for standard attribute keys
     */
    companion object {
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
        const val EMAIL = "email"
        const val PHONE = "phone"
        const val PROFILE_IMAGE_URL = "profile_image_url"
        const val EMR_ID = "emr_id"
        const val DATE_OF_BIRTH = "date_of_birth"
        const val SEX = "sex"
        const val HEIGHT_CM = "height_cm"
        const val WEIGHT_KG = "weight_kg"
    }

    /**
     * Builder for UserAttributes
     */
    class Builder {
        private val attributes = HashMap<String, Any>()
        private val customAttributes = HashMap<String, Any>()

        fun withFirstName(name: String) = apply {
            // An empty name is skipped, so any value set earlier stays; the other string setters
            // store empty strings as given.
            if (name.isNotEmpty()) attributes[FIRST_NAME] = name
        }

        fun withLastName(name: String) = apply {
            if (name.isNotEmpty()) attributes[LAST_NAME] = name
        }

        fun withProfileImage(url: String) = apply {
            attributes[PROFILE_IMAGE_URL] = url
        }

        fun withEmail(email: String) = apply {
            attributes[EMAIL] = email
        }

        fun withPhone(phone: String) = apply {
            attributes[PHONE] = phone
        }

        fun withEmrId(emrId: String) = apply {
            attributes[EMR_ID] = emrId
        }

        fun withDateOfBirth(dateOfBirth: String) = apply {
            attributes[DATE_OF_BIRTH] = dateOfBirth
        }

        fun withSex(sex: String) = apply {
            attributes[SEX] = sex
        }

        /**
         * Height and weight are stored as Int, so readers of the map must not assume every
         * standard value is a String.
         */
        fun withHeightCm(heightCm: Int) = apply {
            attributes[HEIGHT_CM] = heightCm
        }

        fun withWeightKg(weightKg: Int) = apply {
            attributes[WEIGHT_KG] = weightKg
        }

        /**
         * Custom entries go into their own map, so a key equal to a standard constant here never
         * overwrites the standard entry.
         */
        fun withCustomAttribute(key: String, value: Any) = apply {
            customAttributes[key] = value
        }

        /**
         * The built object receives the builder's own maps rather than copies, so with* calls made
         * after build() also change that instance.
         */
        fun build() = UserAttributes(
            attributes = attributes,
            customAttributes = customAttributes,
        )
    }
}
