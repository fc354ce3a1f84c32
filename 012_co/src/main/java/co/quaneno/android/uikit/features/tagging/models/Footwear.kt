/*
 * Models the footwear choices a tag can carry, each pairing a string resource for its label with a
 * drawable for its icon. Companion extensions turn a stored integer back into an entry by ordinal,
 * or turn a shown label back into an entry by comparing it with each label resolved through a
 * Context, so label lookups follow that Context's locale. Input that matches nothing becomes NONE.
 */
package co.quaneno.android.uikit.features.tagging.models

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import co.quaneno.android.uikit.R

enum class Footwear(
    @StringRes val displayName: Int,
    @DrawableRes val icon: Int
) {
    /**
     * Declaration order sets each ordinal that Int.toFootwear reads, so inserting or reordering
     * entries changes which entry a stored number maps to.
     */
    WITH_SHOES(R.string.with_shoes, R.drawable.ic_with_shoes),
    BAREFOOT(R.string.barefoot, R.drawable.ic_barefoot),
    BRACE(R.string.brace, R.drawable.ic_brace),
    SHOE_ADJUSTMENT(R.string.shoe_adjustment, R.drawable.ic_shoe_adjustment),
    ONE_INSOLE(R.string.one_insoles, R.drawable.ic_one_insoles),
    UCBL_BRACE(R.string.ucbl_brace, R.drawable.ic_ucbl_brace),
    SMO_BRACE(R.string.smo_brace, R.drawable.ic_smo_brace),
    SLIPPERS(R.string.slippers, R.drawable.ic_slippers),
    NON_SKID_SOCKS(R.string.non_skid_socks, R.drawable.ic_non_skid_socks),
    NONE(R.string.none, R.drawable.ic_none);

    companion object {
        /**
         * Maps by ordinal: 2 gives BRACE, while 9, -1 and 10 all fall through to NONE.
         */
        fun Int.toFootwear(): Footwear {
            return when (this) {
                WITH_SHOES.ordinal -> WITH_SHOES
                BAREFOOT.ordinal -> BAREFOOT
                BRACE.ordinal -> BRACE
                SHOE_ADJUSTMENT.ordinal -> SHOE_ADJUSTMENT
                ONE_INSOLE.ordinal -> ONE_INSOLE
                UCBL_BRACE.ordinal -> UCBL_BRACE
                SMO_BRACE.ordinal -> SMO_BRACE
                SLIPPERS.ordinal -> SLIPPERS
                NON_SKID_SOCKS.ordinal -> NON_SKID_SOCKS
                else -> NONE
            }
        }

        /**
         * Labels are checked in declaration order and the first equal one wins; an unmatched
         * string also yields NONE, so isFootwear is needed to tell it apart from NONE's own label.
         */
        fun String.toFootwear(context: Context): Footwear {
            return when (this) {
                context.getString(WITH_SHOES.displayName) -> WITH_SHOES
                context.getString(BAREFOOT.displayName) -> BAREFOOT
                context.getString(BRACE.displayName) -> BRACE
                context.getString(SHOE_ADJUSTMENT.displayName) -> SHOE_ADJUSTMENT
                context.getString(ONE_INSOLE.displayName) -> ONE_INSOLE
                context.getString(UCBL_BRACE.displayName) -> UCBL_BRACE
                context.getString(SMO_BRACE.displayName) -> SMO_BRACE
                context.getString(SLIPPERS.displayName) -> SLIPPERS
                context.getString(NON_SKID_SOCKS.displayName) -> NON_SKID_SOCKS
                context.getString(NONE.displayName) -> NONE
                else -> NONE
            }
        }

        /**
         * True only if the string equals one of the ten resolved labels, NONE's included.
         */
        fun String.isFootwear(context: Context): Boolean {
            return when (this) {
                context.getString(WITH_SHOES.displayName) -> true
                context.getString(BAREFOOT.displayName) -> true
                context.getString(BRACE.displayName) -> true
                context.getString(SHOE_ADJUSTMENT.displayName) -> true
                context.getString(ONE_INSOLE.displayName) -> true
                context.getString(UCBL_BRACE.displayName) -> true
                context.getString(SMO_BRACE.displayName) -> true
                context.getString(SLIPPERS.displayName) -> true
                context.getString(NON_SKID_SOCKS.displayName) -> true

                context.getString(NONE.displayName) -> true

                else -> false
            }
        }
    }

    /**
     * Resolves the label through the given Context, so the text follows that Context's locale.
     */
    fun displayName(context: Context): String {
        return context.getString(displayName)
    }
}
