/*
 * Runs a store checkout page in a WebView. Before loading, it checks the launch URL and stores the
 * saved session token as a cookie. CheckoutPolicy decides which URLs the page may navigate to.
 * When a confirmation page loads without a main-frame error, the activity finishes with RESULT_OK.
 * Microphone and audio-file requests from the page each use one pending slot, and
 * cancelMediaRequests clears both on every new page and on destroy, so each web request gets
 * exactly one answer.
 */
package ir.welveto.store

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat

import ir.welveto.store.infrastructure.repository.SecureSession
import ir.welveto.store.ui.theme.welvetoBlue

class CheckoutActivity : ComponentActivity() {
    private lateinit var web: WebView
    /**
     * Microphone request waiting on the runtime permission dialog; while it is set,
     * onPermissionRequest denies any other request.
     */
    private var audioRequest: PermissionRequest? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * URL of the page that opened the file chooser, compared with the current URL when the pick
     * returns.
     */
    private var filePage: String? = null

    private val microphone = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { allowed ->
        val request = audioRequest
        // Cleared before answering, so a later result finds the slot empty and returns without
        // answering the same request twice.
        audioRequest = null
        if (request == null) return@registerForActivityResult
        // The page may have changed while the dialog was shown, so origin and current page are
        // checked again.
        if (allowed && CheckoutPolicy.canUseGiftAudio(request.origin.toString(), web.url)) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        } else {
            request.deny()
        }
    }

    private val audioFile = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        val callback = fileCallback ?: return@registerForActivityResult
        fileCallback = null
        // Accept only a content audio file picked while still on the page that asked for it.
        val allowed = uri != null && uri.scheme == "content"
            && web.url == filePage
            && CheckoutPolicy.canUseGiftAudio(filePage, web.url)
            && runCatching { contentResolver.getType(uri)?.startsWith("audio/") == true }.getOrDefault(false)
        // allowed is only true when uri is non-null, so the assertion holds whenever it runs.
        callback.onReceiveValue(if (allowed) arrayOf(uri!!) else null)
        filePage = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val start = intent.getStringExtra("url")?.let { Uri.parse(it) }
        // A missing extra gives null, which isCheckoutEntry rejects, so the activity closes
        // without showing anything.
        if (!CheckoutPolicy.isCheckoutEntry(start?.toString())) {
            finish()
            return
        }
        // The host is forced to store.example, so an entry on shop.store.example loads from the
        // host the session cookie is set for.
        val checkout = start!!.buildUpon().authority("store.example").build()
        val token = SecureSession(applicationContext).read()
        // Without a stored token the checkout never loads.
        if (token == null) {
            finish()
            return
        }

        val dp = resources.displayMetrics.density
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            setBackgroundColor(0xfffffefa.toInt())
        }
        Button(this).apply {
            text = "بازگشت به فروشگاه نمونه"
            typeface = resources.getFont(R.font.welveto_sans_bold)
            backgroundTintList = ColorStateList.valueOf(welvetoBlue.toArgb())
            setTextColor(Color.WHITE)
            setOnClickListener { finish() }
        }.also { root.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (52 * dp).toInt()).apply { setMargins((16*dp).toInt(), (8*dp).toInt(), (16*dp).toInt(), (8*dp).toInt()) }) }

        web = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.userAgentString = "${settings.userAgentString} SampleStore/${BuildConfig.VERSION_NAME}"
            settings.allowFileAccess = false
            settings.allowContentAccess = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            webViewClient = object : WebViewClient() {
                // Tracks whether the current main-frame load hit an error; onPageStarted resets it
                // for each load.
                private var failed = false
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    failed = false
                    // Drops any pending media request so a grant cannot carry over to the next
                    // page.
                    cancelMediaRequests()
                }
                override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) { if (request.isForMainFrame) failed = true }
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) { if (request.isForMainFrame) { failed = true; Toast.makeText(this@CheckoutActivity, "صفحه پرداخت بارگذاری نشد؛ سبد شما حفظ شده است.", Toast.LENGTH_LONG).show() } }
                // Returning true blocks the load, so any URL that canNavigate rejects, including
                // non-https ones, stays unloaded.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = !CheckoutPolicy.canNavigate(request.url.toString())
                // Finishes only on a confirmation URL whose main frame loaded without error.
                override fun onPageFinished(view: WebView, url: String) { if (!failed && CheckoutPolicy.isOrderConfirmation(url)) { setResult(RESULT_OK); finish() } }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest) {
                    // The requested set must equal audio capture alone; a request for audio plus
                    // video is denied.
                    if (CheckoutPolicy.canUseGiftAudio(request.origin.toString(), web.url) && request.resources.toSet() == setOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE) && audioRequest == null) {
                        // If the app already holds RECORD_AUDIO, the request is granted at once.
                        // Otherwise it is parked until the dialog answers.
                        if (ContextCompat.checkSelfPermission(this@CheckoutActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) else { audioRequest = request; microphone.launch(Manifest.permission.RECORD_AUDIO) }
                    } else request.deny()
                }
                override fun onPermissionRequestCanceled(request: PermissionRequest) { if (audioRequest == request) audioRequest = null }
                override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                    // Only a single-file chooser accepting audio on an allowed page opens the document picker.
                    if (!CheckoutPolicy.canUseGiftAudio(view.url, view.url) || params.mode != FileChooserParams.MODE_OPEN || params.acceptTypes.none { it.startsWith("audio/") }) return false
                    // Any earlier unanswered callback gets null first, so it is not left waiting
                    // when the slot is reused.
                    fileCallback?.onReceiveValue(null); fileCallback = callback; filePage = view.url
                    // With no picker app available, both slots are cleared and the page gets null.
                    // true is still returned because the callback has been answered.
                    try { audioFile.launch(arrayOf("audio/*")) } catch (_: ActivityNotFoundException) { fileCallback = null; filePage = null; callback.onReceiveValue(null) }
                    return true
                }
            }
        }
        // Zero height with weight 1 lets the WebView fill the space below the button.
        root.addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true); cookies.setAcceptThirdPartyCookies(web, false)
        // The page loads only in the cookie callback, after the flush, so the first request
        // already carries the session cookie.
        cookies.setCookie("https://store.example", "_medusa_jwt=$token; Path=/; Secure; HttpOnly; SameSite=Lax") {
            cookies.flush()
            web.loadUrl(checkout.toString())
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back walks the WebView history first and closes the activity only when none is left.
            override fun handleOnBackPressed() { if (web.canGoBack()) web.goBack() else finish() }
        })
    }
    private fun cancelMediaRequests() { audioRequest?.deny(); audioRequest = null; fileCallback?.onReceiveValue(null); fileCallback = null; filePage = null }
    /**
     * Pending requests are answered before the WebView is destroyed. The isInitialized check
     * covers the early finish paths in onCreate, where web was never created.
     */
    override fun onDestroy() { cancelMediaRequests(); if (::web.isInitialized) web.destroy(); super.onDestroy() }
}
