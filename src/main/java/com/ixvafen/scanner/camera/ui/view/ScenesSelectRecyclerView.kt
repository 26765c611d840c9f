/*
 * Shows a horizontal row of scene labels in which one item sits centred and selected, and a swipe
 * moves the selection by one neighbour. setupAdapter must run before any touch or scroll call,
 * because it sets mAdapter and installs the InterceptHorizonLineaLayoutManager that other methods
 * cast to. It pads the data with null items at both ends so the first and last real items can
 * reach the middle. clampPosition and scrollToCenter keep positions inside the real items.
 * dispatchTouchEvent toggles the shared canScrollHorizon flag on the layout manager across each
 * gesture.
 */
package com.ixvafen.scanner.camera.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.DensityUtils
import app.core.Logger
import app.core.ScenesAdapter

/**
 * 横向场景选择 RecyclerView
 */
class ScenesSelectRecyclerView : RecyclerView {

    /**
     * Read by canScrollHorizontally and pushed to the layout manager through setCanScroll. It is
     * false from each ACTION_DOWN until ACTION_UP, and scrollToCenter also clears it when no
     * scroll is needed.
     */
    private var canScrollHorizon = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val decelerateInterpolator = DecelerateInterpolator()
    private lateinit var mAdapter: ScenesAdapter

    @SuppressLint("ClickableViewAccessibility")
    fun setupAdapter(adapter: ScenesAdapter, defaultIndex: Int, data: List<String>) {
        layoutManager = InterceptHorizonLineaLayoutManager(context, RecyclerView.HORIZONTAL, false)
        this.mAdapter = adapter
        screenHalfWidth = DensityUtils.getScreenWidth(context) / 2
        // childViewCount 为固定显示item个数 childViewHalfCount 为一半个数
        val childLayoutWidth = DensityUtils.dp2px(56f)
        // Number of 56dp slots across the screen, rounded down, plus one. For example, a 1080px
        // screen at 3x density gives 168px slots: 1080 / 168 = 6, so 7 slots and
        // childViewHalfCount 3.
        val childViewCount = (DensityUtils.getScreenWidth(context) / childLayoutWidth) + 1
        childViewHalfCount = (childViewCount / 2)
        // 数据首尾加入空数据，填充左右空白部分
        val paddingList = padWithEmptyItems(ArrayList(data))
        this.mAdapter.setData(paddingList)
        this.mAdapter.notifyDataSetChanged()

        // Padding shifts every real item right by childViewHalfCount, so defaultIndex 0 becomes
        // adapter position 3 in the example above.
        val position = defaultIndex + childViewHalfCount
        scrollToPosition(position)
        // The bounds check skips selection when defaultIndex falls outside the padded list.
        post {
            if (position >= 0 && position < mAdapter.itemCount) {
                mAdapter.selectItem(position, mAdapter.getItem(position), false)
                mAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Keeps a position within the real items. With childViewHalfCount 3 and 11 items (5 real),
     * valid positions are 3 to 7, so 2 becomes 3 and 8 or more becomes 7.
     */
    fun clampPosition(position: Int, bc: ScenesAdapter): Int {
        var index = position
        if (index < childViewHalfCount) {
            index = childViewHalfCount
        }
        // 末尾为填充的空数据，最多取到最后一个有效位置
        if (index >= bc.itemCount - childViewHalfCount) {
            return bc.itemCount - childViewHalfCount - 1
        }
        return index
    }

    /**
     * Mutates and returns the given list, adding childViewHalfCount nulls at the front and the
     * same number at the back. With a count of 0, the list is unchanged.
     */
    fun padWithEmptyItems(list: ArrayList<String?>): ArrayList<String?> {
        var i = 1
        while (i <= childViewHalfCount) {
            list.add(0, null)
            list.add(null)
            i++
        }
        return list
    }

    var childViewHalfCount = 0
    private var screenHalfWidth = 0

    /**
     * Clamps like clampPosition, then scrolls by the gap between the item's centre and the
     * screen's centre. If the item view is not laid out, it returns before scrolling or notifying
     * the adapter.
     */
    fun scrollToCenter(index: Int, needSmoothScroll: Boolean) {
        val inRange = index.coerceAtLeast(childViewHalfCount).coerceAtMost(mAdapter.itemCount - childViewHalfCount - 1)
        val layoutManager = layoutManager as LinearLayoutManager
        val findViewByPosition = layoutManager.findViewByPosition(inRange) ?: return
        val half = findViewByPosition.width / 2
        // Positive when the item's centre is right of the middle. With left 600, width 168 and
        // half screen 540: 600 - 540 + 84 = 144, so the content moves 144px left.
        val smoothDistance: Int = findViewByPosition.left - screenHalfWidth + half
        if (smoothDistance == 0 || mAdapter.currentIndex == inRange) {
            canScrollHorizon = false
            (getLayoutManager() as InterceptHorizonLineaLayoutManager).setCanScroll(canScrollHorizon)
        } else {
            if (needSmoothScroll) {
                smoothScrollBy(smoothDistance, 0, decelerateInterpolator)
            } else {
                scrollBy(smoothDistance, 0)
            }
        }
        Logger.d("ScenesSelectRecyclerVie", "scrollToCenter:$index,${mAdapter.getItem(index)} ，smoothDistance：$smoothDistance,canScrollHorizon:$canScrollHorizon")
        // Reached on both branches, so the adapter always gets the clamped position once a view
        // was found.
        mAdapter.scrollToItem(inRange)
    }

    companion object

    private var endX = 0f
    private var startX = 0f

    /**
     * Ignores direction, so both ways are allowed or blocked together.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return canScrollHorizon
    }

    /**
     * A horizontal drag of more than 50px between down and up selects one neighbour, and that up
     * event is consumed here without reaching RecyclerView. Shorter drags, such as taps, pass
     * through normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val bc = mAdapter
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                canScrollHorizon = false
                (getLayoutManager() as InterceptHorizonLineaLayoutManager).setCanScroll(canScrollHorizon)
            }
            MotionEvent.ACTION_MOVE -> {
                Logger.d("ScenesSelectRecyclerVie", "ACTION_MOVE ${ev.x - startX}")
            }

            MotionEvent.ACTION_UP -> {
                endX = ev.x
                canScrollHorizon = true
                (getLayoutManager() as InterceptHorizonLineaLayoutManager).setCanScroll(canScrollHorizon)
                Logger.d("ScenesSelectRecyclerVie", "endX - startX:${endX - startX}")
                // Raw pixel distance. For example, down at 300 and up at 380 gives 80 > 50, a
                // swipe right, so the item before the current one is chosen.
                if (endX - startX > 50) {
                    // 向右滑
                    val oldIndex = bc.currentIndex - 1
                    val index = clampPosition(oldIndex, bc)
                    mAdapter.selectItem(index, mAdapter.getItem(index))
                    return false
                } else if (endX - startX < -50) {
                    // 向左滑
                    val oldIndex = bc.currentIndex + 1
                    val index = clampPosition(oldIndex, bc)
                    mAdapter.selectItem(index, mAdapter.getItem(index))
                    return false
                }
                return super.dispatchTouchEvent(ev)
            }
        }
        (getLayoutManager() as InterceptHorizonLineaLayoutManager).setCanScroll(canScrollHorizon)
        // Down, move and other actions reach here after the layout manager is synced with the
        // current flag.
        return super.dispatchTouchEvent(ev)
    }
}
