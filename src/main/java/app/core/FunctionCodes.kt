package app.core

/** The app's functions, as the camera's scene ids name them; popups are built for the last one used. */
object FunctionCodes {
    enum class Code(val value: String) {
        SCAN("file_scan"),
        OCR("ocr"),
        TRANSLATION("translate"),
        CARD("card"),
        EXCEL("excel"),
        CONVERSION("conversion"),
        ;

        companion object {
            /** The order-report parameters naming a function; none without one. */
            fun buildParams(code: Code?): Map<String, String> =
                if (code == null) emptyMap() else mapOf("function" to code.value)
        }
    }
}
