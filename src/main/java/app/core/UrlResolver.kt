package app.core

/** Turns a page address given to the web screen into the address to load; they are the same here. */
object UrlResolver {
    fun resolve(url: String): String = url
}
