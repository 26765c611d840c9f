/*
 * Lays out a list of image files as movable stickers over a vertical stack of blank pages and
 * exports each page as a JPEG. The launch intent supplies the image paths. onCreate runs initViews
 * (which also calls bindViews) before loadImagesFromIntent, so the lateinit views and adapter
 * exist before the first layoutPages call. layoutPages rebuilds the page adapter and re-places
 * every sticker, and it runs again whenever a template or page size is chosen. Saving passes
 * through the VIP dialog into createImages, which redraws each page's stickers off the main
 * thread, adds the watermark and writes files. State shared across these steps is imageList,
 * mSticker, mPdfAdapter, selectedSize and the single progressDialog.
 */
package com.ixvafen.scanner.joint

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvafen.scanner.router.interfaces.IVipService
import com.online.widget.StickerView
import com.online.widget.StickerViewWithWaterMark

import java.io.File

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.core.AppContext
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import app.core.Analytics
import app.core.BaseActivity
import app.core.BitmapUtils
import app.core.ConfirmDialog
import app.core.DensityUtils
import app.core.DialogUtils
import app.core.EventName
import app.core.ExifInfoReader
import app.core.FileFactory
import app.core.FileUtils
import app.core.JointPage
import app.core.JointPattern
import app.core.JointRecord
import app.core.PageName
import app.core.PageRecyclerHelper
import app.core.PageSize
import app.core.PageSizeDialog
import app.core.PdfPageAdapter
import app.core.TemplateAdapter
import app.core.TemplateBean
import app.core.ToastUtils
import app.core.VipFeature
import app.core.WatermarkDialog

/**
 * Serves as click listener for its own tabs and buttons, and receives choices from PageSizeDialog
 * and TemplateAdapter. Each of those choices ends in a fresh layoutPages call.
 */
