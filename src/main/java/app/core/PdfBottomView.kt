package app.core

import android.content.Context
import com.ixvafen.scanner.ui.VipTabItemView

/** A bottom-bar tab of the document page; it re-binds its bean when the VIP state changes. */
class PdfBottomView(context: Context) : VipTabItemView(context) {

    fun getBottomBean(): TabBean? = mBottomBean

    fun refreshVipState() {
        mBottomBean?.let { bindBean(it) }
    }
}
