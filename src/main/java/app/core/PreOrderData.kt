package app.core

/** Order data of a VIP payment (PayInfo), read with Gson from "pre_order_data". */
class PreOrderData {
    var orderId: String? = null
}
