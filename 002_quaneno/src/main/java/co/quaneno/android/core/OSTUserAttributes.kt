/*
 * A read-only view of a patient profile held as an untyped key-to-value map, plus a separate map
 * of the customer's own attributes. Each typed getter looks up its key and casts with as?, so a
 * missing key or a value of the wrong type gives null rather than an exception. age is computed
 * from the birth date on each read.
 */
package co.quaneno.android.core

import java.util.Calendar
import java.util.Date

/**
 * The patient's profile attributes, keyed by their profile field names, and the customer's own custom attributes.
 */
class OSTUserAttributes(
    val attributes: Map<String, Any> = emptyMap(),
    val customAttributes: Map<String, Any> = emptyMap(),
) {
    /**
     * Sex is stored as its description string, which is why the sex getter returns a String, not
     * this enum.
     */
    enum class Sex(val description: String) { MALE("male"), FEMALE("female"), OTHER("other") }

    val firstName: String? get() = attributes["first_name"] as? String
    val lastName: String? get() = attributes["last_name"] as? String
    val email: String? get() = attributes["email"] as? String
    val phone: String? get() = attributes["phone"] as? String
    val profileImageUrl: String? get() = attributes["profile_image_url"] as? String
    val emrId: String? get() = attributes["emr_id"] as? String
    val dateOfBirth: Date? get() = attributes["date_of_birth"] as? Date
    val sex: String? get() = attributes["sex"] as? String
    /**
     * Any Number is accepted and truncated. For example, a stored 172.6 reads as 172.
     */
    val heightCm: Int? get() = (attributes["height_cm"] as? Number)?.toInt()
    val weightKg: Int? get() = (attributes["weight_kg"] as? Number)?.toInt()

    /** A value the profile keeps by its description, as the main surgery's type and side. */
    interface Described { val description: String }
    val mainSurgeryType: Described? get() = attributes["main_surgery_type"] as? Described
    val mainSurgeryDate: Date? get() = attributes["main_surgery_date"] as? Date
    val mainSurgerySide: Described? get() = attributes["main_surgery_side"] as? Described

    /** Whole years since [dateOfBirth]. */
    val age: Int?
        get() = dateOfBirth?.let { dob ->
            val born = Calendar.getInstance().apply { time = dob }
            // Both calendars use the device's default time zone and the current moment.
            val now = Calendar.getInstance()
            val years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
            // Subtracts one year when this year's birthday has not come yet. For example, born 15
            // Jun 2000 and today 10 Mar 2025: 25 years, March is before June, so the result is 24.
            val beforeBirthday = now.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
                (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))
            if (beforeBirthday) years - 1 else years
        }
}
