/*
 * Returns the wrapped fragment on every call, so it can serve as an owner producer.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import androidx.fragment.app.Fragment

internal class FragmentOwnerProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
