package app.core

/** Page names reported with the stats events. */
enum class PageName(val value: String) {
    SPLASH("splash"),
    FILE_DETAIL("file_detail"),
    FILE_DETAIL_EDIT("file_detail_edit"),
    SEARCH("search"),
    MOVE_FILE("move_file"),
    FILEPAGE_EDIT("filepage_edit"),
    OCR("ocr"),
}
