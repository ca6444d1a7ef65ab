/*
 * Sets up the app's Material 3 theme from two parts: a light color scheme built from the brand
 * colors, and a typography in which every default text style uses the app's own font family.
 * WelvetoTheme applies both to its content. The colors are public so that screens can use them
 * directly.
 */
package ir.welveto.store.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ir.welveto.store.R

val welvetoBlue = Color(0xFF0000AC)
val welvetoDarkBlue = Color(0xFF000070)
val welvetoInk = Color(0xFF1C1B1F)

/**
 * Regular and bold are the only faces, and bold text uses the second font file.
 */
private val welvetoSans = FontFamily(Font(R.font.welveto_sans), Font(R.font.welveto_sans_bold, FontWeight.Bold))

private fun TextStyle.sans() = copy(fontFamily = welvetoSans)

/**
 * Starts from the default Typography so Material's sizes and weights stay and only the font family
 * changes.
 */
private val welvetoTypography = Typography().run {
    Typography(
        displayLarge.sans(), displayMedium.sans(), displaySmall.sans(),
        headlineLarge.sans(), headlineMedium.sans(), headlineSmall.sans(),
        titleLarge.sans(), titleMedium.sans(), titleSmall.sans(),
        bodyLarge.sans(), bodyMedium.sans(), bodySmall.sans(),
        labelLarge.sans(), labelMedium.sans(), labelSmall.sans(),
    )
}

@Composable
fun WelvetoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = welvetoBlue,
            secondary = welvetoDarkBlue,
            onSurface = welvetoInk,
            onBackground = welvetoInk,
            background = Color(0xFFFFFEFA),
            surface = Color(0xFFFFFEFA),
        ),
        typography = welvetoTypography,
        content = content,
    )
}
