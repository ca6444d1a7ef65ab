package ir.welveto.store.presentation

/** Jewelry shortcut with a display label, a match key and an icon resource. */
data class JewelryShortcut(
    val label: String,
    val match: String,
    val icon: Int,
)
