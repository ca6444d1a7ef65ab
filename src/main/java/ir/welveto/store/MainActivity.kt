/*
 * Hosts the store's Compose UI in one activity: it builds the view model, renders its state and
 * turns one-off view-model events into Android actions. State flows down through a lifecycle-aware
 * collector into WelvetoStore. Events flow through a coroutine that either starts checkout with
 * the event's URL or clears cookies. Checkout results return through the launcher.
 */
package ir.welveto.store

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ir.welveto.store.presentation.StoreEvent
import ir.welveto.store.presentation.StoreViewModel
import ir.welveto.store.ui.theme.WelvetoTheme

/**
 * Observes [StoreViewModel] and routes the two side-effects that need an
 * Activity context:
 *  - opening [CheckoutActivity] (checkout hand-off), and
 *  - wiping cookies when the session is cleared.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent, so the content draws behind the system bars.
        enableEdgeToEdge()
        setContent {
            WelvetoTheme {
                // The view model is scoped to this activity, so recreation on rotation gets back
                // the same instance and its state.
                val vm: StoreViewModel =
                    viewModel(factory = StoreViewModel.factory(applicationContext))
                // Collection pauses while the activity is below STARTED; each new state triggers
                // recomposition.
                val state by vm.state.collectAsStateWithLifecycle()

                // Checkout reports success with RESULT_OK; only then is the VM told it completed.
                val checkout = rememberLauncherForActivityResult(
                    ActivityResultContracts.StartActivityForResult(),
                ) { result ->
                    if (result.resultCode == RESULT_OK) vm.checkoutCompleted()
                }

                // Keyed on vm, so the collector starts once and restarts only if the instance
                // changes. It is cancelled when the composition is disposed.
                LaunchedEffect(vm) {
                    // collect suspends for the whole effect, handling events one at a time in
                    // emission order.
                    vm.events.collect { event ->
                        when (event) {
                            is StoreEvent.OpenCheckout -> checkout.launch(
                                Intent(this@MainActivity, CheckoutActivity::class.java)
                                    .putExtra("url", event.url),
                            )
                            is StoreEvent.ClearSession -> CookieManager.getInstance().removeAllCookies(null)
                        }
                    }
                }

                // Whole tree is laid out right-to-left.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    WelvetoStore(state, vm)
                }
            }
        }
    }
}
