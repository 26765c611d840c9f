/*
 * Reports the outcome of a stored pending payment by polling the order status. The result goes
 * either to a script report or to a callback. Two JSON strings saved in SpUtils supply the
 * pre-order data and the stat fields; both must be present and a user token must exist, or nothing
 * runs. Polling runs in a GlobalScope coroutine on the IO dispatcher and ends with a cancel,
 * success or fail report. It then refreshes VIP state through the routed IVipService and clears
 * both stored strings only when isFakePayment is true.
 */
package app.core

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.webview.RunJavascript
import com.google.gson.Gson
import com.veldatia.UserAccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

object VipStatistics {

    fun reportPaymentStat(
        isFakePayment: Boolean = true,
        callback: ((String, Boolean, PreOrderData?, Int, Int, Double) -> Unit)? = null
    ) {
        val preOrderJson = SpUtils.getString("SP_PAY_STAT_PRE_ORDER_DATA", "") ?: ""
        val statOrderJson = SpUtils.getString("SP_STAT_ORDER_DATA", "")
        // Either string empty means there is no pending order, so it returns before parsing;
        // malformed JSON would throw from JSONObject on the caller's thread.
        if (TextUtils.isEmpty(preOrderJson) || TextUtils.isEmpty(statOrderJson)) return

        val preOrderObj = JSONObject(preOrderJson)
        // optString gives an empty string when the key is missing, and Gson returns null for empty
        // input, which the null check below catches.
        val preOrderData = Gson().fromJson(
            preOrderObj.optString("pre_order_data"),
            PreOrderData::class.java
        )

        val statOrderObj = JSONObject(statOrderJson)
        val payType = statOrderObj.optInt("pay_type")
        val vipType = statOrderObj.optInt("vip_type")
        val price = statOrderObj.optDouble("price")
        val function = statOrderObj.optString("function")
        val eventId = statOrderObj.optString("event_id")
        val curPage = statOrderObj.optString("curpage")

        val user = UserAccountManager.getUser()
        val token = user?.token
        if (preOrderData == null || token == null) return

        GlobalScope.launch(Dispatchers.IO) {
            var pollCount = 0
            var statusCode = 0
            while (true) {
                pollCount++
                val queryUrl = callback == null
                val queryResult = PaymentReporter.reportOrder(
                    token,
                    preOrderObj.optString("mPreType"),
                    preOrderObj.optDouble("mPrePrice"),
                    preOrderData,
                    function,
                    FunctionCodes.Code.buildParams(null),
                    false,
                    queryUrl
                )
                statusCode = queryResult.code
                // Any non-zero code ends polling and is handled after the loop; code 0 keeps
                // polling.
                if (statusCode != 0) break
                // Worked case: code 0 on polls 1 and 2 waits 500 ms each. Poll 3 still returns 0,
                // and pollCount 3 is above 2, so it reports "pay_cancel" and returns. That is at
                // most three queries and about one second of waiting.
                if (pollCount > 2) {
                    // still status 0 after three queries: reported as cancelled
                    if (callback == null) {
                        RunJavascript.report(eventId, curPage, function, payType, vipType, price, preOrderData, "pay_cancel", isFakePayment)
                    } else {
                        callback.invoke("pay_cancel", false, preOrderData, payType, vipType, price)
                    }
                    val vipService = ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
                    vipService.refreshVip()
                    if (isFakePayment) {
                        SpUtils.putString("SP_PAY_STAT_PRE_ORDER_DATA", "")
                        SpUtils.putString("SP_STAT_ORDER_DATA", "")
                    }
                    return@launch
                }
                delay(500L)
            }

            // Process status code after loop
            if (statusCode == 1) {
                if (callback == null) {
                    RunJavascript.report(eventId, curPage, function, payType, vipType, price, preOrderData, "pay_success", isFakePayment)
                } else {
                    callback.invoke("pay_success", true, preOrderData, payType, vipType, price)
                }
            } else if (statusCode == 2) {
                if (callback == null) {
                    RunJavascript.report(eventId, curPage, function, payType, vipType, price, preOrderData, "pay_fail", isFakePayment)
                } else {
                    callback.invoke("pay_fail", false, preOrderData, payType, vipType, price)
                }
            } else {
                if (callback == null) {
                    RunJavascript.report(eventId, curPage, function, payType, vipType, price, preOrderData, "pay_fail", isFakePayment)
                } else {
                    callback.invoke("pay_fail_state_error", false, preOrderData, payType, vipType, price)
                }
            }

            // Same tail as the cancel path: refresh VIP, then clear the stored order only for
            // isFakePayment.
            val vipService = ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
            vipService.refreshVip()
            if (isFakePayment) {
                SpUtils.putString("SP_PAY_STAT_PRE_ORDER_DATA", "")
                SpUtils.putString("SP_STAT_ORDER_DATA", "")
            }
        }
    }
}
