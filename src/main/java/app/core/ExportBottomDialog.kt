package app.core

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ixvafen.scanner.router.interfaces.IVipService
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bottom sheet for exporting the OCR items: plain-text sharing, copying, or TXT/Word export behind
 * a VIP check.
 */
open class ExportBottomDialog(context: Activity, items: ArrayList<OcrItem>?, preferOcrText: Boolean, scene: String) :
    BottomSheetDialog(
        context, ExportStyles.bottom_sheet_dialog), View.OnClickListener  {
    private var activity: Activity = context
    private var items: ArrayList<OcrItem>? = items
    private var listener: ResultListener? = null
    private var preferOcrText: Boolean = preferOcrText
    private var scene: String = scene
    private var title: String = ""

    interface ResultListener {
        fun onResult(path: String)
    }
    object VipServiceLazy : Function0<IVipService> {
        override operator fun invoke() = Router.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }
    /**
     * The service is looked up through Router on the first getVipService call, not at
     * construction.
     */
    private val vipService: IVipService by lazy(VipServiceLazy)

    init {
        this.setContentView(ExportLayouts.dialog_export)
        initShareOptions()
        OcrReporter.report("show", "export_pop")
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun initShareOptions() {
        var  shareOption = findViewById<View>(ExportIds.share_to_wx)
        bindShareOption(shareOption, ExportDrawables.ic_share_wx, ExportStrings.share_wx)
        shareOption = findViewById<View>(ExportIds.share_to_qq)
        bindShareOption(shareOption, ExportDrawables.ic_share_qq, ExportStrings.share_qq)
        shareOption = findViewById<View>(ExportIds.share_to_computer)
        bindShareOption(shareOption, ExportDrawables.ic_share_computer, ExportStrings.share_computer)
        shareOption = findViewById<View>(ExportIds.share_to_email)
        bindShareOption(shareOption, ExportDrawables.ic_share_email, ExportStrings.share_email)
        shareOption = findViewById<View>(ExportIds.share_to_more)
        bindShareOption(shareOption, ExportDrawables.ic_share_more, ExportStrings.share_more)
        bindClickListeners()
    }

    /**
     * 0 means TXT and any other value uses the Word key. exportDoc runs only from the checkVip
     * callback.
     */
    fun exportFormat(format: Int) {
        var itemKeyText = VipFeature.EXPORT_TXT.value
        if (format != 0) itemKeyText = VipFeature.EXPORT_WORD.value

        getVipService().checkVip(getContext(), itemKeyText) {
            exportDoc(format)
        }
    }

    open fun exportDoc(format: Int) {
        // The progress dialog's cancel cancels this coroutine. The resulting CancellationException
        // is swallowed by the catch below, and no share is started.
        MainScope().launch {
            val  progressDialog = ExportProgressDialog(activity, activity.getString(ExportStrings.exporting))
            progressDialog.setOnCancelClickListener {
                this.coroutineContext.cancel(CancellationException("Cancel by user."))
            }
            try {
                if (!(activity.isFinishing)) DialogUtils.show(progressDialog)
                val exportResult = withContext(Dispatchers.IO) {
                    val exporter = if (format == 1) WordExporter() else TxtExporter()
                    exporter.setExportPath(getTitle())
                    exporter.export(
                        getContext(),
                        buildText()
                    ) { progress ->
                        MainScope().launch {
                            progressDialog.setProgress(progress)
                        }
                    }.also {
                        // Runs on the IO thread in this order: copy item files, refresh, record
                        // the scene, then notify. onResult is therefore called off the main
                        // thread.
                        exportFiles(it.first)
                        FileUtils.refresh(getContext())
                        // store the scene if none is recorded for this path yet
                        if (TextUtils.isEmpty(FileUtils.getScene(it.first))) {
                            FileUtils.saveScene(it.first, scene)
                        }
                        listener?.onResult(it.first)
                    }
                }

                // The dialogs are touched only while the activity is not finishing.
                if (!(activity.isFinishing)) {
                    progressDialog.setProgress(100.0)
                    progressDialog.dismiss()
                    dismiss()
                }

                val output = exportResult.second
                if (format == 0) {
                    ShareUtils.share(activity, arrayOf(output), "text/*")
                } else {
                    ShareUtils.share(activity, arrayOf(output), "application/msword")
                }

            } catch (ce: CancellationException) {
                // Silence.
            }
        }
    }

    public fun setListener(listener: ResultListener) {
        this.listener = listener
    }

    /**
     * One line per item, each ending with "\n". Null items give an empty string.
     */
    open fun buildText(): String {
        val builder = StringBuilder()
        items?.forEach {
            builder.append(if (preferOcrText) it.ocrText else it.text)
            builder.append("\n")
        }
        return builder.toString()
    }

    fun bindClickListeners() {
        findViewById<View>(ExportIds.share_to_wx).setOnClickListener(this)
        findViewById<View>(ExportIds.share_to_qq).setOnClickListener(this)
        findViewById<View>(ExportIds.share_to_computer).setOnClickListener(this)
        findViewById<View>(ExportIds.share_to_email).setOnClickListener(this)
        findViewById<View>(ExportIds.share_to_more).setOnClickListener(this)

        findViewById<TextView>(ExportIds.export_word).setOnClickListener(this)
        findViewById<TextView>(ExportIds.export_txt).setOnClickListener(this)
        findViewById<TextView>(ExportIds.copy_all).setOnClickListener(this)

        findViewById<ImageView>(ExportIds.close).setOnClickListener(this)
    }

    fun bindShareOption(view: View, stringResId: Int, textResId: Int) {
        val imageView: ImageView = view.findViewById<ImageView>(ExportIds.share_icon)
        val textView: TextView = view.findViewById<TextView>(ExportIds.share_label)
        imageView.setImageResource(stringResId)
        textView.setText(textResId)
    }

    /**
     * The text is rebuilt on every click, close included. Email is the only share target that
     * leaves the sheet open. The report codes 1 to 5 identify the target.
     */
    override fun onClick(view: View?) {
        val itemName = buildText()
        when(view?.id) {
            ExportIds.share_to_wx -> {  // share to WeChat
                OcrReporter.report("click", "export_copy", "1")
                ShareUtils.shareToWechat(itemName, "text/plain")
                this.dismiss()
            }
            ExportIds.share_to_qq -> {  // share to QQ
                OcrReporter.report("click", "export_copy", "2")
                ShareUtils.shareToQQ(arrayOf(itemName), "text/plain", activity)
                this.dismiss()
            }
            ExportIds.share_to_more -> {  // share to other apps
                OcrReporter.report("click", "export_copy", "5")
                ShareUtils.share(activity, arrayOf(itemName), "text/plain")
                this.dismiss()
            }
            ExportIds.share_to_computer -> {  // share to computer
                OcrReporter.report("click", "export_copy", "4")
                ShareUtils.shareToComputer(arrayOf(itemName), "text/plain", activity)
                this.dismiss()
            }
            ExportIds.share_to_email -> {  // share to email
                OcrReporter.report("click", "export_copy", "3")
                ShareUtils.shareToEmail(activity, itemName, "text/plain")
            }
            ExportIds.export_word -> { // export to word
                OcrReporter.report("click", "export_word")
                exportFormat(1)
            }
            ExportIds.export_txt -> { // export to txt
                OcrReporter.report("click", "export_txt")
                exportFormat(0)
            }
            ExportIds.copy_all -> { // Copy all
                OcrReporter.report("click", "export_copy")
                ClipboardUtils.copy(buildText())
                ToastUtils.show(activity, ExportStrings.copied, Toast.LENGTH_SHORT)
                this.dismiss()
            }
            ExportIds.close -> {
                OcrReporter.report("click", "cancel")
                dismiss()
            }
            else -> {

            }
        }
    }

    // prepare output data before new file created.
    open fun exportFiles(rootPath: String) {
        items?.forEach {
            val oldExcelFile = File(it.imagePath)
            val newExcelPath = rootPath + File.separator +
                    oldExcelFile.name.substringBeforeLast(".") + ".txt"
            ImageFiles.copyTo(oldExcelFile, File(rootPath))
            FileUtils.writeText(
                File(newExcelPath),
                if (preferOcrText) it.ocrText else it.text
            )
            FileUtils.copyFile(
                File(ImageFiles.getOriginalPath(it.imagePath)), rootPath +
                    File.separator + "origin"
            )
        }
    }

    /**
     * This tracks an event on every show. The report in init fires only once, at construction.
     */
    override fun show() {
        super.show()
        EventTracker.track(
            EventId.OCR_EXPORT_EVENT.value, EventCategory.OCR.value,
            "show"
        )
    }


    public fun getTitle(): String {
        return title
    }

    public fun getVipService(): IVipService {
        return vipService
    }
}
