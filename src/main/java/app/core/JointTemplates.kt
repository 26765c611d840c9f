/*
 * Defines the collage templates and the strip that picks one. The list is built once, from
 * AppContext, on first use. The five card templates use a 272 x 384 space, and the three sheet
 * templates use pixel sizes converted from millimetres. Tapping a row stores its index, redraws
 * the strip to move the highlight and reports the template.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A collage template: rows x columns cells of itemWidth x itemHeight with margins and spacing.
 * Single-page templates (cards) are measured in a 272 x 384 space; the others on an A4 sheet in
 * pixels (DensityUtils.mmToPx of 210 x 297 mm).
 */
data class TemplateBean(
    val name: String, val columns: Int, val rows: Int, val itemWidth: Int, val itemHeight: Int,
    val marginLeft: Int, val marginTop: Int, val horizontalSpacing: Int, val verticalSpacing: Int, val isSinglePage: Boolean
)

/** The template strip of the collage screen. */
class TemplateAdapter(private val context: Context, private val listener: OnTemplateSelectedListener) :
    RecyclerView.Adapter<TemplateAdapter.Holder>() {

    interface OnTemplateSelectedListener {
        fun onTemplateSelected(bean: TemplateBean)
    }

    companion object {
        private val templates: List<TemplateBean> by lazy {
            val c = AppContext.get()
            // Converts millimetres to pixels, dropping the fraction.
            fun mm(v: Float) = DensityUtils.mmToPx(c, v).toInt()
            // A worked fit for the two-up sheet: 10 + 133 + 11 + 133 mm = 287 mm, which leaves 10
            // mm under the second cell on a 297 mm sheet. On a card, 50 + 172 + 50 = 272 fills the
            // width.
            listOf(
                TemplateBean(c.getString(R.string.template_id_card), 1, 2, 172, 108, 50, 70, 0, 40, true),
                TemplateBean(c.getString(R.string.template_bank_card), 1, 2, 172, 108, 50, 70, 0, 40, true),
                TemplateBean(c.getString(R.string.template_booklet), 1, 2, 200, 150, 36, 30, 0, 24, true),
                TemplateBean(c.getString(R.string.template_driving_licence), 1, 2, 172, 118, 50, 60, 0, 40, true),
                TemplateBean(c.getString(R.string.template_business_card), 1, 2, 172, 100, 50, 70, 0, 40, true),
                TemplateBean(c.getString(R.string.template_four), 2, 2, mm(90f), mm(133f), mm(10f), mm(10f), 10, mm(11f), false),
                TemplateBean(c.getString(R.string.template_two), 1, 2, mm(190f), mm(133f), mm(10f), mm(10f), 0, mm(11f), false),
                TemplateBean(c.getString(R.string.template_one), 1, 1, mm(190f), mm(277f), mm(10f), mm(10f), 0, 0, false),
            )
        }

        @JvmStatic
        fun templateList(): List<TemplateBean> = templates
    }

    /**
     * The index in templates; 7 is the last entry, one 190 x 277 mm cell with 10 mm margins, which
     * exactly fills 210 x 297 mm.
     */
    private var selected = 7

    fun selectedTemplate(): TemplateBean = templates[selected]

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = templates.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        // Each name cell is 88 dp wide and as tall as the strip.
        layoutParams = ViewGroup.LayoutParams(DensityUtils.dp2px(88f), ViewGroup.LayoutParams.MATCH_PARENT)
        gravity = Gravity.CENTER
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = templates[position].name
        holder.text.setTextColor(if (position == selected) Color.rgb(47, 128, 237) else Color.DKGRAY)
        holder.text.setOnClickListener {
            // Reads the holder's position at tap time rather than the position it was bound with.
            selected = holder.adapterPosition
            // Redraws every row so the old choice loses its blue and the new one gains it.
            notifyDataSetChanged()
            listener.onTemplateSelected(templates[selected])
        }
    }
}
