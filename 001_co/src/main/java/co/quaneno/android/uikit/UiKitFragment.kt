/*
 * Open base fragment that initializes UiKitServiceLocator with its context each time the fragment
 * is created.
 */
package co.quaneno.android.uikit

import android.os.Bundle
import androidx.fragment.app.Fragment
import co.quaneno.android.uikit.di.UiKitServiceLocator

open class UiKitFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireContext succeeds here because onCreate runs only after the fragment is attached
        // to a host.
        UiKitServiceLocator.initialize(requireContext())
    }
}
