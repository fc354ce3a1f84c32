/*
 * Defines the two phone placements offered in the UI. Each carries a get-ready instruction string,
 * a display label and an illustration, with defaults set per subclass. The order of the
 * companion's list lets a position index pick a placement.
 */
package co.quaneno.android.uikit.data

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import co.quaneno.android.uikit.R

@Keep
sealed class PocketLocation(
    @StringRes open val getReadyTitle: Int,
    @StringRes open val displayTitle: Int,
    @DrawableRes open val image: Int
) {
    data class Pocket(
        @StringRes override val getReadyTitle: Int = R.string.place_the_phone_in_the_pocket,
        @StringRes override val displayTitle: Int = R.string.in_the_pocket,
        @DrawableRes override val image: Int = R.drawable.image_in_pocket
    ) : PocketLocation(getReadyTitle, displayTitle, image)

    data class Thigh(
        @StringRes override val getReadyTitle: Int = R.string.place_the_phone_against_the_thigh,
        @StringRes override val displayTitle: Int = R.string.against_the_thigh,
        @DrawableRes override val image: Int = R.drawable.image_in_thigh
    ) : PocketLocation(getReadyTitle, displayTitle, image)

    companion object {
        val values = listOf(Pocket(), Thigh())

        /**
         * Index 0 gives Pocket and index 1 gives Thigh; any other index throws
         * IndexOutOfBoundsException from the list.
         */
        fun pocketLocationByIndex(index: Int) =
            values[index]
    }
}
