package co.quaneno.android.uikit

import android.os.Bundle
import androidx.fragment.app.Fragment
import co.quaneno.android.uikit.di.UiKitServiceLocator

/**
 * Base Fragment for UiKit features.
 * This ensures that common initialization logic runs when the Fragment is created.
 *
 * This class overrides `onCreate` to initialize the `UiKitServiceLocator`.
 */
open class UiKitFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate, when the fragment is attached and requireContext() is valid;
        // it runs again on every recreation.
        UiKitServiceLocator.initialize(requireContext())
    }
}
