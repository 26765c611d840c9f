package app.core

/** What a translation starts from: text already recognised (content, fromOcr) and the progress dialog. */
class TranslateRequest(
    val content: String? = null,
    val fromOcr: Boolean = false,
    val progress: LoadingDialog? = null
)
