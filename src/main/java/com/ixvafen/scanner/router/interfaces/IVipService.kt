package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import app.core.AutoRenewListener
import com.alibaba.android.arouter.facade.template.IProvider

/** VIP state and purchase, route /vip/VipServiceImpl. */
interface IVipService : IProvider {
    fun isVipEnabled(): Boolean
    fun getVipType(): Int
    /** VIP state as LiveData (true = VIP). */
    fun observeVipStatus(): LiveData<Boolean>
    fun refreshVip()
    /** Opens the VIP purchase page; id is the source that opened it. */
    fun openVipPurchase(context: Context, id: String)
    /** Stores an action to run once the user has become VIP (see startPendingAction). */
    fun setRechargeCallback(rechargeFunc: () -> Unit)
    /** Runs the stored recharge callback now (the caller has a free use or is VIP), then clears it. */
    fun startPendingAction(activity: Activity)
    fun showVipDialog(context: Context)
    /** VIP gate for a function: VIP users get callback at once, others the VIP dialog (callback after purchase). */
    fun showFunctionVipDialog(context: Context, function: String, callback: () -> Unit)
    fun hasFreeTrial(): Boolean
    fun isVip(): Boolean
    fun isVipSubscribed(): Boolean
    fun setAutoRenew(isTrue: Boolean, listener: AutoRenewListener?)
    /** Whether the splash may show an ad. */
    fun isSplashAdEnabled(): Boolean
    /** Called by the splash when the app is restarted from the background. */
    fun handleRestart()
    /** Days of VIP left (0 = none). */
    fun getVipDay(): Int
    /** Whether the VIP is held by a guest (not logged-in) account. */
    fun hasGuestVip(): Boolean
}
