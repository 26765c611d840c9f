/*
 * Sets horizontal gaps for thumbnail items: 12dp on the outer side of the first and last items,
 * and 16dp on every other side.
 */
package com.ixvafen.scanner.camera.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.DensityUtil
import app.core.ThumbnailAdapter

class SpacingItemDecoration(private val adapter: ThumbnailAdapter) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // With a single item, position 0 is both first and last, so both sides get 12dp.
        val lastIndex = adapter.itemCount - 1
        val spacingPx = DensityUtil.dp2px(16f)
        val edgePx = DensityUtil.dp2px(12f)
        // A child without an adapter position (-1) is not first, so its left side gets 16dp.
        outRect.left = if (position == 0) edgePx else spacingPx
        outRect.right = if (position == lastIndex) edgePx else spacingPx
    }
}
