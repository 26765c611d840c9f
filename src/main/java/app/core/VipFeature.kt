package app.core

/** Keys of the VIP-gated functions (IVipService.showFunctionVipDialog). */
enum class VipFeature(val value: String) {
    EXPORT_TXT("export_txt"),
    EXPORT_WORD("export_word"),
    JOINT("joint"),
}
