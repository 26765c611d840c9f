/*
 * Stands for the VIP/billing server and its SDK. There is no server: nobody can pay, so the user
 * is never VIP and every purchase answers "unpaid". VIP checks stay in force, and the free uses
 * of the paid functions are counted for real in SpUtils.
 */
package app.core

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object VipManager {

    /** Free uses each paid function has before it asks for VIP. */
    const val FREE_USES = 3

    /** Nothing here ever sets it to VIP: no purchase can succeed. */
    private val vipState = MutableLiveData(false)
    private var rechargeCallback: (() -> Unit)? = null

    fun isVip(): Boolean = vipState.value == true

    fun isVipEnabled(): Boolean = true

    fun isVipSubscribed(): Boolean = false

    fun hasFreeTrial(): Boolean = false

    fun getVipType(): Int = 0

    fun getVipDay(): Int = 0

    fun observeVipStatus(): LiveData<Boolean> = vipState

    /** Asks the server again; the answer is always "not VIP". */
    fun refreshVip() {
        vipState.postValue(isVip())
    }

    /** The purchase page: it can only tell that payment is not available. */
    fun openVipPurchase(context: Context, id: String) {
        VipDialog(context, id).show()
    }

    fun setRechargeCallback(callback: () -> Unit) {
        rechargeCallback = callback
    }

    /** Runs the stored callback once and forgets it. */
    fun runRechargeCallback() {
        val callback = rechargeCallback
        rechargeCallback = null
        callback?.invoke()
    }

    /** VIP users go on at once; others get the VIP dialog, and the callback would run after a purchase. */
    fun showFunctionVipDialog(context: Context, function: String, callback: (() -> Unit)?) {
        if (isVip()) {
            callback?.invoke()
            return
        }
        if (callback != null) rechargeCallback = callback
        VipDialog(context, function).show()
    }

    fun setAutoRenew(isTrue: Boolean, listener: AutoRenewListener?) {
        // The pay server cannot be reached: the change fails.
        listener?.onResult(false)
    }

    /** Free uses left for a function key ("ocr", "excel", "trans"...). */
    @JvmStatic
    fun getFreeCount(key: String): Int = SpUtils.getInt("free_count_$key", FREE_USES)

    @JvmStatic
    fun recordUse(key: String) {
        SpUtils.putInt("free_count_$key", (getFreeCount(key) - 1).coerceAtLeast(0))
    }
}
