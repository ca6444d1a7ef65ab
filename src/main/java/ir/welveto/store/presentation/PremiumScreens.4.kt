package ir.welveto.store.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.welveto.store.ui.theme.welvetoDarkBlue

private val muted = Color(0xFF71716B)

// Clickable row: an icon, a title over a subtitle, and a trailing arrow.
@Composable
private fun ProfileLink(title: String, subtitle: String, icon: Painter, open: () -> Unit) {
    // clickable comes before padding, so the 14dp vertical padding is part of the tap target and
    // the whole row width responds.
    Row(Modifier.fillMaxWidth().clickable(onClick = open).padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        // Decorative icon with no description; the title text is what screen readers announce.
        Icon(icon, null, Modifier.size(24.dp), tint = welvetoDarkBlue)
        // weight(1f) gives the text all leftover width, pushing the arrow to the end.
        Column(Modifier.weight(1f).padding(horizontal = 16.dp)) { Text(title, fontWeight = FontWeight.Bold); Text(subtitle, color = muted, fontSize = 11.sp) }
        // The auto-mirrored arrow flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Outlined.ArrowForward, null, Modifier.size(18.dp), tint = muted)
    }
}
