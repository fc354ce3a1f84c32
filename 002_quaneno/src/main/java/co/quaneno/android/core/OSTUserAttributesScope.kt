/*
 * Fluent builder for OSTUserAttributes. Each setter writes one key that the matching getter in
 * OSTUserAttributes reads. The setters return the builder so calls can chain. Setting the same
 * attribute twice keeps the last value.
 */
package co.quaneno.android.core

import java.util.Date

/** Builder of [OSTUserAttributes]: each `with…` call sets one attribute. */
class OSTUserAttributesScope {
    private val attributes = mutableMapOf<String, Any>()
    private val customAttributes = mutableMapOf<String, Any>()

    fun withFirstName(firstName: String) = apply { attributes["first_name"] = firstName }
    fun withLastName(lastName: String) = apply { attributes["last_name"] = lastName }
    fun withEmail(email: String) = apply { attributes["email"] = email }
    fun withPhone(phone: String) = apply { attributes["phone"] = phone }
    fun withProfileImage(url: String) = apply { attributes["profile_image_url"] = url }
    fun withEmrId(emrId: String) = apply { attributes["emr_id"] = emrId }
    fun withDateOfBirth(dateOfBirth: Date) = apply { attributes["date_of_birth"] = dateOfBirth }
    /**
     * Stores the description ("male", "female" or "other"), not the enum, matching how the sex
     * getter reads it.
     */
    fun withSex(sex: OSTUserAttributes.Sex) = apply { attributes["sex"] = sex.description }
    fun withHeightCm(heightCm: Int) = apply { attributes["height_cm"] = heightCm }
    fun withWeightKg(weightKg: Int) = apply { attributes["weight_kg"] = weightKg }
    /**
     * Custom attributes go into a separate map, so a custom key that equals a profile key never
     * overwrites the profile field.
     */
    fun withCustomAttribute(key: String, value: Any) = apply { customAttributes[key] = value }

    /**
     * toMap copies both maps, so later calls on this builder do not change an OSTUserAttributes
     * already built.
     */
    fun toOSTUserAttributes(): OSTUserAttributes = OSTUserAttributes(attributes.toMap(), customAttributes.toMap())
}
