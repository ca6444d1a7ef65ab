package ir.welveto.store.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.welveto.store.R
import ir.welveto.store.ui.theme.welvetoInk
import kotlinx.coroutines.delay

private val muted = Color(0xFF71716B)

@Composable
private fun LoginScreen(state: StoreUiState, vm: StoreViewModel) {
    var phone by remember { mutableStateOf("") }
    // Keyed on otpPhone so a typed code is cleared whenever the target number changes or the
    // screen goes back to phone entry.
    var code by remember(state.otpPhone) { mutableStateOf("") }
    // Keyed on otpPhone so each newly sent code starts a 60-second resend wait, and returning to
    // phone entry resets it to 0.
    var countdown by remember(state.otpPhone) { mutableIntStateOf(if (state.otpPhone == null) 0 else 60) }
    // Ticks the resend countdown down once per second; each change restarts the effect.
    LaunchedEffect(countdown, state.otpPhone) {
        // Stops at 0, which is the only value that enables the resend button below.
        if (countdown > 0) {
            delay(1000)
            countdown -= 1
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Icon(painterResource(R.drawable.welveto_profile), null, Modifier.size(52.dp), tint = welvetoInk)
        Text("به گلدُم خوش آمدید", Modifier.padding(top = 20.dp), style = MaterialTheme.typography.headlineLarge)
        Text(
            if (state.otpPhone == null) {
                "برای پیگیری سفارش‌ها و تکمیل خرید، با شماره همراه خود وارد شوید."
            } else {
                "کد شش‌رقمی ارسال‌شده به ${state.otpPhone} را وارد کنید."
            },
            Modifier.padding(top = 12.dp, bottom = 28.dp),
            color = muted,
        )
        if (state.otpPhone == null) {
            // Input is capped at 18 characters and sent to requestOtp as typed.
            OutlinedTextField(
                phone,
                { phone = it.take(18) },
                Modifier.fillMaxWidth(),
                label = { Text("شماره همراه") },
                placeholder = { Text("۰۹xxxxxxxxx") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.height(16.dp))
            PrimaryButton("دریافت کد ورود", state.accountBusy) { vm.requestOtp(phone) }
        } else {
            // The six-character cap matches the six-digit code named in the prompt; extra pasted
            // characters are dropped.
            OutlinedTextField(
                code,
                { code = it.take(6) },
                Modifier.fillMaxWidth(),
                label = { Text("کد تأیید") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                shape = RoundedCornerShape(12.dp),
            )
            Spacer(Modifier.height(16.dp))
            PrimaryButton("ورود به حساب", state.accountBusy) { vm.verifyOtp(code) }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TextButton(onClick = vm::editPhone) { Text("ویرایش شماره") }
                // Resending keeps the same otpPhone, so the remembered countdown is not
                // re-created; setting it to 60 here changes the effect key and restarts the
                // ticking.
                TextButton(
                    onClick = {
                        vm.requestOtp(state.otpPhone)
                        countdown = 60
                    },
                    enabled = countdown == 0 && !state.accountBusy,
                ) { Text(if (countdown > 0) "ارسال مجدد (${persian(countdown)})" else "ارسال مجدد") }
            }
        }
        // Shown under both the phone and code steps, so either request's error appears in the same
        // place.
        state.error?.let { Text(it, Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.error) }
        Text(
            "شماره همراه شما فقط برای دسترسی به حساب و ارتباط درباره سفارش استفاده می‌شود.",
            Modifier.padding(top = 28.dp),
            color = muted,
            fontSize = 11.sp,
        )
        TextButton(onClick = { vm.navigate(StoreScreen.Favorites) }) { Text("مشاهده علاقه‌مندی‌ها") }
    }
}
