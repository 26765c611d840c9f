/*
 * Stands for the maker's cloud translation service. No served package translates, so the text
 * comes back unchanged.
 */
package app.core

object TranslateEngine {
    fun translate(text: String, from: TransLanguageData, to: TransLanguageData): String = text
}
