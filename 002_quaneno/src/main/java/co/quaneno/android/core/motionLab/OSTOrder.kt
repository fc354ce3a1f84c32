/*
 * The two sort directions a request can ask for; because the class is sealed, a when over it needs
 * no else branch.
 */
package co.quaneno.android.core.motionLab

sealed class OSTOrder {
    data object ASCENDING : OSTOrder()
    data object DESCENDING : OSTOrder()
}
