package app.core

import androidx.lifecycle.MutableLiveData

/** Whether home's VIP countdown widget may show; it starts allowed. */
object WidgetState {
    private val state = MutableLiveData(true)

    @JvmStatic
    fun instance(): MutableLiveData<Boolean> = state

    /** Allows the widget again (it hides itself when its time is up). */
    @JvmStatic
    fun reset() {
        state.value = true
    }
}
