package app.core

/** Event names reported with the stats events. */
enum class EventName(val value: String) {
    POPWINDOW_EVENT("popwindow"),
    FILE_DETAIL_EVENT("file_detail"),
    FILE_DETAIL_EDIT_EVENT("file_detail_edit"),
    IMAGE_QUALITY_POP("image_quality_pop"),
    SOURCH_PAGER_EVENT("search"),
    MOVE_FILE_EVENT("move_file"),
    OCR_EXPORT_EVENT("ocr_export"),
    BOTTOM_TAB_EVENT("bottom_tab"),
    SCAN_PAGER_EVENT("scan_pager"),
    USER_DETAIL_EVENT("user_detail"),
    POPUP_EVENT("popup"),
    PHOTO_GRAPH_EVENT("photo_graph"),
    GUIDE_DEMO_EVENT("guide_demo"),
    CONVERSION_EVENT("conversion"),
    OCR_EVENT("ocr"),
    OCR_EXPORT_SUCCESS_EVENT("ocr_export_success"),
    CONVERT_RES_EVENT("convert_res"),
    EXCEL_SUCCESS("excel_success"),
    E_SIGNATURE_EDIT_EVENT("e_signature_edit"),
    JOINT_EVENT("joint"),
}
