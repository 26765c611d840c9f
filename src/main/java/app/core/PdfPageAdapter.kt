package app.core

import android.content.Context
import android.graphics.Color
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The blank pages of the collage, each as wide as the list and width x heightRatio() tall. */
class PdfPageAdapter(private val context: Context, private val ratio: Float) : RecyclerView.Adapter<PdfPageAdapter.Holder>() {

    val items = ArrayList<String>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** The page height over its width (ratio is width over height). */
    fun heightRatio(): Float = 1f / ratio

    fun clearItems() = items.clear()

    fun addItem(item: String) = items.add(item)

    fun getItem(position: Int): String = items[position]

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val width = DensityUtils.getScreenWidth(context) - context.resources.getDimensionPixelOffset(R.dimen.page_margin) * 2
        return Holder(View(context).apply {
            layoutParams = RecyclerView.LayoutParams(width, (width * heightRatio()).toInt())
            setBackgroundColor(Color.WHITE)
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {}
}

/** Puts an adapter on a page list and reports taps on its pages. */
class PageRecyclerHelper private constructor(private val builder: Builder) {

    interface OnItemClickListener {
        fun onItemClick(holder: RecyclerView.ViewHolder?)
    }

    class Builder {
        var recyclerView: RecyclerView? = null
        var adapter: RecyclerView.Adapter<*>? = null
        var listener: OnItemClickListener? = null

        fun setRecyclerView(rv: RecyclerView?) = apply { recyclerView = rv }
        fun setAdapter(a: RecyclerView.Adapter<*>?) = apply { adapter = a }
        fun setMode(m: Int) = this
        fun setOnItemClickListener(l: OnItemClickListener?) = apply { listener = l }
        fun attach(context: Context) = PageRecyclerHelper(this).also { it.attach(context) }
    }

    private fun attach(context: Context) {
        val rv = builder.recyclerView ?: return
        rv.adapter = builder.adapter
        val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val child = rv.findChildViewUnder(e.x, e.y) ?: return false
                builder.listener?.onItemClick(rv.getChildViewHolder(child))
                return true
            }
        })
        val listener = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                taps.onTouchEvent(e)
                return false
            }
        }
        // A list has one tap listener: attaching again replaces the last one, so a tap is reported once.
        (rv.getTag(R.id.page_recycler) as? RecyclerView.OnItemTouchListener)?.let(rv::removeOnItemTouchListener)
        rv.setTag(R.id.page_recycler, listener)
        rv.addOnItemTouchListener(listener)
    }
}
