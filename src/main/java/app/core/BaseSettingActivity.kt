/*
 * Builds a titled settings list from the subclass's buildItems in onCreate and sends row taps back
 * through onItemClick. ItemAdapter binds every row from one layout. Instead of separate view
 * types, it shows or hides the title, description, status and check views according to each row's
 * view type. Subclasses that change their rows use itemAdapter to clear, add and refresh them.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A settings screen: a title and a list of rows (PdfSettingItemBean). Row view types: 1 title,
 * description, status and arrow; 2 a switch; 4 a check mark; 5 a gap. The screen's key (extra
 * KEY_PATH_FILE_NAME) names what the settings belong to.
 */
abstract class BaseSettingActivity : BaseActivity() {

    private val adapter = ItemAdapter()

    abstract fun getTitleText(): String

    abstract fun buildItems(): List<PdfSettingItemBean>

    abstract fun onItemClick(item: PdfSettingItemBean)

    fun pathFileName(): String = intent.getStringExtra("KEY_PATH_FILE_NAME") ?: ""

    fun itemAdapter(): ItemAdapter = adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_setting)
        findViewById<TextView>(R.id.setting_title).text = getTitleText()
        findViewById<View>(R.id.setting_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.setting_list).apply {
            layoutManager = LinearLayoutManager(this@BaseSettingActivity)
            adapter = this@BaseSettingActivity.adapter
        }
        // The rows are read once here; later changes go through itemAdapter and need refresh to
        // show.
        adapter.addItems(buildItems())
        adapter.refresh()
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {
        private val items = ArrayList<PdfSettingItemBean>()

        fun clearItems() = items.clear()

        fun addItems(list: List<PdfSettingItemBean>) = items.addAll(list)

        fun refresh() = notifyDataSetChanged()

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.setting_item_title)
            val desc: TextView = view.findViewById(R.id.setting_item_desc)
            val status: TextView = view.findViewById(R.id.setting_item_status)
            val check: CompoundButton = view.findViewById(R.id.setting_item_check)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_base_setting, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val gap = item.viewType == 5
            holder.title.text = item.title
            holder.title.visibility = if (gap) View.GONE else View.VISIBLE
            holder.desc.text = item.desc
            holder.desc.visibility = if (item.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Only type 1 shows a status, followed by an arrow; for example status "On" shows "On
            // ›".
            holder.status.text = if (item.viewType == 1) item.status + "  ›" else ""
            holder.check.visibility = if (item.viewType == 2 || item.viewType == 4) View.VISIBLE else View.GONE
            // The check state is set for every row, even where the box is hidden, so a recycled
            // row does not show the previous row's state.
            holder.check.isChecked = item.checked
            // The box itself takes no taps, so the row's click listener handles them and the check
            // state changes only through the item.
            holder.check.isClickable = false
            // Gap rows (type 5) ignore taps.
            holder.itemView.setOnClickListener { if (!gap) onItemClick(item) }
        }
    }
}
