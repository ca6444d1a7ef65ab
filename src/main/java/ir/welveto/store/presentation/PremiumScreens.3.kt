package ir.welveto.store.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shows the profile of a signed-in customer. Users who are not signed in get the login screen
 * instead.
 */
@Composable
fun ProfileScreen(state: StoreUiState, vm: StoreViewModel) {
    // Returns early, so none of the profile state below is created while signed out.
    if (!state.signedIn) {
        LoginScreen(state, vm)
        return
    }
    val customer = state.account?.customer
    // Keyed on the loaded name, so when the account reloads with a different value the field
    // resets to it and any unsaved edit is lost. A null customer starts the field empty.
    var firstName by remember(customer?.firstName) { mutableStateOf(customer?.firstName.orEmpty()) }
    var lastName by remember(customer?.lastName) { mutableStateOf(customer?.lastName.orEmpty()) }
    LazyColumn(contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            Box(
                Modifier.clip(CircleShape).background(PremiumTheme.Cream),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    profileInitials(customer),
                    modifier = Modifier.padding(24.dp),
                    color = PremiumTheme.Gold,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        item {
            // listOfNotNull drops null parts. For example, "Ali" with a null last name shows
            // "Ali". If both parts are null, or the joined text is blank, the fallback title is
            // shown.
            Text(listOfNotNull(customer?.firstName, customer?.lastName).joinToString(" ").ifBlank { "کاربر جواهرفروشی" }, color = PremiumTheme.Brown, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        }
        item {
            Button({ vm.openTab(MainTab.Orders) }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(PremiumTheme.Cream, PremiumTheme.Brown), contentPadding = PaddingValues(16.dp)) { Text("مشاهده سفارش‌ها") }
        }
        item {
            Button({ vm.openTab(MainTab.Addresses) }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(PremiumTheme.Cream, PremiumTheme.Brown), contentPadding = PaddingValues(16.dp)) { Text("آدرس‌های تحویل") }
        }
        item {
            Button({ vm.openTab(MainTab.Support) }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(PremiumTheme.Cream, PremiumTheme.Brown), contentPadding = PaddingValues(16.dp)) { Text("ارسال تیکت پشتیبانی") }
        }
        item { HorizontalDivider() }
        item {
            OutlinedTextField(
                firstName,
                { firstName = it },
                label = { Text("نام") },
                singleLine = true,
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = PremiumTheme.Gold),
            )
        }
        item {
            OutlinedTextField(
                lastName,
                { lastName = it },
                label = { Text("نام خانوادگی") },
                singleLine = true,
                shape = RoundedCornerShape(18.dp),
                modifier = Modifier.fillMaxWidth(),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = PremiumTheme.Gold),
            )
        }
        // Sends the field text exactly as typed, even when blank. The button stays disabled while
        // state.loading is true, so no new update can start here until loading clears.
        item { Button({ vm.updateProfile(firstName, lastName) }, enabled = !state.loading, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(PremiumTheme.Gold)) { Text("ذخیره تغییرات") } }
        // The error row is added to the list only while an error is present.
        if (state.error != null) {
            item { Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        item { OutlinedButton({ vm.logout() }, Modifier.fillMaxWidth(), colors = ButtonDefaults.outlinedButtonColors(PremiumTheme.Brown)) { Text("خروج") } }
    }
}
