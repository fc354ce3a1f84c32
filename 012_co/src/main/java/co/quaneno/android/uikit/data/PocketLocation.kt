/*
 * Describes where the phone is placed, as two fixed variants, each bundling a preparation prompt,
 * a display label and an image as resource IDs, plus a lookup by index.
 */
package co.quaneno.android.uikit.data

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

import co.quaneno.android.uikit.R

/**
 *
 * All the required data for the pocket locations
 * Only two locations, each with its own texts and image
 *
 */


@Keep
sealed class PocketLocation(
    @StringRes
    open val getReadyTitle: Int,
    @StringRes
    open val displayTitle: Int,
    @DrawableRes
    open val image: Int
) {

    /**
     * The defaults supply the resources, and data class equality makes Pocket() equal to the
     * instance kept in values.
     */
    data class Pocket(
        @StringRes
        override val getReadyTitle: Int = R.string.place_the_phone_in_the_pocket,
        @StringRes
        override val displayTitle: Int = R.string.in_the_pocket,
        @DrawableRes
        override val image: Int = R.drawable.image_in_pocket
    ): PocketLocation(getReadyTitle, displayTitle, image)

    data class Thigh(
        @StringRes
        override val getReadyTitle: Int = R.string.place_the_phone_against_the_thigh,
        @StringRes
        override val displayTitle: Int = R.string.against_the_thigh,
        @DrawableRes
        override val image: Int = R.drawable.image_in_thigh
    ): PocketLocation(getReadyTitle, displayTitle, image)

    companion object {
        /**
         * The order of this list defines the indices used by pocketLocationByIndex: 0 is Pocket
         * and 1 is Thigh.
         */
        val values = listOf(
            Pocket(),
            Thigh()
        )

        fun pocketLocationByIndex(pocketLocationIndex: Int): PocketLocation {
            // An index outside 0..1 throws IndexOutOfBoundsException from the list access.
            return values[pocketLocationIndex]
        }
    }
}
