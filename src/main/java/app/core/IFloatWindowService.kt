package app.core

/** The float-ball service's binder (an AIDL-style interface in one process): show, hide or stop the ball. */
interface IFloatWindowService {
    fun show()
    fun dismiss()
    fun cancel()

    abstract class Stub : android.os.Binder(), IFloatWindowService
}
