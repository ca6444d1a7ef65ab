/*
 * Draws the whole store UI from one StoreUiState snapshot and sends every user action to
 * StoreViewModel, keeping only small remembered UI flags of its own. WelvetoStore wraps everything
 * in a Scaffold with a snackbar host and a bottom bar built from the tabs list, then picks one
 * screen by state.screen. The catalog screen drives paging by composing a trailing item that calls
 * loadNextPage. The product screen derives a price breakdown from the live gold price, and the
 * cart screen shows lines and totals and starts checkout. PriceDetails renders the parts of a
 * price as labelled rows.
 */
package ir.welveto.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.GoldPriceCalculator
import ir.welveto.store.domain.model.PriceBreakdown
import ir.welveto.store.domain.model.Product
import ir.welveto.store.presentation.AddressesScreen
import ir.welveto.store.presentation.CatalogFilterDialog
import ir.welveto.store.presentation.EmptyPanel
import ir.welveto.store.presentation.FavoritesScreen
import ir.welveto.store.presentation.OrdersScreen
import ir.welveto.store.presentation.PremiumError
import ir.welveto.store.presentation.PremiumHome
import ir.welveto.store.presentation.PremiumLoading
import ir.welveto.store.presentation.PremiumProductRow
import ir.welveto.store.presentation.PrimaryButton
import ir.welveto.store.presentation.ProfileScreen
import ir.welveto.store.presentation.StoreScreen
import ir.welveto.store.presentation.StoreUiState
import ir.welveto.store.presentation.StoreViewModel
import ir.welveto.store.presentation.muted
import ir.welveto.store.presentation.persian
import ir.welveto.store.presentation.toman
import ir.welveto.store.ui.theme.welvetoBlue
import kotlin.math.roundToLong

/**
 * Each entry is screen, label and icon drawable, in bar order. Product, Orders and Addresses have
 * no tab, so while one of them is showing no bar item is selected.
 */
private val tabs = listOf(
    Triple(StoreScreen.Home, "خانه", R.drawable.welveto_logo),
    Triple(StoreScreen.Catalog, "فروشگاه", R.drawable.welveto_search),
    Triple(StoreScreen.Cart, "سبد خرید", R.drawable.welveto_cart),
    Triple(StoreScreen.Favorites, "علاقه‌مندی‌ها", R.drawable.welveto_favorite),
    Triple(StoreScreen.Profile, "حساب من", R.drawable.welveto_profile),
)

// The whole app: the screen named by state.screen above a bar that reaches the main screens.
@Composable
fun WelvetoStore(state: StoreUiState, vm: StoreViewModel) {
    // Remembered so the same host survives recomposition; a new host each time would drop a
    // snackbar already on screen.
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the message, so the effect restarts whenever it changes. showSnackbar suspends
    // until the snackbar is dismissed or times out, and only then is the message cleared. Clearing
    // it to null restarts the effect, which then does nothing. A new message arriving meanwhile
    // cancels the running effect, so the old snackbar gives way. Setting the same text again while
    // it is still shown does not restart the effect.
    LaunchedEffect(state.message) {
        state.message?.let {
            snackbar.showSnackbar(it)
            vm.clearMessage()
        }
    }
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            NavigationBar(containerColor = Color.White) {
                tabs.forEach { (screen, label, icon) ->
                    NavigationBarItem(
                        selected = state.screen == screen,
                        onClick = { vm.navigate(screen) },
                        icon = {
                            BadgedBox({ if (screen == StoreScreen.Cart && state.cart.itemCount > 0) Badge { Text(state.cart.itemCount.persian()) } }) {
                                Icon(painterResource(icon), label, Modifier.size(24.dp))
                            }
                        },
                        label = { Text(label, fontSize = 10.sp) },
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // Every screen gets the same state and view model, so switching screens keeps the rest
            // of the state, such as the query and the loaded products.
            when (state.screen) {
                StoreScreen.Home -> PremiumHome(state, vm)
                StoreScreen.Catalog -> CatalogScreen(state, vm)
                StoreScreen.Product -> ProductScreen(state, vm)
                StoreScreen.Cart -> CartScreen(state, vm)
                StoreScreen.Profile -> ProfileScreen(state, vm)
                StoreScreen.Favorites -> FavoritesScreen(state, vm)
                StoreScreen.Orders -> OrdersScreen(state, vm)
                StoreScreen.Addresses -> AddressesScreen(state, vm)
            }
        }
    }
}

@Composable
private fun CatalogScreen(state: StoreUiState, vm: StoreViewModel) {
    // Local flag for the filter dialog; it lives only while this screen stays composed.
    var filtering by remember { mutableStateOf(false) }
    LazyColumn(contentPadding = PaddingValues(vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each keystroke stores the query and restarts the catalog load from page 1, which
                // cancels the load in flight.
                OutlinedTextField(state.query, vm::search, Modifier.weight(1f), label = { Text("جستجو در محصولات") }, singleLine = true)
                TextButton({ filtering = true }) { Text("فیلتر") }
            }
        }
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first chip clears the category. A chip shows as selected when its id equals
                // selectedCategoryId, and the first chip when that is null.
                item { FilterChip(state.selectedCategoryId == null, { vm.selectCategory(null) }, { Text("همه") }) }
                items(state.categories) { category ->
                    FilterChip(state.selectedCategoryId == category.id, { vm.selectCategory(category.id) }, { Text(category.name) })
                }
            }
        }
        if (state.loading) item { PremiumLoading() }
        if (state.error != null) item { PremiumError(state, vm) }
        // The empty note appears only when nothing is loading and no error is shown, so a first
        // load or a failure is never reported as an empty result.
        if (!state.loading && state.error == null && state.products.isEmpty()) item { Text("محصولی پیدا نشد.", Modifier.padding(horizontal = 20.dp), color = muted) }
        // Products go two to a row, so five products give rows of 2, 2 and 1.
        items(state.products.chunked(2)) { row -> PremiumProductRow(row, state, vm) }
        // Reaching the end of the list asks for the next page.
        if (state.nextPage != null) {
            item {
                // This item is composed only once the list reaches it, so scrolling to the end
                // starts the next page. Keyed on nextPage, it fires again after each page moves
                // the marker. loadNextPage itself ignores the call while a load is running.
                LaunchedEffect(state.nextPage) { vm.loadNextPage() }
                if (state.loadingMore) PremiumLoading()
            }
        }
    }
    if (filtering) {
        // Applying hands the chosen filters to the view model, which reloads from page 1, and then
        // closes the dialog; dismissing only closes it.
        CatalogFilterDialog(state.filters, { filtering = false }) {
            vm.applyFilters(it)
            filtering = false
        }
    }
}

