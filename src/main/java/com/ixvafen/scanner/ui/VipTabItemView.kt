/*
 * Renders a tab showing an icon, a title and either a free-use count or a VIP badge. The tab state
 * comes from a TabBean, and the badges depend on a VIP service and an OCR service. Both services
 * are looked up by ARouter path the first time they are used. The XML constructor reads styled
 * attributes into a bean and binds it. The one-argument constructor leaves mBottomBean null until
 * bindBean is called. A click either goes straight to the VipTabClickListener or first goes
 * through the VIP dialog.
 */
package com.ixvafen.scanner.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IOcrService
import com.ixvafen.scanner.router.interfaces.IVipService
import app.core.TabBean

open class VipTabItemView: FrameLayout, View.OnClickListener {
    /**
     * The cast relies on the route returning an IVipService.
     */
    private val vipServiceLazy = lazy { ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService }
    private val ocrServiceLazy = lazy { ARouter.getInstance().build("/ocr/OcrService").navigation() as IOcrService }
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var vipIconView: ImageView
    private lateinit var freeCountView: TextView
    var mBottomBean: TabBean? = null
    /**
     * Only stored and returned; no view here changes with it.
     */
    private var checked = false
    private var clickListener: VipTabClickListener? = null

    constructor(context: Context): super(context) {
        initViews()
    }

    /**
     * initViews must run first so the child views exist before bindBean touches them.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initViews()
        attrs?.let { initAttributes(context, it) }
        mBottomBean?.run {
            bindBean(this)
        }
    }

    private fun getFreeCount(): Int {
        // Only tabs whose type is "ocr" query the OCR service; any other tab reports 0.
        return if (mBottomBean?.type == "ocr") {
            ocrServiceLazy.value.getFreeCount("ocr")
        } else {
            0
        }
    }

    fun initAttributes(context: Context, attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.VipTabItemView).run {
            // A missing icon resource becomes 0, and missing string attributes become empty
            // strings.
            val bean = TabBean(id, getResourceId(R.styleable.VipTabItemView_imgIcon, 0),
                    getString(R.styleable.VipTabItemView_textTitle)?:"",
                    getBoolean(R.styleable.VipTabItemView_which, false),
                    getInt(R.styleable.VipTabItemView_free, 0),
                    getString(R.styleable.VipTabItemView_nameTag)?:"",
                    getString(R.styleable.VipTabItemView_type)?:"")
            this@VipTabItemView.mBottomBean = bean
            // The TypedArray must be recycled after its values are read.
            recycle()
        }
    }

    fun initViews() {
        inflate(context, R.layout.item_vip_tab, this)

        iconView = findViewById(R.id.item_icon)
        titleView = findViewById(R.id.item_title)
        vipIconView = findViewById(R.id.item_vip)
        freeCountView = findViewById(R.id.item_free_count)

        setOnClickListener(this)
    }

    fun canUseOcr(): Boolean {
        // Like getFreeCount, this is false for every type other than "ocr".
        return if (mBottomBean?.type == "ocr") ocrServiceLazy.value.isAvailable("ocr") else false
    }

    fun bindBean(bean: TabBean) {
        this@VipTabItemView.mBottomBean = bean
        iconView.setImageResource(bean.iconRes)
        titleView.text = bean.title
        val freeCount = getFreeCount()
        val vipService = vipServiceLazy.value

        // Example: a non-VIP user on a tab with hasFree and 3 free uses sees "3" and no VIP icon.
        // Otherwise the VIP icon appears only for a non-VIP user on a hasFree tab when OCR is not
        // available.
        if (!vipService.isVip() && bean.hasFree && freeCount > 0) {
            vipIconView.visibility = View.INVISIBLE
            freeCountView.visibility = View.VISIBLE
            freeCountView.text = freeCount.toString()
        } else {
            vipIconView.visibility = if (vipService.isVip() || !bean.hasFree || canUseOcr()) {
                View.INVISIBLE
            } else View.VISIBLE
        }
    }

    fun isChecked() = checked

    fun setChecked(value: Boolean) {
        checked = value
    }

    fun hideBadges() {
        vipIconView.visibility = View.INVISIBLE
        freeCountView.visibility = View.INVISIBLE
    }

    fun setClickListener(listener: VipTabClickListener) {
        clickListener = listener
    }

    override fun onClick(v: View?) {
        if (mBottomBean?.hasFree == true) {
            // A tab without hasFree, or with a null bean, goes straight to the else branch. In
            // that case the listener may receive null.
            if (getFreeCount() > 0 || canUseOcr()) {
                clickListener?.onBeanClick(mBottomBean)
            } else {
                // Ask the VIP service to unlock the tab, then refresh and forward the click
                vipServiceLazy.value.showFunctionVipDialog(context, mBottomBean!!.type ?: "") {
                    // The bean is non-null here because hasFree was true. Rebinding refreshes the
                    // badges before the click is forwarded.
                    bindBean(mBottomBean!!)
                    clickListener?.onBeanClick(mBottomBean)
                }
            }
        } else {
            clickListener?.onBeanClick(mBottomBean)
        }
    }

    interface VipTabClickListener {
        fun onBeanClick(bean: TabBean?)
    }

}
