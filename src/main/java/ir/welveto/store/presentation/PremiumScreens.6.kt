package ir.welveto.store.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
private fun LoginScreen(state: StoreUiState, vm: StoreViewModel) {
    // Remembered here so the number stays available for the "sent to" text after awaitingCode
    // turns true.
    var phone by remember { mutableStateOf("") }
    Column(Modifier.imePadding()) {
        AuthHeader(if (state.awaitingCode) "Enter your code" else "Sign in")
        LazyColumn(
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                Text(
                    if (state.awaitingCode) "We sent a one-time code to $phone."
                    else "Use your phone number or email to receive a one-time code.",
                    color = IkYellow,
                )
            }
            if (state.awaitingCode) {
                // Each stage text is its own key, so texts must be distinct within each list.
                // Registration mode picks parityToken1Texts; otherwise parityToken3Texts is used.
                items(if (state.registrationMode) parityToken1Texts else parityToken3Texts, key = { it }) { stage ->
                    LoginStageRow(state, stage, accented = stage.startsWith("Next:"))
                }
            }
            if (!state.awaitingCode) {
                item { AuthField(phone, "Phone or email") { phone = it } }
                item {
                    AuthSubmit("Send login code") {
                        vm.login(LoginRequest(phone, null, null))
                    }
                }
            } else {
                item {
                    OutlineButton("Back to sign in", { vm.switchAccount() }, Modifier.fillMaxWidth())
                }
            }
            if (state.accountBusy) item { BusyRow() }
            if (state.error != null) item { ErrorRow(state) }
        }
    }
}

@Composable
fun OrdersScreen(state: StoreUiState, vm: StoreViewModel) {
    if (!state.signedIn) {
        LoginScreen(state, vm)
        return
    }
    val account = state.account
    LazyColumn(Modifier, contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { AdminHeader("Orders") }
        if (state.accountBusy) item { BusyRow() }
        if (state.error != null) item { ErrorRow(state) }
        // Waits until loading ends so "No orders yet" does not show while orders are still
        // arriving. It also shows when the account is null.
        if (!state.accountBusy && account?.orders.isNullOrEmpty()) {
            item {
                EmptyState(
                    "No orders yet",
                    "Your paid micro-orders will appear here after checkout is confirmed.",
                    { vm.navigateTo(Route.Home) },
                    Modifier,
                )
            }
        }
        // Blank ids fall back to label and amount as the key. LazyColumn requires unique keys, so
        // two blank-id orders must differ in label or amount.
        items(account?.orders.orEmpty(), key = { it.id.ifBlank { "${it.label}-${it.amount}" } }) { o ->
            AdminCard(Modifier) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        // The title falls back from label to id, then to "Order".
                        Text(o.label.ifBlank { o.id.ifBlank { "Order" } }, color = IkWhite, fontWeight = FontWeight.Black)
                        o.id.takeIf { it.isNotBlank() }?.let { Text("#$it", color = IkGreenText) }
                        o.status.takeIf { it.isNotBlank() }?.let { Text(it, color = IkMuted) }
                    }
                    // "%.2f" uses the default locale, so 3.5 shows as "$3.50", or with a comma
                    // where the locale uses one.
                    o.amount?.let { Text("\$${"%.2f".format(it)}", color = IkGreenText, fontWeight = FontWeight.Black) }
                }
            }
        }
        item {
            AdminCard(Modifier) {
                ActionList(state, account)
                Button({ vm.switchAccount() }, Modifier.fillMaxWidth(), contentPadding = PaddingValues(15.dp)) { Text("Switch account") }
            }
        }
    }
}

@Composable
fun AddressesScreen(state: StoreUiState, vm: StoreViewModel) {
    if (!state.signedIn) { LoginScreen(state, vm); return }
    var city by remember { mutableStateOf("") }
    var addr by remember { mutableStateOf("") }
    var postal by remember { mutableStateOf("") }
    LazyColumn(Modifier.imePadding(), contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { AdminHeader("Addresses") }
        items(state.account?.customer?.addresses ?: emptyList()) { a -> AdminCard(Modifier) { Text(a) } }
        item { SectionLabel("Add Address") }
        item { AuthField(city, "City") { city = it } }
        item { AuthField(addr, "Street address") { addr = it } }
        // Keeps digits only, at most 10, so a pasted "12345-6789" becomes "123456789".
        item { AuthField(postal, "Postal code") { postal = it.filter(Char::isDigit).take(10) } }
        item {
            AuthSubmit(
                "Add Address",
                enabled = !state.accountBusy,
            ) { if (city.isNotBlank() && addr.isNotBlank()) vm.addAddress(city, addr, postal) }
        }
        if (state.error != null) item { ErrorRow(state) }
    }
}