@Composable
private fun ProductScreen(state: StoreUiState, vm: StoreViewModel) {
    // With no selected product the screen draws nothing.
    val product = state.selectedProduct ?: return
    // Remembered per product, so opening another product resets the shown image to its first
    // image, or to its thumbnail when it has no images.
    val selectedImage = remember(product) { mutableStateOf(product.images.firstOrNull() ?: product.thumbnail.orEmpty()) }
    // There is no breakdown until a gold price has arrived. Once one has, the calculator works the
    // breakdown out from the product and that price on each recomposition.
    val breakdown = state.goldPrice?.let { GoldPriceCalculator.calculate(product, it) }
    // Favorite state is matched by variant id, not by the product object.
    val favorite = state.favorites.any { it.variantId == product.variantId }
    LazyColumn {
        item {
            AsyncImage(selectedImage.value, product.title, Modifier.fillMaxWidth().height(300.dp).background(Color.White), contentScale = ContentScale.Fit)
        }
        item { ProductScreenRowItem(product, selectedImage)(this) }
        item { ProductItemContent(product, breakdown, state.goldPrice) }
        item {
            Row(Modifier.padding(horizontal = 18.dp), verticalAlignment = Alignment.CenterVertically) {
                // Out-of-stock products get a disabled button with a different label. After
                // adding, the view model reprices the cart with the live gold price.
                Button({ vm.addToCart(product) }, Modifier.weight(1f), enabled = product.inStock) {
                    Text(if (product.inStock) "افزودن به سبد خرید" else "ناموجود")
                }
                IconButton({ vm.toggleFavorite(product) }) {
                    // The content description and the tint both follow the favorite state, so the
                    // description tells what a tap would do.
                    Icon(painterResource(R.drawable.welveto_favorite), if (favorite) "حذف از علاقه‌مندی‌ها" else "افزودن به علاقه‌مندی‌ها", tint = if (favorite) welvetoBlue else muted)
                }
            }
        }
    }
}

@Composable
private fun CartScreen(state: StoreUiState, vm: StoreViewModel) {
    val lines = state.cart.lines
    // An empty cart shows a panel whose action leads to the catalog, and the screen returns before
    // any list is built.
    if (lines.isEmpty()) {
        EmptyPanel("سبد خرید شما خالی است", "محصولات دلخواه خود را از فروشگاه انتخاب کنید.") { vm.navigate(StoreScreen.Catalog) }
        return
    }
    LazyColumn(contentPadding = PaddingValues(vertical = 16.dp)) {
        item { Text("سبد خرید", Modifier.padding(horizontal = 20.dp), fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        // Rows are addressed by index into lines, with their key and content type both derived
        // from the same lines list.
        items(lines.size, key = CartItemKey(CartLineVariantIdKey, lines), contentType = CartItemContentType(NullItemKey, lines)) { index ->
            Column { CartLineCard(lines[index], vm) }
        }
        item {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("تعداد کالا: ${state.cart.itemCount.persian()}")
                Text("جمع سبد: ${state.cart.subtotalToman.toman()}", fontWeight = FontWeight.Bold)
                // checkingOut is passed to the button while the view model prepares checkout. A
                // signed-out customer is sent to the profile screen instead of checking out.
                PrimaryButton("ادامه و پرداخت", state.checkingOut) { vm.checkout() }
                // A failed checkout's error appears under the button.
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}

// The parts of the live price; without a breakdown (no weight, or no gold price yet) only a note.
@Composable
internal fun PriceDetails(product: Product, goldPrice: GoldPrice?, breakdown: PriceBreakdown?) {
    if (goldPrice == null || breakdown == null) {
        Text("جزئیات قیمت با دریافت نرخ روز طلا و وزن محصول نمایش داده می‌شود.", color = muted, fontSize = 12.sp)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Label and amount pairs are listed in this order, ending with the final price, and each
        // amount is formatted as toman.
        listOf(
            "نرخ هر گرم طلای ۱۸ عیار" to goldPrice.sellPriceToman.roundToLong(),
            "ارزش طلا (عیار ${product.pricing.purity.roundToLong().toInt().persian()})" to breakdown.goldAmount,
            "اجرت ساخت" to breakdown.wageAmount,
            "هزینه قطعات غیرطلا" to breakdown.nonGoldPartsCost,
            "اجرت قطعات غیرطلا" to breakdown.nonGoldPartsWage,
            "کارمزد خرید" to breakdown.purchaseFeeAmount,
            "سود فروشنده" to breakdown.sellerProfitAmount,
            "مالیات" to breakdown.taxAmount,
            "قیمت نهایی" to breakdown.totalAmount,
        ).forEach { (label, amount) ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(label, color = muted, fontSize = 12.sp)
                Text(amount.toman(), fontSize = 12.sp)
            }
        }
    }
}
