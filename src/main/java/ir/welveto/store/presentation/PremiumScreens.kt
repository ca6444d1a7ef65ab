/*
 * Jetpack Compose screens for a gold-jewelry store: a home feed, sign-in by one-time code,
 * profile, orders, addresses, favorites and a catalog filter dialog, plus shared tiles, buttons
 * and status labels. Every screen reads a StoreUiState snapshot and reports user actions only by
 * calling StoreViewModel methods. Local state here is limited to text-field drafts, dialog
 * selections and the code-resend countdown. ProfileScreen, OrdersScreen and AddressesScreen show
 * LoginScreen instead of their content while state.signedIn is false. LoginScreen moves from phone
 * entry to code entry once state.otpPhone is set. Product tiles prefer a price computed from the
 * live gold rate, and money is shown through toman with the Iranian Persian locale.
 */
package ir.welveto.store.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.welveto.store.BuildConfig
import ir.welveto.store.NullItemKey
import ir.welveto.store.R
import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.domain.model.CustomerProfile
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.GoldPriceCalculator
import ir.welveto.store.domain.model.Product
import ir.welveto.store.ui.theme.welvetoBlue
import ir.welveto.store.ui.theme.welvetoDarkBlue
import ir.welveto.store.ui.theme.welvetoInk
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong
import kotlinx.coroutines.delay

/**
 * Grey for secondary text such as weights, subtitles, hints and unselected favorite icons.
 */
internal val muted = Color(0xFF71716B)

/**
 * Border colour for the outlined cards drawn by AdminCard.
 */
internal val line = Color(0xFFECE9E1)

// Formats the amount with Persian digits and grouping, followed by the currency name.
fun Long.toman(): String = "${NumberFormat.getNumberInstance(Locale("fa", "IR")).format(this)} تومان"

/**
 * Uses the same locale as toman but adds no currency suffix, so the resend countdown shows its
 * seconds in Persian digits.
 */
fun Int.persian(): String = NumberFormat.getIntegerInstance(Locale("fa", "IR")).format(this)

/**
 * Home feed as one lazy list. The hero, gold rate, category shortcuts and support links always
 * come first, then the optional loading and error rows, then products, then the footer.
 */
@Composable
fun PremiumHome(state: StoreUiState, vm: StoreViewModel) {
    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
        item { PremiumHeroItem(vm) }
        item { PremiumPlans(state, vm) }
        item { PremiumFeatures(state, vm) }
        item { PremiumSupport(vm) }
        if (state.loading) item { PremiumLoading() }
        if (state.error != null) item { PremiumError(state, vm) }
        // Shows at most six products in pairs: 6 products give three full rows, and 5 give rows of
        // 2, 2 and 1, which PremiumProductRow pads to half width.
        items(state.products.take(6).chunked(2)) { row -> PremiumProductRow(row, state, vm) }
        item { PremiumFooter() }
    }
}

/**
 * Section header with the title at one end and a trailing text button that runs the given "more"
 * action.
 */
@Composable
fun SectionTitle(title: String, more: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = more) { Text("همه") }
    }
}

/**
 * Product card: the image area with a favorite toggle, a two-line title, a weight line and a price
 * line. Tapping anywhere outside the toggle runs open.
 */
