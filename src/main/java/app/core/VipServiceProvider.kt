package app.core

import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.router.interfaces.IVipService

/** Looks up the VIP service; used as the initializer of lazy lookups. */
object VipServiceProvider : () -> IVipService {
    override fun invoke(): IVipService =
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
}
