/*
 * Searches the documents in one folder as the user types. `launch` puts the folder path and the
 * calling page into the intent, and `onCreate` reads them back before `initViews` binds the views,
 * listeners and adapter. Each text change clears the shared `results` list and lists the folder
 * again through `FileFactory`. `filterDocuments` then refills `results`, switches the no-data
 * label and logs analytics. Tapping a row comes back through `openFile`, which opens
 * `DocumentActivity` when the file still exists.
 */
package com.ixvafen.scanner.home.document

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Analytics
import app.core.BaseActivity
import app.core.DocumentListAdapter
import app.core.EventName
import app.core.FileFactory
import app.core.FileItem
import app.core.PageName
import com.ixvafen.scanner.R
import java.io.File

/**
 * Serves as the click listener for the clear and cancel buttons and as the adapter's listener, so
 * row taps arrive in `openFile`.
 */
class DocSearchActivity : BaseActivity(), View.OnClickListener, DocumentListAdapter.Listener {

    private lateinit var searchEditText: EditText
    private lateinit var searchClear: ImageView
    private lateinit var searchEditIcon: ImageView
    private lateinit var searchCancel: TextView
    private lateinit var searchNoData: TextView
    private lateinit var searchResult: RecyclerView
    private lateinit var adapter: DocumentListAdapter
    /**
     * Folder being searched; becomes an empty string when the intent extra is missing.
     */
    private lateinit var currentPath: String
    /**
     * Calling page's name, passed as the source argument to every `trackShow` and `trackClick`
     * call.
     */
    private lateinit var prePager: String
    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter only shows
     * changes after `notifyDataSetChanged`.
     */
    private val results = mutableListOf<FileItem>()


    override fun getEventName(): String {
        return EventName.SOURCH_PAGER_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.SEARCH.value
    }

    /**
     * Left empty: selection changes need no handling on this screen.
     */
    override fun onSelectionChanged(selectList: MutableList<FileItem>, i: Int, isDocumentDir: FileItem) {
    }

    override fun openFile(filePath: String) {
        // Existence is checked at tap time; a missing path shows the `file_invalid` toast instead
        // of opening.
        val f = File(filePath)
        if (f.exists()) {
            DocumentActivity.start(this, filePath, getPageName())
            // The analytics event is sent only when `FileFactory` returns a scene for this path.
            FileFactory.getScene(filePath)?.let {
                trackEvent("file", "click", it)
            }
        } else {
            Toast.makeText(this, getString(R.string.file_invalid), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onItemsChanged(i: Int, i1: Int) {
    }

    /**
     * `act` defaults to "click"; `file_source` is sent as the only extra property.
     */
    fun trackEvent(tab: String, act: String = "click", file_source: String) {
        Analytics.trackEvent(getEventName(), getPageName(), act, tab, mapOf(Pair<String, Any>("file_source", file_source)))
    }

    private fun initViews() {
        searchEditText = findViewById(R.id.document_search_edit)
        searchClear = findViewById(R.id.document_search_clear)
        searchEditIcon = findViewById(R.id.document_search_icon)
        searchCancel = findViewById(R.id.document_search_cancel)
        searchNoData = findViewById(R.id.document_search_no_data)
        searchResult = findViewById(R.id.document_search_result)

        // 设置点击事件
        searchClear.setOnClickListener(this)
        searchCancel.setOnClickListener(this)

        // Focus and the soft keyboard are requested 100 ms after setup, posted through a `Handler`
        // on the current thread's looper.
        Handler().postDelayed({
            showKeyboard()
        }, 100)

        // 搜索框输入监听
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clearing first makes each keystroke start from an empty list; for blank text
                // nothing is added back, so the notify below shows an empty list.
                results.clear()
                var newText = s.toString().trim()

                if (!TextUtils.isEmpty(newText)) {
                    searchClear.visibility = View.VISIBLE
                    searchEditIcon.visibility = View.GONE
                } else {
                    searchClear.visibility = View.INVISIBLE
                    searchEditIcon.visibility = View.VISIBLE
                    searchNoData.visibility = View.GONE
                    adapter.notifyDataSetChanged()
                }

                // The folder is re-read on every text change; nothing is cached between
                // keystrokes.
                val filteredDocs = FileFactory.listFileItems(File(currentPath), false)

                filterDocuments(filteredDocs, newText)
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // 搜索框回车事件
        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Either the IME search action or an Enter key only hides the keyboard and
                // consumes the event; filtering has already run while typing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 隐藏键盘
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    return true
                }
                return false
            }
        })

        searchResult.setHasFixedSize(true)
        searchResult.layoutManager = LinearLayoutManager(this)
        // The adapter is assigned here, and `onTextChanged` uses it, so this must happen before
        // the user can type.
        adapter = DocumentListAdapter(results)
        adapter.setListener(this)
        searchResult.adapter = adapter
    }

    companion object {
    /**
     * These extra keys must match the ones read in `onCreate`.
     */
    fun launch(context: Context, currentPath: String, prePager: String) {
        val intent = Intent(context, DocSearchActivity::class.java)
        intent.putExtra("currentPath", currentPath)
        intent.putExtra("prePager", prePager)
        context.startActivity(intent)
    }
    }

    /**
     * Uses a case-sensitive substring match on documents only. Example: for the items a.pdf and
     * b.pdf with text "a", only a.pdf is added and "search_res" is logged. With text "z", nothing
     * matches, so at the last index the no-data label is shown and "search_res_0" is logged. With
     * blank text, nothing is added or logged.
     */
    private fun filterDocuments(searchResults: List<FileItem>, newText: String) {
        var foundMatch = false
        for (i in 0..searchResults.size - 1) {
            val item = searchResults[i]
            var itemName = searchResults[i].name
            if (!TextUtils.isEmpty(newText) && item.isDocument) {
                // Items without a name are kept as matches
                if (itemName == null || itemName.indexOf(newText) != -1) {
                    searchNoData.visibility = View.GONE
                    results.add(searchResults[i])
                    adapter.notifyDataSetChanged()
                    foundMatch = true
                }
            }
            if (!TextUtils.isEmpty(newText)) {
                // The zero-result check runs only at the last index, so it fires at most once per
                // search.
                if (i == searchResults.size - 1 && !foundMatch) {
                    Analytics.trackShow(getEventName(), getPageName(), prePager, "show", "search_res_0", newText)
                    searchNoData.visibility = View.VISIBLE
                    results.clear()
                    adapter.notifyDataSetChanged()
                    foundMatch = false
                }
            }
        }
        if (results.size > 0) {
            Analytics.trackShow(getEventName(), getPageName(), prePager, "show", "search_res", newText)
        }
    }

    /**
     * Clearing the text fires `onTextChanged`, which resets the list and icons.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.document_search_clear -> {
                Analytics.trackClick(getEventName(), getPageName(), prePager, "click", "clear")
                searchEditText.text.clear()
            }
            R.id.document_search_cancel -> {
                Analytics.trackClick(getEventName(), getPageName(), prePager, "click", "cancel")
                // 隐藏键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_search)
        // Empty-string defaults ensure both `lateinit` fields are set before `initViews` runs.
        currentPath = intent.getStringExtra("currentPath") ?: ""
        prePager = intent.getStringExtra("prePager") ?: ""
        initViews()
    }

    private fun showKeyboard() {
        searchEditText.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // `SHOW_IMPLICIT` asks for the keyboard without forcing it.
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }
}