@Composable
fun PremiumProductTile(product: Product, favorite: Boolean, open: () -> Unit, toggle: () -> Unit, goldPrice: GoldPrice? = null) {
    Column(Modifier.fillMaxWidth().clickable(onClick = open)) {
        Box(Modifier.fillMaxWidth().height(178.dp).clip(RoundedCornerShape(12.dp)).background(Color.White)) {
            // Coil loads the thumbnail asynchronously. ContentScale.Fit keeps the whole image
            // visible inside the 10 dp inset instead of cropping it.
            AsyncImage(product.thumbnail, product.title, Modifier.fillMaxSize().padding(10.dp), contentScale = ContentScale.Fit)
            IconButton(toggle, Modifier.align(Alignment.TopEnd)) {
                // The content description and tint both follow the favorite flag, so screen
                // readers announce add or remove to match the colour shown.
                Icon(painterResource(R.drawable.welveto_favorite), if (favorite) "حذف از علاقه‌مندی‌ها" else "افزودن به علاقه‌مندی‌ها", Modifier.size(24.dp), tint = if (favorite) welvetoBlue else muted)
            }
        }
        // minLines and maxLines are both 2, so tiles side by side keep the same height whatever
        // the title length.
        Text(product.title, Modifier.padding(top = 12.dp), fontSize = 13.sp, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
        // With a known weight, any trailing gram unit is stripped and added back after exactly one
        // space, so "2.5گرم" and "2.5 گرم" both render as "2.5 گرم". Without weightGram, the raw
        // label is shown, and a blank label is replaced by a fixed not-specified text.
        Text(if (product.weightGram != null) product.weightLabel.removeSuffix("گرم").trim() + " گرم" else product.weightLabel.ifBlank { "وزن مشخص نشده" }, Modifier.padding(top = 5.dp), color = muted, fontSize = 11.sp)
        // A live gold price overrides the stored price when a breakdown can be calculated
        val displayPrice = if (goldPrice != null) GoldPriceCalculator.calculate(product, goldPrice)?.totalAmount ?: product.priceToman else product.priceToman
        // When the product is out of stock the price is never shown, even if one was calculated;
        // an unavailable label takes its place.
        Text(if (product.inStock) displayPrice.toman() else "ناموجود", Modifier.padding(top = 6.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Shows LoginScreen when signed out. Otherwise it shows an initials avatar, the full name,
 * navigation buttons, editable name fields, save and logout.
 */
@Composable
fun ProfileScreen(state: StoreUiState, vm: StoreViewModel) {
    if (!state.signedIn) {
        LoginScreen(state, vm)
        return
    }
    val customer = state.account?.customer
    // Keyed on the stored name, so when the account reloads with a different first or last name
    // the draft resets to the new value; otherwise the user's edits survive recomposition.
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
            // listOfNotNull drops missing parts, and two empty names join to a single blank space,
            // which ifBlank also replaces with the default customer label.
            Text(listOfNotNull(customer?.firstName, customer?.lastName).joinToString(" ").ifBlank { "کاربر جواهرفروشی" }, color = PremiumTheme.Brown, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        }
        item {
            Button({ vm.navigate(StoreScreen.Orders) }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(PremiumTheme.Cream, PremiumTheme.Brown), contentPadding = PaddingValues(16.dp)) { Text("مشاهده سفارش‌ها") }
        }
        item {
            Button({ vm.navigate(StoreScreen.Addresses) }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(PremiumTheme.Cream, PremiumTheme.Brown), contentPadding = PaddingValues(16.dp)) { Text("آدرس‌های تحویل") }
        }
        item {
            // This button opens StoreScreen.Orders, the same destination as the orders button
            // above.
            Button({ vm.navigate(StoreScreen.Orders) }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(PremiumTheme.Cream, PremiumTheme.Brown), contentPadding = PaddingValues(16.dp)) { Text("ارسال تیکت پشتیبانی") }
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
        // Sends both drafts as they are, blanks included. The button is gated on state.loading,
        // not on accountBusy, which the login and address forms use.
        item { Button({ vm.updateProfile(firstName, lastName) }, enabled = !state.loading, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp), colors = ButtonDefaults.buttonColors(PremiumTheme.Gold)) { Text("ذخیره تغییرات") } }
        if (state.error != null) {
            item { Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }
        // Calls logout. The screen switches to LoginScreen once the state reports signed out.
        item { OutlinedButton({ vm.logout() }, Modifier.fillMaxWidth(), colors = ButtonDefaults.outlinedButtonColors(contentColor = PremiumTheme.Brown)) { Text("خروج") } }
    }
}

// Clickable row: an icon, a title over a subtitle, and a trailing arrow.
@Composable
private fun ProfileLink(title: String, subtitle: String, icon: Painter, open: () -> Unit) {
    // The whole row, padding included, is the click target; the middle column takes all width left
    // after the two icons.
    Row(Modifier.fillMaxWidth().clickable(onClick = open).padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(24.dp), tint = welvetoDarkBlue)
        Column(Modifier.weight(1f).padding(horizontal = 16.dp)) { Text(title, fontWeight = FontWeight.Bold); Text(subtitle, color = muted, fontSize = 11.sp) }
        Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, Modifier.size(18.dp), tint = muted)
    }
}

/**
 * Two-step sign-in. While state.otpPhone is null it asks for a phone number and calls requestOtp;
 * after that it asks for the code and calls verifyOtp, with options to edit the number or resend.
 */
@Composable
private fun LoginScreen(state: StoreUiState, vm: StoreViewModel) {
    // The phone draft has no key, so it is kept when the user returns from code entry through
    // editPhone.
    var phone by remember { mutableStateOf("") }
    // Keyed on otpPhone, so a new or cleared phone number empties any half-typed code.
    var code by remember(state.otpPhone) { mutableStateOf("") }
    // Starts at 60 seconds as soon as a code has been requested, and at 0 while no phone is
    // pending, so the resend button is locked for a minute after each request.
    var countdown by remember(state.otpPhone) { mutableIntStateOf(if (state.otpPhone == null) 0 else 60) }
    // Ticks the resend countdown down once per second; each change restarts the effect.
    LaunchedEffect(countdown, state.otpPhone) {
        if (countdown > 0) {
            delay(1000)
            // Writing countdown changes the effect key, so Compose cancels this run and starts a
            // new one; each run waits one second. From 60 it takes sixty runs to reach 0, where
            // the effect does nothing more.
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
                // Re-requests a code for the pending number and restarts the 60-second lock. It is
                // disabled while counting down or while an account request is running.
                TextButton(
                    onClick = {
                        vm.requestOtp(state.otpPhone)
                        countdown = 60
                    },
                    enabled = countdown == 0 && !state.accountBusy,
                ) { Text(if (countdown > 0) "ارسال مجدد (${countdown.persian()})" else "ارسال مجدد") }
            }
        }
        // Any error from the state shows under either step.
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

/**
 * Signed-in order history with 20-per-page paging controls and an empty panel. Signed-out users
 * get LoginScreen.
 */
@Composable
fun OrdersScreen(state: StoreUiState, vm: StoreViewModel) {
    if (!state.signedIn) {
        LoginScreen(state, vm)
        return
    }
    val account = state.account
    LazyColumn(Modifier, contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { Text("Orders", fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        // While accountBusy is set, a spinner shows and the empty panel is held back, so an order
        // list that is still loading is not reported as empty.
        if (state.accountBusy) item { PremiumLoading() }
        if (state.error != null) item { ErrorRow(state) }
        if (!state.accountBusy && account?.orders.isNullOrEmpty()) {
            item {
                EmptyPanel(
                    "No orders yet",
                    "Your paid micro-orders will appear here after checkout is confirmed.",
                    { vm.navigate(StoreScreen.Home) },
                )
            }
        }
        // Blank ids fall back to number and total as the key. LazyColumn requires unique keys, so
        // two blank-id orders must differ in number or total.
        items(account?.orders.orEmpty(), key = { it.id.ifBlank { "${it.number}-${it.totalToman}" } }) { o ->
            AdminCard(Modifier) { OrderDetailsContent(o)() }
        }
        item {
            AdminCard(Modifier) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // The paging handlers come from LoadPreviousOrders and LoadNextOrders.
                    // Previous is enabled at any offset above 0.
                    TextButton(LoadPreviousOrders(vm, state), enabled = state.orderOffset > 0) { Text("Previous page") }
                    // Next assumes pages of 20: at offset 20 with 45 orders, 40 < 45 enables it;
                    // at offset 40, 60 < 45 disables it. A missing account counts as 0 orders.
                    TextButton(LoadNextOrders(vm, state), enabled = state.orderOffset + 20 < (account?.orderCount ?: 0)) { Text("Next page") }
                }
                // Calls logout, which returns the user to the sign-in form.
                Button({ vm.logout() }, Modifier.fillMaxWidth(), contentPadding = PaddingValues(15.dp)) { Text("Switch account") }
            }
        }
    }
}

/**
 * Lists saved delivery addresses and offers a form to add one; signed-out users get LoginScreen.
 */
@Composable
fun AddressesScreen(state: StoreUiState, vm: StoreViewModel) {
    if (!state.signedIn) { LoginScreen(state, vm); return }
    // The drafts live only in this composition and are not seeded from the account.
    var city by remember { mutableStateOf("") }
    var addr by remember { mutableStateOf("") }
    var postal by remember { mutableStateOf("") }
    LazyColumn(Modifier.imePadding(), contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { Text("Addresses", fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        items(state.account?.customer?.addresses ?: emptyList()) { a -> AdminCard(Modifier) { Text(a.city, fontWeight = FontWeight.Bold); Text(a.address); Text(a.postalCode, color = muted) } }
        item { Text("Add Address", fontWeight = FontWeight.Bold) }
        item { AuthField(city, "City") { city = it } }
        item { AuthField(addr, "Street address") { addr = it } }
        // Non-digits are dropped and the result is cut to 10 characters, so "12-345 678" becomes
        // "12345678".
        item { AuthField(postal, "Postal code") { postal = it.filter(Char::isDigit).take(10) } }
        item {
            PrimaryButton(
                "Add Address",
                state.accountBusy,
            ) { if (city.isNotBlank() && addr.isNotBlank()) vm.addAddress(city, addr, postal) }
        }
        if (state.error != null) item { ErrorRow(state) }
    }
}

/**
 * Favorites as a two-column grid of product tiles, with an empty panel that links to the catalog.
 */
@Composable
fun FavoritesScreen(state: StoreUiState, vm: StoreViewModel) {
    LazyColumn(contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        item { Text("علاقه‌مندی‌ها", fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        if (state.favorites.isEmpty()) item { EmptyPanel("هنوز علاقه‌مندی ندارید", "با زدن قلب روی هر محصول، آن را اینجا نگه دارید.") { vm.navigate(StoreScreen.Catalog) } }
        // Two favorites per row
        val rows = state.favorites.chunked(2)
        // For an odd count the last row holds a single favorite (5 favorites give rows of 2, 2 and
        // 1), so PremiumProductRow must accept a one-item list.
        items(rows) { row ->
            PremiumProductRow(row, state, vm)
        }
    }
}

/**
 * Placeholder for an empty list: an icon, a title, a subtitle and an outlined button that runs
 * browse.
 */
@Composable internal fun EmptyPanel(title: String, subtitle: String, browse: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 52.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painterResource(R.drawable.welveto_cart), null, Modifier.size(44.dp), tint = welvetoInk)
        Text(title, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 20.dp)); Text(subtitle, color = muted, modifier = Modifier.padding(vertical = 12.dp))
        OutlinedButton(browse) { Text("شروع خرید") }
    }
}

/**
 * Full-width action button. While busy it is disabled and shows a small spinner instead of its
 * label, so a request cannot be sent twice.
 */
@Composable internal fun PrimaryButton(text: String, busy: Boolean, click: () -> Unit) {
    Button(click, Modifier.fillMaxWidth().height(52.dp), enabled = !busy, shape = RoundedCornerShape(10.dp)) {
        if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(text)
    }
}

/**
 * Maps a payment status string to its label. Any status not listed, including an empty one, falls
 * back to the pending-payment label.
 */
internal fun paymentLabel(status: String) = when (status) {
    "captured" -> "پرداخت‌شده"
    "authorized" -> "تأیید اولیه"
    "partially_refunded" -> "بازپرداخت بخشی از مبلغ"
    "refunded" -> "بازپرداخت‌شده"
    "canceled" -> "لغوشده"
    else -> "در انتظار پرداخت"
}

/**
 * Maps a shipping status string to its label. Partial shipping and fulfilment share the labels of
 * their complete forms, and unknown values fall back to the in-preparation label.
 */
internal fun shippingLabel(status: String) = when (status) {
    "delivered" -> "تحویل‌شده"
    "shipped", "partially_shipped" -> "ارسال‌شده"
    "fulfilled", "partially_fulfilled" -> "آماده ارسال"
    "canceled" -> "لغوشده"
    else -> "در حال آماده‌سازی"
}

// Filter dialog: price and weight fields, an availability checkbox and a sort choice list.
@Composable
fun CatalogFilterDialog(filters: CatalogFilters, dismiss: () -> Unit, apply: (CatalogFilters) -> Unit) {
    // The remember calls have no keys, so the fields are seeded from filters only when the dialog
    // first enters composition; later changes to filters do not overwrite the user's edits.
    var minPrice by remember { mutableStateOf(filters.minPrice?.toString() ?: "") }
    var maxPrice by remember { mutableStateOf(filters.maxPrice?.toString() ?: "") }
    var minWeight by remember { mutableStateOf(filters.minWeight?.toString() ?: "") }
    var maxWeight by remember { mutableStateOf(filters.maxWeight?.toString() ?: "") }
    var available by remember { mutableStateOf(filters.availableOnly) }
    var sort by remember { mutableStateOf(filters.sort) }

    // Bounds are kept as text while editing and parsed only on apply: an empty or unparseable
    // field such as "12a" becomes null, meaning no bound. Clearing applies default
    // CatalogFilters() rather than calling dismiss.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = {
                apply(
                    CatalogFilters(
                        minPrice = minPrice.toLongOrNull(),
                        maxPrice = maxPrice.toLongOrNull(),
                        minWeight = minWeight.toDoubleOrNull(),
                        maxWeight = maxWeight.toDoubleOrNull(),
                        availableOnly = available,
                        sort = sort
                    )
                )
            }) { Text("اعمال") }
        },
        dismissButton = { TextButton(onClick = { apply(CatalogFilters()) }) { Text("پاک کردن") } },
        title = { Text("فیلتر و مرتب‌سازی") },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                Text("بازه قیمت (تومان)")
                OutlinedTextField(value = minPrice, onValueChange = { minPrice = it }, label = { Text("حداقل قیمت") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                OutlinedTextField(value = maxPrice, onValueChange = { maxPrice = it }, label = { Text("حداکثر قیمت") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                Text("وزن طلا (گرم)")
                OutlinedTextField(value = minWeight, onValueChange = { minWeight = it }, label = { Text("حداقل وزن") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(value = maxWeight, onValueChange = { maxWeight = it }, label = { Text("حداکثر وزن") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(checked = available, onCheckedChange = { available = it }); Text("فقط کالاهای موجود") }
                // Each pair is the sort key stored in CatalogFilters.sort and the label shown
                // beside its radio button.
                val options = listOf("created_at" to "جدیدترین", "price_asc" to "کمترین قیمت", "price_desc" to "بیشترین قیمت")
                options.forEach { (key, label) ->
                    Row(Modifier.fillMaxWidth().clickable { sort = key }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = sort == key, onClick = { sort = key })
                        Text(label)
                    }
                }
            }
        }
    )
}

/**
 * Fixed palette for the profile screen, the gold rate panel and the loading spinner.
 */
object PremiumTheme {
    val Cream = Color(0xFFF7F1E3)
    val Gold = Color(0xFF9A6B00)
    val Brown = Color(0xFF4E342E)
}

// Up to two letters, one from each name part; a customer with no name gets a question mark.
fun profileInitials(customer: CustomerProfile?): String =
    listOfNotNull(customer?.firstName?.trim()?.firstOrNull(), customer?.lastName?.trim()?.firstOrNull())
        .joinToString("\u200c").ifBlank { "؟" }

// The live gold price the store is priced from.
@Composable
fun PremiumPlans(state: StoreUiState, vm: StoreViewModel) {
    // The state price is a fractional toman value and is rounded to the nearest toman: 4250000.6
    // shows as 4250001. While goldPrice is null, a fetching-rate text is shown.
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).clip(RoundedCornerShape(12.dp)).background(PremiumTheme.Cream).padding(16.dp)) {
        Text("نرخ روز طلای ۱۸ عیار (هر گرم)", color = PremiumTheme.Brown, fontSize = 12.sp)
        Text(state.goldPrice?.sellPriceToman?.roundToLong()?.toman() ?: "در حال دریافت نرخ…", color = PremiumTheme.Gold, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The second argument is the match key that PremiumFeatures looks for inside category names.
 */
private val jewelryShortcuts = listOf(
    JewelryShortcut("انگشتر و حلقه", "انگشتر", R.drawable.welveto_category_ring),
    JewelryShortcut("گردنبند و آویز", "گردنبند", R.drawable.welveto_category_necklace),
    JewelryShortcut("دستبند و النگو", "دستبند", R.drawable.welveto_category_bracelet),
    JewelryShortcut("گوشواره", "گوشواره", R.drawable.welveto_category_earrings),
)

// Category shortcuts: each shortcut is paired with the first top category whose name contains its
// match key; a shortcut without one is left out.
@Composable
fun PremiumFeatures(state: StoreUiState, vm: StoreViewModel) {
    // Only top-level categories (parentId == null) are tested; when several contain the same key,
    // the first in state.categories wins.
    val items: List<Any?> = jewelryShortcuts.mapNotNull { shortcut ->
        state.categories.firstOrNull { it.parentId == null && it.name.contains(shortcut.match) }?.let { shortcut to it }
    }
    // Tapping a shortcut selects its matched category's id.
    val shortcut = CategoryShortcutItem(items) { vm.selectCategory(it.id) }
    Column {
        // The header's "all" button passes null, selecting no particular category.
        SectionTitle("دسته‌بندی‌ها") { vm.selectCategory(null) }
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            items(items.size, contentType = CategoryShortcutItemType(NullItemKey, items)) { index -> shortcut.invoke(this, index) }
        }
    }
}

// The store has no support channel of its own; support starts from the customer's orders.
@Composable
fun PremiumSupport(vm: StoreViewModel) {
    Column(Modifier.padding(horizontal = 20.dp)) {
        Text("پشتیبانی", style = MaterialTheme.typography.titleMedium)
        // Both links navigate straight to the account screens, which show LoginScreen when signed
        // out.
        ProfileLink("پیگیری سفارش‌ها", "وضعیت پرداخت و ارسال سفارش‌ها", painterResource(R.drawable.welveto_cart)) { vm.navigate(StoreScreen.Orders) }
        ProfileLink("آدرس‌های تحویل", "نشانی‌های ارسال سفارش", painterResource(R.drawable.welveto_location)) { vm.navigate(StoreScreen.Addresses) }
    }
}

/**
 * Centered spinner with a loading caption, used for catalog and account loading.
 */
@Composable
fun PremiumLoading() {
    Row(Modifier.fillMaxWidth().padding(20.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(22.dp), color = PremiumTheme.Gold, strokeWidth = 2.dp)
        Text("در حال بارگذاری…", Modifier.padding(start = 12.dp), color = muted)
    }
}

@Composable
fun PremiumError(state: StoreUiState, vm: StoreViewModel) {
    // Shows the error text and a retry button that calls retry.
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
        TextButton(vm::retry) { Text("تلاش دوباره") }
    }
}

/**
 * Lays out one or two tiles with equal weight. A tile shows as a favorite when some favorite has
 * the same variantId.
 */
@Composable
fun PremiumProductRow(row: List<Product>, state: StoreUiState, vm: StoreViewModel) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        row.forEach { product ->
            Box(Modifier.weight(1f)) {
                // Passing state.goldPrice lets each tile compute its live price; when the rate is
                // null the stored price is shown.
                PremiumProductTile(product, state.favorites.any { it.variantId == product.variantId }, { vm.openProduct(product) }, { vm.toggleFavorite(product) }, state.goldPrice)
            }
        }
        // A lone product keeps half the width.
        if (row.size == 1) Spacer(Modifier.weight(1f))
    }
}

@Composable
fun PremiumFooter() {
    // Combines the app name resource with the build's version name.
    Text("${stringResource(R.string.app_name)} · نسخه ${BuildConfig.VERSION_NAME}", Modifier.fillMaxWidth().padding(20.dp), color = muted, fontSize = 11.sp, textAlign = TextAlign.Center)
}

@Composable
private fun AdminCard(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier is applied first and fillMaxWidth is added after it; the content runs
    // in a 12 dp padded column.
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, line)) { Column(Modifier.padding(12.dp), content = content) }
}

@Composable
private fun AuthField(value: String, label: String, change: (String) -> Unit) {
    // Single-line outlined field for the address form.
    OutlinedTextField(value, change, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true, shape = RoundedCornerShape(12.dp))
}

@Composable
private fun ErrorRow(state: StoreUiState) {
    // Prints state.error in the theme error colour; a null error prints an empty string.
    Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
}
