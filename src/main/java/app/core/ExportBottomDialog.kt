/*
 * Shows a bottom sheet that turns a list of OCR results into one text and either hands it to share
 * targets, copies it to the clipboard, or exports it as a Word or plain-text file. The constructor
 * sets the layout, fills the five share rows with an icon and a label, and routes every clickable
 * view to onClick. Exporting goes through exportFormat, which runs exportDoc only from the VIP
 * service's callback. exportDoc runs the exporter on the IO dispatcher, copies per-item files into
 * the first result path, records the scene, and then shares the second result. buildText supplies
 * the text for sharing, copying and exporting.
 */
package app.core

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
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
 * preferOcrText chooses typesetText over text for every item, both in buildText and in the
 * per-item files.
 */
open class ExportBottomDialog(context: Activity, items: ArrayList<OcrResult>?, preferOcrText: Boolean, scene: String) :
    BottomSheetDialog(
        context, R.style.bottom_sheet_dialog), View.OnClickListener  {
    private var activity: Activity = context
    private var items: ArrayList<OcrResult>? = items
    private var listener: ResultListener? = null
    private var preferOcrText: Boolean = preferOcrText
    private var scene: String = scene
    /**
     * Set by setRootPath and read through getTitle as the exporter's exportPath, so it stays empty
     * unless setRootPath is called before an export.
     */
    private var title: String = ""

    interface ResultListener {
        fun onResult(path: String)
    }
    /**
     * Looks the VIP service up through the router path; the cast throws if navigation returns null
     * or another type.
     */
    object VipServiceLazy : Function0<IVipService> {
        override operator fun invoke() = ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }
    /**
     * Resolved lazily, so the router lookup runs only on first use. The JvmName stops the
     * generated getter from clashing with the explicit getVipService.
     */
    @get:JvmName("lazyVipService")
    private val vipService: IVipService by lazy(VipServiceLazy)

    /**
     * The layout must be set before initShareOptions, because that method force-unwraps its
     * findViewById results and would throw on a missing view.
     */
    init {
        this.setContentView(R.layout.dialog_export)
        initShareOptions()
        Analytics.reportOcrEvent("show", "export_pop")
    }

    fun setRootPath(title: String) {
        this.title = title
    }

    /**
     * Each share row must contain share_icon and share_label. The !! means a layout lacking any of
     * the five rows crashes here, unlike bindClickListeners, which skips missing views.
     */
    fun initShareOptions() {
        var  shareOption = findViewById<View>(R.id.share_to_wx)!!
        bindShareOption(shareOption, R.drawable.ic_share_wx, R.string.share_wx)
        shareOption = findViewById<View>(R.id.share_to_qq)!!
        bindShareOption(shareOption, R.drawable.ic_share_qq, R.string.share_qq)
        shareOption = findViewById<View>(R.id.share_to_computer)!!
        bindShareOption(shareOption, R.drawable.ic_share_computer, R.string.share_computer)
        shareOption = findViewById<View>(R.id.share_to_email)!!
        bindShareOption(shareOption, R.drawable.ic_share_email, R.string.share_email)
        shareOption = findViewById<View>(R.id.share_to_more)!!
        bindShareOption(shareOption, R.drawable.ic_share_more, R.string.share_more)
        bindClickListeners()
    }

    /**
     * Format 0 is checked as the TXT feature and any other value as the Word feature. Whether
     * exportDoc runs depends entirely on the VIP dialog invoking the callback.
     */
    fun exportFormat(format: Int) {
        var itemKeyText = VipFeature.EXPORT_TXT.value
        if (format != 0) itemKeyText = VipFeature.EXPORT_WORD.value

        getVipService().showFunctionVipDialog(getContext(), itemKeyText) {
            exportDoc(format)
        }
    }

    /**
     * Launches in a new MainScope that is not kept, so the work is not tied to the dialog's
     * lifetime; only the loading dialog's cancel button cancels it.
     */
    open fun exportDoc(format: Int) {
        MainScope().launch {
            val  progressDialog = LoadingDialog(activity, activity.getString(R.string.exporting))
            progressDialog.setOnCancelClickListener {
                // Cancelling makes the awaiting code throw CancellationException, which the catch
                // below swallows, so the dismiss and share steps after withContext are skipped.
                this.coroutineContext.cancel(CancellationException("Cancel by user."))
            }
            try {
                if (!(activity.isFinishing)) DialogUtils.show(progressDialog)
                val exportResult = withContext(Dispatchers.IO) {
                    // Only format 1 selects the Word exporter; any other value falls back to the
                    // text exporter.
                    val exporter = if (format == 1) WordExporter() else TxtExporter()
                    exporter.exportPath = getTitle()
                    // The result is a pair: first is the root folder for per-item files and is
                    // reported to the listener, second is the written file, which is refreshed and
                    // later shared.
                    exporter.export(
                        getContext(),
                        buildText()
                    ) { progress ->
                        MainScope().launch {
                            progressDialog.setProgress(progress)
                        }
                    }.also {
                        exportFiles(it.first)
                        FileUtils.refresh(getContext(), it.second)
                        // store the scene if none is recorded for this path yet
                        if (TextUtils.isEmpty(FileFactory.getScene(it.first))) {
                            FileFactory.saveScene(it.first, scene)
                        }
                        // Runs inside the IO block, so listeners are called off the main thread
                        // and must switch threads before touching views.
                        listener?.onResult(it.first)
                    }
                }

                // When the activity is finishing, both dialogs are left untouched, but the share
                // below still runs.
                if (!(activity.isFinishing)) {
                    progressDialog.setProgress(100.0)
                    progressDialog.dismiss()
                    dismiss()
                }

                val output = exportResult.second
                // Format 0 is shared with a text MIME type; every other format uses the .docx MIME
                // type.
                if (format == 0) {
                    ShareUtils.shareToMore(activity, arrayOf(output), "text/*")
                } else {
                    ShareUtils.shareToMore(activity, arrayOf(output), "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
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
     * Appends each item's chosen text plus a newline. For example, items "a" and "b" give
     * "a\nb\n", while null items give an empty string that is still shared or copied.
     */
    open fun buildText(): String {
        val builder = StringBuilder()
        items?.forEach {
            builder.append(if (preferOcrText) it.typesetText else it.text)
            builder.append("\n")
        }
        return builder.toString()
    }

    /**
     * Safe calls leave any view absent from the layout without a listener. All nine views route to
     * onClick.
     */
    fun bindClickListeners() {
        findViewById<View>(R.id.share_to_wx)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_qq)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_computer)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_email)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_more)?.setOnClickListener(this)

        findViewById<TextView>(R.id.export_word)?.setOnClickListener(this)
        findViewById<TextView>(R.id.export_txt)?.setOnClickListener(this)
        findViewById<TextView>(R.id.copy_all)?.setOnClickListener(this)

        findViewById<ImageView>(R.id.close)?.setOnClickListener(this)
    }

    /**
     * Assigning to non-null types throws if view lacks share_icon or share_label.
     */
    fun bindShareOption(view: View, iconResId: Int, textResId: Int) {
        val imageView: ImageView = view.findViewById<ImageView>(R.id.share_icon)
        val textView: TextView = view.findViewById<TextView>(R.id.share_label)
        imageView.setImageResource(iconResId)
        textView.setText(textResId)
    }

    /**
     * Builds the text once before branching. Every share branch except email dismisses the sheet;
     * the export branches leave dismissal to exportDoc.
     */
    override fun onClick(view: View?) {
        val itemName = buildText()
        when(view?.id) {
            R.id.share_to_wx -> {  // share to WeChat
                // The third argument numbers the channel: 1 here, then 2, 5, 4 and 3 in the
                // branches below.
                Analytics.reportOcrEvent("click", "export_copy", "1")
                ShareUtils.shareToWeChat(itemName, "text/plain")
                this.dismiss()
            }
            R.id.share_to_qq -> {  // share to QQ
                Analytics.reportOcrEvent("click", "export_copy", "2")
                ShareUtils.shareToQq(arrayOf(itemName), "text/plain", activity)
                this.dismiss()
            }
            R.id.share_to_more -> {  // share to other apps
                Analytics.reportOcrEvent("click", "export_copy", "5")
                ShareUtils.shareToMore(activity, arrayOf(itemName), "text/plain")
                this.dismiss()
            }
            R.id.share_to_computer -> {  // share to computer
                Analytics.reportOcrEvent("click", "export_copy", "4")
                ShareUtils.shareToComputer(arrayOf(itemName), "text/plain", activity)
                this.dismiss()
            }
            R.id.share_to_email -> {  // share to email
                Analytics.reportOcrEvent("click", "export_copy", "3")
                ShareUtils.shareToEmail(activity, itemName, "text/plain")
            }
            R.id.export_word -> { // export to word
                Analytics.reportOcrEvent("click", "export_word")
                exportFormat(1)
            }
            R.id.export_txt -> { // export to txt
                Analytics.reportOcrEvent("click", "export_txt")
                exportFormat(0)
            }
            R.id.copy_all -> { // Copy all
                Analytics.reportOcrEvent("click", "export_copy")
                ClipboardUtils.copy(buildText())
                ToastUtils.showToast(activity, R.string.copied, Toast.LENGTH_SHORT)
                this.dismiss()
            }
            R.id.close -> {
                Analytics.reportOcrEvent("click", "cancel")
                dismiss()
            }
            else -> {

            }
        }
    }

    // prepare output data before new file created.
    open fun exportFiles(rootPath: String) {
        // For each item, copies its image into rootPath, writes the chosen text as the image name
        // without its last extension plus .txt, and copies the originPath file into an origin
        // subfolder. For example, /x/p1.jpg with rootPath /r gives /r/p1.txt, and a name with no
        // dot is used whole.
        items?.forEach {
            val oldExcelFile = File(it.imagePath)
            val newExcelPath = rootPath + File.separator +
                    oldExcelFile.name.substringBeforeLast(".") + ".txt"
            FileFactory.copyTo(oldExcelFile, File(rootPath))
            FileUtils.writeText(
                File(newExcelPath),
                if (preferOcrText) it.typesetText else it.text
            )
            FileUtils.copyFile(
                File(FileFactory.originPath(it.imagePath)), rootPath +
                    File.separator + "origin"
            )
        }
    }

    /**
     * Reports a tracking event on every show, in addition to the one sent once from init.
     */
    override fun show() {
        super.show()
        Analytics.trackEvent(
            EventName.OCR_EXPORT_EVENT.value, PageName.OCR.value,
            "show", null
        )
    }


    public fun getTitle(): String {
        return title
    }

    public fun getVipService(): IVipService {
        return vipService
    }
}
