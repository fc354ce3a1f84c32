/*
 * Base fragment that gives the shared Koin application this fragment's Android context on create
 * and stops the global Koin context on destroy.
 */
package co.quaneno.android.uikit

import android.os.Bundle
import androidx.fragment.app.Fragment
import co.quaneno.android.uikit.di.KoinInstance
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.stopKoin

open class UiKitFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KoinInstance.koinApp.androidContext(requireContext())
    }

    override fun onDestroy() {
        // Koin is stopped before the superclass teardown runs.
        stopKoin()
        super.onDestroy()
    }
}
