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
    FILE_PAGE("_ksm_file"),
    SCAN_PAGE("_ksm_scan"),
    PERSONAL("_ksm_me"),
    WEBVIEW("_ksm_webview"),
    USER_DETAIL("_ksm_user_detail"),
    SETTING("_ksm_setup"),
    PHOTO_GRAPH("photo_graph"),
    GUIDE_DEMO("guide_demo"),
    CONVERSION("conversion"),
    OCR_EXPORT_SUCCESS("ocr_export_success"),
    CONVERT_RES("convert_res"),
    EXCEL_SUCCESS("excel_success"),
    E_SIGNATURE_EDIT("e_signature_edit"),
    JOINT("joint"),
}
