/*
 * Shows progress while a conversion runs, then hands off to the result screen. onCreate takes one
 * of two inputs from the intent: a FileBean plus a target type, which goes to
 * ConvertPresenter.convertFile, or a list of image paths plus a directory, which goes to
 * convertImages. The presenter reports back through the ConvertView methods: updateProgress for
 * each step and onConvertFinished at the end. onConvertFinished clears the shared ProcessingState,
 * removes a failed output, opens ConvertResultActivity and closes this screen. Every back path
 * goes through a confirmation dialog instead of closing directly.
 */
package com.ixvafen.scanner.docconvert

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.Analytics
import app.core.BaseActivity
import app.core.ConvertPresenter
import app.core.ConvertView
import app.core.DialogUtils
import app.core.EventName
import app.core.FileUtils
import app.core.PageName
import app.core.ProcessingState
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FileBean
import com.online.widget.CircleProgressBar
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DocConvertProcessingActivity : BaseActivity(), ConvertView, View.OnClickListener {

    lateinit var mBackIv: ImageView
    lateinit var mProgressBar: CircleProgressBar
    lateinit var mProgressText: TextView
    private lateinit var mPresenter: ConvertPresenter
    /**
     * Set only from the "file_data" extra; when it is null, or convertType is empty, onCreate
     * takes the image branch.
     */
    var fileData: FileBean? = null
    var convertType: String? = null
    lateinit var mFileName: TextView
    lateinit var mTargetFileName: TextView
    /**
     * Both of these are set only in the image branch and stay null when a FileBean was passed.
     */
    private var imagePaths: ArrayList<String>? = null
    private var dirPath: String? = null

    override fun isSwipeBackEnabled() = false

    override fun getEventName(): String {
        return EventName.CONVERTING_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.CONVERTING.value
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_convert_processing)

        mBackIv = findViewById(R.id.back)
        mProgressBar = findViewById(R.id.progress_bar)
        mProgressText = findViewById(R.id.tv_progress)
        mFileName = findViewById(R.id.file_name)
        mTargetFileName = findViewById(R.id.target_file_name)

        mBackIv.setOnClickListener(this)

        fileData = intent.getParcelableExtra<FileBean>("file_data")
        convertType = intent.getStringExtra("convert_type")
        mPresenter = ConvertPresenter(this)

        // The single-file route needs both a FileBean and a non-empty type. Anything else falls to
        // the image branch, including a start through Launcher.start, which never adds
        // "file_data".
        if (fileData != null && !TextUtils.isEmpty(convertType)) {
            mFileName.text = "${fileData!!.fileName}.${fileData!!.suffix}"
            // The target name keeps the source base name and swaps the suffix, e.g. report.docx
            // with type pdf is shown as report.pdf.
            mTargetFileName.text = "${fileData!!.fileName}.${convertType}"
            mPresenter.convertFile(fileData!!, convertType!!)
        } else {
            val fileSuffix = intent.getStringExtra("file_suffix")
            imagePaths = intent.getStringArrayListExtra("KEY_IMAGE_PATHS")
            dirPath = intent.getStringExtra("KEY_DIR_PATH")
            val file = File(dirPath)
            mFileName.text = "${FileUtils.getFileName(file)}.$fileSuffix"
            mTargetFileName.text = "${FileUtils.getFileName(file)}.${convertType}"
            val imgPaths = imagePaths
            val dir = dirPath
            // Conversion starts only when both the path list and the directory are non-empty;
            // otherwise the names are shown but the presenter is never asked to convert.
            if (!imgPaths.isNullOrEmpty() && !dir.isNullOrEmpty()) {
                mPresenter.convertImages(imgPaths, dir, convertType!!)
            }
        }

        // Only "pdf" and "docx" are reported, labelled by the source-to-target pair; any other
        // type sends no show event.
        if (convertType == "pdf") {
            Analytics.instance.trackCustom(
                event = getEventName(),
                page = getPageName(),
                scene = Analytics.instance.sceneName(),
                action = "show",
                key = "convert_type",
                value = "Word2PDF"
            )
        } else if (convertType == "docx") {
            Analytics.instance.trackCustom(
                event = getEventName(),
                page = getPageName(),
                scene = Analytics.instance.sceneName(),
                action = "show",
                key = "convert_type",
                value = "PDF2Word"
            )
        }
    }

    override fun onDestroy() {
        // The presenter is released on every destroy, including after finish() from a completed
        // conversion or a confirmed exit.
        mPresenter.release()
        super.onDestroy()
    }

    /**
     * There is no super call, so system back never closes the screen directly; only the dialog's
     * positive button does.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun updateProgress(progress: Double) {
        mProgressBar.setProgress(progress, false)
        // Progress is truncated, not rounded: 42.7 is shown as "42%".
        mProgressText.text = String.format("%1\$s%2\$s", progress.toInt().toString(), "%")
    }

    override fun onConvertFinished(saveFilePath: String, isSuccess: Boolean) {
        deleteInvalidFile(isSuccess, saveFilePath)
        ConvertResultActivity.start(this, saveFilePath, isSuccess)
         finish()
    }

    override fun onClick(view: View?) {
        if (view == mBackIv) {
            showExitDialog()
            Analytics.instance.trackPageEvent(getEventName(), getPageName(), Analytics.instance.sceneName(), "click", "back")
        }
    }

    private fun showExitDialog() {
        DialogUtils.showTwoButtonDialog(
            activity = this,
            title = getString(R.string.exit_convert_title),
            message = getString(R.string.exit_convert_message),
            onPositive = { dialog, which -> onExitConfirmed(dialog, which) },
            negative = getString(R.string.cancel),
            onNegative = { dialog, which -> onExitCancelled(dialog, which) }
        )
        // The show event is logged each time the dialog opens, whether from the back arrow or from
        // system back.
        Analytics.instance.trackEvent(EventName.POPWINDOW_EVENT.value, getPageName(), "show", "cancel_pop", "pop", "")
    }

    private fun onExitCancelled(dialog: DialogInterface, which: Int) {
        Analytics.instance.trackEvent(
            event = EventName.POPWINDOW_EVENT.value,
            page = getPageName(),
            action = "click",
            eventName = "cancel_pop",
            result = "cancel",
            position = "success"
        )
        dialog.dismiss()
    }

    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        Analytics.instance.trackEvent(
            event = EventName.POPWINDOW_EVENT.value,
            page = getPageName(),
            action = "click",
            eventName = "cancel_pop",
            result = "ok",
            position = "success"
        )
        // Closes the screen without waiting for the conversion to end; the presenter is released
        // afterwards in onDestroy.
        finish()
        dialog.dismiss()
    }

    /**
     * Runs on every finish. A failed output file is deleted in a new IO scope that is not tied to
     * this activity, so the delete continues after finish() and may still be running when the
     * result screen starts.
     */
    private fun deleteInvalidFile(isSuccess: Boolean, filePath: String) {
        ProcessingState.instance.release()
        if (!isSuccess) {
            CoroutineScope(Dispatchers.IO).launch {
                FileUtils.deleteFile(filePath)
            }
        }
    }
    companion object Launcher {
        fun start(
            context: Context,
            imgPaths: ArrayList<String>,
            dirPath: String,
            suffix: String,
            convertType: String
        ) {
            // Only image-mode extras are set, so the started activity takes the image branch of
            // onCreate.
            val intent= Intent(context, DocConvertProcessingActivity::class.java)
                .putStringArrayListExtra("KEY_IMAGE_PATHS",imgPaths)
                .putExtra("convert_type",convertType)
                .putExtra("KEY_DIR_PATH",dirPath)
                .putExtra("file_suffix",suffix)
             context.startActivity(intent)
        }
    }
}
