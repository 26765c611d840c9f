/*
 * Shows a list of converted documents passed in through the launching intent and lets the user
 * select several of them, then share or delete them. The companion launcher packs the list, a
 * start position, a finish state and an optional directory path into extras. onCreate reads the
 * path, and initViews reads the rest, builds the adapter and sets the titles and buttons. The
 * adapter reports selection changes back through onSelectionChanged, which keeps the select-all
 * toggle, the count text and the button states in step. Deletion removes files on the IO
 * dispatcher, then returns to the main thread to drop the removed beans and reset the screen,
 * closing it once the list is empty.
 */
package com.ixvafen.scanner.docconvert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Analytics
import app.core.BaseActivity
import app.core.DialogUtils
import app.core.DocConvertAdapter
import app.core.EventName
import app.core.FileUtils
import app.core.PageName
import app.core.ShareUtils
import app.core.ToastUtils
import com.ixvafen.scanner.R
import com.ixvafen.scanner.ui.home.document.model.DocumentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class DocConvertActionActivity : BaseActivity(), View.OnClickListener, DocConvertAdapter.Listener {

    private lateinit var convertTitleSelect: TextView
    private lateinit var convertTitleBar: ConstraintLayout
    private lateinit var convertBack: ImageView
    private lateinit var convertTitleDesc: TextView
    private lateinit var convertTabsSelectTitle: TextView
    private lateinit var convertActionRv: RecyclerView
    private lateinit var convertActionBottomBar: LinearLayout
    private lateinit var convertActionShare: TextView
    private lateinit var convertActionDelete: TextView
    private lateinit var docConvertAdapter: DocConvertAdapter
    /**
     * Backing list shared with the adapter; delete removes beans from it, and resetSelection
     * finishes the activity when it becomes empty.
     */
    private var documents: ArrayList<DocumentBean> = ArrayList()
    private var position: Int = 0
    /**
     * 0 is reported as "done" in analytics, shows the share button and deletes with per-file
     * reporting; any other value is reported as "undone", and the adapter gets true only when this
     * is 1.
     */
    private var finishState = 0
    private var jumpWay = ""
    /**
     * 1 means every document is selected, so the toggle offers "deselect all"; 2 means not all are
     * selected, so it offers "select all".
     */
    private var selectState = 2
    /**
     * Non-null only when the launcher passed a directory; fromType uses it to pick the analytics
     * source.
     */
    private var dirPath: String? = null

    companion object {
    /**
     * Extra keys here must match the ones read in onCreate and initViews. The list goes in as a
     * Serializable extra, and NEW_TASK lets callers start the screen from a context that is not an
     * activity.
     */
    fun launch(
        context: Context,
        finishState: Int,
        documentList: ArrayList<DocumentBean>,
        position: Int,
        jumpWay: String,
        dirPath: String? = null
    ) {
        val intent = Intent(context, DocConvertActionActivity::class.java)
        intent.putExtra("finishState", finishState)
        intent.putExtra("list", documentList)
        intent.putExtra("position", position)
        intent.putExtra("jumpWay", jumpWay)
        intent.putExtra("KEY_DIR_PATH", dirPath)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
    }

    override fun pageName() = PageName.RECORD_EDIT.value

    override fun fromType(): String {
        // Any non-null path, even an empty one, gives "excel"; otherwise "convert". Called before
        // onCreate has read the extra, it returns "convert".
        return dirPath?.let { "excel" } ?: "convert"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_convert_action)
        // Read before initViews and the "show" page event, so the event already carries the right
        // "from" value.
        dirPath = this.intent.getStringExtra("KEY_DIR_PATH")
        initViews()
        trackPageEvent("show", "", "")
    }

    private fun initViews() {
        // Unchecked cast; the extra must be the ArrayList that launch stored under "list", or this
        // throws.
        documents =
            this.intent.getSerializableExtra("list") as ArrayList<DocumentBean>

        finishState = this.intent.getIntExtra("finishState", 0)
        position = this.intent.getIntExtra("position", 0)
        jumpWay = this.intent.getStringExtra("jumpWay") ?: ""
        convertTitleSelect = findViewById(R.id.document_convert_title_select)
        convertTitleBar = findViewById(R.id.document_convert_titlebar)
        convertBack = findViewById(R.id.document_convert_back)
        convertTitleDesc = findViewById(R.id.document_convert_title_desc)
        convertTabsSelectTitle = findViewById(R.id.convert_tabs_select_title)
        convertActionRv = findViewById(R.id.doc_convert_action_list)
        convertActionBottomBar = findViewById(R.id.doc_convert_action_bottom_bar)
        convertActionShare = findViewById(R.id.tv_share)
        convertActionDelete = findViewById(R.id.tv_delete)
        convertTitleSelect.setOnClickListener(this)
        convertBack.setOnClickListener(this)
        convertActionShare.setOnClickListener(this)
        convertActionDelete.setOnClickListener(this)
        // Adapter and activity hold the same documents list instance, so removing beans here
        // changes what the adapter sees once it is refreshed.
        docConvertAdapter = DocConvertAdapter(this, documents, finishState == 1)
        docConvertAdapter.setListener(this)
        docConvertAdapter.scrollTo(position, jumpWay)
        convertActionRv.layoutManager = LinearLayoutManager(this)
        convertActionRv.adapter = docConvertAdapter
        updateSelectTabTitle()
        // Both array ends name the same string, so finishState does not change the text here; only
        // the count differs, 0 when opened from the select icon and 1 otherwise.
        if (TextUtils.equals(jumpWay, "selectIcon")) {
            setTitleText(
                finishState,
                convertTitleDesc,
                intArrayOf(
                    R.string.convert_selected_count,
                    0,
                    R.string.convert_selected_count
                )
            )
        } else {
            setTitleText(
                finishState,
                convertTitleDesc,
                intArrayOf(
                    R.string.convert_selected_count,
                    1,
                    R.string.convert_selected_count
                )
            )
        }
        // Sharing is offered only for finishState 0; for other states the button stays hidden,
        // although updateButtons still changes its alpha and enabled flags.
        convertActionShare.visibility = if (finishState == 0) View.VISIBLE else View.GONE
        updateButtons(docConvertAdapter.selectedList())
    }

    /**
     * Nothing selected disables both buttons at 0.3 alpha. With a selection, delete is enabled,
     * and share is enabled only when the adapter reports no unsupported documents, so one
     * unsupported file in the selection greys it out.
     */
    private fun updateButtons(selectedList: List<DocumentBean>) {
        val hasSelectedData = selectedList.isNotEmpty()
        if (hasSelectedData) {
            if (docConvertAdapter.unsupportedDocuments().size > 0) {
                convertActionShare.alpha = 0.3f
                convertActionShare.isEnabled = false
            } else {
                convertActionShare.alpha = 1f
                convertActionShare.isEnabled = true
            }
            convertActionDelete.alpha = 1f
            convertActionDelete.isEnabled = true
        } else {
            convertActionShare.alpha = 0.3f
            convertActionShare.isEnabled = false
            convertActionDelete.alpha = 0.3f
            convertActionDelete.isEnabled = false
        }
    }

    override fun isSingleSelect() = false

    override fun onItemClick(document: DocumentBean, clickType: Int) = Unit

    /**
     * Only itemClickType 2 updates the header. For example, with 3 documents and all 3 selected,
     * the count reads 3, the toggle shows "deselect all" and selectState becomes 1; with 2
     * selected it shows "select all" and selectState becomes 2.
     */
    override fun onSelectionChanged(selectList: List<DocumentBean>, itemClickType: Int, clickType: Int) {
        if (itemClickType == 2) {
            convertTitleDesc.text =
                getString(R.string.convert_selected_count, selectList.size)
            if (selectList.size == documents.size) {
                convertTitleSelect.text = getString(R.string.deselect_all)
                selectState = 1
            } else {
                convertTitleSelect.text = getString(R.string.select_all)
                selectState = 2
            }
            updateButtons(selectList)
        }
    }

    /**
     * Called after a delete; an empty list closes the screen at once instead of showing an empty
     * selection view.
     */
    private fun resetSelection() {
        if (documents.size == 0) {
            finish()
            return
        }

        docConvertAdapter.clearSelection()
        // Feeds the already-shrunk documents list back to the adapter so the deleted rows
        // disappear.
        docConvertAdapter.updateData(documents, finishState == 1)
        selectState = 2
        convertTitleSelect.text = getString(R.string.select_all)
        convertTitleDesc.text = getString(R.string.convert_selected_count, 0)
        updateButtons(docConvertAdapter.selectedList())
        updateSelectTabTitle()
    }

    /**
     * Counts the current documents, for example 4 with finishState 0 formats the done title with
     * 4; an empty list formats it with 0.
     */
    private fun updateSelectTabTitle() {
        if (documents.size > 0) {
            setTitleText(
                finishState,
                convertTabsSelectTitle,
                intArrayOf(
                    R.string.convert_tab_done_title,
                    documents.size,
                    R.string.convert_tab_undone_title
                )
            )
        } else {
            setTitleText(
                finishState,
                convertTabsSelectTitle,
                intArrayOf(
                    R.string.convert_tab_done_title,
                    0,
                    R.string.convert_tab_undone_title
                )
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Changes both each bean's isChecked flag and the adapter's own selection, then
            // redraws every row, so the two stay consistent.
            R.id.document_convert_title_select -> {
                convertTabsSelectTitle.visibility = View.VISIBLE
                if (selectState == 1) {
                    // 当前为选中全部，点击后变为取消选中全部
                    for (i in documents) {
                        i.isChecked = false
                    }
                    docConvertAdapter.setSelectMode(2)
                    docConvertAdapter.clearSelection()
                    docConvertAdapter.notifyDataSetChanged()
                    selectState = 2
                    convertTitleSelect.text = getString(R.string.select_all)
                    convertTitleDesc.text = getString(R.string.convert_selected_count, 0)
                    trackPageEvent(
                        "click",
                        "choice",
                        "deselect_all"
                    )
                } else {
                    // 当前为取消选中全部，点击后变为选中全部
                    for (i in documents.filter { !it.isChecked }) {
                        i.isChecked = true
                    }
                    docConvertAdapter.setSelectMode(2)
                    docConvertAdapter.selectAll()
                    docConvertAdapter.notifyDataSetChanged()
                    selectState = 1
                    convertTitleSelect.text = getString(R.string.deselect_all)
                    convertTitleDesc.text =
                        getString(R.string.convert_selected_count, docConvertAdapter.selectedList().size)
                    trackPageEvent(
                        "click",
                        "choice",
                        "select_all"
                    )
                }
                // Buttons are recomputed from the adapter's selection after the toggle, not from
                // selectState.
                updateButtons(docConvertAdapter.selectedList())
            }

            R.id.document_convert_back -> {
                finish()
                trackEvent("back")
            }

            R.id.tv_share -> {
                // Collects the file path of each selected document; the wildcard MIME type lets
                // mixed file types be shared in one action.
                val paths = mutableListOf<String>()
                docConvertAdapter.selectedList().forEach {
                    paths.add(it.path())
                }
                ShareUtils.shareFiles(this, paths.toTypedArray(), "*/*")
                trackEvent("share")
            }

            R.id.tv_delete -> {
                // The popup "show" event below is tracked right after the dialog is requested,
                // while the ok and cancel results are tracked from inside the dialog callbacks.
                DialogUtils.showConfirmDialog(
                    this,
                    getString(R.string.delete_confirm_message),
                    { dialog, _ ->
                        lifecycleScope.launch(Dispatchers.IO) {
                            val selectedList = docConvertAdapter.selectedList()
                            // 遍历 selectedList
                            selectedList.forEach {
                                // With finishState 0 each selected file is deleted, logging success
                                // or failure and toasting its name on failure; any other state
                                // deletes it without a report.
                                if (finishState == 0) {
                                    // A file that is already missing counts as a failure as well,
                                    // and deleteFile is not called for it.
                                    if (!(File(it.path()).exists() && FileUtils.deleteFile(it.path()))) {
                                        Analytics.trackPopup(
                                            EventName.POPWINDOW_EVENT.value,
                                            pageName(),
                                            "",
                                            "click",
                                            "delete_pop",
                                            "ok",
                                            "failure",
                                            fromType()
                                        )
                                        ToastUtils.show(
                                            this@DocConvertActionActivity,
                                            it.name() + getString(R.string.delete_failed)
                                        )
                                    } else {
                                        Analytics.trackPopup(
                                            EventName.POPWINDOW_EVENT.value,
                                            pageName(),
                                            "",
                                            "click",
                                            "delete_pop",
                                            "ok",
                                            "success",
                                            fromType()
                                        )
                                    }
                                } else {
                                    FileUtils.deleteFile(it.path())
                                }
                            }
                            // The list and views are changed on the main thread. The adapter's
                            // selection still holds the deleted beans here, so they are removed
                            // from documents before resetSelection clears the selection.
                            withContext(Dispatchers.Main) {
                                docConvertAdapter.selectedList().forEach { documentBean ->
                                    documents.remove(documentBean)
                                }
                                dialog.dismiss()
                                resetSelection()
                            }
                        }
                    },
                    { di, _ ->
                        Analytics.trackPopup(
                            EventName.POPWINDOW_EVENT.value,
                            pageName(),
                            "",
                            "click",
                            "delete_pop",
                            "cancel",
                            "success",
                            fromType()
                        )
                        di.dismiss()
                    }
                )
                Analytics.trackPopup(
                    EventName.POPWINDOW_EVENT.value,
                    pageName(),
                    "",
                    "show",
                    "delete_pop",
                    "pop",
                    "",
                    fromType()
                )
                trackEvent("delete")
            }
        }
    }

    override fun eventName(): String {
        return EventName.RECORD_EDIT_EVENT.value
    }

    /**
     * Sends an action event with from and status attached; category defaults to "click", and
     * PageName.RECORD is passed alongside the page name.
     */
    private fun trackEvent(action: String, category: String = "click") {
        val map = HashMap<String, String>()
        map["from"] = fromType()
        map["status"] = if (finishState == 0) "done" else "undone"
        Analytics.track(
            eventName(),
            pageName(),
            PageName.RECORD.value,
            category,
            action,
            map
        )
    }

    /**
     * Picks id[0] when finishState is 0 and id[2] otherwise, always formatting it with id[1] as
     * the number, for example id[1] = 5 gives the chosen string filled with 5.
     */
    private fun setTitleText(finishState:Int,view: TextView, id: IntArray) {
        if (finishState == 0) {
            view.text = getString(id[0], id[1])
        } else {
            view.text = getString(id[2], id[1])
        }
    }

    override fun onTabShown(
        position: Int,
        selectState: Int
    ) {
        convertTabsSelectTitle.visibility = View.VISIBLE
        // The field is set to 2 whatever selectState value the adapter passes in.
        selectState.also { this.selectState = 2 }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Builds the same from/status map as trackEvent but sends it as a page event with the given
     * action, category and label.
     */
    private fun trackPageEvent(action: String, category: String, label: String) {
         Analytics.trackPage(
             eventName(),
             pageName(),
             action,
             category,
             label,
             HashMap<String, String>().apply {
                 put("from", fromType())
                 put("status", if (finishState == 0) "done" else "undone")
             },
             PageName.RECORD.value
         )
    }

}