class ImageJointActivity : BaseActivity(), View.OnClickListener,
    PageSizeDialog.OnSizeSelectedListener, TemplateAdapter.OnTemplateSelectedListener {

    /**
     * Shows the progress dialog before reading the paths. With no paths it toasts and finishes;
     * otherwise it lays out with the template at index 7 of TemplateAdapter.templateList(), and
     * layoutPages dismisses the dialog when done.
     */
    fun loadImagesFromIntent() {
        showProgress()

        // A missing extra becomes an empty list, so the size check below covers both cases.
        this.imageList =
            this.intent.getStringArrayListExtra("arg_images") ?: ArrayList()
        if (imageList.size == 0) {
            ToastUtils.showToast(this, R.string.no_images)
            finish()
            return
        }
        // No size is passed, so layoutPages falls back to PageSizeDialog.sizeList()[1].
        layoutPages(TemplateAdapter.templateList()[7])
    }


    /**
     * Must run before any layoutPages call. It assigns mSticker, typeRecycler, typeAdapter and
     * mPdfAdapter, and through bindViews it also assigns sizeTv, moduleImg and moduleTv.
     */
    fun initViews() {
        // Looks the VIP service up through its ARouter path, separately from vipServiceLazy; for
        // VIP users the badge is hidden.
        val vipService =
            ARouter.getInstance().build("/vip/VipServiceImpl")
                .navigation() as IVipService
        if (vipService.isVip()) {
            findViewById<View>(R.id.vip_badge).visibility = View.GONE
        }
        this.findViewById<View>(R.id.back_btn).setOnClickListener(this)
        this.typeRecycler = this.findViewById(R.id.type_recycler)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        this.typeAdapter = TemplateAdapter(this, this)
        this.typeRecycler.setLayoutManager(layoutManager)
        this.typeRecycler.setAdapter(this.typeAdapter)
        this.typeAdapter.notifyDataSetChanged()
        this.mSticker = this.findViewById(R.id.pdf_sticker)
        this.mSticker.setScrollRange(0, Int.MAX_VALUE)
        // The watermark margin uses the same page_margin dimension that separates pages in the
        // list.
        this.mSticker.setWaterMarkMargin(this.resources.getDimensionPixelOffset(R.dimen.page_margin))
        this.mSticker.setUpdateItemListener(object : StickerView.OnUpdateItemListener {
            // Removes the first imageList entry equal to the deleted sticker's path. Despite its
            // name, needIndex holds the matching element, not an index. Duplicate paths lose only
            // one entry, and no relayout happens here.
            override fun onItemDelete(view: String?) {
                this@ImageJointActivity.imageList.let { list ->
                    val needIndex = list.find { it == view }
                    needIndex?.let {
                        list.remove(it)
                    }
                }
                trackEvent("image_delete")
            }

            override fun onItemAdjust(view: String?) {
                trackEvent("image_adjust")
            }

            override fun onItemSelect(view: String?) {
                trackEvent("image")
            }

        })
        this.pageIndicator = this.findViewById(R.id.page_indicator)
        this.pageRecycler = this.findViewById(R.id.page_recycler)
        val pageLayoutManager = LinearLayoutManager(this)
        pageLayoutManager.orientation = LinearLayoutManager.VERTICAL
        this.pageRecycler?.let {
            it.setLayoutManager(pageLayoutManager)
            // Gives each page a bottom gap of page_margin. layoutPages and createImages add this
            // same gap when they compute each page's vertical position.
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    parent.getChildAdapterPosition(view)
                    val dividerHeight = this@ImageJointActivity.resources.getDimensionPixelOffset(R.dimen.page_margin)
                    outRect.bottom = dividerHeight
                }

            })
        }
        // The stickers live in a separate overlay view, so each vertical scroll delta dy moves
        // them by -dy to keep them over their pages. The indicator then follows the page judged to
        // be on top.
        this.pageRecycler!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                this@ImageJointActivity.mSticker.offsetItems(0f, -dy.toFloat())
                val position = findTopVisiblePosition(recyclerView)
                updatePageIndicator(position)
            }
        })

        // This first adapter uses the default selectedSize's width/height ratio. layoutPages
        // replaces it with a new adapter on every layout.
        this.mPdfAdapter = PdfPageAdapter(
            this,
            selectedSize.width.toFloat() / selectedSize.height.toFloat()
        )
        // Attaches the adapter to pageRecycler in mode 1. Tapping a page toggles the page
        // indicator.
        PageRecyclerHelper.Builder().setRecyclerView(this.pageRecycler).setAdapter(this.mPdfAdapter).setMode(1)
            .setOnItemClickListener(object : PageRecyclerHelper.OnItemClickListener {
                override fun onItemClick(holder: RecyclerView.ViewHolder?) {
                    toggleIndicator()
                }
            }).attach(this)
        bindViews()
    }

    private var pageIndicator: TextView? = null

    /**
     * page is zero-based and is shown as page+1 of the item count through the HTML pdf_page_index
     * string. For example, page 0 of 3 items shows 1 and 3. An out-of-range page leaves the text
     * untouched, and an empty adapter hides the indicator as INVISIBLE.
     */
    private fun updatePageIndicator(page: Int) {
        if (!this@ImageJointActivity.mPdfAdapter.items.isNullOrEmpty()) {
            if (page >= this@ImageJointActivity.mPdfAdapter.items.size) {
                return
            }
            pageIndicator?.text = Html.fromHtml(
                String.format(
                    getString(
                        R.string.pdf_page_index,
                        page + 1,
                        this@ImageJointActivity.mPdfAdapter.items.size
                    )
                )
            )
            this@ImageJointActivity.pageIndicator?.visibility = View.VISIBLE
        } else {
            this@ImageJointActivity.pageIndicator?.visibility = View.INVISIBLE
        }
    }

    private var pageRecycler: RecyclerView? = null

    /**
     * Starts from the first visible item; a negative position is returned as is, and a null view
     * leaves the position unchanged. The top item counts when its on-screen y is within half its
     * measured height and either the list can still scroll down or there is at most one page;
     * otherwise the next position is returned. Example: height 1000 and y of -600 gives 600 > 500,
     * so the next page is chosen. At the bottom of a multi-page list the next position is always
     * returned, so the last page gets reported.
     */
    private fun findTopVisiblePosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        var topVisibility = layoutManager!!.findFirstVisibleItemPosition()
        if (topVisibility < 0) return topVisibility
        val view: View? = layoutManager.findViewByPosition(topVisibility)
        if (view != null) {
            val location = IntArray(2)
            try {
                view.getLocationOnScreen(location)
            } catch (th: Throwable) {
                // location stays at its zero default
            }
            if (abs(location[1]) <= view.measuredHeight / 2) {
                if (recyclerView.canScrollVertically(1)) {
                    return topVisibility
                }
                if (this.mPdfAdapter.itemCount <= 1) {
                    return topVisibility
                }
            }
            topVisibility++
        }
        return topVisibility
    }

    private var watermarkDialog: WatermarkDialog? = null

    /**
     * The dialog is built once and then reused. On first use its content is the default watermark;
     * later it shows the sticker's current watermark text, or the default when that text is null
     * or empty. Confirming with empty text changes nothing; any other text turns the watermark on
     * with that text.
     */
    fun showWatermarkDialog() {
        if (this.watermarkDialog == null) {
            this.watermarkDialog = WatermarkDialog(this)
            this.watermarkDialog?.let {
                it.setTitle(R.string.watermark_dialog_title)
                it.setHint(R.string.watermark_dialog_hint)
                it.setContent(this.resources.getString(R.string.default_watermark))
                it.setOnConfirmListener { text ->
                    if (!TextUtils.isEmpty(text)) {
                        this@ImageJointActivity.mSticker.let { sticker ->
                            sticker.setShowWatermark(true)
                            sticker.setWatermarkText(text)
                        }
                    }
                }
            }

        } else {
            (this.mSticker.watermarkText ?: "").isEmpty().let {
                if (it) {
                    this.watermarkDialog!!.setContent(this.resources.getString(R.string.default_watermark))
                } else {
                    this.watermarkDialog!!.setContent(this.mSticker.watermarkText)
                }
            }
        }
        this.watermarkDialog!!.show()
    }

    /**
     * Reuses one dialog until dismissProgress clears it. A call while the dialog is already
     * showing returns without calling show again. The dialog is indeterminate and cannot be
     * cancelled by the user.
     */
    fun showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog(this)
            this.progressDialog?.let {
                it.setMessage(this.getString(R.string.processing))
                it.setIndeterminate(true)
                it.setCancelable(false)
            }

        } else if (this.progressDialog!!.isShowing) {
            return
        }
        this.progressDialog!!.show()
    }

    /**
     * Choice 0 reopens the edit dialog. Any other choice hides the watermark, clears its text and
     * shows a long toast.
     */
    fun showWatermarkOptions() {
        DialogUtils.showListDialog(this, this.getString(R.string.watermark_options_title),
            listOf(this.getText(R.string.edit_watermark),
                this.getText(R.string.remove_watermark)).toTypedArray()
        ) { dialog, which ->
            if (which == 0) {
                showWatermarkDialog()
                return@showListDialog
            }
            this@ImageJointActivity.mSticker.let {
                it.setShowWatermark(false)
                it.setWatermarkText("")
            }
            Toast.makeText(this, R.string.watermark_removed, Toast.LENGTH_LONG).show()
        }
    }

    override fun getPageName(): String {
        return PageName.JOINT.value
    }

    /**
     * Every event is reported with action "click" under this screen's event and page names; act
     * becomes the target.
     */
    fun trackEvent(act: String, map: Map<String, String>? = null) {
        Analytics.onEvent(
            this.getEventName(), this.getPageName(), null,
            action = "click", target = act, params = map
        )
    }

    override fun getEventName(): String {
        return EventName.JOINT_EVENT.value
    }

    /**
     * Known template names are matched against localized strings and mapped to fixed analytics
     * keys; any other name is sent unchanged. No size is passed to layoutPages, so picking a
     * template resets the page size to sizeList()[1].
     */
    override fun onTemplateSelected(bean: TemplateBean) {
        var event = mutableMapOf<String, String>()
        if (bean.name == this.getString(R.string.template_id_card)) {
            event["template_type"] = "ID_card"
        } else if (bean.name == this.getString(R.string.template_bank_card)) {
            event["template_type"] = "bank_card"
        } else if (bean.name == this.getString(R.string.template_booklet)) {
            event["template_type"] = "booklet_card"
        } else if (bean.name == this.getString(R.string.template_driving_licence)) {
            event["template_type"] = "driving_licence"
        } else if (bean.name == this.getString(R.string.template_business_card)) {
            event["template_type"] = "business_card"
        } else {
            event["template_type"] = bean.name
        }
        this.trackEvent("template", event)
        this.layoutPages(bean)
    }

    /**
     * Fills time, location, device, size and orientation from the EXIF data at the record's path.
     * A null path leaves every field as it was.
     */
    private fun applyExifInfo(
        source: JointRecord
    ) {
        val path = source.path
        if (path != null) {
            source.time = ExifInfoReader.readTime(path)
            source.location = ExifInfoReader.readLocation(path)
            source.device = ExifInfoReader.readDevice(path)
            source.size = ExifInfoReader.readSize(path)
            source.orientation = ExifInfoReader.readOrientation(path)
        }
    }


    /**
     * Keeps the currently selected template and lays the pages out again at the new size.
     */
    override fun onSizeSelected(bean: PageSize) {
        this.layoutPages(this.typeAdapter.selectedTemplate(), bean)
    }

    /**
     * While a watermark is shown the user gets edit/remove options; otherwise the edit dialog
     * opens directly.
     */
    fun onWatermarkClick() {
        if (mSticker.isWatermarkShown()) {
            this.showWatermarkOptions()
        } else {
            this.showWatermarkDialog()
        }
    }

    /**
     * The dialog cannot be dismissed by cancelling, so the user must pick one button. Exit
     * finishes the activity without saving.
     */
    fun showExitDialog() {
        val dialog = ConfirmDialog(this)
        dialog.setTitle(this.getString(R.string.exit_dialog_title))
        dialog.setMessage(this.getString(R.string.exit_dialog_message))
        dialog.setNegativeButton(R.string.cancel) { p1, p2 -> p1?.dismiss() }
        dialog.setPositiveButton(R.string.exit) { p1, p2 ->
            p1?.dismiss()
            finish()
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.watermark_layout) {
            this.trackEvent("watermark")
            this.onWatermarkClick()
            return
        }
        // Asks for confirmation first because the new layout clears all stickers and places them
        // afresh, replacing any manual adjustments.
        if (v.id == R.id.size_layout) {
            this.trackEvent("size")
            val dialog = ConfirmDialog(this)
            dialog.setTitle("")
            dialog.setMessage(this.getString(R.string.size_change_message))
            dialog.setNegativeButton(R.string.cancel) { p1, p2 -> p1?.dismiss() }
            dialog.setPositiveButton(R.string.change_size) { p1, p2 ->
                p1?.dismiss()
                PageSizeDialog(this, this.selectedSize, this).show()
            }
            dialog.show()
            return
        }
        if (v.id == R.id.module_layout) {
            this.trackEvent("template")
            // The tab style follows the template list's visibility.
            if (this.typeRecycler.visibility == View.VISIBLE) {
                typeRecycler.visibility = View.GONE
                moduleTv.setTextColor(resources.getColor(R.color.tab_normal))
                moduleImg.setImageResource(R.drawable.ic_module_normal)
            } else {
                this.typeRecycler.visibility = View.VISIBLE
                moduleTv.setTextColor(resources.getColor(R.color.tab_selected))
                moduleImg.setImageResource(R.drawable.ic_module_selected)
            }
            return
        }
        if (v.id == R.id.save_btn) {
            this.trackEvent("save")
            // Saving is routed through the VIP function dialog for the JOINT feature. The callback
            // it receives launches createImages in lifecycleScope.
            getVipService().showFunctionVipDialog(this, VipFeature.JOINT.value) {
                lifecycleScope.launch {
                    createImages()
                }
            }
            return
        }
        if (v.id == R.id.back_btn) {
            this.showExitDialog()
            trackEvent("back")
        }
    }

    /**
     * initViews must come before loadImagesFromIntent, because layoutPages reads the lateinit
     * views and adapter that initViews assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_image_joint)
        this.initViews()
        this.loadImagesFromIntent()
    }

    private var progressDialog: ProgressDialog? = null

    /**
     * Back-key release opens the exit dialog, and returning true consumes the key.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showExitDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Image paths read from the intent. Sticker deletion removes entries, and layoutPages reads
     * the list to decide the page count and sticker positions.
     */
    private lateinit var imageList: ArrayList<String>

    /**
     * Rebuilds the whole layout for one template and size. It resets the size, watermark height
     * and size label, creates a new adapter with one item per page, then places every image as a
     * sticker inside its cell. It ends by dismissing the progress dialog.
     */
    fun layoutPages(template: TemplateBean, size: PageSize? = null) {
        this.mPdfAdapter.clearItems()
        // A null size means sizeList()[1], so any caller that omits the size resets it.
        this.selectedSize = size ?: PageSizeDialog.sizeList()[1]

        this.mSticker.let {
            // The watermark height is (screen width minus two 12dp margins) times height/width.
            // Example: width 1080 with 36px margins gives 1008; at a ratio of 1.5 that becomes
            // 1512.
            it.setWaterMarkHeight((DensityUtils.getScreenWidth(AppContext.get()) - DensityUtils.dp2px(12f) * 2) *
                    (selectedSize.height.toFloat() / selectedSize.width.toFloat()))
        }
        this.sizeTv.text = selectedSize.name
        // A fresh adapter with the new width/height ratio is re-attached so the list draws pages
        // in the new shape.
        this.mPdfAdapter = PdfPageAdapter(
            this,
            selectedSize.width.toFloat() / selectedSize.height.toFloat()
        )
        PageRecyclerHelper.Builder().setRecyclerView(this.pageRecycler).setAdapter(this.mPdfAdapter).setMode(1)
            .setOnItemClickListener(object : PageRecyclerHelper.OnItemClickListener {
                override fun onItemClick(holder: RecyclerView.ViewHolder?) {
                    toggleIndicator()
                }
            }).attach(this)

        // Page count is the ceiling of images per page slots. Example: 5 images in a 2×2 template
        // gives (5+3)/4 = 2 pages.
        val page = (imageList.size + template.columns * template.rows - 1) /
                (template.columns * template.rows)
        for (i in 0 until page) {
            // Each page item is a string and carries no image; the pictures are drawn by the
            // sticker overlay.
            mPdfAdapter.addItem("")
        }
        mPdfAdapter.notifyDataSetChanged()
        updatePageIndicator(0)
        val templateIndex: Int = TemplateAdapter.templateList().indexOf(template)
        if (templateIndex >= 0) {
            this.typeRecycler.scrollToPosition(templateIndex)
        }

        val spacing = resources.getDimensionPixelOffset(R.dimen.page_margin)

        mSticker.let { stick ->
            stick.clearStickers()
            // vph is the screen width minus two page margins, and vpw is vph times the adapter's
            // heightRatio().
            val vph = DensityUtils.getScreenWidth(this) - resources.getDimensionPixelOffset(R.dimen.page_margin) * 2
            val vpw = vph * mPdfAdapter.heightRatio()
            val cropSrcWidth: Float
            val cropSrcHeight: Float
            // Template measurements are proportions of a source space, which differs for
            // single-page templates and the rest. Every cell, margin and spacing below is rescaled
            // from that space into page pixels.
            if (template.isSinglePage) {
                cropSrcWidth = 272f
                cropSrcHeight = 384f
            } else {
                cropSrcWidth = DensityUtils.mmToPx(this, 210f)
                cropSrcHeight = DensityUtils.mmToPx(this, 297f)
            }
            val vpScaleX: Float
            val vpScaleY: Float
            if (template.isSinglePage) {
                vpScaleX = 1f
                vpScaleY = 1f
            } else {
                // Multi-page templates are further scaled by the sizeList()[1] dimensions over the
                // selected dimensions, which equals 1 when the default size is selected.
                vpScaleX = PageSizeDialog.sizeList()[1].width.toFloat() / selectedSize.width.toFloat()
                vpScaleY = PageSizeDialog.sizeList()[1].height.toFloat() / selectedSize.height.toFloat()
            }
            // Example: a single-page template with itemWidth 136, source width 272 and vph 1000
            // gives cellWidth 500.
            val cellWidth: Float = template.itemWidth / cropSrcWidth * vph * vpScaleY
            val cellHeight: Float = template.itemHeight / cropSrcHeight * vpw * vpScaleX
            // For multi-page templates the margin is taken as its share of the source width left
            // over after the columns, applied to the pixel width left over after the cells.
            // Example: margin 10 of 40 leftover source units, with 200 leftover pixels, gives
            // 50px. A zero margin yields 0 directly.
            val tlMarginLeft: Float = template.isSinglePage.let { isSingPage ->
                if (isSingPage) {
                    template.marginLeft / cropSrcWidth * vph
                } else {
                    if (template.marginLeft == 0) 0f
                    else template.marginLeft / (cropSrcWidth - template.itemWidth * template.columns) *
                            (vph - cellWidth * template.columns)
                }
            }
            val tlMarginTop: Float = template.isSinglePage.let { isSingPage ->
                if (isSingPage) {
                    template.marginTop / cropSrcHeight * vpw
                } else {
                    if (template.marginTop == 0) 0f
                    else template.marginTop / (cropSrcHeight - template.itemHeight * template.rows) *
                            (vpw - cellHeight * template.rows)
                }
            }
            // Unlike the vertical spacing, horizontal spacing always uses the fixed divisor 336
            // against vph, whatever the template kind.
            val itemHorizontalSpacing: Float = template.horizontalSpacing / 336f * vph

            val itemVerticalSpacing: Float = template.isSinglePage.let { isSingPage ->
                if (isSingPage) {
                    template.verticalSpacing / cropSrcHeight * vpw
                } else {
                    if (template.verticalSpacing == 0) 0f
                    else template.verticalSpacing / (cropSrcHeight - template.itemHeight * template.rows) *
                            (vpw - cellHeight * template.rows)
                }
            }


            // index / slots picks the page, and each page adds spacing+vpw vertically. The slot
            // within the page splits into row = slot / columns and column = slot % columns.
            // Example: in a 2×2 template, index 5 lands on page 1, slot 1, so row 0 and column 1.
            imageList.forEachIndexed { index, source ->
                val startY = index / (template.rows * template.columns) * (spacing + vpw) +
                        (index % (template.rows * template.columns)) / template.columns *
                        (cellHeight + itemVerticalSpacing) +
                        tlMarginTop
                val startX = tlMarginLeft +
                        (index % (template.rows * template.columns) % template.columns) *
                        (cellWidth + itemHorizontalSpacing)

                // A bounds-only decode reads the image dimensions without loading any pixels.
                val originCalculateOptions = BitmapFactory.Options()
                originCalculateOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(source, originCalculateOptions)
                // decoded sides are swapped unless image and cell orientations differ
                val swapSides = !((originCalculateOptions.outHeight - originCalculateOptions.outWidth) *
                        (cellHeight - cellWidth) < 0.0f)
                var imgWidth = if (swapSides) {
                    originCalculateOptions.outHeight.toFloat()
                } else {
                    originCalculateOptions.outWidth.toFloat()
                }
                var imgHeight = if (swapSides) {
                    originCalculateOptions.outWidth.toFloat()
                } else {
                    originCalculateOptions.outHeight.toFloat()
                }

                // Dividing by the larger of the two ratios makes both sides fit their cell
                // dimension. Example: 4000×3000 against cellHeight 800 and cellWidth 600 gives
                // max(5, 5) = 5, so 800×600. The result is truncated to whole pixels next.
                val originDynamicBitmapScaleFactor = max(imgWidth * 1f / cellHeight, imgHeight * 1f / cellWidth)

                imgWidth = (imgWidth / originDynamicBitmapScaleFactor).toInt().toFloat()
                imgHeight = (imgHeight / originDynamicBitmapScaleFactor).toInt().toFloat()

                // imgHeight is passed as the horizontal extent and imgWidth as the vertical one,
                // matching the pairing in the scale factor. The offsets therefore centre the image
                // within its cell.
                stick.addSticker(source, imgHeight.toInt(), imgWidth.toInt(),
                    startX + (cellWidth - imgHeight) / 2f,
                    startY + (cellHeight - imgWidth) / 2f,
                    template.isSinglePage)

            }
            // One watermark per page, using the same ceiling page count as the adapter.
            stick.setWaterMarkNum(
                (imageList.size + template.columns * template.rows - 1) /
                        (template.columns * template.rows)
            )
            stick.setSelectIndex(0)
        }
        // Closes the dialog opened by loadImagesFromIntent; it runs after every layout, whoever
        // triggered it.
        dismissProgress()
    }

    private lateinit var mSticker: StickerViewWithWaterMark
    private lateinit var typeRecycler: RecyclerView
    private lateinit var typeAdapter: TemplateAdapter
    private lateinit var mPdfAdapter: PdfPageAdapter
    private lateinit var sizeTv: TextView
    private lateinit var moduleImg: ImageView
    private lateinit var moduleTv: TextView
    /**
     * Starts at sizeList()[1] so initViews can build its first adapter before any layout has run.
     */
    private var selectedSize: PageSize = PageSizeDialog.sizeList()[1]
    /**
     * Resolved once, on the first getVipService call.
     */
    private val vipServiceLazy: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl")
            .navigation() as IVipService
    }

    companion object {
        /**
         * An empty list only shows a toast. Starting from a non-Activity context needs
         * FLAG_ACTIVITY_NEW_TASK, and the paths travel under "arg_images", which
         * loadImagesFromIntent reads.
         */
        fun start(context: Context, images: ArrayList<String>) {


            if (images.size == 0) {
                ToastUtils.showToast(context, R.string.no_images)
            } else {
                val intent =
                    Intent(context, ImageJointActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                intent.putStringArrayListExtra("arg_images", images)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Renders every page into a bitmap sized like the on-screen page and draws each sticker with
     * its on-screen matrix moved into page-local coordinates. Pages are skipped if they remain
     * fully white. The rest get the watermark if shown, are scaled up, saved as JPEG, time-stamped
     * and recorded. It then returns to the main thread to close the dialog and finish.
     */
    private suspend fun createImages() {
        showProgress()

        val screenWidth = resources.displayMetrics.widthPixels / 2
        val screenHeight = resources.displayMetrics.heightPixels / 2
        val spacing = resources.getDimensionPixelOffset(R.dimen.page_margin)
        val exportDir = FileFactory.getExportDir(getString(R.string.joint_folder))
        val pages = ArrayList<JointPage>()
        val pageWidth: Int =
            DensityUtils.getScreenWidth(this) - resources.getDimensionPixelSize(R.dimen.page_margin) * 2
        // pageWidth and pageHeight match the page size layoutPages computes. pageBottom, page
        // height plus the gap between pages, is passed to JointPattern.
        val pageHeight: Int = (pageWidth * mPdfAdapter.heightRatio()).toInt()
        val pageBottom = pageHeight + spacing
        val record = JointRecord(
            "",
            mSticker.watermarkText, true, exportDir,
            ""
        )
        var pattern = JointPattern(
            record, pageWidth, pageHeight, pageWidth, pageHeight,
            pageBottom, pages
        )

        showProgress()

        val myScope = SupervisorJob()
        // Ratio of the selected width in millimetres, converted to pixels, over the on-screen page
        // width. Example: 2480 over 1000 gives 2.48, so a 1000×1500 page is saved at 2480×3720.
        val scaleFactor = DensityUtils.mmToPx(this, selectedSize.width.toFloat()) / pageWidth
        withContext(Dispatchers.Default + myScope) {
            for (i in 0 until mPdfAdapter.itemCount) {
                // Each page snapshot takes its adapter item together with the sticker view's
                // bankMap and offset as they are at this moment.
                pages.add(
                    JointPage(
                        mPdfAdapter.getItem(i), mSticker.bankMap,
                        mSticker.offset
                    )
                )
            }

            this@ImageJointActivity.applyExifInfo(pattern.record)
            val desMatrix = Matrix()
            val currentPattern = pattern

            val itemWidth = pageWidth
            val itemHeight = pageHeight
            // Starts (pages + 1) seconds before now, and each saved file advances it by 10
            // seconds, so file times follow page order. Example: 3 pages start at now−4000 ms.
            // Skipped pages do not advance it.
            var modifiedTime = System.currentTimeMillis() - (currentPattern.pages.size + 1) * 1000

            val devicePaint = Paint()
            devicePaint.isAntiAlias = true
            devicePaint.isDither = true
            devicePaint.color = resources.getColor(R.color.watermark_text)
            devicePaint.textSize =
                resources.getDimensionPixelSize(R.dimen.watermark_text_size).toFloat()
            // Alpha 67 out of 255 makes the watermark text translucent.
            devicePaint.alpha = 67
            for ((index, page) in currentPattern.pages.withIndex()) {
                val desBitmap = Bitmap.createBitmap(
                    itemWidth, itemHeight,
                    Bitmap.Config.ARGB_8888
                )
                desBitmap.eraseColor(resources.getColor(R.color.page_background))
                val desCanvas = Canvas(desBitmap)

                val stickers = page.stickers
                if (stickers != null) {
                    for ((_, value) in stickers) {
                        // Starts from the sticker's matrix in overlay coordinates, removes the
                        // view offset, and shifts up by index × pageStride to make it page-local.
                        // It then scales by targetHeight/itemHeight around the origin. Example:
                        // index 2 with a stride of 1540 shifts by −3080.
                        desMatrix.set(value.matrix)
                        val localOffset = page.offset
                        localOffset?.let {
                            desMatrix.postTranslate(-it.x, -it.y)
                        }
                        desMatrix.postTranslate(
                            0f, (-currentPattern.pageStride * index).toFloat()
                        )
                        val pageScale = currentPattern.targetHeight.toFloat() / itemHeight
                        desMatrix.postScale(
                            pageScale, pageScale,
                            0f, 0f
                        )
                        val bitmapLoadOptions = BitmapFactory.Options()
                        // Decodes at the sticker's own sampleSize. Stickers marked rotated are
                        // turned 90 degrees before drawing.
                        bitmapLoadOptions.inSampleSize = value.sampleSize
                        val itemBitmap =
                            BitmapFactory.decodeFile(
                                value.path,
                                bitmapLoadOptions
                            )
                        if (value.isRotated) {
                            desCanvas.drawBitmap(
                                BitmapUtils.rotate(
                                    itemBitmap, 90
                                ), desMatrix, value.paint
                            )
                        } else {
                            desCanvas.drawBitmap(
                                itemBitmap, desMatrix,
                                value.paint
                            )
                        }
                    }
                }
                // pages that stay fully white are not saved
                var allWhite = true
                var canBreak = false
                // Scans column by column and stops at the first pixel that is not exactly
                // Color.WHITE. This runs before the watermark is drawn, so the watermark alone
                // never keeps a page.
                for (i in 0 until desBitmap.width) {
                    for (j in 0 until desBitmap.height) {
                        if (desBitmap.getPixel(i, j) != Color.WHITE) {
                            allWhite = false
                            canBreak = true
                            break
                        }
                    }
                    if (canBreak) break
                }
                if (allWhite) continue
                if (mSticker.isWatermarkShown()) {
                    drawWatermark(desCanvas, itemWidth, itemHeight, devicePaint)
                }

                val matrix = Matrix()
                matrix.postScale(scaleFactor, scaleFactor)
                // Files are named by page index, so skipped pages leave gaps such as 0.jpg
                // followed by 2.jpg.
                var imageName = File.separator + index
                BitmapUtils.saveBitmap(
                    Bitmap.createBitmap(
                        desBitmap, 0, 0, itemWidth,
                        itemHeight, matrix, false
                    ),
                    pattern.record.dirPath + imageName + ".jpg", Bitmap.CompressFormat.JPEG
                )
                val path: String = pattern.record.dirPath
                val file = File(path)
                imageName = "" + index + ".jpg"
                // Targets the same dirPath/index.jpg file that was just written.
                File(file, imageName).setLastModified(modifiedTime)
                modifiedTime += 10000L
                // Called after every saved page with the same folder and name.
                FileFactory.saveScene(
                    pattern.record.dirPath,
                    this@ImageJointActivity.getString(R.string.joint_record_name)
                )
            }
            // Dialog, toast and finish must run on the main thread; the toast uses the application
            // context.
            withContext(Dispatchers.Main) {
                dismissProgress()
                ToastUtils.showToast(
                    AppContext.get(), R.string.save_success
                )
                finish()
            }
        }
    }

    /**
     * Tiles the watermark text diagonally across the page. The canvas is rotated −45 degrees about
     * (width, streamEndSquare), where streamEndSquare is twice the corner-to-diagonal distance,
     * 2·w·h/diagonal. Example: a 1000×1500 page has a diagonal of about 1802.8 and a
     * streamEndSquare of about 1664.1. save and restore confine the rotation to this call.
     */
    private fun drawWatermark(
        cvs: Canvas,
        width: Int, height: Int,
        devicePaint: Paint
    ) {
        cvs.save()
        val content = mSticker.watermarkText
        val diagonal =
            sqrt(height.toDouble().pow(2.0) + width.toDouble().pow(2.0))
        val streamEndSquare = height * width / diagonal * 2
        cvs.rotate(-45f, width.toFloat(), streamEndSquare.toFloat())
        val textWith =
            devicePaint.measureText(content)
        val marginHorizontal = DensityUtils.dp2px(15f)
        val marginVertical = DensityUtils.dp2px(30f).toFloat()
        val increaseHorizontal = textWith + marginHorizontal
        var posHorizontalAt = -increaseHorizontal
        var posVerticalAt = -marginVertical
        // Columns step by text width plus 15dp until they pass the diagonal; starting at −increase
        // puts the first column at 0. Within a column, rows step by 30dp plus the text size until
        // streamEndSquare, and the row start is reset once it has run past that limit.
        while (posHorizontalAt <= diagonal) {
            posHorizontalAt += increaseHorizontal
            if (posVerticalAt > streamEndSquare) {
                posVerticalAt = -marginVertical
            }
            while (posVerticalAt < streamEndSquare) {
                cvs.drawText(
                    content, posHorizontalAt,
                    posVerticalAt,
                    devicePaint
                )
                posVerticalAt += marginVertical +
                        resources.getDimensionPixelSize(R.dimen.watermark_text_size)
            }
        }
        cvs.restore()
    }

    /**
     * Flips the indicator between VISIBLE and GONE. Scrolling calls updatePageIndicator, which
     * makes it VISIBLE again whenever pages exist.
     */
    private fun toggleIndicator() {
        if (pageIndicator != null) {
            if (pageIndicator!!.visibility == View.VISIBLE) {
                pageIndicator!!.visibility = View.GONE
            } else {
                pageIndicator!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears the field so the next showProgress builds a new dialog.
     */
    fun dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog!!.dismiss()
            this.progressDialog = null
        }
    }


    /**
     * Sets the size label to the default text; layoutPages later replaces it with
     * selectedSize.name. The template tab starts out in its selected style.
     */
    fun bindViews(refresh: Boolean = true) {
        this.findViewById<RelativeLayout>(R.id.watermark_layout)
            .setOnClickListener(this)
        this.findViewById<RelativeLayout>(R.id.module_layout)
            .setOnClickListener(this)
        this.findViewById<RelativeLayout>(R.id.size_layout)
            .setOnClickListener(this)
        this.findViewById<View>(R.id.save_btn)
            .setOnClickListener(this)
        this.moduleImg =
            this.findViewById(R.id.module_img)
        this.moduleTv =
            this.findViewById(R.id.module_tv)
        this.sizeTv = this.findViewById(R.id.size_tv)
        this.sizeTv.setText(R.string.default_size)
        this.moduleTv.setTextColor(this.resources.getColor(R.color.tab_selected))
        this.moduleImg.setImageResource(R.drawable.ic_module_selected)
    }

    /**
     * Returns the lazily resolved service used by the save flow.
     */
    fun getVipService(): IVipService {
        return this.vipServiceLazy
    }
}
