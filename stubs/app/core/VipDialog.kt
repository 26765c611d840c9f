/*
 * Stands for the VIP purchase dialog of the billing SDK: it names the function that needs VIP and
 * answers "payment not available" to the buy button (there is no billing server).
 */
package app.core

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.ixvafen.scanner.R

class VipDialog @JvmOverloads constructor(context: Context, function: String = "") : AlertDialog(context) {
    init {
        setTitle(R.string.vip_dialog_title)
        setMessage(context.getString(R.string.vip_dialog_message))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.vip_dialog_buy)) { _, _ ->
            Analytics.trackEvent("vip", function, "click", "buy")
            ToastUtils.show(context, context.getString(R.string.vip_pay_unavailable))
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { d, _ -> d.dismiss() }
    }
}
