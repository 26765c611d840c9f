/*
 * Shows a bottom sheet with SD, HD and cancel choices, and any tap closes it. SD or HD first tells
 * the callback which one was picked, then saves every path into the public Pictures folder under
 * the app's name. Copies or re-encodes run on the IO dispatcher inside a coroutine started on the
 * main thread. Afterwards the written files go to the media refresh. The callback hears of success
 * only when every page was written.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks for SD (reduced, longer side SD_SIDE px) or HD (the file as it is) and saves the pages into
 * the gallery folder Pictures/<app name>.
 */
class SaveImageDialog(
    private val activity: Activity,
    private val paths: List<String>,
    private val callback: Callback
) : Dialog(activity, R.style.bottom_sheet_dialog), View.OnClickListener {

    interface Callback {
        fun onSaveFailure()
        fun onSaveSuccess()
        fun onSdClick()
        fun onHdClick()
    }

    init {
        setContentView(R.layout.dialog_save_image)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            // Full width with wrapped height, pinned to the bottom edge so it sits as a sheet.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<View>(R.id.save_sd).setOnClickListener(this)
        findViewById<View>(R.id.save_hd).setOnClickListener(this)
        findViewById<View>(R.id.save_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Closes on every button, so cancel needs no branch of its own in the when below.
        dismiss()
        when (v.id) {
            R.id.save_sd -> { callback.onSdClick(); save(false) }
            R.id.save_hd -> { callback.onHdClick(); save(true) }
        }
    }

    private fun save(hd: Boolean) {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            activity.getString(R.string.app_name))
        MainScope().launch {
            val saved = withContext(Dispatchers.IO) {
                dir.mkdirs()
                paths.map { path ->
                    val name = if (hd) File(path).name else File(path).nameWithoutExtension + ".jpg"
                    // The millisecond prefix keeps repeated saves of one name apart. SD re-encodes
                    // to JPEG, so page.png is written as <millis>_page.jpg, while HD keeps
                    // page.png.
                    val dest = File(dir, "${System.currentTimeMillis()}_$name")
                    // A thrown error counts as a failed page, just like a false result, so one bad
                    // file does not stop the rest.
                    val ok = runCatching {
                        if (hd) FileUtils.copyFile(File(path), dest)
                        else BitmapUtils.saveBitmap(BitmapUtils.load(path, SD_SIDE), dest.path, Bitmap.CompressFormat.JPEG, 80)
                    }.getOrDefault(false)
                    if (ok) dest.path else null
                }
            }
            val files = saved.filterNotNull()
            FileUtils.refresh(activity, *files.toTypedArray())
            // Pages that were written stay in the gallery even when failure is reported; for
            // example, 3 of 4 written still gives onSaveFailure.
            if (files.size == paths.size) callback.onSaveSuccess() else callback.onSaveFailure()
        }
    }

    companion object {
        private const val SD_SIDE = 1280
    }
}
