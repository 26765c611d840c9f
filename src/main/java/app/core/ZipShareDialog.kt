/*
 * Shows a full-width bottom dialog with a horizontal list of share images and a set of share
 * targets, and keeps the paths of checked items in selectedPaths. The adapter's callback rebuilds
 * that list from the items' checked flags, refreshes the count title and toggles a mask; while the
 * mask is visible, onClick ignores every click. The zip targets compress the selection into one
 * archive on the IO dispatcher behind a loading dialog and then hand it to ShareUtils, while PDF
 * passes the selection to the listener and JPG shares the image files directly. Each click is
 * reported through trackShare and then dismisses the dialog.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ZipShareDialog(
    val rootPath: String,
    shareImages: List<ShareImageItem>,
    val activity: Activity,
    private val fShareSource: String
) : Dialog(activity, R.style.ZipShareDialog), View.OnClickListener {

    /**
     * Paths of checked items in list order; cleared and refilled on each adapter callback, and
     * handed by reference to the PDF listener.
     */
    private val selectedPaths = ArrayList<String>()
    private var onSelectListener: ((Int, ArrayList<String>) -> Unit)? = null
    /**
     * Created on the first zip share only.
     */
    private val progressDialog: Dialog by lazy { LoadingDialog(activity) }

    init { 
        configureWindow()
        setContentView(R.layout.zip_share_dialog)
        collectSelected(shareImages)
        updateTitle()
        // The adapter gets the initial selection count; its callback shows the mask for index 0
        // and hides it for any other index.
        val adapter = ShareAdapter(activity, selectedPaths.size) { index ->
            selectedPaths.clear()
            collectSelected(shareImages)
            updateTitle()
            setMaskVisible(index == 0)
        }
        adapter.setItems(shareImages)
        findViewById<RecyclerView>(R.id.recycler).let {
            it.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }
        bindShareOption(findViewById(R.id.share_to_wx), R.drawable.share_wx, R.string.share_wx)
        bindShareOption(findViewById(R.id.share_to_qq), R.drawable.share_qq, R.string.share_qq)
        bindShareOption(
            findViewById(R.id.share_to_computer),
            R.drawable.share_computer,
            R.string.share_computer
        )
        bindShareOption(
            findViewById(R.id.share_to_email),
            R.drawable.share_email,
            R.string.share_email
        )
        bindShareOption(findViewById(R.id.share_to_more), R.drawable.share_more, R.string.share_more)
        findViewById<View>(R.id.share_to_wx).setOnClickListener(this)
        findViewById<View>(R.id.share_to_qq).setOnClickListener(this)
        findViewById<View>(R.id.share_to_computer).setOnClickListener(this)
        findViewById<View>(R.id.share_to_email).setOnClickListener(this)
        findViewById<View>(R.id.share_to_more).setOnClickListener(this)
        findViewById<TextView>(R.id.pdf).setOnClickListener(this)
        findViewById<TextView>(R.id.jpg).setOnClickListener(this)
    }

    private fun configureWindow() {
        window?.let { dialogWindow ->
            dialogWindow.setGravity(Gravity.BOTTOM)
            val decorView = dialogWindow.decorView
            // A transparent, unpadded decor together with MATCH_PARENT width lets the layout span
            // the full width at the bottom.
            decorView.setBackgroundColor(0)
            decorView.setPadding(0, 0, 0, 0)
            val attributes = dialogWindow.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            dialogWindow.attributes = attributes
        }
    }

    fun trackShare(type: String, attr: Int, source: String) {
        // Reports a click with the previous page from Analytics; attr is sent as its decimal
        // string.
        Analytics.track("_ksm_fshare_page", hashMapOf(
            "curpage" to "fshare_page", "prepage" to Analytics.prePage(),
            "type" to type, "attr" to attr.toString(),
            "fshare_source" to source, "action" to "click"
        ))
    }

    private fun bindShareOption(view: View, iconRes: Int, labelRes: Int) {
        view.findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
        view.findViewById<TextView>(R.id.label).setText(labelRes)
    }

    fun setOnSelectListener(listener: (Int, ArrayList<String>) -> Unit) {
        onSelectListener = listener
    }

    override fun dismiss() {
        // Every click path calls this, so a finishing activity leaves the dialog in place.
        if (!activity.isFinishing) super.dismiss()
    }

    private fun setMaskVisible(visible: Boolean) {
        val mask = findViewById<View>(R.id.view_mask)
        mask.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateTitle() {
        findViewById<TextView>(R.id.title).text =
            activity.getString(R.string.share_selected_count, selectedPaths.size)
    }

    override fun onClick(v: View) {
        // A visible mask blocks all actions, including PDF and JPG.
        if (findViewById<View>(R.id.view_mask).visibility == View.VISIBLE) return
        // The archive sits inside rootPath and is named after its last segment, e.g. /data/scans
        // gives /data/scans/scans.zip.
        val zipFile = rootPath + File.separator + File(rootPath).name + ".zip"
        when (v.id) {
            R.id.share_to_qq -> {
                prepareZip(zipFile) { ShareUtils.shareToQq(arrayOf(zipFile), "application/zip", activity) }
                // prepareZip only launches a coroutine, so dismiss runs before zipping finishes
                // and the share call comes afterwards; the attr codes are 1 WeChat, 2 QQ, 3 email,
                // 4 computer, and 5 for more, PDF and JPG.
                trackShare("zip", 2, fShareSource); dismiss()
            }
            R.id.share_to_wx -> {
                prepareZip(zipFile) { ShareUtils.shareToWeChat(zipFile, "application/zip") }
                trackShare("zip", 1, fShareSource); dismiss()
            }
            R.id.share_to_computer -> {
                prepareZip(zipFile) { ShareUtils.shareToComputer(arrayOf(zipFile), "application/zip", activity) }
                trackShare("zip", 4, fShareSource); dismiss()
            }
            R.id.share_to_email -> {
                prepareZip(zipFile) { ShareUtils.shareToEmail(activity, zipFile, "application/zip") }
                trackShare("zip", 3, fShareSource); dismiss()
            }
            R.id.share_to_more -> {
                prepareZip(zipFile) { ShareUtils.shareToMore(activity, arrayOf(zipFile), "application/zip") }
                trackShare("zip", 5, fShareSource); dismiss()
            }
            // The listener receives 0 and the live selectedPaths list, not a copy.
            R.id.pdf -> { onSelectListener?.invoke(0, selectedPaths); trackShare("PDF", 5, fShareSource); dismiss() }
            R.id.jpg -> { ShareUtils.shareToMore(activity, selectedPaths.toTypedArray(), "image/*"); trackShare("JPG", 5, fShareSource); dismiss() }
        }
    }

    private fun collectSelected(list: List<ShareImageItem>) {
        // Appends without clearing, so callers must clear selectedPaths first.
        list.forEach { if (it.checked) selectedPaths.add(it.path) }
    }

    /** Writes the archive of the selection, then shares it through share. */
    private fun prepareZip(path: String, share: () -> Unit) {
        // MainScope is not tied to this dialog, so the work outlives the dismiss done by onClick.
        MainScope().launch {
            // The loading dialog is skipped when the activity is finishing or it is already
            // showing.
            if (!activity.isFinishing && !progressDialog.isShowing) progressDialog.show()
            // Zipping runs on the IO dispatcher; if it throws, the coroutine ends before the
            // dismiss and share steps.
            withContext(Dispatchers.IO) { FileUtils.zip(selectedPaths.map { File(it) }, path) }
            if (!activity.isFinishing) progressDialog.dismiss()
            // Share runs on the main thread after the archive is written, even when the activity
            // is finishing.
            share()
        }
    }

    companion object
}
