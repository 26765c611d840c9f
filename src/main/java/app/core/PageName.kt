package app.core

/** Page names reported with the stats events. */
enum class PageName(val value: String) {
    PHOTO_CROP("photo_crop"),
    PHOTO_PROCESS("photo_process"),
    IMAGE_DETAIL("image_detail"),
    SPLASH("splash"),
    FILE_DETAIL("file_detail"),
    FILE_DETAIL_EDIT("file_detail_edit"),
    SEARCH("search"),
    MOVE_FILE("move_file"),
    FILEPAGE_EDIT("filepage_edit"),
    OCR("ocr"),
    FILE_PAGE("_ksm_file"),
    SCAN_PAGE("_ksm_scan"),
    PERSONAL("_ksm_me"),
    WEBVIEW("_ksm_webview"),
    USER_DETAIL("_ksm_user_detail"),
    SETTING("_ksm_setup"),
    PHOTO_GRAPH("photo_graph"),
    GUIDE_DEMO("guide_demo"),
    CONVERSION("conversion"),
}
