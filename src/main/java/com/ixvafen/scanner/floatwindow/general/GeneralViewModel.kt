package com.ixvafen.scanner.floatwindow.general

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.AppContext
import app.core.FloatWindowManager
import app.core.R
import app.core.XPermission
import com.ixvafen.scanner.floatwindow.general.data.GeneralBean

/** The two rows of the float-ball settings: the ball itself and "desktop only". */
class GeneralViewModel : ViewModel() {

    private val context = AppContext.get()
    private val suspendBall = MutableLiveData(GeneralBean(context.getString(R.string.title_general_suspend_ball), FloatWindowManager.isBallEnabled()))
    private val desk = MutableLiveData(GeneralBean(context.getString(R.string.title_general_desk), FloatWindowManager.isDeskEnabled()))

    val items: List<LiveData<GeneralBean>> = listOf(suspendBall, desk)

    fun changeSuspendBall(checked: Boolean) {
        suspendBall.value = suspendBall.value!!.copy(checked = checked)
    }

    fun changeDesk(checked: Boolean) {
        desk.value = desk.value!!.copy(checked = checked)
    }

    /** Back from the permission settings: the row turns on once the permission is there. */
    fun refreshSuspendBall(checked: Boolean) = changeSuspendBall(checked && XPermission.canDrawOverlays(context))

    fun refreshDesk(checked: Boolean) = changeDesk(checked && XPermission.hasUsageStatsPermission(context))
}
