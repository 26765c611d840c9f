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
    }
}
