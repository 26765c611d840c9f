package app.core

/** One card type of the papers list: its scene key, title and icon; id and name as PaperBean had them. */
data class CardType(val scene: String, val title: String, val icon: Int) {
    val id: String get() = scene
    val name: String get() = title
}
