/*
 * Shows a document-conversion menu as two three-column card grids, one for PDF-to-other and one
 * for other-to-PDF conversions. Tapping a card passes its display title to handleItemClick, which
 * reports an analytics event and then goes through checkVipAndRun, where the VIP service's dialog
 * gates the file picker. The picker's result returns through onActivityResult, which wraps the
 * chosen files and passes them to DocConvertCloudProcessingActivity. The request codes 1000–1003
 * tie these steps together: they choose the event code, the size limit and the output type.
 */
package com.ixvafen.scanner.docconvert

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.card.CardListAdapter
import com.ixvafen.scanner.model.FileBean
import com.ixvafen.scanner.router.interfaces.IPopupService
import com.ixvafen.scanner.router.interfaces.IVipService
import app.core.Analytics
import com.alibaba.android.arouter.launcher.ARouter
import app.core.BaseActivity
import app.core.ConversionType
import app.core.ConvertItem
import app.core.EventName
import app.core.PageName
import app.core.FunctionCodes
import app.core.PreviewConfig
import app.core.PreviewRouter
import app.core.R
import app.core.FileFactory
import java.io.File
import kotlin.math.pow

@Route(path = "/doc_convert/DocConvertMainActivity")
class DocConvertMainActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Maps a source type and request code to a ConversionType value for the VIP dialog; for
         * example ("pdf", 1002) gives PDF2PPT, while an unknown pair such as ("image", 1001) falls
         * through to an empty string.
         */
        fun getEventCode(selectedType: String, fileType: Int) =
            when (selectedType) {
                "pdf" -> when (fileType) {
                    1001 -> ConversionType.PDF2WORD.value
                    1002 -> ConversionType.PDF2PPT.value
                    1003 -> ConversionType.PDF2JPG.value
                    else -> ""
                }

                "image" -> when (fileType) {
                    1000 -> ConversionType.JPG2PDF.value
                    else -> ""
                }

                "word" -> when (fileType) {
                    1000 -> ConversionType.WORD2PDF.value
                    else -> ""
                }

                "ppt" -> when (fileType) {
                    1000 -> ConversionType.PPT2PDF.value
                    else -> ""
                }

                else -> ""
            }

        /**
         * Codes 1000, 1001 and 1002 get 10 * 2^20 = 10,485,760 bytes; every other code, including
         * 1003 used for PDF2JPG, gets 0.
         */
        fun getMaxFileSize(requestCode: Int): Long = when (requestCode) {
            1000,
            1001,
            1002 -> 10 * 2.0.pow(20).toLong() // 10M限制
            else -> 0L
        }
    }

    /**
     * Every event goes under the conversion event name and this page's name, and action defaults
     * to "click".
     */
    fun trackEvent(name: String, action: String = "click") {
        Analytics.report(EventName.CONVERSION_EVENT.value, pageName, action, name)
    }

    lateinit var pdf2otherRecyclerView: RecyclerView
    lateinit var other2pdfRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_convert_main)
        (ARouter.getInstance().build("/pop_up/PopupService").navigation() as IPopupService).saveLastUseFunction(FunctionCodes.Code.CONVERSION.value)

        val title: TextView = findViewById(R.id.title)
        val back: ImageView = findViewById(R.id.back)
        val record: TextView = findViewById(R.id.record)

        pdf2otherRecyclerView = findViewById(R.id.pdf2other_recyclerView)
        other2pdfRecyclerView = findViewById(R.id.other2pdf_recyclerView)
        setupRecycler(pdf2otherRecyclerView, buildPdf2OtherItems())
        setupRecycler(other2pdfRecyclerView, buildOther2PdfItems())

        title.setText(R.string.title)
        record.visibility = View.VISIBLE
        record.setText(R.string.record)

        back.setOnClickListener(this)
        record.setOnClickListener(this)
    }

    fun buildPdf2OtherItems() = listOf(
        ConvertItem(title = getString(R.string.pdf2word), iconRes = R.drawable.ic_pdf2word),
        ConvertItem(title = getString(R.string.pdf2ppt), iconRes = R.drawable.ic_pdf2ppt),
        ConvertItem(title = getString(R.string.pdf2jpg), iconRes = R.drawable.ic_pdf2jpg)

    )

    fun buildOther2PdfItems() = listOf(
        ConvertItem(title = getString(R.string.word2pdf), iconRes = R.drawable.ic_word2pdf),
        ConvertItem(title = getString(R.string.ppt2pdf), iconRes = R.drawable.ic_ppt2pdf),
        ConvertItem(title = getString(R.string.jpg2pdf), iconRes = R.drawable.ic_jpg2pdf)

    )

    fun createDiffCallback(): DiffUtil.ItemCallback<ConvertItem> = DiffItemCallback()

    fun setupRecycler(view: RecyclerView, list: List<ConvertItem>) {
        view.layoutManager = GridLayoutManager(
            this,
            3
        ).apply { spanSizeLookup = SpanSizeLookup(view) }
        view.itemAnimator = DefaultItemAnimator()
        CardListAdapter(createDiffCallback()).apply {
            submitList(list)
            view.adapter = this
        }
        (view.adapter as CardListAdapter).setOnItemClickListener { _, name ->
            handleItemClick(name)
        }

    }

    /**
     * Matches on the localized card titles, which are the same getString values used to build the
     * items, so renamed strings still line up. Passing needClickEvent = false runs the action
     * without reporting a click.
     */
    fun handleItemClick(name: String, needClickEvent: Boolean = true) {
        when (name) {
            getString(R.string.pdf2word) -> {
                if (needClickEvent) {
                    trackEvent("PDF2Word")
                }
                checkVipAndRun("pdf", 1001, "PDF2Word")
            }

            getString(R.string.pdf2ppt) -> {
                if (needClickEvent) {
                    trackEvent("PDF2PPT")
                }
                checkVipAndRun("pdf", 1002, "PDF2PPT")
            }

            getString(R.string.pdf2jpg) -> {
                if (needClickEvent) {
                    trackEvent("PDF2JPG")
                }
                checkVipAndRun("pdf", 1003, "PDF2JPG")
            }

            getString(R.string.word2pdf) -> {
                if (needClickEvent) {
                    trackEvent("Word2PDF")
                }
                checkVipAndRun(
                    "word",
                    1000,
                    "Word2PDF"
                )
            }

            getString(R.string.ppt2pdf) -> {
                if (needClickEvent) {
                    trackEvent("PPT2PDF")
                }
                checkVipAndRun("ppt", 1000, "PPT2PDF")
            }

            getString(R.string.jpg2pdf) -> {
                if (needClickEvent) {
                    trackEvent("JPG2PDF")
                }
                // JPG2PDF replaces the default file picker with the preview picker, allowing up to
                // 10 selections and using request code 1003.
                checkVipAndRun(
                    "image",
                    1000,
                    "JPG2PDF"
                ) {
                    val config = PreviewConfig.Builder()
                        .setShowTitle(true)
                        .setShowBottomBar(false)
                        .setTextColor(Color.GRAY)
                        .setHighlightColor(Color.BLUE)
                        .setIconColor(Color.WHITE)
                        .setShowToolbar(false)
                        .setMaxSelect(10)
                        .build()
                    PreviewRouter.instance().open(this, config, 1003, PageName.FILE_PREVIEW.value)
                }
            }
        }
    }

    /**
     * The default onVip opens SelectFileActivity from the sdcard root with at most 10 files and
     * the size limit for requestCode. onVip runs only from the callback handed to the VIP
     * service's dialog, never directly here.
     */
    fun checkVipAndRun(
        fileTypeStr: String,
        requestCode: Int,
        title: String,
        onVip: () -> Unit = {
            val rootPath = FileFactory.sdcardPath()
            SelectFileActivity.start(
                this, rootPath,
                fileTypeStr, requestCode,
                maxSelectedNum = 10,
                limitSize = getMaxFileSize(requestCode), convertType = title
            )
        }
    ) {
        val eventCode = getEventCode(fileTypeStr, requestCode)
        (ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService).showFunctionVipDialog(
            this,
            eventCode
        ) {
            onVip()
        }
    }

    //统计页面名称
    override fun getEventName() = EventName.CONVERSION_EVENT.value
    override fun getPageName() = PageName.CONVERSION.value

    /**
     * Results from both pickers arrive here, and a cancelled result or missing data is ignored.
     */
    override fun onActivityResult(requestCode: Int, result: Int, data: Intent?) {
        super.onActivityResult(requestCode, result, data)
        if (result != RESULT_OK || null == data) return

        val files: ArrayList<FileBean>? = data.getParcelableArrayListExtra("select_file_list")
        // A "select_file_list" extra marks a SelectFileActivity result, and the request code picks
        // the target format. For example, 1001 gives "docx", 1003 gives "image", and 1000, used by
        // Word2PDF and PPT2PDF, falls to "pdf".
        if (files != null) {
            val type = when (requestCode) {
                1001 -> "docx"
                1002 -> "pptx"
                1003 -> "image"
                else -> "pdf"

            }
            DocConvertCloudProcessingActivity.start(this, files, type)
        } else {
            // With no file list, the paths come from the "result" extra or else from the preview
            // router. Each path becomes a FileBean carrying its file name without extension and
            // its current length, and the batch is sent as "image2pdf".
            val paths = data.getStringArrayListExtra("result") ?: ArrayList(PreviewRouter.instance().obtainResult(data))
            if (paths != null) {
                val fileBeans = arrayListOf<FileBean>()
                paths.forEach {
                    val fileBean = FileBean(false, it, File(it).nameWithoutExtension, File(it).length(), 0L, "jpg")
                    fileBeans.add(fileBean)
                }
                DocConvertCloudProcessingActivity.start(this, fileBeans, "image2pdf")
            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.back -> {
                trackEvent("back")
                finish()
            }

            R.id.record -> {
                trackEvent("record")
                DocConvertActivity.launch(this, PageName.CONVERSION.value)
            }
        }
    }

    /**
     * Span sizes come from the adapter, so the view's adapter must be a CardListAdapter whenever
     * layout asks, or the cast fails.
     */
    private class SpanSizeLookup(private val view: RecyclerView) :
        GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val adapter = view.adapter as CardListAdapter
            return adapter.getSpanSize(position)
        }
    }

    /**
     * Both checks compare with equals, so an item whose contents change counts as a different item
     * and is removed and reinserted rather than updated in place.
     */
    private class DiffItemCallback : DiffUtil.ItemCallback<ConvertItem>() {
        override fun areItemsTheSame(oldItem: ConvertItem, newItem: ConvertItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: ConvertItem, newItem: ConvertItem): Boolean {
            return oldItem == newItem
        }

    }

}
