/*
 * Shows the preview images as ViewPager pages. Each page is a PinchImageView that is created on
 * demand, filled by Glide from the item's path, and removed again when the pager drops it.
 */
package app.core

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.ixvafen.scanner.model.ImageBean
import com.online.widget.PinchImageView

/** Pages of the image preview: each image zoomable. */
class ImagePreviewAdapter : PagerAdapter() {
    private var items: List<ImageBean> = emptyList()

    /**
     * Copies the list, so later changes to the caller's list show only after the next setData and
     * refresh.
     */
    fun setData(list: List<ImageBean>) { items = ArrayList(list) }

    fun notifyDataChanged() = notifyDataSetChanged()

    override fun getCount() = items.size

    /**
     * instantiateItem returns the page view itself, so identity is the match.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    /**
     * Every page counts as changed, so a refresh rebuilds all pages with the new data.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = PinchImageView(container.context)
        Glide.with(view).load(items[position].imgPath).into(view)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
