package app.core

/** Event names reported with the stats events. */
enum class EventName(val value: String) {
    POPWINDOW_EVENT("popwindow"),
    FILE_DETAIL_EVENT("file_detail"),
    FILE_DETAIL_EDIT_EVENT("file_detail_edit"),
    IMAGE_QUALITY_POP("image_quality_pop"),
    SOURCH_PAGER_EVENT("search"),
    MOVE_FILE_EVENT("move_file"),
    BOTTOM_TAB_EVENT("bottom_tab"),
    SCAN_PAGER_EVENT("scan_pager"),
    USER_DETAIL_EVENT("user_detail"),
    POPUP_EVENT("popup"),
    PHOTO_GRAPH_EVENT("photo_graph"),
    GUIDE_DEMO_EVENT("guide_demo"),
    CONVERSION_EVENT("conversion"),
    CONVERT_RES_EVENT("convert_res"),
    CONVERTING_EVENT("converting"),
    FILE_IMPORT_EVENT("file_import"),
    RECORD_EVENT("record"),
    RECORD_EDIT_EVENT("record_edit"),
    DOC_IMPORT_EVENT("doc_import"),
    IMPORT_RESULT_EVENT("import_result"),
    OCR_EXPORT_SUCCESS_EVENT("ocr_export_success"),
}
